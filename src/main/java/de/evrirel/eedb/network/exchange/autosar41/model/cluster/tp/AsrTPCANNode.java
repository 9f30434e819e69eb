/*
 * Models one CAN TP node, meaning an ECU at a TP address on a bus, and writes it as a CAN-TP-NODE.
 * The constructor takes flow-control and timeout settings from node parameters and the separation
 * time and TIMEOUT-AS from channel parameters, recording validation errors against the TP
 * connection. Export links the node to the ECU's CAN communication connector and to the TP address
 * element with the same bus and address. Connections refer to these nodes by path in their
 * transmitter and receiver references.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.cluster.tp;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tp.TPNodeInstance;
import de.evrirel.eedb.network.businessobjects.tp.can.TPCANChannelParameter;
import de.evrirel.eedb.network.businessobjects.tp.can.TPCANNodeParameter;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.ecu.CanCommunicationConnector;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;
import de.tellevo.util.StringUtilities;

import java.util.Collection;

import org.autosar.schema.r40.CANTPADDRESSSUBTYPESENUM;
import org.autosar.schema.r40.CANTPCONFIG;
import org.autosar.schema.r40.CANTPNODE;
import org.autosar.schema.r40.COMMUNICATIONCONNECTORSUBTYPESENUM;

public class AsrTPCANNode extends AbstractAsrTpNode<CANTPCONFIG.TPNODES> {

	/**
	 * Holds the ECU's TP name when it is non-empty, and otherwise falls back to the ECU short
	 * name.
	 */
	private final String ecuNameTP;

	private Integer maxFcWait;

	private Integer stMin;

	private Integer timeoutAr;

	private Integer timeoutAs;

	private final boolean isSourceSide;

	private static final String Prefix = "TPN_";

	/**
	 * The MSG_ constants are message keys passed to validation, and the unprefixed ones are the
	 * field labels reported with them.
	 */
	private static final String MSG_MINIMUM_SEPARATION_TIME = "autosar.exception.tpNode.minimumSeparationTime";

	private static final String MSG_MINIMUM_SEPARATION_TIME_WERT = "autosar.exception.tpNode.minimumSeparationTimeWert";

	private static final String MINIMUM_SEPARATION_TIME = "CANTPNode:ST-MIN";

	private static final String MSG_TIMEOUT_AR = "autosar.exception.tpNode.timeoutar";

	private static final String TIMEOUT_AR = "CANTPNode:TIMEOUT-AR";

	private static final String MSG_TIMEOUT_AS = "autosar.exception.tpNode.timeoutas";

	private static final String TIMEOUT_AS = "CANTPNode:TIMEOUT-AS";

	private static final String MSG_RX_WFT_MAX = "autosar.exception.tpNode.rxwftmax";

	private static final String RX_WFT_MAX = "CANTPNode:MAX-FC-WAIT";

	public AsrTPCANNode(final AutosarExportModel41 model, final AsrTPCANConfig asrTPCANConfig, final Bus bus,
			final ECU ecu, final TPConnection tpConn, final TPNodeInstance instance,
			final Collection<ECU> relevantEcus, final Long address, final TPCANNodeParameter nodeParameter,
			final TPCANChannelParameter channelParameter, final boolean isSrcSide) {
		super(model, asrTPCANConfig, FilterFactory.createBusFilter(bus), FilterFactory.createEcuFilter(relevantEcus),
				FilterFactory.noFilter(), ecu, instance, bus);

		this.busName = getShortNameFromElement(bus);
		this.ecuName = getShortNameFromElement(ecu);
		this.ecuNameTP = StringUtilities.notEmpty(ecu.getTpName()) ? ecu.getTpName() : getShortNameFromElement(ecu);
		this.address = address;
		this.isSourceSide = isSrcSide;

		// MAX-FC-WAIT and TIMEOUT-AR come only from node parameters; without them both stay null
		// and are not exported.
		if (nodeParameter != null) {
			this.maxFcWait = checkForNullException(AutosarValidationException.TYPE.ERROR, tpConn, MSG_RX_WFT_MAX,
					RX_WFT_MAX, nodeParameter.getRxWtfMax());
			this.timeoutAr = checkForNullException(AutosarValidationException.TYPE.ERROR, tpConn, MSG_TIMEOUT_AR,
					TIMEOUT_AR, nodeParameter.getTimeoutAR());
		}

		if (channelParameter != null) {
			this.stMin = checkForNullException(AutosarValidationException.TYPE.ERROR, tpConn,
					MSG_MINIMUM_SEPARATION_TIME, MINIMUM_SEPARATION_TIME, channelParameter.getMinimumSeperationTime());
			// A separation time above 127 is reported as an error, but the value is kept and still
			// exported.
			if (this.stMin.intValue() > 127) {
				addException(AutosarValidationException.TYPE.ERROR, tpConn, MSG_MINIMUM_SEPARATION_TIME_WERT,
						MINIMUM_SEPARATION_TIME);
			}
			this.timeoutAs = checkForNullException(AutosarValidationException.TYPE.ERROR, tpConn, MSG_TIMEOUT_AS,
					TIMEOUT_AS, channelParameter.getTimoutAs());
		}

		// The short name is built from the prefix, ECU, bus and address, so one ECU on one bus
		// gets a separate node per address.
		setShortNameFromElement(Prefix, ecu, bus, address, null, null);
	}

	public boolean isSourceSide() {
		return this.isSourceSide;
	}

	public final String getEcuNameTP() {
		return this.ecuNameTP;
	}

	/**
	 * Scans every CanCommunicationConnector in the model and returns the first one matching this
	 * node's bus and ECU names, or null when none match.
	 */
	private CanCommunicationConnector findConnector() {
		for (final CanCommunicationConnector conn : (getModel())
				.filterElementsByClass(CanCommunicationConnector.class)) {
			if (conn.matches(getBusName(), getEcuName())) {
				return conn;
			}

		}
		return null;
	}

	private AsrTPCANAddress findAddress() {
		// The lookup uses the bus name and address, the same key the connection uses for its
		// multicast address.
		return (getModel()).findElementWithTpAddressNetElement(AsrTPCANAddress.class, getBusName(), getAddress());
	}

	@Override
	protected void exportInternal(final AutosarExportContext41 context, final CANTPCONFIG.TPNODES tpNodes) {
		// The new CAN-TP-NODE is passed through registerForUUID before any children are added.
		final CANTPNODE tpNode = registerForUUID(context, tpNodes.addNewCANTPNODE());

		// SHORT-NAME
		tpNode.addNewSHORTNAME().setStringValue(getShortName());

		final CanCommunicationConnector commConnector = findConnector();
		// The connector reference is left out when no connector matches or the match is not
		// exportable in this context.
		if (commConnector != null && commConnector.isExportable(context)) {
			final CANTPNODE.CONNECTORREF connRef = tpNode.addNewCONNECTORREF();
			connRef.setDEST(COMMUNICATIONCONNECTORSUBTYPESENUM.CAN_COMMUNICATION_CONNECTOR);
			setText(connRef, commConnector.getPath());
		}

		// MAX-FC-WAIT
		if (this.maxFcWait != null) {
			tpNode.addNewMAXFCWAIT().setStringValue(String.valueOf(this.maxFcWait));
		}

		// ST-MIN
		if (this.stMin != null) {
			// Milliseconds to seconds, like the timeouts.
			tpNode.addNewSTMIN().setDoubleValue(this.stMin.doubleValue() / 1000.0d);
		}

		// TIMEOUT-AR
		if (this.timeoutAr != null) {
			// Milliseconds become seconds; for example, 1500 gives 1.5.
			tpNode.addNewTIMEOUTAR().setDoubleValue(this.timeoutAr.doubleValue() / 1000.0d);
		}

		// TIMEOUT-AS
		if (this.timeoutAs != null) {
			tpNode.addNewTIMEOUTAS().setDoubleValue(this.timeoutAs.doubleValue() / 1000.0d);
		}

		// TP-ADDRESS-REF
		final AsrTPCANAddress addressRef = findAddress();

		// Without a matching address element, the node is exported with no TP-ADDRESS-REF.
		if (addressRef != null) {
			final CANTPNODE.TPADDRESSREF tpAddressRef = tpNode.addNewTPADDRESSREF();
			tpAddressRef.setDEST(CANTPADDRESSSUBTYPESENUM.CAN_TP_ADDRESS);
			tpAddressRef.setStringValue(addressRef.getPath());
		}
	}
}
