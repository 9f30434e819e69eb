/*
 * Declares three abstract boolean format checks that each concrete comparison context must answer.
 */
package de.evrirel.eedb.network.businessobjects;

public abstract class AbstractComparisonContext {
	public abstract boolean isFIBEX4MOST();
	public abstract boolean isMOSTDTD();
	public abstract boolean isMOSTXSD();
}
