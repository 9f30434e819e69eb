package de.evrirel.eedb.network.exchange.gateway.exporting;

import de.evrirel.eedb.network.errorhandling.LocalizedException;

/**
 * Exception to inform about errors during the export of a gateway matrix.
 * 
 */
public class GatewayMatrixExportException extends LocalizedException {

	/**
	 * Carries no message key.
	 */
	public GatewayMatrixExportException() {
		super();
	}

	/**
	 * pKey is passed to LocalizedException as the key for the message text.
	 */
	public GatewayMatrixExportException(final String pKey) {
		super(pKey);
	}
}
