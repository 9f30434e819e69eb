/*
 * Builds one AUTOSAR PDU-TRIGGERING element for a message or LIN diagnostic frame on a CAN,
 * FlexRay, LIN or Ethernet physical channel. The constructors set up bus, ECU and CPU-port filters
 * in the superclass. They also record whether the PDU counts as transport-protocol, DoIP or DCM,
 * and which signal triggerings it carries. At export, exportInternal picks the channel-specific
 * container, registers the new element for its UUID and passes it to fillIPduTriggering. That
 * method writes the short name, sorted I-PDU port references, the PDU reference and references to
 * exportable signal triggerings that are not signal groups.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.cluster;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.StandardElement;
import de.evrirel.eedb.network.businessobjects.can.LINDiagnosticFrame;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetPDU;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMConnection;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.ecu.EcuIPDUPort;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.IEcuFilter;
import de.evrirel.eedb.network.exchange.autosar41.model.pdu.AbstractPDU;
import de.evrirel.eedb.network.exchange.autosar41.model.pdu.DcmPDU;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.xmlbeans.XmlObject;
import org.autosar.schema.r40.CANPHYSICALCHANNEL;
import org.autosar.schema.r40.ETHERNETPHYSICALCHANNEL;
import org.autosar.schema.r40.FLEXRAYPHYSICALCHANNEL;
import org.autosar.schema.r40.IPDUPORTSUBTYPESENUM;
import org.autosar.schema.r40.ISIGNALTRIGGERINGREFCONDITIONAL;
import org.autosar.schema.r40.ISIGNALTRIGGERINGSUBTYPESENUM;
import org.autosar.schema.r40.LINPHYSICALCHANNEL;
import org.autosar.schema.r40.PDUTRIGGERING;

public class PDUASRTriggering <T extends XmlObject> extends AbstractASRTriggering<T> {
	private final static String EMPTY = "";
	private static final String DCM2 = "DCM_";
	protected static final String PT = "PT_";
	/**
	 * True for TP and CDD messages and for every LIN diagnostic or TP-connection triggering; when
	 * set, fillIPduTriggering writes no signal-triggering references.
	 */
	protected boolean noSignals;
	/**
	 * When true, getPDU looks up a DcmPDU instead of any AbstractPDU; it is set only by the LIN
	 * diagnostic constructor or by setDcm.
	 */
	protected boolean dcm;
	/**
	 * Short name of the message structure, returned by getStructureName; it is null for LIN
	 * diagnostic and TP-connection triggerings.
	 */
	private String msgStructure;
	/**
	 * Backs isInAutosarTpContext and isInAutosarTpContextButAlsoRelevantForOthers.
	 */
	private boolean tpMsg;
	/**
	 * True only for an EthernetPDU message, or for a TP connection whose request and response (if
	 * any) are both EthernetPDUs.
	 */
	protected boolean doIpContext;
	
	
	public PDUASRTriggering(AutosarExportModel41 model, AbstractPhysicalChannel<?> c, 
			Bus bus, AbstractFrameTriggering<?> t, Message msg,
			List<AbstractSignalTriggering<?>> validSigTriggerings, IEcuFilter ecuFilter) {
		super(model, c, getShortNameFromElement(bus), getShortNameFromElement(msg), 
				FilterFactory.createBusFilter(bus),
				ecuFilter,
				FilterFactory.createCPUPortFilter(model, bus, msg.getMessageStructure()), msg, bus);
		init(msg, validSigTriggerings);
	}
	
	public PDUASRTriggering(AutosarExportModel41 model, AbstractPhysicalChannel<?> c, 
			StandardElement cluster, Bus bus, AbstractFrameTriggering<?> t, Message msg,
			List<AbstractSignalTriggering<?>> validSigTriggerings, IEcuFilter ecuFilter) {
		super(model, c, getShortNameFromElement(bus), getShortNameFromElement(msg), 
				FilterFactory.createBusFilter(bus),
				ecuFilter,
				FilterFactory.createCPUPortFilter(model, bus, msg.getMessageStructure()), msg, bus, cluster);
		init(msg, validSigTriggerings);
	}
	
	/**
	 * isSecure chooses the ECU set: the passive ECUs of the secure message, instead of the ECUs
	 * the model assigns to the message on this bus.
	 */
	public PDUASRTriggering(AutosarExportModel41 model, AbstractPhysicalChannel<?> c, 
			Bus bus, AbstractFrameTriggering<?> t, Message msg,
			List<AbstractSignalTriggering<?>> validSigTriggerings, boolean isSecure) {
		this(model, c, bus, t, msg, validSigTriggerings, 
				isSecure ? FilterFactory.createEcuFilter(model.getPassiveEcusBySecureMsg(msg, bus)) 
		                 : FilterFactory.createEcuFilter(model.getEcusByMsg(msg, bus)));
	}
	
	public PDUASRTriggering(AutosarExportModel41 model, AbstractPhysicalChannel<?> c, 
			StandardElement cluster, Bus bus, AbstractFrameTriggering<?> t, Message msg,
			List<AbstractSignalTriggering<?>> validSigTriggerings) {
		this(model, c, cluster, bus, t, msg, validSigTriggerings, FilterFactory.createEcuFilter(model.getEcusByMsg(msg, bus)));
	}
		
	public PDUASRTriggering(AutosarExportModel41 model, AbstractPhysicalChannel<?> c, 
			Bus bus, AbstractFrameTriggering<?> t, IEcuFilter ecuFilter, Message msg) {
		// Signal triggerings are taken from the frame triggering; with a null frame triggering the
		// list is empty, so the PDU is exported without signal references.
		this(model, c, bus, t, msg, t != null ? t.getSignalTriggerings() : Collections.emptyList(), ecuFilter);
	}
	
	public PDUASRTriggering(AutosarExportModel41 model, AbstractPhysicalChannel<?> c, 
			StandardElement cluster, Bus bus, AbstractFrameTriggering<?> t, IEcuFilter ecuFilter, Message msg) {
		this(model, c, cluster, bus, t, msg, t != null ? t.getSignalTriggerings() : Collections.emptyList(), ecuFilter);
	}
	
	/**
	 * Shared tail of the message constructors; it must run after super so that the PT_ short name
	 * and the message-derived flags are in place before export.
	 */
	private void init(Message msg, List<AbstractSignalTriggering<?>> validSigTriggerings) {
		setShortNameFromElement(PT, (String)null, msg);
		msgStructure = getShortNameFromElement(msg.getMessageStructure());
		signalTriggerings = validSigTriggerings;
		// Example: a TP message sets both noSignals and tpMsg, while a CDD frame that is not TP
		// sets only noSignals.
		noSignals = msg.isTp() || msg.isCDDFrame();
		tpMsg = msg.isTp();
		doIpContext = msg instanceof EthernetPDU;
	}
	
	/** LIN Diagnosemessages **/
	public PDUASRTriggering(AutosarExportModel41 model, AbstractPhysicalChannel<?> c, 
			Bus bus, AbstractFrameTriggering<?> t, LINDiagnosticFrame frame, boolean dcm) {
		// The frame triggering t must not be null, because its ECU filter is reused and its path
		// feeds the UUID discriminator. As a result, the same frame under different frame
		// triggerings gets different discriminators.
		super(model, c, getShortNameFromElement(bus), getShortNameFromElement(frame), 
				FilterFactory.createBusFilter(bus),
				t.getEcuFilter(), FilterFactory.noFilter(), bus);
		this.dcm = dcm;
		msgStructure = null;
		// With dcm the prefix becomes PT_DCM_; otherwise it stays PT_.
		setShortNameFromElement(PT + (dcm ? DCM2 : EMPTY), (String)null, frame);
		setUuidDiscriminator(getShortName() + t.getPath());
		noSignals = true;
		tpMsg = frame.isTp();
		doIpContext = false;
	}
	
	public PDUASRTriggering(AutosarExportModel41 model, AbstractPhysicalChannel<?> c, 
			Bus bus, Collection<ECU> ecus, 
			Message reqMsg, Message respMsg,
			TPMConnection tpConn) {
		// TP connection constructor: the IDB objects that getUUIDsForTpElem returns for the bus,
		// connection, request message and ECUs are passed on to the superclass.
		super(model, c, getShortNameFromElement(bus), 
				getShortNameFromElement(reqMsg), 
				FilterFactory.createBusFilter(bus),
				FilterFactory.createEcuFilter(ecus),
				FilterFactory.createCPUPortFilter(model, bus, reqMsg.getMessageStructure()), 
				AutosarExportHelper.getUUIDsForTpElem(bus, tpConn.getConnection(), reqMsg, ecus)
						.toArray(new IDBObject[0]));
		msgStructure = null;
		noSignals = true;
		// A missing response counts as matching. Example: a TP request with a null response gives
		// true, while a TP request with a non-TP response gives false.
		tpMsg = reqMsg.isTp() && (respMsg == null || respMsg.isTp());
		doIpContext = (reqMsg instanceof EthernetPDU) && (respMsg == null || respMsg instanceof EthernetPDU);
	}
	

	/**
	 * Switches the PDU lookup to DcmPDU; it has to be called before export, because getPDU reads
	 * the flag only when fillIPduTriggering runs.
	 */
	protected void setDcm(boolean dcm) {
		this.dcm = dcm;
	}
		
	protected void fillIPduTriggering(AutosarExportContext41 context, 
			PDUTRIGGERING pduTRIGGERING) {
		pduTRIGGERING.addNewSHORTNAME().setStringValue(getShortName());
		fillPortRefs(context, pduTRIGGERING);
		AbstractPDU<?> pdu = getPDU();
		// If the model has no PDU of the wanted class for this bus and message name, the I-PDU
		// reference is left out.
		if (pdu != null) {
			PDUTRIGGERING.IPDUREF pduRef = pduTRIGGERING.addNewIPDUREF();
			pduRef.setDEST(pdu.getPduType());
			setText(pduRef, pdu.getPath());
		}
		List<AbstractSignalTriggering<?>> filteredSignalTriggerings = getFilteredSignalTriggerings(context);
		// Both conditions must hold. A TP message whose frame triggering has exportable signals
		// still gets no ISIGNALTRIGGERINGS element.
		if (!noSignals && !filteredSignalTriggerings.isEmpty()) {
			PDUTRIGGERING.ISIGNALTRIGGERINGS sigTrigs = pduTRIGGERING.addNewISIGNALTRIGGERINGS();	
			for (AbstractSignalTriggering<?> t : filteredSignalTriggerings) {
				ISIGNALTRIGGERINGREFCONDITIONAL sigTCond = sigTrigs.addNewISIGNALTRIGGERINGREFCONDITIONAL();
				ISIGNALTRIGGERINGREFCONDITIONAL.ISIGNALTRIGGERINGREF sigTRef = sigTCond.addNewISIGNALTRIGGERINGREF();				
				sigTRef.setDEST(ISIGNALTRIGGERINGSUBTYPESENUM.I_SIGNAL_TRIGGERING);
				setText(sigTRef, t.getPath());
			}
		}
	}
	
	/**
	 * Keeps only the triggerings that are exportable in this context and are not
	 * SignalGroupTriggerings; the result is a new list, so signalTriggerings itself is never
	 * changed.
	 */
	protected List<AbstractSignalTriggering<?>> getFilteredSignalTriggerings(AutosarExportContext41 context) {
		List<AbstractSignalTriggering<?>> filteredSignalTriggerings = new ArrayList<>();
		for (AbstractSignalTriggering<?> t : signalTriggerings)
			if (t.isExportable(context) && !(t instanceof SignalGroupTriggering))
				filteredSignalTriggerings.add(t);
		return filteredSignalTriggerings;
	}
	
	/**
	 * Looks up the PDU by the bus and message names stored in the superclass, using DcmPDU when
	 * dcm is set and AbstractPDU otherwise.
	 */
	protected AbstractPDU<?> getPDU() {
		return (getModel())
				 .findElementWithActiveSecureBusMsgName(
						 dcm ? DcmPDU.class : AbstractPDU.class, 
						 busName, msgName, false);
	}
	
	protected void fillPortRefs(AutosarExportContext41 context, PDUTRIGGERING pduTRIGGERING) {
		List<EcuIPDUPort> ipduPortRefs = (getModel())
				.findElementsWithActiveSecureBusMsgName(EcuIPDUPort.class, busName, msgName, false);
		// Sorting in EcuIPDUPort's natural order fixes the order of the written references
		// whatever order the lookup returns.
		Collections.sort(ipduPortRefs);
		// The container is added as soon as the lookup finds any port, and each port that is
		// exportable in this context adds one reference inside it.
		if (!ipduPortRefs.isEmpty()) {
			PDUTRIGGERING.IPDUPORTREFS pduPortRefs = pduTRIGGERING.addNewIPDUPORTREFS();
			for (EcuIPDUPort portRef : ipduPortRefs) {
				if (portRef.isExportable(context)) {
				    PDUTRIGGERING.IPDUPORTREFS.IPDUPORTREF ipduPortRef = pduPortRefs.addNewIPDUPORTREF();
					ipduPortRef.setDEST(IPDUPORTSUBTYPESENUM.I_PDU_PORT);
				    setText(ipduPortRef, portRef.getPath());
				}
			}
		}
	}
	
	public String getStructureName() {
		return msgStructure;
	}
	
	
	
	
	/**
	 * Picks the PDUTRIGGERINGS container type of the channel that exports this triggering, appends
	 * a new PDU-TRIGGERING to it, registers it for its UUID and fills it.
	 */
	@Override
	protected void exportInternal(AutosarExportContext41 context, T pduTrig) {
		PDUTRIGGERING pduTriggering = null;
		
		if (pduTrig instanceof CANPHYSICALCHANNEL.PDUTRIGGERINGS) {
			pduTriggering = ((CANPHYSICALCHANNEL.PDUTRIGGERINGS) pduTrig).addNewPDUTRIGGERING();
		} else if (pduTrig instanceof FLEXRAYPHYSICALCHANNEL.PDUTRIGGERINGS) {
			pduTriggering = ((FLEXRAYPHYSICALCHANNEL.PDUTRIGGERINGS) pduTrig).addNewPDUTRIGGERING();
		} else	if (pduTrig instanceof LINPHYSICALCHANNEL.PDUTRIGGERINGS) {
			pduTriggering = ((LINPHYSICALCHANNEL.PDUTRIGGERINGS) pduTrig).addNewPDUTRIGGERING();
		} else	if (pduTrig instanceof ETHERNETPHYSICALCHANNEL.PDUTRIGGERINGS) {
			pduTriggering = ((ETHERNETPHYSICALCHANNEL.PDUTRIGGERINGS) pduTrig).addNewPDUTRIGGERING();
		}

		PDUTRIGGERING pduTRIGGERING = registerForUUID(context, pduTriggering);

		fillIPduTriggering(context, pduTRIGGERING);
	}
	
	@Override
	public boolean isInAutosarDoIpContext() {
		return doIpContext;
	}
	
	@Override
	public boolean isInAutosarTpContext() {
		return tpMsg;
	}
	
	/**
	 * Gives the same answer as isInAutosarTpContext.
	 */
	@Override
	public boolean isInAutosarTpContextButAlsoRelevantForOthers() {
		return isInAutosarTpContext();
	}
	

}
