package de.evrirel.eedb.network.exchange.xml.fcat.error;

import de.evrirel.eedb.network.errorhandling.LocalizedException;

/**
 * Base of the problems found while exporting or importing an XML catalog; each one is an error or
 * a warning.
 */
public abstract class XMLExportException extends LocalizedException {

	/**
	 * Subclasses choose the type; it is handed to LocalizedException unchanged.
	 */
	public XMLExportException(LocalizedException.TYPE pType) {
		super(pType);
	}
}
