/*
 * Export exception that carries no data; its constructor always sets the severity to Warning.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.most.exceptions;

import de.evrirel.eedb.network.errorhandling.LocalizedException;

public class ByteOrderNotSupportedFIBEXMOSTExportException extends FIBEXMOSTExportException {

	/**
	 * constructor
	 */
	public ByteOrderNotSupportedFIBEXMOSTExportException() {
		
		super(LocalizedException.TYPE.Warning);
	}
}
