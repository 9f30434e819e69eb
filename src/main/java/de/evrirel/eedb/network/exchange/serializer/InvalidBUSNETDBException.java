/*
 * Reports a file that could not be opened as a ZIP or had no entries, and carries the file name
 * into the localized message.
 */
package de.evrirel.eedb.network.exchange.serializer;

import de.evrirel.eedb.network.errorhandling.LocalizedException;

import java.text.MessageFormat;

public class InvalidBUSNETDBException extends LocalizedException
{

	String filename;
	
	public InvalidBUSNETDBException() {
		super();
	}

	public InvalidBUSNETDBException(String s) {
		super();
		filename = s;
	}

	@Override
    public String getLocalizedMessage() {
		String message = getLocalizedMessage(getClass());
		// With the no-argument constructor filename stays null, and MessageFormat then puts the
		// text null into any {0} in the pattern.
		Object[] args = new Object[] {filename};
        return MessageFormat.format(message, args);
    }
}
