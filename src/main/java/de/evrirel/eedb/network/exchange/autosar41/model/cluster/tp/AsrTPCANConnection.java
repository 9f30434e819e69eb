/*
 * Builds one CAN transport-protocol connection from a data message, an optional flow-control
 * message, channel parameters and TP nodes, and writes it as a CAN-TP-CONNECTION into the TP
 * configuration's connections element. The constructors store names and addresses, not the PDU or
 * address objects. At export time the N-PDUs, the multicast address element and the TP-SDU are
 * looked up through the export model using the stored bus name and these values. matches lets
 * callers find an existing connection by bus, channel type, addresses, direction and addressing
 * mode. Timeout values are divided by 1000 on export, the same conversion the node class applies.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.cluster.tp;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tp.can.TPCANChannelParameter;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosar41.model.pdu.AbstractDiagnosticPDU;
import de.evrirel.eedb.network.exchange.autosar41.model.pdu.NPDU;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;
import de.tellevo.util.ObjectUtilities;
import de.tellevo.util.StringUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.autosar.schema.r40.CANTPADDRESSSUBTYPESENUM;
import org.autosar.schema.r40.CANTPCHANNELSUBTYPESENUM;
import org.autosar.schema.r40.CANTPCONFIG;
import org.autosar.schema.r40.CANTPCONNECTION;
import org.autosar.schema.r40.CANTPNODESUBTYPESENUM;
import org.autosar.schema.r40.IPDUSUBTYPESENUM;
import org.autosar.schema.r40.NETWORKTARGETADDRESSTYPESIMPLE;
import org.autosar.schema.r40.NPDUSUBTYPESENUM;

public class AsrTPCANConnection extends AbstractAsrTpConnection<CANTPCONFIG.TPCONNECTIONS> {

	/**
	 * Stays null when no channel parameter is given, and then the ADDRESSING-FORMAT element is
	 * left out of the export.
	 */
	private String addressingFormat;

	private final AsrTPCANChannel asrTpCanChannel;

	private Integer maxBlockSize;

	private Boolean paddingActivation;

	/**
	 * The four timeouts and the block size are filled only from a non-null channel parameter; any
	 * that stay null are skipped in exportInternal.
	 */
	private Integer timeoutBS;

	private Integer timeoutCR;

	private Integer timeoutBR;

	private Integer timeoutCS;

	/**
	 * Read once from the CAN bus at construction; getTaType uses it to pick the CAN-FD target
	 * address types.
	 */
	private boolean isBusTypeFD;

	private final AsrTPCANNode sourceNode;

	/**
	 * Holds the single target of a physical connection or all targets of a multicast one; each
	 * entry becomes one RECEIVER-REF.
	 */
	private final Collection<AsrTPCANNode> targetNodes = new ArrayList<>();

	/**
	 * Non-null only for multicast connections whose TP connection has a functional address; it
	 * selects the MULTICAST-REF on export.
	 */
	private final Long multicastAddress;

	/**
	 * Convenience form for a physical connection with one target: it delegates with isMulticast
	 * false and then restores the flow-control PDU name that the main constructor clears.
	 */
	public AsrTPCANConnection(final AutosarExportModel41 model, final AsrTPCANConfig parent,
			final AsrTPCANChannel asrTpCanChannel, final Message dataPdu, final Message flowControlPdu,
			final TPCANChannelParameter channelParameter, final AsrTPCANNode sourceNode, final AsrTPCANNode targetNode,
			final TPConnection connection, final Bus bus, final List<ECU> ecus, final boolean isFlowControlDir) {
		this(model, parent, asrTpCanChannel, dataPdu, flowControlPdu, channelParameter, sourceNode,
				Collections.singleton(targetNode), connection, bus, ecus, false, isFlowControlDir);

		// Must run after the delegation, because the delegated constructor sets this field to
		// null; only connections built here ever export a FLOW-CONTROL-PDU-REF.
		this.flowControlPduName = getShortNameFromElement(flowControlPdu);
	}

	public AsrTPCANConnection(final AutosarExportModel41 model, final AsrTPCANConfig parent,
			final AsrTPCANChannel asrTpCanChannel, final Message dataPdu, final Message flowControlPdu,
			final TPCANChannelParameter channelParameter, final AsrTPCANNode sourceNode,
			final Collection<AsrTPCANNode> trgNodes, final TPConnection connection, final Bus bus, final List<ECU> ecus,
			final boolean isMulticast, final boolean isFlowControlDir) {
		super(model, parent, FilterFactory.createBusFilter(bus), FilterFactory.createEcuFilter(ecus),
				FilterFactory.noFilter());
		// The cast requires the bus to be a CANBus; any other Bus subtype throws
		// ClassCastException here.
		this.isBusTypeFD = ((CANBus) bus).isBusTypeFD(model.getCfg());
		this.flowControlPduName = null;
		this.asrTpCanChannel = asrTpCanChannel;
		this.sourceNode = sourceNode;
		this.targetNodes.addAll(trgNodes);
		this.isMulticast = isMulticast;
		this.isFlowControlDirection = isFlowControlDir;
		this.busName = getShortNameFromElement(bus);
		this.channelType = getShortNameFromElement(connection.getTPChannelType());

		// sourceNode is dereferenced here and in the short-name call below, so construction needs
		// a non-null source node.
		this.srcAddress = sourceNode.getAddress();
		// The functional address is narrowed with intValue and widened back to Long; for example,
		// a functional address of 2015 is stored as 2015L. Physical connections always get null.
		this.multicastAddress = isMulticast && connection.getFunctionalAddress(model.getCfg()) != null
				? Long.valueOf(connection.getFunctionalAddress(model.getCfg()).intValue())
				: null;
		// Multicast connections have no single target address. Physical ones take the first target
		// node's address, or null when the collection is empty.
		this.trgAddress = isMulticast ? null
				: !trgNodes.isEmpty() ? trgNodes.iterator().next().getAddress() : null;

		this.isDiagnose = AutosarExportHelper.isCANTPDiagnose(connection, dataPdu, flowControlPdu);
		// Each parameter goes through checkForNullException with ERROR severity, a property key
		// and a display label naming the CAN-TP-Channel field.
		if (channelParameter != null) {
			this.timeoutBS = checkForNullException(AutosarValidationException.TYPE.ERROR, channelParameter,
					"tpChannel.tParam.timeoutBs", "CAN-TP-Channel > TimeoutBS", channelParameter.getTimoutBs());
			this.timeoutCR = checkForNullException(AutosarValidationException.TYPE.ERROR, channelParameter,
					"tpChannel.tParam.timeoutCr", "CAN-TP-Channel > TimeoutCR", channelParameter.getTimoutCr());
			this.timeoutBR = checkForNullException(AutosarValidationException.TYPE.ERROR, channelParameter,
					"tpChannel.tParam.timeoutBr", "CAN-TP-Channel > TimeoutBR", channelParameter.getTimoutBr());
			this.timeoutCS = checkForNullException(AutosarValidationException.TYPE.ERROR, channelParameter,
					"tpChannel.tParam.timeoutCs", "CAN-TP-Channel > TimeoutCS", channelParameter.getTimoutCs());
			this.maxBlockSize = checkForNullException(AutosarValidationException.TYPE.ERROR, channelParameter,
					"tpChannel.tParam.blocksize", "CAN-TP-Channel > Blocksize", channelParameter.getBlocksize());
			this.addressingFormat = checkForNullException(AutosarValidationException.TYPE.ERROR, channelParameter,
					"tpChannel.tParam.addressingFormat", "CAN-TP-Channel > AddressingFormat",
					channelParameter.getAddressingFormat());
			this.paddingActivation = checkForNullException(AutosarValidationException.TYPE.ERROR, channelParameter,
					"tpChannel.tParam.paddingActivation", "CAN-TP-Channel > paddingActivation",
					channelParameter.isPaddingActivation());
		}

		this.dataPduName = getShortNameFromElement(dataPdu);
		// Only a physical connection with at least one target contributes a target ECU name to the
		// short name.
		final AsrTPCANNode trgNode = !trgNodes.isEmpty() && !isMulticast ? trgNodes.iterator().next() : null;

		// Mixing in both addresses, both ECU names and the Functional or Physical suffix keeps
		// physical and functional connections between the same nodes under different short names.
		setShortNameFromElement("TPCN_", bus, connection.getTPChannelType(), srcAddress, sourceNode.getEcuName(),
				trgAddress, trgNode == null ? null : trgNode.getEcuName(), isMulticast ? "Functional" : "Physical");
	}

	public Long getMulticastAddress() {
		return multicastAddress;
	}

	public String getSrcEcu() {
		return sourceNode != null ? sourceNode.getEcuName() : null;
	}

	/**
	 * Bus and channel type are compared case-insensitively; a multicast connection stores a null
	 * target address, so callers match it by passing trgAdd as null together with isMC true.
	 */
	@Override
	public boolean matches(final String bus, final String tpChType, final Long srcAdd, final Long trgAdd,
			final boolean isMC, final boolean isFlowControlDir) {
		return StringUtilities.equalsIgnoreCase(getBusName(), bus)
				&& StringUtilities.equalsIgnoreCase(getTPChannelType(), tpChType)
				&& ObjectUtilities.areObjectsEqual(getSrcAddress(), srcAdd)
				&& ObjectUtilities.areObjectsEqual(getTrgAddress(), trgAdd)
				&& isFlowControlDirection() == isFlowControlDir
				&& isMulticast() == isMC;
	}

	/**
	 * CAN-FD target address types are used only when the bus is FD and the context is not on
	 * schema 4.3. For example, a multicast on an FD bus under another schema gives
	 * FUNCTIONAL_CAN_FD, while the same connection under 4.3 gives FUNCTIONAL.
	 */
	private NETWORKTARGETADDRESSTYPESIMPLE.Enum getTaType(final AutosarExportContext41 context) {
		NETWORKTARGETADDRESSTYPESIMPLE.Enum taType = null;
		if (!context.isSchema43() && this.isBusTypeFD) {
			taType = this.isMulticast ? NETWORKTARGETADDRESSTYPESIMPLE.FUNCTIONAL_CAN_FD
					: NETWORKTARGETADDRESSTYPESIMPLE.PHYSICAL_CAN_FD;
		} else {
			taType = this.isMulticast ? NETWORKTARGETADDRESSTYPESIMPLE.FUNCTIONAL
					: NETWORKTARGETADDRESSTYPESIMPLE.PHYSICAL;
		}
		return taType;
	}

	/**
	 * Appends one CAN-TP-CONNECTION and fills its children in a fixed sequence. Optional elements
	 * are written only when their stored value is present.
	 */
	@Override
	protected void exportInternal(final AutosarExportContext41 context, final CANTPCONFIG.TPCONNECTIONS xmlParent) {
		final CANTPCONNECTION connection = xmlParent.addNewCANTPCONNECTION();

		// SHORT-NAME
		connection.addNewIDENT().addNewSHORTNAME().setStringValue(getShortName());

		// ADDRESSING-FORMAT
		if (this.addressingFormat != null) {
			setText(connection.addNewADDRESSINGFORMAT(), this.addressingFormat);
		}

		// CANTPCHANNELREF
		final CANTPCONNECTION.CANTPCHANNELREF channelRef = connection.addNewCANTPCHANNELREF();
		channelRef.setDEST(CANTPCHANNELSUBTYPESENUM.CAN_TP_CHANNEL);
		setText(channelRef, this.asrTpCanChannel.getPath());

		// CANCELLATION
		connection.addNewCANCELLATION().setStringValue(String.valueOf(TRUE));

		// DATAPDUREF
		if (this.dataPduName != null) {
			// The N-PDU is found by bus name and PDU short name, and its path is read without a
			// null check, so a matching NPDU must already be in the model.
			final NPDU nPdu = getModel().findElementWithBusMsgName(NPDU.class, this.busName,
					this.dataPduName);

			final CANTPCONNECTION.DATAPDUREF dataPduRef = connection.addNewDATAPDUREF();
			dataPduRef.setDEST(NPDUSUBTYPESENUM.N_PDU);
			setText(dataPduRef, nPdu.getPath());
		}

		// FLOWCONTROLPDUREF
		if (this.flowControlPduName != null) {
			final NPDU nPdu = getModel().findElementWithBusMsgName(NPDU.class, this.busName,
					this.flowControlPduName);

			final CANTPCONNECTION.FLOWCONTROLPDUREF flowControlPduRef = connection.addNewFLOWCONTROLPDUREF();
			flowControlPduRef.setDEST(NPDUSUBTYPESENUM.N_PDU);
			setText(flowControlPduRef, nPdu.getPath());
		}

		// MAX-BLOCK-SIZE
		if (this.maxBlockSize != null) {
			setText(connection.addNewMAXBLOCKSIZE(), this.maxBlockSize.toString());
		}

		// MULTICAST-REF
		if (this.isMulticast && this.multicastAddress != null) {
			// The address element is found by bus name and the functional address; its path is
			// read directly, so that address element must exist in the model.
			final AsrTPCANAddress addressObj = (getModel())
					.findElementWithTpAddressNetElement(AsrTPCANAddress.class, this.busName, this.multicastAddress);
			final CANTPCONNECTION.MULTICASTREF sourceRef = connection.addNewMULTICASTREF();
			sourceRef.setDEST(CANTPADDRESSSUBTYPESENUM.CAN_TP_ADDRESS);
			setText(sourceRef, addressObj.getPath());
		}

		// PADDING-ACTIVATION
		if (this.paddingActivation != null) {
			setText(connection.addNewPADDINGACTIVATION(), this.paddingActivation.toString());
		}

		// RECEIVER-REFS
		final CANTPCONNECTION.RECEIVERREFS receiverRefs = connection.addNewRECEIVERREFS();
		// RECEIVER-REFS is always created, so a connection with no target nodes still exports an
		// empty container.
		if (!this.targetNodes.isEmpty()) {
			for (final AsrTPCANNode targetNode : this.targetNodes) {
				final CANTPCONNECTION.RECEIVERREFS.RECEIVERREF receiverRef = receiverRefs.addNewRECEIVERREF();
				receiverRef.setDEST(CANTPNODESUBTYPESENUM.CAN_TP_NODE);
				setText(receiverRef, targetNode.getPath());
			}
		}

		// TATYPE
		connection.addNewTATYPE().set(getTaType(context));

		// TIMEOUT-BR
		if (this.timeoutBR != null) {
			// Stored milliseconds become seconds; for example, 1000 gives 1.0.
			connection.addNewTIMEOUTBR().setDoubleValue(this.timeoutBR.doubleValue() / 1000.0d);
		}

		// TIMEOUT-BS
		if (this.timeoutBS != null) {
			connection.addNewTIMEOUTBS().setDoubleValue(this.timeoutBS.doubleValue() / 1000.0d);
		}

		// TIMEOUT-CR
		if (this.timeoutCR != null) {
			connection.addNewTIMEOUTCR().setDoubleValue(this.timeoutCR.doubleValue() / 1000.0d);
		}

		// TIMEOUT-CS
		if (this.timeoutCS != null) {
			connection.addNewTIMEOUTCS().setDoubleValue(this.timeoutCS.doubleValue() / 1000.0d);
		}

		// TRANSMITTER-REF
		if (this.sourceNode != null) {
			final CANTPCONNECTION.TRANSMITTERREF sourceRef = connection.addNewTRANSMITTERREF();
			sourceRef.setDEST(CANTPNODESUBTYPESENUM.CAN_TP_NODE);
			setText(sourceRef, this.sourceNode.getPath());
		}

		// TPSDUREF
		final AbstractDiagnosticPDU<?> diagnosePDU = this.resolveDiagnosticPDU();
		// The TP-SDU reference is written only when a diagnostic PDU resolves and is exportable in
		// this context.
		if (diagnosePDU != null && diagnosePDU.isExportable(context)) {
			final CANTPCONNECTION.TPSDUREF sourceRef = connection.addNewTPSDUREF();
			// Diagnostic connections point at a DCM I-PDU, and all others point at a user-defined
			// I-PDU.
			sourceRef.setDEST(this.isDiagnose ? IPDUSUBTYPESENUM.DCM_I_PDU : IPDUSUBTYPESENUM.USER_DEFINED_I_PDU);
			setText(sourceRef, diagnosePDU.getPath());
		}
	}
}
