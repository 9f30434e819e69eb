/*
 * Base import exception that either wraps another exception or builds a localized message from a
 * pattern looked up for its own runtime class. Subclasses override getMessageArgs to supply the
 * values for that pattern's placeholders.
 */
package de.evrirel.eedb.network.exchange.fibex.importing.most;

import de.evrirel.eedb.network.errorhandling.LocalizedException;

import java.text.MessageFormat;

public class FIBEXMOSTImportException
    extends LocalizedException {
    
    private Exception exception;

	private final static Object[] EMPTY_OBJECT_ARRAY = new Object[] {};
	
	public FIBEXMOSTImportException() {		
	}

	public FIBEXMOSTImportException(Exception pException) {
		setException(pException);
	}

    /**
     * A wrapped exception's message takes precedence. Otherwise MessageFormat fills {0}, {1} and
     * so on in the class's pattern with getMessageArgs in order.
     */
    @Override
    public String getLocalizedMessage() {
        if(getException() != null) {
            return getException().getLocalizedMessage();
        }
        String message = this.getLocalizedMessage(getClass());
        Object[] args = getMessageArgs();
        return MessageFormat.format(message, args);
    }
    
    public Object[] getMessageArgs() {
        return EMPTY_OBJECT_ARRAY;
    }


	public Exception getException() {
		return exception;
	}

	
	private void setException(Exception pException) {
		this.exception = pException;
	}
	
}
