package de.evrirel.eedb.network.exchange.autosar32.model.ecu;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.can.SignalTransfer;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.KMatrixSymbol;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarBusMessageSignalName;

import org.autosar.x322.COMMUNICATIONDIRECTIONTYPE;

/**
 * Signal port model representation
 * 
 */
public class EcuSignalPort extends AbstractSignalPort
		implements IAutosarBusMessageSignalName {

	private static final String TX = "_Tx";
	private static final String RX = "_Rx";
	private static final String SP = "SP_";

	public String signalName;
	private final String busMsgSigName;
	
	/**
	 * Constructor
	 * 
	 * @param _model
	 *            {@link AutosarExportModel32}
	 * @param _connector
	 *            {@link AbstractCommunicationConnector}
	 * @param _bus
	 *            {@link Bus}
	 * @param _ecu
	 *            {@link ECU}
	 * @param _msg
	 *            {@link Message}
	 * @param _sigTrans
	 *            {@link SignalTransfer}
	 * @param _direction
	 *            COMMUNICATIONDIRECTIONTYPE.xxx
	 * @param _kmSymbol
	 *            {@link KMatrixSymbol}
	 */
	public EcuSignalPort(final AutosarExportModel32 _model,
			final AbstractCommunicationConnector _connector, final Bus _bus,
			final ECU _ecu, final Message _msg,
			final SignalTransfer _sigTrans,
			final COMMUNICATIONDIRECTIONTYPE.Enum _direction,
			final KMatrixSymbol _kmSymbol) {

		this(_model, _connector, _bus, _ecu, _msg, _sigTrans
				.getSignalPosition(), _direction, _kmSymbol);

		// Only this constructor computes a timeout; callers with just a position get none.
		computeTimeout(_model, _bus, _ecu, _msg, _sigTrans);
	}

	/**
	 * Constructor
	 * 
	 * @param _model
	 *            {@link AutosarExportModel32}
	 * @param _connector
	 *            {@link AbstractCommunicationConnector}
	 * @param _bus
	 *            {@link Bus}
	 * @param _ecu
	 *            {@link ECU}
	 * @param _msg
	 *            {@link Message}
	 * @param _signalPosition
	 *            {@link SignalPosition}
	 * @param _direction
	 *            COMMUNICATIONDIRECTIONTYPE.xxx
	 * @param _kmSymbol
	 *            {@link KMatrixSymbol}
	 */
	public EcuSignalPort(final AutosarExportModel32 _model,
			final AbstractCommunicationConnector _connector, final Bus _bus,
			final ECU _ecu, final Message _msg,
			final SignalPosition _signalPosition,
			final COMMUNICATIONDIRECTIONTYPE.Enum _direction,
			final KMatrixSymbol _kmSymbol) {

		super(_model, _connector, getShortNameFromElement(_bus),
				getShortNameFromElement(_msg), _direction, _kmSymbol, _ecu,
				_bus, _msg, _signalPosition);

		this.signalName = getShortNameFromElement(_signalPosition.getSignal());
		// Registered after signalName is set, since the model reads the name through this port.
		busMsgSigName = _model.registerBusMsgSigName(this);

		String sig = _direction == COMMUNICATIONDIRECTIONTYPE.IN ? RX : TX;
		// For multiplexed message structures the name gets "_" plus the position's mux extension
		// before _Rx or _Tx, keeping ports of the same signal in different mux groups apart.
		if (AutosarExportHelper.isMuxStructure(_model, _msg
				.getMessageStructure())) {
			setShortNameFromElement(SP, "_"
					+ AutosarExportHelper.getMUXExtension(_signalPosition)
					+ sig, _signalPosition.getSignal(), _msg);
		} else {
			setShortNameFromElement(SP, sig, _signalPosition.getSignal(), _msg);
		}

		// Include shortname to ensure uniqueness
		setUuidDiscriminator(getShortName());
	}

	@Override
	public String getSignalName() {
		return this.signalName;
	}

	@Override
	public String getBusMsgSigName() {
		return busMsgSigName;
	}
}
