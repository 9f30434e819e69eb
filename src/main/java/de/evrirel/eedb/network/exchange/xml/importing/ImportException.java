package de.evrirel.eedb.network.exchange.xml.importing;

import de.tellevo.util.FileUtils;

import org.xml.sax.SAXException;

/**
 * As a SAXException subclass, this can be thrown straight out of SAX callbacks.
 */
public class ImportException extends SAXException {
	/**
	 * Constructor for ImportException.
	 * 
	 * @param ex
	 */
	public ImportException(Exception ex) {
		super(ex);
	}

	/**
	 * Constructor for ImportException.
	 */
	public ImportException(Exception ex, int lineNumber) {
		super(ex);
		setLineNumber(lineNumber);
	}

	/**
	 * Constructor for ImportException.
	 * 
	 * @param message
	 */
	public ImportException(String message) {
		super(message);
	}

	/**
	 * Constructor for ImportException.
	 * 
	 * @param message
	 * @param cause
	 */
	public ImportException(String message, Exception cause) {
		super(message, cause);
	}

	// instance fields

	private int lineNumber = -1;

	// instance methods

	/**
	 * @return int
	 */
	private int getLineNumber() {
		return lineNumber;
	}

	/**
	 * @see java.lang.Throwable#getMessage()
	 */
	@Override
	public String getMessage() {
		String lineInfo = "";
		if (getLineNumber() != -1) {
			lineInfo = FileUtils.LINE_SEPARATOR + "Line: " + getLineNumber();
		}
		// When the exception wraps another one, super.getMessage() gives the wrapped message.
		return super.getMessage() + lineInfo;
	}

	/**
	 * @param newLineNumber
	 */
	private void setLineNumber(int newLineNumber) {
		lineNumber = newLineNumber;
	}
}
