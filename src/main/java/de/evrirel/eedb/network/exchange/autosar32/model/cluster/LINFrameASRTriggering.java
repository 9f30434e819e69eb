/*
 * Builds the AUTOSAR 3.2 LIN frame triggering for one LIN frame or LIN diagnostic frame on a bus.
 * During construction, init chooses the checksum type and reads the protocol identifier. It also
 * creates the signal and PDU triggerings and collects one relative timing for each schedule table
 * entry that carries the frame, either directly or inside a composed frame. export322 writes these
 * into a LIN-FRAME-TRIGGERING, then adds references to the frame ports, the frame and the PDU
 * triggerings, each found in the model by bus and message name.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.cluster;

import de.evrirel.eedb.network.businessobjects.can.LINComposedFrame;
import de.evrirel.eedb.network.businessobjects.can.LINDiagnosticFrame;
import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.evrirel.eedb.network.businessobjects.can.ScheduleTableFramed;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.global.ScheduleTable;
import de.evrirel.eedb.network.businessobjects.global.ScheduleTableEntry;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.ecu.EcuFramePort;
import de.evrirel.eedb.network.exchange.autosar32.model.frame.Frame;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.autosar.x322.FRAMEPORTSUBTYPESENUM;
import org.autosar.x322.FRAMESUBTYPESENUM;
import org.autosar.x322.IPDUTRIGGERINGSUBTYPESENUM;
import org.autosar.x322.LINCHECKSUMTYPE;
import org.autosar.x322.LINFRAMETRIGGERING;
import org.autosar.x322.LINSCHEDULETABLESUBTYPESENUM;
import org.autosar.x322.PHYSICALCHANNEL;
import org.autosar.x322.RELATIVELYSCHEDULEDTIMING;

public class LINFrameASRTriggering extends AbstractFrameTriggering {
    // Prefixes and constants
    private static final String COMMON_PROTOCOL_ID = "common.protocolId";
    private static final String LIN_FRAME_TRIGGERING_IDENTIFIER = "LIN-FRAME-TRIGGERING > IDENTIFIER";
    private static final String FT = "FT_";

    /**
     * The frame identifier read from the message. It is written as IDENTIFIER only when not null.
     */
    Integer protocolId;
    /**
     * Null when computeChecksumType returns null for the version mix it rejects; no CHECKSUM-TYPE
     * is written in that case.
     */
    LINCHECKSUMTYPE.Enum checksumType;
    /**
     * Holds one timing per schedule table entry that schedules this frame, so a frame listed in
     * several entries gets several timings.
     */
    List<RelativelyScheduledTiming> timings = new ArrayList<>();

    /**
     * The diagnostic frame is passed to the base class without a separate frame argument. The
     * entry's schedule table is dereferenced here to reach its LIN schedule, so it must not be
     * null.
     */
    public LINFrameASRTriggering(
        AutosarExportModel32 model,
        AbstractPhysicalChannel c,
        LINBus bus,
        LINDiagnosticFrame message,
        ScheduleTableEntry entry
    ) {
        super(
            model,
            c,
            getShortNameFromElement(bus),
            getShortNameFromElement(message),
            entry,
            entry.getScheduleTable(),
            entry.getScheduleTable().getLINSchedule(),
            bus
        );
        // type is set before init runs. LINPhysicalChannel later selects triggerings by this tag
        // and casts them to this class.
        type = AbstractASRTriggering.TYPE.LIN;
        init(bus, message);
    }

    /**
     * Works like the diagnostic constructor, except that the LIN frame is also handed to the base
     * class.
     */
    public LINFrameASRTriggering(
        AutosarExportModel32 model,
        AbstractPhysicalChannel c,
        LINBus bus,
        LINFrame message,
        ScheduleTableEntry entry
    ) {
        super(
            model,
            c,
            getShortNameFromElement(bus),
            getShortNameFromElement(message),
            message,
            entry,
            entry.getScheduleTable(),
            entry.getScheduleTable().getLINSchedule(),
            bus
        );
        type = AbstractASRTriggering.TYPE.LIN;
        init(bus, message);
    }

    private void init(LINBus bus, ScheduleTableFramed message) {
        // msgName must be set first, because computeChecksumType, called just below, matches ECUs
        // by msgName and busName.
        msgName = getShortNameFromElement(message);
        // The short name is built from the message with the FT_ prefix and no extension.
        setShortNameFromElement(FT, (String) null, message);

        if (message instanceof LINFrame) {
            // ---- LIN frame
            checksumType = computeChecksumType(bus);

            super.init(bus, ((LINFrame) message).getMessageStructure());

            // A missing identifier is reported as an ERROR against common.protocolId and
            // LIN-FRAME-TRIGGERING > IDENTIFIER.
            protocolId = checkForNullException(
                AutosarValidationException.TYPE.ERROR,
                message,
                COMMON_PROTOCOL_ID,
                LIN_FRAME_TRIGGERING_IDENTIFIER,
                ((LINFrame) message).getProtocolId()
            );

            // Signals are visited in position order. Only signals the model accepts for this
            // frame's message structure get a SignalTriggering, so signalTriggerings keeps that
            // position order.
            for (SignalPosition pos : ((LINFrame) message).getSignalPositionsOrderByPos(getModel().getCfg())) {
                if (getModel().isValidSignal(((LINFrame) message).getMessageStructure(), pos.getSignal())) {
                    // Create the signal triggering for the signal associated to the message structure
                    signalTriggerings.add(
                        new SignalTriggering(getModel(), channel, bus, this, pos.getSignal(), (LINFrame) message)
                    );
                }
            }
            // PDU triggerings are added only after all signal triggerings of the frame exist.
            addPDUTriggerings(bus, (LINFrame) message);
        } else if (message instanceof LINDiagnosticFrame) {
            // ---- LIN diagnostic frame
            // diagnostic frame is always classic
            checksumType = LINCHECKSUMTYPE.CLASSIC;

            LINDiagnosticFrame linDiagFrame = (LINDiagnosticFrame) message;
            protocolId = linDiagFrame.getProtocolId();
            protocolId = checkForNullException(
                AutosarValidationException.TYPE.ERROR,
                linDiagFrame,
                COMMON_PROTOCOL_ID,
                LIN_FRAME_TRIGGERING_IDENTIFIER,
                linDiagFrame.getProtocolId()
            );
            // A diagnostic frame gets exactly two PDU triggerings, which differ only in the final
            // boolean flag. No signal triggerings are created for it in this branch.
            pduTriggerings.add(new PDUASRTriggering(getModel(), channel, bus, this, linDiagFrame, false));
            pduTriggerings.add(new PDUASRTriggering(getModel(), channel, bus, this, linDiagFrame, true));
        }

        // Tables are scanned in the order getScheduleTables returns, not sorted as in LINCluster,
        // and this order decides the order of the timings.
        for (ScheduleTable table : bus.getScheduleTables(getModel().getCfg())) {
            // Timings are created from the schedule entries related to the message
            for (ScheduleTableEntry e : table.getScheduleTableEntries()) {
                ScheduleTableFramed msg = e.getMessage();
                // A direct entry matches by reference identity. A composed entry matches when its
                // frame list contains the message, which uses equals.
                if (msg == message) {
                    timings.add(new RelativelyScheduledTiming(getModel(), this, e));
                } else if (msg instanceof LINComposedFrame
                    && ((LINComposedFrame) msg).getFrames().contains(message)) {
                    timings.add(new RelativelyScheduledTiming(getModel(), this, e));
                }
            }
        }
    }

    /**
     * Get checksum type from the lowest LIN protocol versions of master and slave ECUs
     */
    private LINCHECKSUMTYPE.Enum computeChecksumType(LINBus bus) {
        // The constant 3 is the version that both roles must share for ENHANCED. A value of 0
        // means no ECU of that role matched.
        int version20 = 3;
        int versionMaster = 0;
        int versionSlave = 0;

        // Only ECUs that the model reports as containing this message on this bus count. The
        // lowest protocol version is kept separately for masters and for slaves.
        for (ECU ecu : bus.getECUs(getModel().getCfg())) {
            // isEcuContains takes hashed names, so the ECU short name is passed as a one-element
            // set holding its hashCode.
            Integer hashedEcuName = getShortNameFromElement(ecu).hashCode();
            if (getModel().isEcuContains(Collections.singleton(hashedEcuName), msgName, busName)) {
                if (ecu.isLinMaster()) {
                    if (versionMaster == 0 || ecu.getLinProtocolVersion() < versionMaster) {
                        versionMaster = ecu.getLinProtocolVersion();
                    }
                } else {
                    if (versionSlave == 0 || ecu.getLinProtocolVersion() < versionSlave) {
                        versionSlave = ecu.getLinProtocolVersion();
                    }
                }
            }
        }

        // Traced cases: master 3 with slave 3 gives ENHANCED. Master 0 or 2 with slave 3 gives
        // null. Master 3 with slave 2, or no matching ECUs at all (both 0), gives CLASSIC.
        if (versionMaster == version20 && versionSlave == version20) {
            // If all ECUs are 2.0, the scheduleTable entry is enhanced
            return LINCHECKSUMTYPE.ENHANCED;
        } else if (versionMaster != version20 && versionSlave == version20) {
            // The mix of lin1 and lin2 is forbidden
            return null;
        } else {
            return LINCHECKSUMTYPE.CLASSIC;
        }
    }

    public void export322(
        AutosarExportContext32 _context,
        PHYSICALCHANNEL.FRAMETRIGGERINGSS frameTRIGGERINGS
    ) {
        LINFRAMETRIGGERING linFrameTRIGGERINGS =
            registerForUUID(_context, frameTRIGGERINGS.addNewLINFRAMETRIGGERING());

        linFrameTRIGGERINGS.setSHORTNAME(getShortName());
        if (checksumType != null) {
            linFrameTRIGGERINGS.setCHECKSUMTYPE(checksumType);
        }
        if (protocolId != null) {
            // protocolId passes through its decimal string into a BigInteger, so 42 becomes
            // IDENTIFIER 42.
            linFrameTRIGGERINGS.setIDENTIFIER(new BigInteger(protocolId.toString()));
        }

        if (!timings.isEmpty()) {
            LINFRAMETRIGGERING.RELATIVELYSCHEDULEDTIMINGS timingElem =
                linFrameTRIGGERINGS.addNewRELATIVELYSCHEDULEDTIMINGS();
            for (RelativelyScheduledTiming t : timings) {
                RELATIVELYSCHEDULEDTIMING relTimingElem = timingElem.addNewRELATIVELYSCHEDULEDTIMING();
                // The delay is divided by 1000, so 20 becomes 0.02, and a null delay writes no
                // DELAY. POSITION-IN-TABLE is always written, so t.position must not be null.
                if (t.delay != null) {
                    relTimingElem.setDELAY(t.delay.doubleValue() / 1000);
                }
                relTimingElem.setPOSITIONINTABLE(new BigInteger(t.position.toString()));
                // The schedule is looked up by the timing's table short name on this bus. Its path
                // becomes the SCHEDULE-TABLE-REF.
                ASRLINSchedule schedule = getModel().findElementWithShortAndBusname(
                    ASRLINSchedule.class,
                    t.scheduleTable,
                    getBusName()
                );
                RELATIVELYSCHEDULEDTIMING.SCHEDULETABLEREF schedTableRef = relTimingElem.addNewSCHEDULETABLEREF();
                schedTableRef.setDEST(LINSCHEDULETABLESUBTYPESENUM.LIN_SCHEDULE_TABLE);
                setText(schedTableRef, schedule.getPath());
            }
        }
        // The port, frame and PDU triggering references come after the timings. The
        // FRAME-PORT-REFS and IPDU-TRIGGERING-REFS containers are added even when they end up
        // empty.
        export322(
            linFrameTRIGGERINGS.addNewFRAMEPORTREFS(),
            linFrameTRIGGERINGS.addNewFRAMEREF(),
            linFrameTRIGGERINGS.addNewIPDUTRIGGERINGREFS(),
            _context
        );
    }

    private void export322(
        LINFRAMETRIGGERING.FRAMEPORTREFS framePortRefs,
        LINFRAMETRIGGERING.FRAMEREF frameRefs,
        LINFRAMETRIGGERING.IPDUTRIGGERINGREFS pduTRefs,
        AutosarExportContext32 _context
    ) {
        // Only frame ports of this bus and message that the context lets through are referenced.
        // Sorting the paths makes the output order independent of lookup order.
        List<String> refs = getModel().findFilteredElementRefsWithBusMsgName(
            _context,
            EcuFramePort.class,
            busName,
            msgName
        );
        Collections.sort(refs);

        for (String portRef : refs) {
            LINFRAMETRIGGERING.FRAMEPORTREFS.FRAMEPORTREF framePortRef = framePortRefs.addNewFRAMEPORTREF();
            framePortRef.setDEST(FRAMEPORTSUBTYPESENUM.FRAME_PORT);
            setText(framePortRef, portRef);
        }
        // The frame is found by bus and message name, and its path is written as the FRAME-REF.
        Frame f = getModel().findElementWithBusMsgName(Frame.class, busName, msgName);
        frameRefs.setDEST(FRAMESUBTYPESENUM.FRAME);
        setText(frameRefs, f.getPath());

        // Writes one reference per PDU triggering, in creation order; for a diagnostic frame these
        // are the two created in init.
        for (PDUASRTriggering t : pduTriggerings) {
            LINFRAMETRIGGERING.IPDUTRIGGERINGREFS.IPDUTRIGGERINGREF pduTRef = pduTRefs.addNewIPDUTRIGGERINGREF();
            pduTRef.setDEST(IPDUTRIGGERINGSUBTYPESENUM.I_PDU_TRIGGERING);
            setText(pduTRef, t.getPath());
        }
    }
}
