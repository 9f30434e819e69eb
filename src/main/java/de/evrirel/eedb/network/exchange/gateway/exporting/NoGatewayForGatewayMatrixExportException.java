package de.evrirel.eedb.network.exchange.gateway.exporting;

/**
 * Exception is thrown if an ECU is expected to be a gateway ECU, but actually it isn't.
 */
public class NoGatewayForGatewayMatrixExportException extends GatewayMatrixExportException {
	/**
	 * Used when the ECU given for a gateway matrix export is not a gateway.
	 */
	public NoGatewayForGatewayMatrixExportException() {
	}

	public NoGatewayForGatewayMatrixExportException(final String s) {
		super(s);
	}
}
