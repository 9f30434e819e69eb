/*
 * Reports that an import failed and points to the log file. Every instance is created through the
 * private constructor with type Warning, and the message inserts the stored path as argument {0}.
 */
package de.evrirel.eedb.network.exchange.xml.importing;

import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.exchange.xml.fcat.error.XMLExportException;

import java.io.File;
import java.text.MessageFormat;

/**
 * Der übergebene Import konnte auf Grund von Fehlern nicht importiert werden.
 */
public class NotImportableException extends XMLExportException {
	private String errorFilePath;
		
	// Kann nur von public Konstruktor aufgerufen werden
	private NotImportableException() {
		super(LocalizedException.TYPE.Warning);
	}
	
	public NotImportableException(File errorFile) {
		this();
		setErrorFilePath(errorFile.getPath());
	}
	
	public NotImportableException(String errorFilePath) {
		this();
		setErrorFilePath(errorFilePath);
	}
	
	@Override
	public String getLocalizedMessage() {
		// The localized text for this class is used as a MessageFormat pattern, with the error
		// file path filled into {0}.
		String message = getLocalizedMessage(getClass());
		Object[] args = { getErrorFilePath() };
		return MessageFormat.format(message, args);
	}

	private String getErrorFilePath() {
		return this.errorFilePath;
	}

	private void setErrorFilePath(String errorFilePath) {
		this.errorFilePath = errorFilePath;
	}

}
