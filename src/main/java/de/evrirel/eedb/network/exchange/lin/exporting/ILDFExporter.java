/*
 * Contract for exporters that render one LDF part as text.
 */
package de.evrirel.eedb.network.exchange.lin.exporting;

public interface ILDFExporter {
	String export();
}
