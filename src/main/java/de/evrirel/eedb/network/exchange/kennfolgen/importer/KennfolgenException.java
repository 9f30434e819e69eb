package de.evrirel.eedb.network.exchange.kennfolgen.importer;

import de.evrirel.eedb.network.errorhandling.LocalizedException;

/**
 * Über die Exceptions werden Fehler- und Warnungsmeldungen beim Import der Kennungsfolgen
 * behandelt und implementiert.
 *
 */
public class KennfolgenException extends LocalizedException {

	public String msg;
	public boolean error = false;

	public KennfolgenException(boolean error, String englishMsg) {
		super(englishMsg);
		msg = englishMsg;
		this.error = error;
	}

	@Override
	public String getLocalizedMessage() {
		// The prefix follows the error flag: only entries with error set to true block the import.
		return (error ? "Fehler: " : "Warnung: ") + msg;
	} 

}
