package de.evrirel.eedb.network.exchange.xml.importing;

import de.evrirel.eedb.network.exchange.fibex.importing.most.FIBEXMOSTImportException;

/**
 * Indicates that a given (possible) xml has an invalid info.
 */
public class InvalidMOSTDBException extends FIBEXMOSTImportException {
	/**
	 * This is stored only by the String constructor; the no-argument form passes null as the
	 * message argument.
	 */
	String filename;

	public InvalidMOSTDBException() {
	}
	
	public InvalidMOSTDBException(String s) {
		this.filename = s;
	}

	@Override
	public Object [] getMessageArgs() {
		return new Object[] { filename };
	}
}
