package de.evrirel.eedb.network.exchange.xml.fcat.error;

import de.tellevo.util.LOG;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Error handler for validating an exported file: every error aborts the parse, so that the
 * builder reports it as a JDOMException. Warnings are only logged.
 */
public class ExportErrorHandler implements ErrorHandler {

	/**
	 * Validation errors are treated as fatal errors.
	 */
	@Override
	public void error(SAXParseException spe) throws SAXException {
		// Delegating makes a validation error take the same path as a fatal one: it is logged,
		// then rethrown.
		fatalError(spe);
	}

	@Override
	public void fatalError(SAXParseException spe) throws SAXException {
		LOG.logger().info(spe);
		// Rethrowing stops the parse at the first problem, so later errors in the same file are
		// not reported.
		throw spe;
	}

	@Override
	public void warning(SAXParseException spe) throws SAXException {
		// Not rethrown, so parsing goes on past a warning.
		LOG.logger().info(spe);
	}
}
