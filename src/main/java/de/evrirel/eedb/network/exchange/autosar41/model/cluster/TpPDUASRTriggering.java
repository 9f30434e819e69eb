/*
 * Models a transport-protocol PDU triggering for the AUTOSAR 4.1 export, built from a TP
 * connection and the bus it runs on. The constructor derives the source and target addresses from
 * the actual data direction, names the triggering after them and marks Ethernet buses as DoIP
 * context. The same key is used by matches, by the PDU lookup and by the ECU TP I-PDU port lookup
 * in the export model. That key is bus name, TP channel type, source, target, multicast flag and
 * flow-control direction, so all three select elements of the same TP connection and direction.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.cluster;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMConnection;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.ecu.EcuTpIPDUPort;
import de.evrirel.eedb.network.exchange.autosar41.model.pdu.AbstractPDU;
import de.evrirel.eedb.network.exchange.autosar41.model.pdu.DcmPDU;
import de.evrirel.eedb.network.exchange.autosar41.model.pdu.UserDefinedIPDU;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarTPConnection;
import de.tellevo.util.ObjectUtilities;
import de.tellevo.util.StringUtilities;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.xmlbeans.XmlObject;
import org.autosar.schema.r40.IPDUPORTSUBTYPESENUM;
import org.autosar.schema.r40.PDUTRIGGERING;

/**
 * Abstraktion der IPDUTriggering.
 */
public class TpPDUASRTriggering<T extends XmlObject> extends PDUASRTriggering<T> implements IAutosarTPConnection {

	private final boolean isFlowControlDirection;

	private final boolean isMulticast;

	private final Long srcAddress;

	private final Long trgAddress;

	private final String tpChannelType;

	public TpPDUASRTriggering(final AutosarExportModel41 model, final AbstractPhysicalChannel<?> channel,
			Bus bus,
			Collection<ECU> ecus, Message reqMsg, Message respMsg, TPMConnection tpConn,
			boolean isFlowControlDir, final boolean isDiagnose) {
		super(model, channel, bus, ecus, reqMsg, respMsg, tpConn);

		// Inherited flag: true only for an EthernetBus, and it is what isInAutosarDoIpContext
		// reports.
		doIpContext = bus instanceof EthernetBus;

		isFlowControlDirection = isFlowControlDir;
		isMulticast = tpConn.isMulticast();
		tpChannelType = getShortNameFromElement(tpConn.getTPChannelType());

		// Die Adressen und der Kurzname des TP-Triggerings muss die TP-Adressen
		// und die tatsächliche Datenrichtung beachten, nicht die Nachrichtenrichtung!
		srcAddress = isFlowControlDirection ? tpConn.getTA() : tpConn.getSA();
		// Example with SA 0x10 and TA 0x20: the data direction gives source 0x10 and target 0x20,
		// while the flow-control direction swaps them to source 0x20 and target 0x10. For
		// multicast the target is null in either direction.
		trgAddress = isMulticast ? null : isFlowControlDirection ? tpConn.getSA() : tpConn.getTA();
		// The name includes the possibly null target and "Functional" or "Physical", so the two
		// directions and both addressing kinds of one connection get different names.
		setShortNameFromElement("PT_", bus, tpConn.getTPChannelType(), srcAddress, trgAddress,
				isMulticast ? "Functional" : "Physical");
		// msgName is set to the short name just derived, so it also follows the TP addresses and
		// direction rather than the message direction.
		msgName = getShortName();

		// The dcm flag decides in getPDU whether a DcmPDU or a UserDefinedIPDU is looked up.
		setDcm(isDiagnose);
	}

	/** {@inheritDoc} */
	@Override
	public boolean isMulticast() {
		return isMulticast;
	}

	/** {@inheritDoc} */
	@Override
	public boolean isFlowControlDirection() {
		return isFlowControlDirection;
	}

	/** {@inheritDoc} */
	@Override
	public Long getSrcAddress() {
		return srcAddress;
	}

	/** {@inheritDoc} */
	@Override
	public Long getTrgAddress() {
		return trgAddress;
	}

	/** {@inheritDoc} */
	@Override
	public String getTPChannelType() {
		return tpChannelType;
	}

	/** {@inheritDoc} */
	@Override
	public boolean matches(final String bus, final String tpChType, final Long srcAdd, final Long trgAdd,
			final boolean isMC, final boolean isFlowControlDir) {
		// Names are compared ignoring case. For a multicast triggering the target is null and is
		// not compared, so any trgAdd matches. The final check still requires isMC to agree, so a
		// multicast triggering never matches a physical query.
		return StringUtilities.equalsIgnoreCase(this.getBusName(), bus)
				&& StringUtilities.equalsIgnoreCase(this.getTPChannelType(), tpChType)
				&& ObjectUtilities.areObjectsEqual(this.getSrcAddress(), srcAdd)
				&& (this.isMulticast() || (!this.isMulticast() && ObjectUtilities.areObjectsEqual(
						this.getTrgAddress(), trgAdd)))
				&& this.isFlowControlDirection() == isFlowControlDir
				&& this.isMulticast() == isMC;
	}

	/** {@inheritDoc} */
	@Override
	public boolean isInAutosarDoIpContext() {
		return doIpContext;
	}

	@Override
	public boolean isInAutosarTpContext() {
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public boolean isInAutosarTpContextButAlsoRelevantForOthers() {
		return false;
	}

	@Override
	protected AbstractPDU<?> getPDU() {
		// The lookup uses exactly the parameters that matches compares, so the PDU found belongs
		// to the same TP connection and direction.
		return (getModel()).findElementWithTPConnectionParameters(
				dcm ? DcmPDU.class : UserDefinedIPDU.class,
				getBusName(), getTPChannelType(), getSrcAddress(), getTrgAddress(),
				isMulticast(), isFlowControlDirection());
	}

	/** {@inheritDoc} */
	@Override
	protected void fillPortRefs(final AutosarExportContext41 context,
			final PDUTRIGGERING pduTRIGGERING) {
		// The port references are found by the same TP key and filtered through the export
		// context.
		List<String> ipduPortRefs = (
				getModel()).findFilteredElementRefsWithTPConnectionParameters(
				context, EcuTpIPDUPort.class, getBusName(),
				getTPChannelType(), getSrcAddress(), getTrgAddress(),
				isMulticast(), isFlowControlDirection());
		Collections.sort(ipduPortRefs);		// Exportierte Reihenfolge konstant

		// When no port matches, no IPDUPORTREFS container is written at all, rather than an empty
		// one.
		if (!ipduPortRefs.isEmpty()) {
			PDUTRIGGERING.IPDUPORTREFS pduPortRefs = pduTRIGGERING.addNewIPDUPORTREFS();

			for (String portRef : ipduPortRefs) {
				PDUTRIGGERING.IPDUPORTREFS.IPDUPORTREF ipduPortRef = pduPortRefs.addNewIPDUPORTREF();
				ipduPortRef.setDEST(IPDUPORTSUBTYPESENUM.I_PDU_PORT);
				setText(ipduPortRef, portRef);
			}
		}
	}

}
