package de.evrirel.eedb.network.exchange.autosar32.model.ecu;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;

import org.autosar.x322.COMMUNICATIONDIRECTIONTYPE;

/**
 * IPDUPort model representation
 * 
 */
public class EcuMultiplexedIPDUPort extends EcuIPDUPort {

	private final Integer muxGroup;
	private static final String TX = "_Tx";
	private static final String RX = "_Rx";
	
	private static final String PP = "PP_";
	private final boolean muxPDU;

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
	 * @param _muxGroup
	 *        mux group number
	 * @param _exportMux
	 *        whether the mux group is exported as its own port
	 */
	public EcuMultiplexedIPDUPort(final AutosarExportModel32 _model,
			final AbstractCommunicationConnector _abstractCommunicationConnector,
			final Bus _bus, final ECU _ecu, final Message _msg,
			final COMMUNICATIONDIRECTIONTYPE.Enum _direction,
			final Integer _muxGroup, final boolean _exportMux) {
		super(_model, _abstractCommunicationConnector, _bus, _ecu, _msg,
				_direction);

		// A port whose mux group is not exported separately is flagged as a mux PDU.
		this.muxPDU = !_exportMux;

		// Only exported mux groups get their own name: "PP_" plus mux extension plus _Rx or _Tx.
		// Otherwise the name from the base class stays.
		if (_exportMux) {
			String shortName = AutosarExportHelper.getMUXExtension(_muxGroup)
					+ (_direction == COMMUNICATIONDIRECTIONTYPE.IN ? RX : TX);
			
			setShortNameFromElement(PP, shortName, _msg);
		}

		// Include shortname to ensure uniqueness
		setUuidDiscriminator(getShortName());
		this.muxGroup = _muxGroup;
	}

	public final Integer getMuxGroup() {
		return muxGroup;
	}
	
	public final boolean isMuxPDU() {
		return muxPDU;
	}
}
