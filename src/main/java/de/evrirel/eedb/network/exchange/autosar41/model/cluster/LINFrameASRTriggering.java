/*
 * Builds and exports the AUTOSAR LIN frame triggering for one LIN frame, diagnostic frame or
 * composed frame taken from a schedule table entry. Each constructor passes the bus, message and
 * an ECU filter to the base class and then calls init. init picks the checksum type and identifier
 * and, for plain LIN frames, creates the signal and PDU triggerings. exportInternal writes one
 * LIN-FRAME-TRIGGERING element that refers to frame ports, the exported frame and the exportable
 * PDU triggerings; composed frames get no port or PDU references.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.cluster;

import de.evrirel.eedb.network.businessobjects.can.LINComposedFrame;
import de.evrirel.eedb.network.businessobjects.can.LINDiagnosticFrame;
import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.evrirel.eedb.network.businessobjects.can.ScheduleTableFramed;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.global.ScheduleTableEntry;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.ecu.EcuFramePort;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosar41.model.frame.Frame;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;

import java.math.BigInteger;
import java.util.List;
import java.util.Set;

import org.autosar.schema.r40.FRAMEPORTSUBTYPESENUM;
import org.autosar.schema.r40.FRAMESUBTYPESENUM;
import org.autosar.schema.r40.LINCHECKSUMTYPE;
import org.autosar.schema.r40.LINCHECKSUMTYPESIMPLE;
import org.autosar.schema.r40.LINFRAMETRIGGERING;
import org.autosar.schema.r40.LINPHYSICALCHANNEL;
import org.autosar.schema.r40.PDUTRIGGERINGREFCONDITIONAL;
import org.autosar.schema.r40.PDUTRIGGERINGSUBTYPESENUM;

public class LINFrameASRTriggering extends AbstractFrameTriggering<LINPHYSICALCHANNEL.FRAMETRIGGERINGS> {
    private static final String COMMON_PROTOCOL_ID = "common.protocolId";
    private static final String LIN_FRAME_TRIGGERING_IDENTIFIER = "LIN-FRAME-TRIGGERING:IDENTIFIER";

    private static final String CHECKSUM_TYPE = "autosar.exception.ChecksumType";
    private static final String LIN_FRAME_TRIGGERING_CHECKSUM = "LIN_FRAME_TRIGGERING:CHECKSUMTYPE";


    /**
     * Written to IDENTIFIER; stays null for sporadic composed frames, and exportInternal then
     * leaves the element out.
     */
    Integer protocolId;
    /**
     * Written to LIN-CHECKSUM; null leaves the element out.
     */
    LINCHECKSUMTYPESIMPLE.Enum checksumType;
    /**
     * True only for composed frames; it suppresses frame port and PDU triggering references and
     * selects a composed subtype for the frame reference.
     */
    private boolean isComposedFrame;
    /**
     * Read only when isComposedFrame is true, to choose sporadic over event-triggered as the frame
     * reference destination.
     */
    private boolean isSporadic;

    public LINFrameASRTriggering(AutosarExportModel41 model, AbstractPhysicalChannel<?> channel, LINBus bus, ScheduleTableEntry entry, LINFrame message) {
        super(model, channel, getShortNameFromElement(bus), getShortNameFromElement(message), message.isTp(), FilterFactory.createBusFilter(bus), FilterFactory.createEcuFilter(model.getEcusByMsg(message,bus)), message, entry, entry.getScheduleTable(), entry.getScheduleTable().getLINSchedule(), bus);
        init(bus, message);
    }

    /**
     * Diagnostic frames take their ECU filter from the channel's parent rather than from the ECUs
     * linked to the frame.
     */
    public LINFrameASRTriggering(AutosarExportModel41 model, AbstractPhysicalChannel<?> channel, LINBus bus, ScheduleTableEntry entry, LINDiagnosticFrame message) {
        super(model, channel, getShortNameFromElement(bus), getShortNameFromElement(message), message.isTp(), FilterFactory.createBusFilter(bus), FilterFactory.createParentEcuFilter(channel), entry, entry.getScheduleTable(), entry.getScheduleTable().getLINSchedule(), bus);
        init(bus, message);
    }

    /**
     * The ECU filter covers the ECUs linked to the given valid frames, and the tp flag comes from
     * the caller instead of the message.
     */
    public LINFrameASRTriggering(AutosarExportModel41 model, AbstractPhysicalChannel<?> channel, LINBus bus, ScheduleTableEntry entry, LINComposedFrame message, List<LINFrame> validFrames, boolean tp) {
        super(model, channel, getShortNameFromElement(bus), getShortNameFromElement(message), tp, FilterFactory.createBusFilter(bus), FilterFactory.createEcuFilter(model.getEcusByMsgs(validFrames, bus)), message, entry.getScheduleTable(), entry, entry.getScheduleTable().getLINSchedule(), bus);
        init(bus, message);
    }

    /**
     * Sets msgName, which exportInternal later uses with busName to find the frame and its ports.
     */
    private void init (LINBus bus , ScheduleTableFramed message) {
        type = AbstractASRTriggering.TYPE.LIN;
        msgName = getShortNameFromElement(message);

        setShortNameFromElement("FT_", null, message);

        isComposedFrame = false;

        if (message instanceof LINFrame) {
            LINFrame linFrame = (LINFrame) message;
            // The checksum is derived from the LIN protocol versions of the frame's ECUs; the
            // result goes through checkForNullException with ERROR severity.
            checksumType = checkForNullException(AutosarValidationException.TYPE.ERROR, message, CHECKSUM_TYPE, LIN_FRAME_TRIGGERING_CHECKSUM, computeChecksumType(bus,linFrame));
            protocolId = checkForNullException(AutosarValidationException.TYPE.ERROR, message, COMMON_PROTOCOL_ID, LIN_FRAME_TRIGGERING_IDENTIFIER, linFrame.getProtocolId());
            for (SignalPosition pos : linFrame.getSignalPositionsOrderByPos(getModel().getCfg())) { // we go over pos to retrieve it in PDUs
                // Only signals that the model accepts for this bus and message structure get a
                // signal triggering; the others are skipped silently.
                if (getModel().isValidSignal(bus, linFrame.getMessageStructure(), pos.getSignal())) {
                   signalTriggerings.add(new SignalTriggering(getModel(), channel, bus, this, pos, linFrame));
                }
            }

            // The PDU triggerings are built from the signal triggerings collected above, so this
            // call has to come after the loop.
            addPDUTriggerings(bus, (LINFrame) message, this.signalTriggerings);
        } else if (message instanceof LINDiagnosticFrame) {
            // Diagnostic frames always use the classic checksum, whatever the ECU protocol
            // versions are.
            checksumType =  LINCHECKSUMTYPE.CLASSIC;
            LINDiagnosticFrame linDiagFrame = (LINDiagnosticFrame) message;
            protocolId = linDiagFrame.getProtocolId();
            protocolId = checkForNullException(AutosarValidationException.TYPE.ERROR, linDiagFrame, COMMON_PROTOCOL_ID, LIN_FRAME_TRIGGERING_IDENTIFIER, linDiagFrame.getProtocolId());
            // A diagnostic frame gets exactly one PDU triggering and no signal triggerings.
            pduTriggerings.add(new PDUASRTriggering(getModel(),channel, bus, this, linDiagFrame, false));
        } else {
            // Any message that is neither a LINFrame nor a LINDiagnosticFrame must be a
            // LINComposedFrame, or the cast below throws.
            isComposedFrame = true;
            LINComposedFrame composedFrame = (LINComposedFrame) message;
            isSporadic = composedFrame.isTypeSporadicFrame();
            checksumType = checkForNullException(AutosarValidationException.TYPE.ERROR, message, CHECKSUM_TYPE, LIN_FRAME_TRIGGERING_CHECKSUM, computeChecksumType(bus, composedFrame));
            // Only event-triggered frames get an identifier; sporadic frames keep protocolId null.
            if (composedFrame.isTypeEventTriggeredFrame()) {
                protocolId = checkForNullException(AutosarValidationException.TYPE.ERROR, message, COMMON_PROTOCOL_ID, LIN_FRAME_TRIGGERING_IDENTIFIER, composedFrame.getLinFrameId());
            }
        }
    }

	/**
	 * Combines the checksums of the composed frame's valid LIN frames. Null results are ignored,
	 * the first CLASSIC is returned at once, and otherwise the last non-null result is kept.
	 * Example: frames giving null, ENHANCED, CLASSIC return CLASSIC; null, ENHANCED return
	 * ENHANCED; only nulls or no frames return null.
	 */
	private LINCHECKSUMTYPESIMPLE.Enum computeChecksumType(LINBus bus, LINComposedFrame composedFrame) {
		LINCHECKSUMTYPESIMPLE.Enum result = null;
		List<LINFrame> linframes = getModel().getValidLinFrames(bus, composedFrame);
		for (LINFrame linFrame : linframes) {
			LINCHECKSUMTYPESIMPLE.Enum aux = computeChecksumType (bus, linFrame);
			if (aux == null) {
				continue;
			} if (aux == LINCHECKSUMTYPE.CLASSIC) {
				return aux;
			} else {
				result = aux;
			}
		}
		return result;
	}    
    
	/**
	 * Tracks the lowest LIN protocol version among the master ECUs and among the slave ECUs linked
	 * to this frame, with 0 meaning none seen. Both equal to version20 gives ENHANCED; a slave at
	 * version20 with a master not at it gives null; every other mix, including no slaves at all,
	 * gives CLASSIC. Example: master 3 and slave 3 give ENHANCED, master 2 and slave 3 give null,
	 * master 3 and slave 2 give CLASSIC.
	 */
	private LINCHECKSUMTYPESIMPLE.Enum computeChecksumType(LINBus bus, LINFrame linFrame) {
		Set<BigInteger> ecuFilter = getModel().getEcusByMsg(linFrame, bus);
		int version20 = 3;
		int NOT_DEFINED = 0;
		int versionMaster = NOT_DEFINED;
		int versionSlave = NOT_DEFINED;
		for (ECU ecu : bus.getECUs(getModel().getCfg())) {
			if (!ecuFilter.contains(ecu.getId())) {
				continue;
			}
			// A master whose version is not below the current minimum fails both branches and is
			// ignored.
			if (ecu.isLinMaster() && (versionMaster==NOT_DEFINED || ecu.getLinProtocolVersion() < versionMaster)) {
				versionMaster= ecu.getLinProtocolVersion();
			} else if (!ecu.isLinMaster() && (versionSlave==NOT_DEFINED || ecu.getLinProtocolVersion() < versionSlave)) {
				versionSlave= ecu.getLinProtocolVersion();
			} 
		}
		if (versionMaster == version20 && versionSlave == version20) {
			return LINCHECKSUMTYPE.ENHANCED;
		} else if (versionMaster != version20 && versionSlave == version20) {
			return null;
		}
		return LINCHECKSUMTYPE.CLASSIC;
	}    

	@Override
	protected void exportInternal(AutosarExportContext41 context, LINPHYSICALCHANNEL.FRAMETRIGGERINGS frameTRIGGERINGS) {
		LINFRAMETRIGGERING linFrameTRIGGERING = registerForUUID(context, frameTRIGGERINGS.addNewLINFRAMETRIGGERING());
		linFrameTRIGGERING.addNewSHORTNAME().setStringValue(getShortName());

		if (checksumType != null) {
            linFrameTRIGGERING.addNewLINCHECKSUM().set(checksumType);
        }
		if (protocolId != null) {
            linFrameTRIGGERING.addNewIDENTIFIER().setStringValue(protocolId.toString());
        }
		
		if (!isComposedFrame) {
            LINFRAMETRIGGERING.FRAMEPORTREFS framePortRefs = linFrameTRIGGERING.addNewFRAMEPORTREFS();
            // Ports are matched by bus name and message name; the FRAME-PORT-REFS container is
            // written even when no port matches.
            for (String portRef: getModel().findFilteredElementRefsWithBusMsgName(context, EcuFramePort.class, this.busName, this.msgName)) {
                LINFRAMETRIGGERING.FRAMEPORTREFS.FRAMEPORTREF framePortRef = framePortRefs.addNewFRAMEPORTREF();
                framePortRef.setDEST(FRAMEPORTSUBTYPESENUM.FRAME_PORT);
                setText(framePortRef, portRef);
            }
        }

		LINFRAMETRIGGERING.FRAMEREF frameRef = linFrameTRIGGERING.addNewFRAMEREF();
		// The frame has to be in the model under these bus and message names, or f.getPath() below
		// fails.
		Frame f = getModel().findElementWithBusMsgName(Frame.class, this.busName, this.msgName);
        if (isComposedFrame) {
            frameRef.setDEST(isSporadic?FRAMESUBTYPESENUM.LIN_SPORADIC_FRAME:FRAMESUBTYPESENUM.LIN_EVENT_TRIGGERED_FRAME);
        } else {
            // Diagnostic frames also take this branch and are referenced as unconditional frames.
            frameRef.setDEST(FRAMESUBTYPESENUM.LIN_UNCONDITIONAL_FRAME);
        }
		setText(frameRef, f.getPath());

       if (!isComposedFrame) {
            LINFRAMETRIGGERING.PDUTRIGGERINGS pduTriggs = linFrameTRIGGERING.addNewPDUTRIGGERINGS();
            for (PDUASRTriggering t : pduTriggerings) {
                // PDU triggerings that are not exportable in this context are left out, but the
                // PDU-TRIGGERINGS container is still written.
                if (t.isExportable(context)) {
                    PDUTRIGGERINGREFCONDITIONAL pduTRefCond = pduTriggs.addNewPDUTRIGGERINGREFCONDITIONAL();
                    PDUTRIGGERINGREFCONDITIONAL.PDUTRIGGERINGREF pduTRef = pduTRefCond.addNewPDUTRIGGERINGREF();
                    pduTRef.setDEST(PDUTRIGGERINGSUBTYPESENUM.PDU_TRIGGERING);
                    setText(pduTRef, t.getPath());
                }
            }
        }
    }

}
