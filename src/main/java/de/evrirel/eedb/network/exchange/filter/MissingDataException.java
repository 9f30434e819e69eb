/*
 * Checked exception for missing data; toString returns only the localized message, without the
 * class name.
 */
package de.evrirel.eedb.network.exchange.filter;

public class MissingDataException extends Exception {

	public MissingDataException(String arg) {
		super(arg);

	}

	public MissingDataException(String arg, Exception ex) {
		super(arg, ex);

	}

	@Override
	public String toString() {
		return this.getLocalizedMessage();
	}
}
