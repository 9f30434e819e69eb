package de.evrirel.eedb.network.exchange.autosar32.model.ecu;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.can.SignalTransfer;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.KMatrixSymbol;

import org.autosar.x322.COMMUNICATIONDIRECTIONTYPE;

/**
 * Signal port model representation for multiplexed signals
 * 
 */
public class EcuMultiplexedSignalPort extends EcuSignalPort {

	private static final String TX = "_Tx";
	private static final String RX = "_Rx";
	private static final String SP = "SP_";

	public Integer muxGroup;

	/**
	 * Constructor
	 * 
	 * @param _model
	 *        {@link AutosarExportModel32}
	 * @param _connector
	 *        {@link AbstractCommunicationConnector}
	 * @param _bus
	 *        {@link Bus}
	 * @param _ecu
	 *        {@link ECU}
	 * @param _msg
	 *        {@link Message}
	 * @param _sigTrans
	 *        {@link SignalTransfer}
	 * @param _direction
	 *        COMMUNICATIONDIRECTIONTYPE.xxx
	 * @param _kmSymbol
	 *        {@link KMatrixSymbol}
	 * @param _muxGroup
	 *        Integer
	 */
	public EcuMultiplexedSignalPort(final AutosarExportModel32 _model,
			final AbstractCommunicationConnector _connector, final Bus _bus,
			final ECU _ecu, final Message _msg, final SignalTransfer _sigTrans,
			final COMMUNICATIONDIRECTIONTYPE.Enum _direction,
			final KMatrixSymbol _kmSymbol, final Integer _muxGroup) {

		// Delegates naming, then adds a timeout derived from the signal transfer; the
		// position-only constructor computes no timeout.
		this(_model, _connector, _bus, _ecu, _msg,
				_sigTrans.getSignalPosition(), _direction, _kmSymbol, _muxGroup);

		computeTimeout(_model, _bus, _ecu, _msg, _sigTrans);
	}

	/**
	 * Constructor
	 * 
	 * @param _model
	 *        {@link AutosarExportModel32}
	 * @param _connector
	 *        {@link AbstractCommunicationConnector}
	 * @param _bus
	 *        {@link Bus}
	 * @param _ecu
	 *        {@link ECU}
	 * @param _msg
	 *        {@link Message}
	 * @param _signalPosition
	 *        {@link SignalPosition}
	 * @param _direction
	 *        COMMUNICATIONDIRECTIONTYPE.xxx
	 * @param _kmSymbol
	 *        {@link KMatrixSymbol}
	 * @param _muxGroup
	 *        Integer
	 */
	public EcuMultiplexedSignalPort(final AutosarExportModel32 _model,
			final AbstractCommunicationConnector _connector, final Bus _bus,
			final ECU _ecu, final Message _msg,
			final SignalPosition _signalPosition,
			final COMMUNICATIONDIRECTIONTYPE.Enum _direction,
			final KMatrixSymbol _kmSymbol, final Integer _muxGroup) {

		super(_model, _connector, _bus, _ecu, _msg, _signalPosition,
				_direction, _kmSymbol);

		// Set again here, and the short name is replaced with "SP_" plus mux extension from the
		// group number, unlike EcuSignalPort, which takes it from the signal position.
		signalName = getShortNameFromElement(_signalPosition.getSignal());
		setShortNameFromElement(SP,
				AutosarExportHelper.getMUXExtension(_muxGroup)
						+ (_direction == COMMUNICATIONDIRECTIONTYPE.IN ? RX
								: TX),
				_signalPosition.getSignal(), _msg);

		// Include shortname to ensure uniqueness
		setUuidDiscriminator(getShortName());
		this.muxGroup = _muxGroup;

	}
}
