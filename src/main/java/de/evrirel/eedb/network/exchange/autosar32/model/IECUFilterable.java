/*
 * Lets an element decide on its own, for an export context, whether it belongs to the ECU extract.
 */
package de.evrirel.eedb.network.exchange.autosar32.model;

import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;

public interface IECUFilterable {

    boolean isNativelyInEcuExtract(AutosarExportContext32 _context);
}
