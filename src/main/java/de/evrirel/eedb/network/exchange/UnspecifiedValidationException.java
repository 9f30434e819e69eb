/*
 * Reports a validation failure as an Error-type XMLExportException, carrying either a Throwable or
 * a plain message string.
 */
package de.evrirel.eedb.network.exchange;

import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.exchange.xml.fcat.error.XMLExportException;

public class UnspecifiedValidationException extends XMLExportException {

	Throwable exception;
	
	String exceptionString;
	
	public UnspecifiedValidationException(Throwable pException) {
		super(LocalizedException.TYPE.Error);
		exception = pException;
	}
	
	public UnspecifiedValidationException(String pExceptionString) {
		super(LocalizedException.TYPE.Error);
		exceptionString = pExceptionString;
	}

	@Override
	public String getLocalizedMessage() {
		// A wrapped Throwable's message wins; otherwise the string is prefixed, so a null string
		// gives "Validation exception: null".
		return (exception != null) ? exception.getMessage() : "Validation exception: " + exceptionString;
	}
}
