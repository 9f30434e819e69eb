/*
 * Models one AUTOSAR 3.2 I-PDU triggering on a physical channel and writes it out as an
 * IPDU-TRIGGERING element. Four constructors cover a regular or triggered message, a LIN
 * diagnostic frame, one side of a FlexRay TP connection and a CAN TP connection. Each constructor
 * fixes the short name, the bus and message key, and the noSignals and isDiagnose flags that
 * export reads later. export322 adds and registers the element, then fills in the short name, the
 * sorted port refs, the PDU ref, signal triggering refs when there are signals, and a timing
 * requirement only when one was built. Equality and hashing add filter to the parent's fields.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.cluster;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.can.LINDiagnosticFrame;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.can.TriggeredMessage;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelInstance;
import de.evrirel.eedb.network.businessobjects.tpmodel.can.TPCANMConnection;
import de.evrirel.eedb.network.businessobjects.tpmodel.fr.TPFRMConnection;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.ecu.EcuIPDUPort;
import de.evrirel.eedb.network.exchange.autosar32.model.pdu.AbstractPDU;
import de.evrirel.eedb.network.exchange.autosar32.model.pdu.DcmPDU;
import de.evrirel.eedb.network.exchange.autosar32.model.timing.PDUTimingRequirement;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.autosar.x322.FLEXRAYPHYSICALCHANNEL;
import org.autosar.x322.IPDUPORTSUBTYPESENUM;
import org.autosar.x322.IPDUTRIGGERING;
import org.autosar.x322.ISIGNALTRIGGERINGSUBTYPESENUM;
import org.autosar.x322.PHYSICALCHANNEL;

/**
 * Autosar Triggering Ungecoded Signals
 */
public class PDUASRTriggering extends AbstractASRTriggering
{
	/**
	 * Suffix for any TP connection side other than SRC; the SRC side gets "_Rq" instead.
	 */
	private static final String RS = "_Rs";
	private static final String RQ = "_Rq";
	private static final String TP = "_Tp";
	private static final String EMPTY = "";
	/**
	 * Prefix used after "PT_" in diagnostic short names and in front of msgName when diagnostic
	 * port refs are looked up.
	 */
	protected static final String DCM = "DCM_";
	protected static final String CDD = "CDD_";
	protected static final String PT = "PT_";
	
	/**
	 * Set by the message and LIN constructors; it stays null in both TP constructors, and
	 * getStructureName allows for that.
	 */
	private AbstractFrameTriggering frameTriggering;
	/**
	 * Built only for a TriggeredMessage in the first constructor; otherwise it stays null, and
	 * both signal updates and export then skip it.
	 */
	private PDUTimingRequirement timing;
	/**
	 * Null in the CAN TP constructor; hashCode then adds 0, and equals needs the other filter to
	 * be null too.
	 */
	protected String filter;   // PDU Referenz über BusName-MsgName suche
	/**
	 * True for TP and CDD messages and in every other constructor. Because fillIPduTriggering
	 * tests it first, the signal list is never read for those variants.
	 */
	boolean noSignals;
	protected boolean isDiagnose; 


	public PDUASRTriggering(AutosarExportModel32 model,
							AbstractPhysicalChannel channel,
							Bus bus,
							AbstractFrameTriggering frameTriggering,
							Message msg,
							SignalPosition signalPosition)
	{
		// Parent ID is the busname, there is only one name per bus
		super(model, channel, AbstractASRTriggering.getShortNameFromElement(bus), frameTriggering.msgName, msg, bus, signalPosition);
		filter = frameTriggering.msgName;
		
		setShortNameFromElement(PT, null, msg); 
		
		this.frameTriggering = frameTriggering;
		signalTriggerings = frameTriggering.getSignalTriggerings();
		// The property aUnGecodedePDUs is not usable because every signal group seems to be not gecoded!
		// Only native PDUS, CDDs and TPs and DCMs have no signals
		noSignals = msg.isTp() || msg.isCDDFrame();
		if (msg instanceof TriggeredMessage) // Except transport network and no signals triggered messages
		{
			// The timing must exist before initTiming runs, because initTiming calls into it.
			timing = new PDUTimingRequirement(model, this, bus, msg, signalTriggerings); 
			initTiming(model, bus, msg);
			if (bus instanceof FlexRayChannel)
			{
				// Only on FR PDUs the Tp Extension creates double PTs
				setShortNameFromElement(PT, TP, msg); 
			}
		}
	}


	/**
	 * Hands the timing the bus's own triggering for msg, but only for buses that keep message
	 * triggerings; on other buses this call does nothing.
	 */
	private void initTiming(AutosarExportModel32 model, Bus bus, Message msg)
	{
		if (bus instanceof BusWithMessageTriggerings)
		{
			timing.initTriggering(((BusWithMessageTriggerings) bus).findTriggeringFor(msg));
		}
	}
	
	
	/**
	 * Keeps the timing's signal list in step with the list stored by the parent. The null check
	 * covers every instance built without a TriggeredMessage.
	 */
	@Override
	public void setSignalTriggerings(List<AbstractSignalTriggering> signalTriggerings)
	{
		super.setSignalTriggerings(signalTriggerings);
		if (timing != null)
			timing.setSignalTriggerings(signalTriggerings);
	}


	public PDUASRTriggering(AutosarExportModel32 model,
							AbstractPhysicalChannel channel,
							Bus bus,
							AbstractFrameTriggering frameTriggering,
							LINDiagnosticFrame frame,
							boolean isDiag)
	{
		super(model, channel, AbstractASRTriggering.getShortNameFromElement(bus), AbstractASRTriggering.getShortNameFromElement(frame), bus);
		filter = frameTriggering.msgName;
		isDiagnose = isDiag; 
		// With isDiag true the prefix becomes "PT_DCM_"; otherwise it is plain "PT_".
		setShortNameFromElement(PT + (isDiag ? DCM : EMPTY), null, frame);
		// Joins the short name with the frame triggering path, so the same frame name on different
		// paths gives different discriminators.
		setUuidDiscriminator(getShortName() + frameTriggering.getPath());
		this.frameTriggering = frameTriggering;
		noSignals = true;
	}
	
	
	public PDUASRTriggering(AutosarExportModel32 model,
							AbstractPhysicalChannel channel,
							Bus bus,
							TPFRMConnection tpConn,
							TPChannelInstance.Side side)
	{
		super(model, channel, AbstractASRTriggering.getShortNameFromElement(bus), tpConn.getName(), bus);
		filter = tpConn.getName();
		// The SRC side gets "_Rq" and any other side gets "_Rs", so the two sides of one
		// connection differ by suffix.
		setShortNameFromElement(PT, side == TPChannelInstance.Side.SRC ? RQ : RS, tpConn);
		isDiagnose = true;
		// Unlike the LIN frame variant, the discriminator here is the short name alone.
		setUuidDiscriminator(getShortName());
		noSignals = true;
	}
	
	
	public PDUASRTriggering(AutosarExportModel32 model,
							AbstractPhysicalChannel channel,
							Bus bus,
							Collection<ECU> ecus,
							Message reqMsg,
							TPCANMConnection tpConn)
	{
		// The element ids come from the UUID helper for the bus, the connection, the request
		// message and the ECUs. filter and frameTriggering stay null in this variant.
		super(model, channel, AbstractASRTriggering.getShortNameFromElement(bus), AbstractASRTriggering.getShortNameFromElement(reqMsg),
			  AutosarExportHelper.getUUIDsForTpElem(bus, tpConn.getConnection(), reqMsg, ecus).toArray(new IDBObject[0]));
		// The TP channel type decides the diagnostic flag, which in turn selects DcmPDU in getPDU
		// and the "DCM_" port prefix.
		isDiagnose = AutosarExportHelper.isTPDiagnose(tpConn.getChannel().getTPChannelType());
		noSignals = true;
	}
	
	
	/**
	 * Entry point for each channel type. Both overloads add a fresh IPDU-TRIGGERING, register it
	 * under this element's UUID and fill it the same way.
	 */
	public void export322(AutosarExportContext32 _context, PHYSICALCHANNEL.IPDUTRIGGERINGS pduTRIGGERINGS)
	{
		IPDUTRIGGERING pduTRIGGERING = registerForUUID(_context, pduTRIGGERINGS.addNewIPDUTRIGGERING());
		fillIPduTriggering(_context, pduTRIGGERING);
	}


	public void export322(AutosarExportContext32 _context, FLEXRAYPHYSICALCHANNEL.IPDUTRIGGERINGS pduTRIGGERINGS)
	{
		IPDUTRIGGERING pduTRIGGERING = registerForUUID(_context, pduTRIGGERINGS.addNewIPDUTRIGGERING());
		fillIPduTriggering(_context, pduTRIGGERING);
	}


	private void fillIPduTriggering(AutosarExportContext32 _context,  IPDUTRIGGERING pduTRIGGERING)
	{
		pduTRIGGERING.setSHORTNAME(getShortName());
		fillPortRefs(_context, pduTRIGGERING);
		
		AbstractPDU pdu = getPDU(); // for this message or for DCM PDU
		IPDUTRIGGERING.IPDUREF pduRef = pduTRIGGERING.addNewIPDUREF();
		// DEST carries the PDU's own type, so one triggering can point at any PDU subclass.
		pduRef.setDEST(pdu.getPduType());
		setText(pduRef, pdu.getPath());
		
		// frame triggering list needs to be ordered to have proper results
		if (!noSignals && !signalTriggerings.isEmpty()) // only if there are signals, TIMING is exported always
		{
			// Refs follow the order of signalTriggerings and cover only triggerings in the current
			// ECU extract. The container is added even if none of them qualify.
			IPDUTRIGGERING.ISIGNALTRIGGERINGREFS sigTrigRefs = pduTRIGGERING.addNewISIGNALTRIGGERINGREFS();
			// set in der Signaltriggering schon eu-repesi gefiltert!
			for (AbstractSignalTriggering t : signalTriggerings)
			{
				if (t.isInEcuExtract(_context))
				{
					IPDUTRIGGERING.ISIGNALTRIGGERINGREFS.ISIGNALTRIGGERINGREF sigTRef = sigTrigRefs.addNewISIGNALTRIGGERINGREF();
					sigTRef.setDEST(ISIGNALTRIGGERINGSUBTYPESENUM.I_SIGNAL_TRIGGERING);
					setText(sigTRef, t.getPath());
				}
			}
		}
		// immer angeben, Zeitbasis bzw. Jitter sind vorhanden
		if (timing != null)
			timing.export322(_context, pduTRIGGERING.addNewTIMINGREQUIREMENT(), false);
	}
	
	
	protected AbstractPDU getPDU()
	{		
		// The lookup key is the bus name and message name held by the parent; isDiagnose narrows
		// the searched class to DcmPDU.
		return AutosarExportModel32.class.cast(getModel()).findElementWithBusMsgName(
			 isDiagnose ? DcmPDU.class : AbstractPDU.class, busName, msgName);
	}
	

	protected void fillPortRefs(AutosarExportContext32 _context, IPDUTRIGGERING pduTRIGGERING) 
	{
		List<String> ipduPortRefs = AutosarExportModel32.class.cast(
				getModel()).findFilteredElementRefsWithBusMsgName(_context, EcuIPDUPort.class, busName, (isDiagnose ? DCM : EMPTY) + msgName);
		
		// Sorting gives the port refs a stable alphabetical order in the output.
		Collections.sort(ipduPortRefs);
		if (!ipduPortRefs.isEmpty() )
		{
			IPDUTRIGGERING.IPDUPORTREFS pduPortRefs = pduTRIGGERING.addNewIPDUPORTREFS();
			for (String portRef: ipduPortRefs)
			{
				// The ECU test uses only msgName and busName, not portRef. So for one export it
				// admits either all sorted refs or none, and the IPDU-PORT-REFS container is added
				// either way.
				if (AutosarExportModel32.class.cast(
						getModel()).isEcuContains(_context.getEcuHashedNamesUnsorted(), msgName, busName)) // HACK
				{
					IPDUTRIGGERING.IPDUPORTREFS.IPDUPORTREF ipduPortRef = pduPortRefs.addNewIPDUPORTREF();
					ipduPortRef.setDEST(IPDUPORTSUBTYPESENUM.I_PDU_PORT);
					setText(ipduPortRef, portRef);
				}
			}
		}
	}


	public String getStructureName()
	{
		// possible null of frameTriggering
		return frameTriggering != null ? frameTriggering.getMessageStructure() : null;
	}
	
	
	@Override
	public boolean isNativelyInEcuExtract(AutosarExportContext32 _context)
	{
		// Should test Triggering and PDU  Extractable - same test
		return AutosarExportModel32.class.cast(getModel()).isEcuContains(_context.getEcuHashedNamesUnsorted(), filter, getBusName());
	}


	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = super.hashCode();
		// Example: a null filter gives 31 * super.hashCode(). equals compares the same field, so
		// equal objects also hash alike.
		result = prime * result + ((filter == null) ? 0 : filter.hashCode());
		return result;
	}


	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (!super.equals(obj)) return false;
		// This exact class check means a subclass instance never equals a PDUASRTriggering, even
		// when all fields match.
		if (getClass() != obj.getClass()) return false;
		PDUASRTriggering other = (PDUASRTriggering) obj;
		if (filter == null)
		{
			if (other.filter != null) return false;
		}
		else if (!filter.equals(other.filter)) return false;
		return true;
	}
}
