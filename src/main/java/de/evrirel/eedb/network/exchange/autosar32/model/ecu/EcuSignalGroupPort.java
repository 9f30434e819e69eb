package de.evrirel.eedb.network.exchange.autosar32.model.ecu;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosarcommons.KMatrixSymbol;

import org.autosar.x322.COMMUNICATIONDIRECTIONTYPE;

/**
 * SignalGroup port model representation
 * 
 */
public class EcuSignalGroupPort extends AbstractSignalPort {

	private static final String TX = "_Tx";
	private static final String RX = "_Rx";
	private static final String SP = "SP_";

	/**
	 * Constructor
	 * 
	 * @param _model
	 *        {@link AutosarExportModel32}
	 * @param _abstractCommunicationConnector
	 *        {@link AbstractCommunicationConnector}
	 * @param _bus
	 *        {@link Bus}
	 * @param _ecu
	 *        {@link ECU}
	 * @param _msg
	 *        {@link Message}
	 * @param _direction
	 *        COMMUNICATIONDIRECTIONTYPE.xxx
	 * @param _kmSymbol
	 *        {@link KMatrixSymbol}
	 */
	public EcuSignalGroupPort(final AutosarExportModel32 _model,
			final AbstractCommunicationConnector _abstractCommunicationConnector,
			final Bus _bus, final ECU _ecu, final Message _msg,
			final COMMUNICATIONDIRECTIONTYPE.Enum _direction,
			final KMatrixSymbol _kmSymbol) {
		
		// The bus and message short names are passed up as naming parts; no signal position is
		// given, so the port covers the whole message.
		super(_model, _abstractCommunicationConnector,
				getShortNameFromElement(_bus), getShortNameFromElement(_msg),
				_direction, _kmSymbol, _ecu, _bus, _msg);

		setShortNameFromElement(SP,
				_direction == COMMUNICATIONDIRECTIONTYPE.IN ? RX : TX, _msg);

		// Null transfer: the timeout is computed from the message alone.
		computeTimeout(_model, _bus, _ecu, _msg, null);

		// Include shortname to ensure uniqueness
		setUuidDiscriminator(getShortName());
	}
}
