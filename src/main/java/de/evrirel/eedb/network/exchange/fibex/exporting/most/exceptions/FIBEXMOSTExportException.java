/*
 * Abstract MOST layer that only passes an optional severity type up to the export base.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.most.exceptions;

public abstract class FIBEXMOSTExportException extends FIBEXExportException {
	
	public FIBEXMOSTExportException() {
		
	}

	public FIBEXMOSTExportException(TYPE pType) {
	
		super(pType);
	}
}
