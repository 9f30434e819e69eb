package de.evrirel.eedb.network.exchange.sbt;

import de.evrirel.eedb.network.errorhandling.LocalizedException;

import java.io.File;

/**
 * 
 * Wird geworfen, wenn der Im- oder Export eines SBT-Änderungsantrags technisch fehlschlägt z.B. wegen Schreib- bzw. Lesefehlern.
 * Daher nicht localisiert!!!
 *
 */
public class SBTExchangeFailedTechnicallyException extends LocalizedException {
	
	/**
	 * Message texts are not localized; this exception carries the raw message.
	 */
	public SBTExchangeFailedTechnicallyException() {
		super();
	}
	
	public SBTExchangeFailedTechnicallyException(String msg) {
		super(msg);
	}
	
	public SBTExchangeFailedTechnicallyException(File _file) {
		super("Exchange failed for " + _file.getAbsolutePath());
	}
	
	/**
	 * Message holds the absolute path, e.g. "Exchange failed for /data/x.arxml".
	 */
	public SBTExchangeFailedTechnicallyException(File _file, Exception cause) {
		super("Exchange failed for " + _file.getAbsolutePath(), cause);
	}

}
