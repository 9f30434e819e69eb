package de.evrirel.eedb.network.exchange.xml.importing;

import de.tellevo.util.LOG;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Makes the first parse error abort parsing with its line number, and keeps that error for
 * isErrorFree().
 */
public class ImportErrorHandler implements ErrorHandler {

	// instance fields

	private Exception exception;

	// instance methods

	/**
	 * Method error. Errors are treated as fatal errors.
	 * 
	 * @see org.xml.sax.ErrorHandler#error(SAXParseException)
	 */
	@Override
	public void error(SAXParseException spe) throws SAXException {
		// Validation errors are recoverable in SAX, but here they stop the import.
		fatalError(spe);
	}

	/**
	 * Method fatalError.
	 * 
	 * @throws SAXException
	 * @see org.xml.sax.ErrorHandler#fatalError(SAXParseException)
	 */
	@Override
	public void fatalError(SAXParseException spe) throws SAXException {
		setException(spe);
		LOG.logger().info(spe);
		throw new ImportException(spe, spe.getLineNumber());
	}

	/**
	 * @return Exception
	 */
	public Exception getException() {
		return exception;
	}

	/**
	 * @return true if no error occurred during the parsing, otherwise false
	 */
	public boolean isErrorFree() {
		return getException() == null;
	}

	/**
	 * @param newException
	 */
	private void setException(Exception newException) {
		exception = newException;
	}

	/**
	 * Method warning.
	 * 
	 * @throws SAXException
	 * @see org.xml.sax.ErrorHandler#warning(SAXParseException)
	 */
	@Override
	public void warning(SAXParseException spe) throws SAXException {
		// Warnings are only logged and do not affect isErrorFree().
		LOG.logger().info(spe);
	}

}
