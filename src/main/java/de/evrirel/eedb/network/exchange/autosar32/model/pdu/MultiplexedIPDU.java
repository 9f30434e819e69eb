/*
 * Turns a multiplexed message into an AUTOSAR MULTIPLEXED-I-PDU plus the signal I-PDUs it refers
 * to. The constructor reads the message structure once. From it, it derives the selector field
 * from the multiplexer signal, builds a static SignalIPDU for the signals without a multiplexer
 * group and one dynamic SignalIPDU per group that has valid signals, and splits the
 * position-ordered signals into static and dynamic bit segments. export322 writes only what the
 * constructor found and refers to the child PDUs by path, skipping any child that is not
 * exportable in the given context. The children themselves are handed out by
 * getStaticAndDynamicPDUs.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.pdu;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.PackagePDU;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;
import de.tellevo.util.PartitionMap;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import org.autosar.x322.ARPACKAGE;
import org.autosar.x322.BYTEORDERENUM;
import org.autosar.x322.DYNAMICPART;
import org.autosar.x322.DYNAMICPARTALTERNATIVE;
import org.autosar.x322.MULTIPLEXEDIPDU;
import org.autosar.x322.PDUSUBTYPESENUM;
import org.autosar.x322.SEGMENTPOSITION;
import org.autosar.x322.SIGNALIPDUSUBTYPESENUM;
import org.autosar.x322.STATICPART;
import org.autosar.x322.TRIGGERMODE;

/**
 * Models an AUTOSAR Multiplexed I-PDU.
 * 
 * In the eE/DB, this corresponds to a Message.
 * 
 */
public class MultiplexedIPDU extends AbstractPDU {

    /**
     * Message keys for validation entries: the "messageStructure..." keys name the model property
     * that was null or invalid, and the "MULTIPLEXED-I-PDU > ..." keys name the AUTOSAR attribute
     * that cannot be filled because of it.
     */
    private static final String MULTIPLEXED_I_PDU_SELECTOR_FIELD_LENGTH = "MULTIPLEXED-I-PDU > SELECTOR-FIELD-LENGTH";
    private static final String MESSAGE_STRUCTURE_MUX_SIGNAL_POSITION_START_BIT_MUX = "messageStructure.muxSignalPosition.startBitMux";
    private static final String MESSAGE_STRUCTURE_MUX_SIGNAL_POSITION_START_BYTE_MUX = "messageStructure.muxSignalPosition.startByteMux";
    private static final String MESSAGE_STRUCTURE_MUX_SIGNAL_POSITION_LENGTH = "messageStructure.muxSignalPosition.length";
    private static final String INVALID_SIGNAL = "INVALID SIGNAL";
    private static final String MESSAGE_STRUCTURE_MUX_SIGNAL_POSITION_SIGNAL = "messageStructure.muxSignalPosition.signal";
    private static final String MULTIPLEXED_I_PDU_SELECTOR_FIELD_START_POSITION = "MULTIPLEXED-I-PDU > SELECTOR-FIELD-START-POSITION";
    private static final String MULTIPLEXED_I_PDU_DYNAMIC_PART_ALTERNATIVE = "MULTIPLEXED-I-PDU > DYNAMIC-PART-ALTERNATIVE";
    private static final String MESSAGE_STRUCTURE_MUX_SIGNAL_POSITION = "messageStructure.muxSignalPosition";
    private static final String MULTIPLEXED_I_PDU_SEGMENT_POSITION = "MULTIPLEXED-I-PDU > SEGMENT_POSITION";
    private static final String MX_STATIC = "_MxStatic__";
    private static final String MESSAGE_STRUCTURE_MUX_SIGNAL_POSITION_GROUPS = "messageStructure.muxSignalPositionGroups";
    /**
     * Indexes into each Integer[] segment, in the order addSegmentPosition fills it.
     */
    private static final int SEGMENT_LENGTH = 0;
    private static final int SEGMENT_POS = 1;

    /**
     * Selector length, selector start, byte order and trigger mode stay null when the structure
     * lacks them, and export322 then leaves out the matching attribute.
     */
    private Integer selectorLength;
    private Integer selectorStartPos;
    private BYTEORDERENUM.Enum byteOrder;
    private TRIGGERMODE.Enum triggerMode;
    /**
     * Stays null when there are no valid static signals, or when no sending ECU and no receiving
     * ECU is found for them.
     */
    private SignalIPDU staticPDU;
    private final List<SignalIPDU> dynamicPDUs = new ArrayList<SignalIPDU>();
    /**
     * Each entry is {length in bits, start bit}, reset by every call to
     * calculateStaticAndDynamicSegments.
     */
    private ArrayList<Integer[]> staticSegmentList = new ArrayList<Integer[]>();
    private ArrayList<Integer[]> dynamicSegmentList = new ArrayList<Integer[]>();

    /**
     * Constructor.
     * 
     * @param model
     *            Model
     * @param p
     *            Package
     * @param bus
     *            Bus
     * @param msg
     *            Message Name
     */
    public MultiplexedIPDU(AutosarExportModel32 model, PackagePDU p, Bus bus, Message msg) {
        super(model, p, bus, msg, -1);
        setType(PDUSUBTYPESENUM.MULTIPLEXED_I_PDU);
        // Byte order, selector field, child PDUs and segments all come from this call; the trigger
        // mode is read separately afterwards.
        initStaticDynamicParts(bus, msg);
        initTriggerMode(msg.getMessageStructure());
    }

    /**
     * Maps the structure's trigger mode onto the AUTOSAR enum; a null structure, null mode or
     * unlisted value leaves triggerMode null.
     */
    private void initTriggerMode(MessageStructure structure) {
        if (structure == null || structure.getTriggerMode() == null) {
            return;
        }
        switch (structure.getTriggerMode()) {
            case TYPE_NONE:
                triggerMode = TRIGGERMODE.NONE;
                break;
            case TYPE_STATIC_PART:
                triggerMode = TRIGGERMODE.STATIC_PART_TRIGGER;
                break;
            case TYPE_DYNAMIC_PART:
                triggerMode = TRIGGERMODE.DYNAMIC_PART_TRIGGER;
                break;
            case TYPE_STATIC_OR_DYNAMIC_PART:
                triggerMode = TRIGGERMODE.STATIC_OR_DYNAMIC_PART_TRIGGER;
                break;
            default:
                break;
        }
    }

    private void initStaticDynamicParts(Bus bus, Message msg) {
        // Byte order is taken before the null-structure check, so a message without structure
        // still exports a selector byte order.
        byteOrder = getByteOrder(msg);

        MessageStructure structure = msg.getMessageStructure();
        if (structure == null) {
            return;
        }

        SignalPosition muxPos = structure.getMUXSignalPosition(getModel().getCfg());
        if (null != muxPos) {
            // Verarbeitungsschritt zur Pruefung ob Signal erlaubt ist:
            if (getModel().isValidSignal(muxPos.getMessageStructure(), muxPos.getSignal())) {
                selectorLength = checkForNullException(AutosarValidationException.TYPE.ERROR, muxPos,
                        MESSAGE_STRUCTURE_MUX_SIGNAL_POSITION_LENGTH, MULTIPLEXED_I_PDU_SELECTOR_FIELD_LENGTH,
                        muxPos.getLength());

                Integer selectorBit = checkForNullException(AutosarValidationException.TYPE.ERROR, muxPos,
                        MESSAGE_STRUCTURE_MUX_SIGNAL_POSITION_START_BIT_MUX,
                        MULTIPLEXED_I_PDU_SELECTOR_FIELD_START_POSITION, muxPos.getStartBitMux());

                Integer selectorByte = checkForNullException(AutosarValidationException.TYPE.ERROR, muxPos,
                        MESSAGE_STRUCTURE_MUX_SIGNAL_POSITION_START_BYTE_MUX,
                        MULTIPLEXED_I_PDU_SELECTOR_FIELD_START_POSITION, muxPos.getStartByteMux());

                if (selectorBit != null && selectorByte != null) {
                    // Converts the 1-based byte and the bit within it into an absolute bit offset,
                    // e.g. byte 2, bit 3 gives 3 + (2 - 1) * 8 = 11.
                    selectorStartPos = selectorBit + (selectorByte - 1) * 8;
                }
            } else {
                addException(AutosarValidationException.TYPE.ERROR, structure,
                        MESSAGE_STRUCTURE_MUX_SIGNAL_POSITION_SIGNAL, INVALID_SIGNAL);
            }
        }
        Collection<SignalPosition> staticSigPos = checkForNullException(AutosarValidationException.TYPE.ERROR,
                structure, MESSAGE_STRUCTURE_MUX_SIGNAL_POSITION, MULTIPLEXED_I_PDU_SEGMENT_POSITION,
                getModel().filterValidSignals(
                        structure.getSignalPositionsWithoutMUXGroup(getModel().getCfg())));
        PartitionMap<Integer, SignalPosition> muxSignalPositionGroups = checkForNullException(
                AutosarValidationException.TYPE.ERROR, structure,
                MESSAGE_STRUCTURE_MUX_SIGNAL_POSITION_GROUPS, MULTIPLEXED_I_PDU_DYNAMIC_PART_ALTERNATIVE,
                structure.getMUXSignalPositionGroups(getModel().getCfg()));

        // Both collections are filled by calculateSendRecvEcus; the map's null key holds the
        // receivers of the static part.
        Set<String> sendingEcus = new HashSet<String>();
        Map<Integer, Set<String>> muxGroupToRecvEcus = new HashMap<Integer, Set<String>>();
        // the set contains the MUX Group if signal positions exist for that MUX Group,
        // or null if signal positions without MUX Groups exist, when there are no signal positions without MUX
        // Groups this set contains a possible MUX Group only if there are valid signal positions for that MUX Group
        Set<Integer> validMuxGroups = new HashSet<Integer>();
        // The null entry stands for the static part, so static receivers are computed only when
        // static signals exist.
        if (!staticSigPos.isEmpty()) {
            validMuxGroups.add(null);
        }
        for (Integer mGroup : muxSignalPositionGroups.keySet()) {
            Collection<SignalPosition> signalPositions = getModel().filterValidSignals(
                    muxSignalPositionGroups.getPartition(mGroup));
            if (!signalPositions.isEmpty()) {
                validMuxGroups.add(mGroup);
            }
        }
        AutosarExportHelper.calculateSendRecvEcus(getModel(), bus.getECUs(getModel().getCfg()), bus, msg, validMuxGroups, sendingEcus,
                muxGroupToRecvEcus, false);
        calculateStaticAndDynamicSegments(structure);

        if (!staticSigPos.isEmpty()) {
            Set<String> receivingECUs = muxGroupToRecvEcus.get(null);
            // A child PDU is created only if it has a sender or at least one receiver; otherwise
            // its signals are dropped from the export.
            if (!sendingEcus.isEmpty() || receivingECUs != null && !receivingECUs.isEmpty()) {
                staticPDU = new SignalIPDU(getModel(), (PackagePDU) getParent(), bus, msg, null, staticSigPos,
                        sendingEcus, receivingECUs);
                staticPDU.setShortNameFromElement(null, MX_STATIC, null, msg, bus);
                // The PDU length passed here is the plain sum of signal lengths, not the segment
                // span.
                staticPDU.setMuxConfig(null, computeLength(staticSigPos));
            }
        }

        for (Integer muxGroup : structure.getMUXSignalPositionGroups(getModel().getCfg()).keySet()) {
            Collection<SignalPosition> muxedSignalPositions = getModel().filterValidSignals(
                    muxSignalPositionGroups.getPartition(muxGroup));
            if (!muxedSignalPositions.isEmpty()) {
                Set<String> receivingECUs = muxGroupToRecvEcus.get(muxGroup);
                if (!sendingEcus.isEmpty() || receivingECUs != null && !receivingECUs.isEmpty()) {
                    SignalIPDU dynPDU = new SignalIPDU(getModel(), (PackagePDU) getParent(), bus, msg, muxGroup,
                            muxedSignalPositions, sendingEcus, receivingECUs);
                    // Gives each group's PDU a distinct UUID discriminator, since all of them are
                    // built from the same message and bus.
                    dynPDU.setUuidDiscriminator(muxGroup.toString());

                    dynPDU.setShortNameFromElement(null, new StringBuilder(AutosarExportHelper.getMUXExtension(muxGroup))
                            .append("__").toString(), null, msg, bus);
                    dynamicPDUs.add(dynPDU);
                    dynPDU.setMuxConfig(muxGroup, computeLength(muxedSignalPositions));
                }
            }
        }
    }

    /**
     * Compute static and dynamic segments for the multiplexed PDU.
     * 
     * @param structure
     *            Message structure
     * 
     */
    public void calculateStaticAndDynamicSegments(MessageStructure structure) {
        // Runs of consecutive signals of the same kind (static or dynamic) become one segment
        // each. Example: static 0/8, static 8/8, dynamic 16/4, dynamic 20/4, static 24/8
        // (start/length) give static {16,0}, dynamic {8,16}, static {8,24}.
        SortedSet<SignalPosition> sortedSignalPositions = structure.getSignalPositionsOrderByPos(getModel().getCfg());

        SignalPosition firstSigPos = null;
        SignalPosition lastSigPos = null;
        staticSegmentList = new ArrayList<Integer[]>();
        dynamicSegmentList = new ArrayList<Integer[]>();

        Iterator<SignalPosition> iter = sortedSignalPositions.iterator();
        while (iter.hasNext()) {
            SignalPosition sigPos = iter.next();

            // The first signal only opens a run; there is no earlier run to close yet.
            if (firstSigPos == null) {
                firstSigPos = sigPos;
                lastSigPos = sigPos;
                continue;
            }
            boolean switched = false;
            if (isStatic(lastSigPos) && isStatic(sigPos) || isDynamic(lastSigPos) && isDynamic(sigPos)) {
                lastSigPos = sigPos;
            } else {
                switched = true;
            }
            // The run still open after the last signal is closed below the loop.
            if (!switched) {
                continue;
            }
            // On a switch this closes the earlier run, which ends at lastSigPos, not at the
            // current signal; the current signal then starts a new run.
            addSegmentPosition(firstSigPos, lastSigPos);
            firstSigPos = sigPos;
            lastSigPos = sigPos;
        }
        if (firstSigPos != null) {
            addSegmentPosition(firstSigPos, lastSigPos);
        }
        //the last signal position needs to be a static one, so there is the need to add it to the static segments.
        if(lastSigPos!=null && lastSigPos.isMultiplexFlag() && staticSegmentList.isEmpty()){
            // This static segment covers just the last signal, with its own length and start bit.
            staticSegmentList.add(new Integer[] {lastSigPos.getLength(), lastSigPos.getFirstBitPosition4NoKMatrixExp()});
        }
    }

    /**
     * Sums the lengths of the given signals and skips null lengths; gaps and overlaps between
     * signals are not counted, e.g. lengths 8, null and 4 give 12.
     */
    private Integer computeLength(Collection<SignalPosition> staticSignalPositions) {
        int length = 0;
        for (SignalPosition iSignalPosition : staticSignalPositions) {
            if (iSignalPosition.getLength() != null) {
                length += iSignalPosition.getLength();
            }
        }

        return length;
    }

    /**
     * A run holds only one kind of signal, so the kind of its last signal decides the target list.
     * The length spans any gaps inside the run: static signals at 0/4 and 8/8 give {16, 0}. A null
     * length of the last signal counts as zero.
     */
    private void addSegmentPosition(SignalPosition firstSigPos, SignalPosition lastSigPos) {
        ArrayList<Integer[]> list = staticSegmentList;
        if (isDynamic(lastSigPos)) {
            list = dynamicSegmentList;
        }

        // segment: length in bits from the first to the end of the last signal position, start bit position
        list.add(new Integer[] {
                lastSigPos.getFirstBitPosition4NoKMatrixExp() + (lastSigPos.getLength() != null ? lastSigPos.getLength() : 0) - firstSigPos.getFirstBitPosition4NoKMatrixExp(),
                firstSigPos.getFirstBitPosition4NoKMatrixExp() });
    }

    /**
     * A signal is dynamic exactly when it has a multiplex code; everything else, including the
     * selector signal, counts as static.
     */
    private boolean isDynamic(SignalPosition sigPos) {
        return sigPos.getMultiplexCode() != null;
    }

    private boolean isStatic(SignalPosition sigPos) {
        return !isDynamic(sigPos);
    }

    /**
     * Get list of static and dynamic I-PDUs.
     * 
     * @return List containing SignalIPDUs for static and dynamic I-PDUs.
     */
    public List<SignalIPDU> getStaticAndDynamicPDUs() {
        // A fresh list on each call, with the static PDU first (if any) and then the dynamic PDUs
        // in the order they were created.
        final List<SignalIPDU> pdus = new ArrayList<SignalIPDU>();
        if (staticPDU != null) {
            pdus.add(staticPDU);
        }
        pdus.addAll(dynamicPDUs);
        return pdus;
    }

    /**
     * Creates the XML element.
     * 
     * {@inheritDoc}
     */
    @Override
    public void export322(AutosarExportContext32 _context, ARPACKAGE.ELEMENTS elements) {
        MULTIPLEXEDIPDU e = registerForUUID(_context, elements.addNewMULTIPLEXEDIPDU());
        e.setSHORTNAME(getShortName());
        if (getLength() != null) {
            e.setLENGTH(new BigInteger(getLength().toString()));
        }
        if (triggerMode != null) {
            e.setTRIGGERMODE(triggerMode);
        }
        if (byteOrder != null) {
            e.setSELECTORFIELDBYTEORDER(byteOrder);
        }
        if (selectorLength != null) {
            e.setSELECTORFIELDLENGTH(new BigInteger(selectorLength.toString()));
        }
        if (selectorStartPos != null) {
            e.setSELECTORFIELDSTARTPOSITION(new BigInteger(selectorStartPos.toString()));
        }

        // STATIC-PART and its SEGMENT-POSITIONS are always written, even when no static segment or
        // static PDU exists.
        final STATICPART staticPart = e.addNewSTATICPART();
        final STATICPART.SEGMENTPOSITIONS staticSegmentPositions = staticPart.addNewSEGMENTPOSITIONS();
        for (Integer[] segment : staticSegmentList) {
            fillSegmentPosition(staticSegmentPositions.addNewSEGMENTPOSITION(), segment);
        }
        // The reference is written only when the referenced PDU is itself exported in this
        // context, so no dangling path is emitted.
        if (staticPDU != null && staticPDU.isExportable(_context)) {
            final STATICPART.IPDUREF pduRefStatic = staticPart.addNewIPDUREF();
            pduRefStatic.setDEST(SIGNALIPDUSUBTYPESENUM.SIGNAL_I_PDU);
            setText(pduRefStatic, staticPDU.getPath());
        }

        final DYNAMICPART dynPart = e.addNewDYNAMICPART();
        final DYNAMICPART.SEGMENTPOSITIONS dynamicSegmentPositions = dynPart.addNewSEGMENTPOSITIONS();
        for (Integer[] segment : dynamicSegmentList) {
            fillSegmentPosition(dynamicSegmentPositions.addNewSEGMENTPOSITION(), segment);
        }
        if (!dynamicPDUs.isEmpty()) {
            final List<SignalIPDU> filteredDynamicPdus = new ArrayList<SignalIPDU>();
            for (SignalIPDU dynPDU : dynamicPDUs) {
                if (dynPDU.isExportable(_context)) {
                    filteredDynamicPdus.add(dynPDU);
                }
            }
            // The alternatives container is added only if at least one dynamic PDU is exportable,
            // so an empty DYNAMIC-PART-ALTERNATIVES element never appears.
            if (!filteredDynamicPdus.isEmpty()) {
                final DYNAMICPART.DYNAMICPARTALTERNATIVES alternativeParts = dynPart.addNewDYNAMICPARTALTERNATIVES();
                for (SignalIPDU dynPDU : filteredDynamicPdus) {
                    final DYNAMICPARTALTERNATIVE alternativePart = alternativeParts.addNewDYNAMICPARTALTERNATIVE();
                    final DYNAMICPARTALTERNATIVE.IPDUREF pduRef = alternativePart.addNewIPDUREF();
                    pduRef.setDEST(SIGNALIPDUSUBTYPESENUM.SIGNAL_I_PDU);
                    setText(pduRef, dynPDU.getPath());
                    if (dynPDU.getMuxGroup() != null) {
                        // Group 0 is marked as the initial dynamic part, and the group number
                        // doubles as the selector code: group 3 gives code 3 and initial false.
                        alternativePart.setINITIALDYNAMICPART(0 == dynPDU.getMuxGroup());
                        alternativePart.setSELECTORFIELDCODE(new BigInteger(dynPDU.getMuxGroup().toString()));
                    }
                }
            }
        }
    }

    /**
     * Each segment reuses the message's byte order; when it is null the segment has no byte order
     * attribute.
     */
    private void fillSegmentPosition(SEGMENTPOSITION segPos, Integer[] segment) {
        if (byteOrder != null) {
            segPos.setSEGMENTBYTEORDER(byteOrder);
        }
        segPos.setSEGMENTLENGTH(BigInteger.valueOf(segment[SEGMENT_LENGTH]));
        segPos.setSEGMENTPOSITION(BigInteger.valueOf(segment[SEGMENT_POS]));
    }
}
