/*
 * Builds the PDU package of the AUTOSAR export. The constructor walks every supported bus and
 * turns each valid message, LIN frame or Ethernet PDU into a PDU model object. It adds
 * transport-protocol PDUs for DoIP connections on Ethernet and for TP connections on CAN and LIN.
 * It then runs global checks on every handled message and its structure, and numbers the secured
 * IPDUs. getPDUType picks a type code that createPDUs maps to a PDU class, while addPdu either
 * creates a TP PDU or widens the ECU filter of a matching one that already exists. All PDUs except
 * secured IPDUs are exported in creation order, and secured IPDUs are exported only for schema
 * 4.3.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.arpackages;

import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.LINDiagnosticFrame;
import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.TriggeredMessage;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetCluster;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrameInstance;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetPDU;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMConnection;
import de.evrirel.eedb.network.businessobjects.tpmodel.can.TPCANMConnection;
import de.evrirel.eedb.network.businessobjects.tpmodel.doip.TPDoIPMConnection;
import de.evrirel.eedb.network.businessobjects.tpmodel.lin.TPLINMConnection;
import de.evrirel.eedb.network.checks.GlobalChecks;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.EcuListFilter;
import de.evrirel.eedb.network.exchange.autosar41.model.pdu.AbstractPDU;
import de.evrirel.eedb.network.exchange.autosar41.model.pdu.ActiveSecureSignalIPDU;
import de.evrirel.eedb.network.exchange.autosar41.model.pdu.DcmPDU;
import de.evrirel.eedb.network.exchange.autosar41.model.pdu.MultiplexedIPDU;
import de.evrirel.eedb.network.exchange.autosar41.model.pdu.NPDU;
import de.evrirel.eedb.network.exchange.autosar41.model.pdu.NmPDU;
import de.evrirel.eedb.network.exchange.autosar41.model.pdu.SecuredIPDU;
import de.evrirel.eedb.network.exchange.autosar41.model.pdu.SignalIPDU;
import de.evrirel.eedb.network.exchange.autosar41.model.pdu.UserDefinedIPDU;
import de.evrirel.eedb.network.exchange.autosar41.model.pdu.UserDefinedPDU;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarTPConnection;
import de.tellevo.collection.CollectionsOps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.AUTOSAR;

/**
 * AR-Package for PDUs
 * 
 */
public class PackagePDU extends AbstractPackage {

	private static final String PDU = "PDU";
	/**
	 * Default PDU length, used for every UserDefinedIPDU and for each DcmPDU unless
	 * getDcmPduLength narrows it for multicast on CAN.
	 */
	private static final Integer LENGTH = 512;
	/**
	 * Every PDU except secured IPDUs, in creation order; this order is the export order, and
	 * addPdu scans the list for a TP PDU it can reuse.
	 */
	List<AbstractPDU<?>> pdus;

	/**
	 * Secured IPDUs are kept apart so they can be sorted and given consecutive freshness value
	 * IDs, and so they are exported only for schema 4.3.
	 */
	private List<SecuredIPDU> securedIPDUs;

	public PackagePDU(AutosarExportModel41 model, AbstractModelElement<?> parent) {
		super(model, parent);
		setShortNameFromConstant(PDU);
		pdus = new ArrayList<AbstractPDU<?>>();
		securedIPDUs = new ArrayList<SecuredIPDU>();

		// Records, per Ethernet bus, the PDUs already created, so a PDU carried by several frame
		// triggerings on one bus yields one model element.
		Map<Bus, List<EthernetPDU>> busToEthernetPdus = new HashMap<Bus, List<EthernetPDU>>();

		// store all processed messages for further checks
		Set<Message> handledCheckMessages = new HashSet<Message>();

		for (Bus bus : model.getSupportedBusses()) {

			// Buses with message triggerings, Ethernet included, take this branch; LIN buses take
			// the else-if branch below.
			if (bus instanceof BusWithMessageTriggerings) {

				if (!(bus instanceof EthernetBus)) {
					// sort messages for processing (due to iteration order)
					for (Message msg : CommonAutosarModel
							.sort(((BusWithMessageTriggerings) bus).getMessages(model.getCfg()))) {
						// A message whose structure is not valid on this bus gets no PDU and is
						// left out of the checks at the end.
						if (model.isValidStructureOnBus(msg.getMessageStructure(), bus)) {
							// store for further checks
							handledCheckMessages.add(msg);
							createPDUs(bus, msg);
						}
					}
				} else {
					// Ethernet differs from CAN / LIN

					// iterate all frame triggerings in sorted order for a deterministic result
					for (EthernetFrameInstance frameTriggering : CommonAutosarModel.sort(((EthernetBus) bus)
							.getFrameInstances())) {

						// Creates the list on first use so the contains and add calls below always
						// find one.
						if (!busToEthernetPdus.containsKey(bus)) {
							// no pdu for this bus yet
							busToEthernetPdus.put(bus, new ArrayList<EthernetPDU>());
						}

						for (EthernetPDU pdu : model.getValidPdus(bus, frameTriggering.getFrame())) {
							// only create if pdu on same bus wasn't already created for
							// another triggering
							if (!busToEthernetPdus.get(bus).contains(pdu)) {
								// Ethernet PDUs go into the same set as messages, so they also
								// receive the structure checks at the end, but not the CAN or LIN
								// length checks.
								handledCheckMessages.add(pdu);
								busToEthernetPdus.get(bus).add(pdu);
								createPDUs(bus, pdu);
							}
						}
					}

					// iterate TCP/IP connections
					for (EthernetCluster cluster : ((EthernetBus) bus).getCluster(getModel().getCfg())) {

						// Sorting by name keeps the order of the generated PDUs independent of the
						// connection collection's iteration order.
						List<TPDoIPMConnection> mConnections = CommonAutosarModel
								.sortName(model.getAsrTpModel(cluster).getConnections());

						for (TPDoIPMConnection tpConn : mConnections) {

							// A connection without a channel passes this test and is processed on
							// every Ethernet bus it is reached from.
							if (tpConn.getChannel() != null && !tpConn.getChannel().getBus().isSame(bus)) {
								// handle connections only on the bus of their channel
								continue;
							}

							Collection<ECU> trgEcus = AutosarExportHelper.getTrgEcus(getModel().getCfg(), mConnections,
									tpConn);
							Collection<ECU> srcEcus = tpConn.getSrcECUs();

							// Target and source ECUs together form the ECU filter, so both ends of
							// the connection get the PDU.
							List<ECU> filterEcus = new ArrayList<>(trgEcus);
							filterEcus.addAll(srcEcus);

							// Only the first request is used; an empty request collection makes
							// next() throw NoSuchElementException.
							Message reqMsg = tpConn.getRequests().iterator().next();
							if (tpConn.isMulticast()) {
								// multicast connections only have a request direction
								addPdu(tpConn, bus, filterEcus, reqMsg, false,
										AutosarExportHelper.isDcmMulticastConnection(mConnections, tpConn));
							} else {
								// The response becomes the flow-control direction, for which
								// addPdu mirrors the source and target addresses.
								TriggeredMessage respMsg = tpConn.getResponses().iterator().next();
								addPdu(tpConn, bus, filterEcus, reqMsg, false, tpConn.isDcmType());
								addPdu(tpConn, bus, filterEcus, respMsg, true, tpConn.isDcmType());
							}
						}
					}
				}
				// CAN buses receive TP PDUs on top of the message PDUs created above.
				if (bus instanceof CANBus) {
					List<TPCANMConnection> mConnections = CommonAutosarModel.sortName(
							model.getAsrTpModel((CANBus) bus).getConnections());
					for (TPCANMConnection tpConn : mConnections) {
						// Connections that the helper reports as invalid produce no PDUs.
						if (AutosarExportHelper.isInvalidTPConnection(model.getCfg(), tpConn, true)) {
							continue;
						}
						List<ECU> ecus = new ArrayList<>();

						Message reqMsg = tpConn.getRequests().iterator().next();
						// A multicast connection yields only a request-direction PDU, and
						// diagnosis is judged with no response message.
						if (tpConn.isMulticast()) {
							ecus.addAll(AutosarExportHelper.getTrgEcusForMulticastConnection(model.getCfg(),
									mConnections, tpConn, true));
							ecus.addAll(AutosarExportHelper.getMulticastECUs(tpConn, true));
							addPdu(tpConn, bus, ecus, reqMsg, false,
									AutosarExportHelper.isCANTPDiagnose(tpConn.getConnection(), reqMsg, null));
						} else {
							ecus.addAll(tpConn.getSrcECUs());
							ecus.addAll(tpConn.getTrgECUs());
							// The first response is used as the flow-control direction.
							TriggeredMessage respMsg = CollectionsOps.first(tpConn.getResponses());
							boolean isDiagnose = AutosarExportHelper.isCANTPDiagnose(tpConn.getConnection(), reqMsg,
									respMsg);
							addPdu(tpConn, bus, ecus, reqMsg, false, isDiagnose);
							addPdu(tpConn, bus, ecus, respMsg, true, isDiagnose);
						}
					}
				}

				// Runs once per bus after all of its PDUs are created; LIN buses are not given
				// this check.
				performCheck(GlobalChecks.CONTRADICTORY_SNI.class, bus);

			} else if (bus instanceof LINBus) { // collect also LIN busses
				for (LINFrame linFrame : CommonAutosarModel.sort(((LINBus) bus).getLINFrames(model.getCfg()))) {
					if (model.isValidStructureOnBus(linFrame.getMessageStructure(), bus)) {

						// store for further checks
						handledCheckMessages.add(linFrame);

						createPDUs(bus, linFrame);
					}
				}

				// Each LIN diagnostic frame becomes an NPDU named after the frame with no source
				// message, and is not added to the checked messages.
				for (LINDiagnosticFrame linDiagFrame : CommonAutosarModel
						.sortDiagnosticFrame(((LINBus) bus).getLINDiagnosticFrames(model.getCfg()))) {
					pdus.add(new NPDU(model, this, (LINBus) bus, linDiagFrame.getName(), null));
				}

				List<TPLINMConnection> mConnections = CommonAutosarModel
						.sortName(model.getAsrTpModel((LINBus) bus).getConnections());
				for (TPLINMConnection tpConn : mConnections) {

					// Multicast LIN connections produce no PDUs.
					if (tpConn.isMulticast()) {
						continue;
					}
					// Every ECU on the connection's channel enters the ECU filter, not only the
					// connection's source and target.
					List<ECU> ecus = tpConn.getChannel().getECUs();

					// On LIN, diagnosis depends only on the channel type, whereas on CAN it is
					// judged from the connection together with its request and response.
					boolean isDiagnose = AutosarExportHelper.isTPDiagnose(tpConn.getConnection().getTPChannelType());
					addPdu(tpConn, bus, ecus, CollectionsOps.first(tpConn.getRequests()), false, isDiagnose);
					addPdu(tpConn, bus, ecus, CollectionsOps.first(tpConn.getResponses()), true, isDiagnose);
				}
			}
		}

		// The set removes repeats, so a message object met on several buses is checked only once.
		for (Message message : handledCheckMessages) {
			if (message instanceof CANMessage) {
				// CAN messages receive both the ID/length-attribute check and the length check,
				// LIN frames receive only the length check, and Ethernet PDUs receive neither.
				performCheck(GlobalChecks.CONFIG_CAN_MESSAGE_ID_EQUAL_LENGTH_ATTRIBUTE.class, message);
				performCheck(GlobalChecks.CONFIG_MESSAGE_LENGTH_CAN_LIN.class, message);
			} else if (message instanceof LINFrame) {
				performCheck(GlobalChecks.CONFIG_MESSAGE_LENGTH_CAN_LIN.class, message);
			}

			MessageStructure structure = message.getMessageStructure();
			performCheck(GlobalChecks.E2E_WITHOUT_PDUCONSTANT.class, structure);
			performCheck(GlobalChecks.STRUCTURE_MULTIPLE_SIGNAL_ENTRIES.class, structure);
			performCheck(GlobalChecks.E2E_PROFILE4_WITHOUT_DATAID.class, structure);
		}

		// Sorting before numbering makes the IDs deterministic: with three secured IPDUs, the
		// first in sorted order gets 0, the next 1 and the last 2.
		SecuredIPDU.sortSecuredIPDUList(securedIPDUs);
		int freshnessValueId = 0;
		for (SecuredIPDU securedIPDU : securedIPDUs) {
			securedIPDU.setFreshnessValueID(freshnessValueId);
			freshnessValueId++;
		}
		setUuidDiscriminator(getShortName());
	}

	/**
	 * Returns 512 except for multicast on CAN, where it returns 62 on a CAN FD bus and 6
	 * otherwise; a multicast DoIP or LIN connection keeps 512.
	 */
	private Integer getDcmPduLength(TPMConnection tpConn, Bus bus) {
		Integer length = LENGTH;
		if (tpConn.isMulticast() && bus instanceof CANBus) {
			if (((CANBus) bus).isBusTypeFD(getModel().getCfg())) {
				length = 62;
			} else {
				length = 6;
			}
		}
		return length;
	}

	private void addPdu(TPMConnection tpConn, Bus bus, List<ECU> ecus, Message reqMsg, boolean isFlowControlDirection,
			boolean isDiagnose) {

		// Request direction uses source = SA and target = TA; flow control mirrors this to source
		// = TA and target = SA. For example, SA 0x10 and TA 0x20 give 0x10→0x20 for the request
		// and 0x20→0x10 for the response, while multicast leaves the TA-based side null.
		Long srcAddress = null, trgAddress = null;
		if (isFlowControlDirection) {
			trgAddress = tpConn.getSA();
			// no target address is set for multicast communication
			if (!tpConn.isMulticast()) {
				srcAddress = tpConn.getTA();
			}
		} else {
			srcAddress = tpConn.getSA();
			// no target address is set for multicast communication
			if (!tpConn.isMulticast()) {
				trgAddress = tpConn.getTA();
			}
		}

		// reuse an existing matching PDU and only extend its ECU filter
		for (AbstractPDU<?> pdu : pdus) {
			// Only DcmPDU and UserDefinedIPDU take part in the match, which compares bus name,
			// channel type name, both addresses, the multicast flag and the direction; the cast
			// assumes both types implement IAutosarTPConnection.
			if ((pdu instanceof DcmPDU || pdu instanceof UserDefinedIPDU) && getModel().isTPConnectionElementMatch(
					(IAutosarTPConnection) pdu, getShortNameFromElement(bus), getShortNameFromElement(
							tpConn.getTPChannelType()), srcAddress, trgAddress, tpConn.isMulticast(), isFlowControlDirection)

			) {
				// Only list filters can be widened; with any other filter type, a matching PDU
				// still ends the call without creating a new PDU.
				if (pdu.getEcuFilter() instanceof EcuListFilter) {
					EcuListFilter ecuFilter = (EcuListFilter) pdu.getEcuFilter();
					for (ECU relevantEcu : ecus) {
						ecuFilter.addEcuId(relevantEcu.getId());
					}
				}
				// Because of this early return, the isDiagnose value of a later call never changes
				// the type of a PDU that already exists.
				return;
			}
		}

		if (isDiagnose) {
			pdus.add(new DcmPDU(getModel(), this, bus, tpConn, ecus, reqMsg, isFlowControlDirection,
					getDcmPduLength(tpConn, bus)));
		} else {
			pdus.add(new UserDefinedIPDU(getModel(), this, bus, tpConn, ecus, reqMsg, isFlowControlDirection,
					LENGTH));
		}
	}

	private void createPDUs(Bus bus, Message msg) {
		// Dispatches on the code from getPDUType, which always returns one of the six codes
		// handled here.
		switch (getPDUType(getModel(), bus, msg)) {
			case 6: { // signal IPDU
				// An active secure message yields two PDUs: an ActiveSecureSignalIPDU and the
				// ordinary SignalIPDU, which also receives the structure's secure flag.
				if (AutosarExportHelper.isActiveSecureMessage(getModel(), Collections.singleton(bus), msg, null,
						null)) {
					pdus.add(new ActiveSecureSignalIPDU(getModel(), this, bus, msg));
				}
				pdus.add(new SignalIPDU(getModel(), this, bus, msg, getModel().isSecure(msg.getMessageStructure())));
				break;
			}
			case 12: { // secured IPDU
				// Secured IPDUs go to their own list, where they receive freshness IDs and are
				// exported only for schema 4.3.
				securedIPDUs.add(new SecuredIPDU(getModel(), this, bus, msg));
				break;
			}
			case 14: // user defined PDU
				pdus.add(new UserDefinedPDU(getModel(), this, bus, msg));
				break;
			case 10: // NM PDU
				pdus.add(new NmPDU(getModel(), this, bus, msg));
				break;
			case 8: { // multiplexed IPDU
				// The multiplexed container is followed in the list by its static and dynamic part
				// PDUs, and they are exported in that order.
				MultiplexedIPDU muxPDU = new MultiplexedIPDU(getModel(), this, bus, msg);
				pdus.add(muxPDU);
				pdus.addAll(muxPDU.getStaticAndDynamicPDUs());
				break;
			}
			case 9: { // N-PDU
				pdus.add(new NPDU(getModel(), this, bus, getShortNameFromElement(msg), null, msg));
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Tests run in a fixed priority and the first hit wins: 14 CDD frame, 8 multiplexed, 10
	 * gateway NM, 9 TP, 12 secured, and 6 otherwise. For example, a TP message that is also a
	 * gateway NM message gets 10, and an SOK-type message that is also an active secure message
	 * falls through to 6.
	 */
	public static int getPDUType(AutosarExportModel41 model, Bus bus, Message msg) {
		if (msg.isCDDFrame()) {
			return 14;
		} else if (AutosarExportHelper.isMuxMsg(model, msg)) {
			return 8;
		} else if (msg.isGatewayNMType()) {
			return 10;
		} else if (msg.isTp()) {
			return 9;
		} else if (AutosarExportHelper.isSOKType(msg.getMessageStructure(), model.getCfg()) && !AutosarExportHelper
				.isActiveSecureMessage(model, Collections.singleton(bus), msg, null, null)) {
			return 12;
		} else {
			return 6;
		}
	}

	@Override
	public void exportInternal(AutosarExportContext41 context, AUTOSAR.ARPACKAGES packages) {
		ARPACKAGE pduPackage = registerForUUID(context, packages.addNewARPACKAGE());
		pduPackage.addNewSHORTNAME().setStringValue(getShortName());
		ARPACKAGE.ELEMENTS elements = pduPackage.addNewELEMENTS();

		// Writes PDUs in list order, which follows bus order and the sorted message order used in
		// the constructor.
		for (AbstractPDU pdu : pdus) {
			pdu.export(context, elements);
		}
		// Outside schema 4.3, secured IPDUs are still created and numbered but are left out of the
		// output.
		if (context.isSchema43()) {
			for (SecuredIPDU securedIPDU : securedIPDUs) {
				securedIPDU.export(context, elements);
			}
		}
	}

}
