/*
 * Models the PDU port one ECU uses for one CAN transport-protocol connection, in either its data
 * direction or its flow-control direction. The constructor derives the source and target addresses
 * from that direction and keeps the channel type short name. It then builds a short name that also
 * becomes the UUID discriminator and message name. matches lets callers find an existing port by
 * bus, channel type, addresses and the two flags.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.ecu;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tpmodel.can.TPCANMConnection;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarTPConnection;
import de.tellevo.util.ObjectUtilities;
import de.tellevo.util.StringUtilities;

import org.autosar.x322.COMMUNICATIONDIRECTIONTYPE;

/**
 *
 * Class representing a Autosar Port for a CAN TPConnection.
 *
 */
public class EcuCanTpIPDUPort extends EcuIPDUPort implements IAutosarTPConnection {

	/** DCM. */
	private static final String DCM = "DCM_";

	/** CDD. */
	private static final String CDD = "CDD_";

	/** isFlowControlDirection. */
	private final boolean isFlowControlDirection;

	/** isMulticast. */
	private final boolean isMulticast;

	/** srcAddress. */
	private final Long srcAddress;
	/** trgAddress. */
	private final Long trgAddress;
	/** tpChannelType. */
	private final String tpChannelType;

	/**
	 * Create new EcuCanTpIPDUPort.
	 *
	 * @param model
	 * @param connector
	 * @param bus
	 * @param ecu
	 * @param tpConn
	 * @param msg
	 * @param dir
	 * @param isFlowControlDir
	 */
	public EcuCanTpIPDUPort(final AutosarExportModel32 model, final AbstractCommunicationConnector connector, final Bus bus,
			final ECU ecu, final TPCANMConnection tpConn, final Message msg, final COMMUNICATIONDIRECTIONTYPE.Enum dir,
			final boolean isFlowControlDir) {
		super(model, connector, bus, ecu, msg, dir);
		isFlowControlDirection = isFlowControlDir;
		isMulticast = tpConn.isMulticast();
		tpChannelType = getShortNameFromElement(tpConn.getTPChannelType());
		// Flow control swaps the addresses. With SA 10 and TA 20, a data port gets source 10 and
		// target 20, and a flow-control port gets source 20 and target 10.
		srcAddress = !isFlowControlDirection ? tpConn.getSA() : tpConn.getTA();
		// Multicast ports keep no target address in either direction.
		trgAddress = isMulticast ? null : isFlowControlDirection ? tpConn.getSA() : tpConn.getTA();

		// The prefix is DCM_ for a channel type the helper treats as diagnostic, and CDD_
		// otherwise.
		final boolean isDiagnose = AutosarExportHelper.isTPDiagnose(tpConn.getChannel().getTPChannelType());
		// The suffix combines addressing and direction, so a physical receive port ends in
		// Physical__Rx.
		setShortNameFromElement(PP + (isDiagnose ? DCM : CDD), bus, tpConn.getTPChannelType(), srcAddress, trgAddress,
				(isMulticast ? "Functional" : "Physical") + "_" + (dir == COMMUNICATIONDIRECTIONTYPE.IN ? "_Rx" : "_Tx"));
		// Both values copy the short name, so they must follow setShortNameFromElement.
		setUuidDiscriminator(getShortName());
		setMsgName(getShortName());
	}

	@Override
	public boolean isMulticast() {
		return isMulticast;
	}

	@Override
	public boolean isFlowControlDirection() {
		return isFlowControlDirection;
	}

	@Override
	public Long getSrcAddress() {
		return srcAddress;
	}

	@Override
	public Long getTrgAddress() {
		return trgAddress;
	}

	@Override
	public String getTPChannelType() {
		return tpChannelType;
	}

	@Override
	public boolean matches(final String bus, final String tpChType, final Long srcAdd, final Long trgAdd, final boolean isMC,
			final boolean isFlowControlDir) {
		// Bus and channel type are compared ignoring case. Callers must pass addresses already
		// derived as above, swapped for flow control and with no target for multicast.
		return StringUtilities.equalsIgnoreCase(getBusName(), bus)
				&& StringUtilities.equalsIgnoreCase(getTPChannelType(), tpChType)
				&& ObjectUtilities.areObjectsEqual(getSrcAddress(), srcAdd)
				&& ObjectUtilities.areObjectsEqual(getTrgAddress(), trgAdd)
				&& isFlowControlDirection() == isFlowControlDir
				&& isMulticast() == isMC;
	}

}
