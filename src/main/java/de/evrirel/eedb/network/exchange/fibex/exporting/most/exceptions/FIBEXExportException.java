/*
 * Abstract root of the FIBEX export exceptions; it passes an optional severity type on to
 * LocalizedException.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.most.exceptions;

import de.evrirel.eedb.network.errorhandling.LocalizedException;

public abstract class FIBEXExportException extends LocalizedException {

	/**
	 * constructor
	 */
	public FIBEXExportException(TYPE pType) {
		super(pType);
	}

	public FIBEXExportException() {
	}
}
