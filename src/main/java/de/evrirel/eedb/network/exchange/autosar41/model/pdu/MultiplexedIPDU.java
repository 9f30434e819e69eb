/*
 * Turns one multiplexed message into an AUTOSAR MULTIPLEXED-I-PDU that references child
 * SignalIPDUs. The constructor reads the message structure and does three things. It derives the
 * selector field (length, start position and byte order) from the mux signal position. It splits
 * the valid signal positions into a static set and one set per mux group, and builds a SignalIPDU
 * for the static set and one for each non-empty group. It computes the contiguous static and
 * dynamic bit segments. exportInternal later writes these fields, writes the segment lists, and
 * refers to the child PDUs by path.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.pdu;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackagePDU;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;
import de.tellevo.util.CompareTo;
import de.tellevo.util.PartitionMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.BYTEORDERENUM;
import org.autosar.schema.r40.BYTEORDERENUMSIMPLE;
import org.autosar.schema.r40.DYNAMICPART;
import org.autosar.schema.r40.DYNAMICPARTALTERNATIVE;
import org.autosar.schema.r40.ISIGNALIPDUSUBTYPESENUM;
import org.autosar.schema.r40.MULTIPLEXEDIPDU;
import org.autosar.schema.r40.PDUSUBTYPESENUM;
import org.autosar.schema.r40.SEGMENTPOSITION;
import org.autosar.schema.r40.STATICPART;
import org.autosar.schema.r40.TRIGGERMODE;
import org.autosar.schema.r40.TRIGGERMODESIMPLE;

public class MultiplexedIPDU extends AbstractPDU<ARPACKAGE.ELEMENTS> {
    private static final String MULTIPLEXED_I_PDU_SELECTOR_FIELD_LENGTH =
            "MULTIPLEXED-I-PDU:SELECTOR-FIELD-LENGTH";
    private static final String MESSAGE_STRUCTURE_MUX_SIGNAL_POSITION_START_BIT_MUX =
            "messageStructure.muxSignalPosition.startBitMux";
    private static final String MESSAGE_STRUCTURE_MUX_SIGNAL_POSITION_START_BYTE_MUX =
            "messageStructure.muxSignalPosition.startByteMux";
    private static final String MESSAGE_STRUCTURE_MUX_SIGNAL_POSITION_LENGTH =
            "messageStructure.muxSignalPosition.length";
    private static final String INVALID_SIGNAL = "INVALID SIGNAL";
    private static final String MESSAGE_STRUCTURE_MUX_SIGNAL_POSITION_SIGNAL =
            "messageStructure.muxSignalPosition.signal";
    private static final String MULTIPLEXED_I_PDU_SELECTOR_FIELD_START_POSITION =
            "MULTIPLEXED-I-PDU:SELECTOR-FIELD-START-POSITION";
    private static final String MESSAGE_MUX_SIGNAL_BYTEORDER =
            "autosar.exception.byteorder.mux.notunique";
    private static final String MX_STATIC = "_MxStatic";
    private static final String MESSAGE_PART_BYTEORDER =
            "autosar.exception.byteorder.muxgroup.notunique";
    /**
     * Indices into each Integer[] pair built by addSegment: element 0 is the segment length in
     * bits, element 1 its first bit.
     */
    private static final int SEGMENT_LENGTH = 0;
    private static final int SEGMENT_POS = 1;

    /**
     * Both stay null when the structure, the mux position or a valid mux signal is missing, or
     * when a null check fails. exportInternal then omits SELECTOR-FIELD-LENGTH or
     * SELECTOR-FIELD-START-POSITION.
     */
    private Integer selectorLength, selectorStartPos;
    private BYTEORDERENUMSIMPLE.Enum byteOrder;
    private BYTEORDERENUMSIMPLE.Enum selectorByteOrder;
    private TRIGGERMODESIMPLE.Enum triggerMode;
    private SignalIPDU staticPDU;
    /**
     * One entry per mux group that has at least one valid signal, in the key order of the dynamic
     * partition map.
     */
    private final List<SignalIPDU> dynamicPdus = new ArrayList<SignalIPDU>();

    /**
     * Filled by calculateStaticAndDynamicSegments in ascending bit order; each call replaces both
     * lists.
     */
    private ArrayList<Integer[]> staticSegmentList;
    private ArrayList<Integer[]> dynamicSegmentList;

    public MultiplexedIPDU(AutosarExportModel41 model, PackagePDU pkg, Bus bus, Message msg) {
        super(model, pkg, bus, msg, Integer.valueOf(-1));
        setType(PDUSUBTYPESENUM.MULTIPLEXED_I_PDU);
        initStaticDynamicParts(bus, msg, model);
        initTriggerMode(msg.getMessageStructure());
    }

    /**
     * A missing structure or trigger mode leaves triggerMode null, so exportInternal writes no
     * TRIGGER-MODE.
     */
    private void initTriggerMode(MessageStructure messageStructure) {
        if (null != messageStructure && null != messageStructure.getTriggerMode()) {
            switch (messageStructure.getTriggerMode()) {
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
            }
        }
    }

    private BYTEORDERENUMSIMPLE.Enum getSelectorByteOrder(Message msg, SignalPosition muxPos) {
        getByteOrder(msg, MESSAGE_MUX_SIGNAL_BYTEORDER);
        // An Intel word type maps to MOST-SIGNIFICANT-BYTE-LAST; every other word type maps to
        // MOST-SIGNIFICANT-BYTE-FIRST.
        return muxPos.getSignal().isWordTypeIntel() ? BYTEORDERENUM.MOST_SIGNIFICANT_BYTE_LAST : BYTEORDERENUM.MOST_SIGNIFICANT_BYTE_FIRST;
    }

    private void initStaticDynamicParts(Bus bus, Message msg, AutosarExportModel41 model) {
        // Set before the structure null check, so byteOrder is known even for messages without a
        // structure. It is later written on every static and dynamic segment alike.
        byteOrder = getByteOrder(msg, MESSAGE_PART_BYTEORDER);
        MessageStructure structure = msg.getMessageStructure();
        if (structure == null) {
            return;
        }

        // A null mux position skips all selector fields, but the static/dynamic split below still
        // runs.
        SignalPosition muxPos = structure.getMUXSignalPosition(getModel().getCfg());
        if (muxPos != null) {
            if (getModel().isValidSignal(bus, muxPos.getMessageStructure(), muxPos.getSignal())) {
                selectorByteOrder = getSelectorByteOrder(msg, muxPos);
                selectorLength = checkForNullException(AutosarValidationException.TYPE.ERROR, muxPos, MESSAGE_STRUCTURE_MUX_SIGNAL_POSITION_LENGTH,
                        MULTIPLEXED_I_PDU_SELECTOR_FIELD_LENGTH, muxPos.getLength());
                Integer selectorBit = checkForNullException(AutosarValidationException.TYPE.ERROR, muxPos,
                        MESSAGE_STRUCTURE_MUX_SIGNAL_POSITION_START_BIT_MUX,
                        MULTIPLEXED_I_PDU_SELECTOR_FIELD_START_POSITION, muxPos.getStartBitMux());
                Integer selectorByte = checkForNullException(AutosarValidationException.TYPE.ERROR, muxPos,
                        MESSAGE_STRUCTURE_MUX_SIGNAL_POSITION_START_BYTE_MUX,
                        MULTIPLEXED_I_PDU_SELECTOR_FIELD_START_POSITION, muxPos.getStartByteMux());

                if (selectorBit != null && selectorByte != null) {
                    // Combines the bit with a 1-based byte index into one bit offset; for example,
                    // bit 3 in byte 2 gives 3 + (2 - 1) * 8 = 11.
                    selectorStartPos = selectorBit + (selectorByte - 1) * 8;
                }
            } else {
                // An invalid mux signal is recorded as an ERROR against the structure, and the
                // selector fields stay null.
                addException(AutosarValidationException.TYPE.ERROR, structure,
                        MESSAGE_STRUCTURE_MUX_SIGNAL_POSITION_SIGNAL, INVALID_SIGNAL);
            }
        }
        // convert to static and dynamic
        Set<SignalPosition> staticSignalPositions =
                (getModel()).filterValidSignals(bus, AutosarExportHelper.getSignalPositionsStatic(
                        getModel().getCfg(), structure));
        PartitionMap<Integer, SignalPosition> dynamicSignalPositionGroups =
                AutosarExportHelper.getSignalPositionGroupDynamic(getModel().getCfg(), structure);
        Set<String> sendingEcus = new HashSet<String>();
        Map<Integer, Set<String>> muxGroupToRecvEcus = new HashMap<Integer, Set<String>>();
        // The null key stands for the static part, so the static part and the numeric groups share
        // one set and one receiver map. A group enters only when at least one of its signals is
        // valid.
        Set<Integer> validMuxGroups = new HashSet<Integer>();
        if (!staticSignalPositions.isEmpty()) {
            validMuxGroups.add(null);
        }
        for (Integer mGroup : dynamicSignalPositionGroups.keySet()) {
            Collection<SignalPosition> signalPositions =
                    (getModel()).filterValidSignals(bus, dynamicSignalPositionGroups.getPartition(mGroup));
            if (!signalPositions.isEmpty()) {
                validMuxGroups.add(mGroup);
            }
        }

        // Fills sendingEcus and muxGroupToRecvEcus as output parameters. This must run before the
        // child PDUs are built, because they receive these collections, and every child gets the
        // same sendingEcus set.
        AutosarExportHelper.calculateSendRecvEcus(getModel(), bus.getECUs(getModel().getCfg()),
                bus, msg, validMuxGroups, sendingEcus, muxGroupToRecvEcus, true);

        // Segments are computed from all signal positions of the structure, not only the
        // valid-filtered ones.
        calculateStaticAndDynamicSegments(structure);

        if (!staticSignalPositions.isEmpty()) {
            // The static child has mux group null, the message length and the receivers stored
            // under the null key; its short name is the message name plus "_MxStatic".
            staticPDU = new SignalIPDU(getModel(), (PackagePDU) getParent(), bus, msg,
                    staticSignalPositions, null, sendingEcus, muxGroupToRecvEcus.get(null),
                    msg.getLength());
            staticPDU.setShortNameFromElement(
                    new StringBuilder(getShortNameFromElement(msg)).append(MX_STATIC).toString(), (String) null,
                    null, bus);
        }
        for (Integer muxGroup : dynamicSignalPositionGroups.keySet()) {
            // Repeats the filtering done for validMuxGroups, so a group gets a PDU exactly when it
            // was counted as valid above.
            Collection<SignalPosition> muxedSignalPositions =
                    (getModel()).filterValidSignals(bus, dynamicSignalPositionGroups.getPartition(muxGroup));
            if (!muxedSignalPositions.isEmpty()) {
                SignalIPDU dynPDU = new SignalIPDU(getModel(), (PackagePDU) getParent(), bus, msg,
                        muxedSignalPositions, muxGroup, sendingEcus, muxGroupToRecvEcus.get(muxGroup),
                        msg.getLength());
                // The group number goes into the UUID discriminator and, through getMUXExtension,
                // into the short name, so children built from one message differ.
                dynPDU.setUuidDiscriminator(muxGroup.toString());
                dynPDU.setShortNameFromElement(
                        new StringBuilder(getShortNameFromElement(msg)).append(
                                AutosarExportHelper.getMUXExtension(muxGroup)).toString(), (String) null, null, bus);
                dynamicPdus.add(dynPDU);
            }
        }
    }

    /**
     * Returns a new list, with the static PDU first and the dynamic PDUs after it in build order;
     * changing the list does not touch the fields.
     */
    public List<SignalIPDU> getStaticAndDynamicPDUs() {
        List<SignalIPDU> pdus = new ArrayList<SignalIPDU>();
        if (staticPDU != null) {
            pdus.add(staticPDU);
        }
        pdus.addAll(dynamicPdus);
        return pdus;
    }

    /**
     * Sorts the positions by first bit, last bit, multiplex code and signal, then merges
     * consecutive positions of the same kind into segments. For example, S at bits 0–7, S at 8–15,
     * D at 16–31 and S at 32–39 give the static segments {16,0} and {8,32} and the dynamic segment
     * {16,16}. The structure must not be null.
     */
    public void calculateStaticAndDynamicSegments(MessageStructure structure) {
        List<SignalPosition> sortedSignalPositions =
                new ArrayList<SignalPosition>(structure.getSignalPositions(getModel().getCfg()));
        Collections.sort(sortedSignalPositions, new Comparator<SignalPosition>() {
            @Override
            public int compare(SignalPosition pos1, SignalPosition pos2) {
                return CompareTo.lexCompareTo(pos1.getFirstBitPosition(),
                        pos2.getFirstBitPosition(), pos1.getLastBitPosition(),
                        pos2.getLastBitPosition(), pos1.getMultiplexCode(),
                        pos2.getMultiplexCode(), pos1.getSignal(), pos2.getSignal());
            }
        });

        SignalPosition firstSigPos = null;
        SignalPosition lastSigPos = null;

        staticSegmentList = new ArrayList<Integer[]>();
        dynamicSegmentList = new ArrayList<Integer[]>();

        Iterator<SignalPosition> iter = sortedSignalPositions.iterator();
        while (iter.hasNext()) {
            SignalPosition sigPos = iter.next();
            // The first position only opens a segment and has nothing to compare with yet.
            if (firstSigPos == null) {
                firstSigPos = sigPos;
                lastSigPos = sigPos;
                continue;
            }

            boolean switched = false;
            // lastSigPos advances only while the kind stays the same, so gaps inside a run count
            // toward the segment length; for example, static signals at bit 0 (length 4) and bit 8
            // (length 4) make one segment of length 12.
            if (AutosarExportHelper.isStatic(lastSigPos) && AutosarExportHelper.isStatic(sigPos) || AutosarExportHelper.isDynamic(lastSigPos) && AutosarExportHelper.isDynamic(sigPos)) {
                lastSigPos = sigPos;
            } else {
                switched = true;
            }

            if (!switched) {
                continue;
            }

            // On a switch, the segment just closed belongs to lastSigPos's kind, and sigPos starts
            // the next one. The segment still open when the loop ends is closed after the loop.
            addSegment(firstSigPos, lastSigPos);

            firstSigPos = sigPos;
            lastSigPos = sigPos;
        }
        // firstSigPos is still null only when the structure has no signal positions; both lists
        // then stay empty.
        if (firstSigPos != null) {
            addSegment(firstSigPos, lastSigPos);
        }
    }

    /**
     * Length runs from the first position's start bit to the end of the last position (its start
     * plus its length). The kind is taken from lastSigPos, and any position that is not static
     * lands in the dynamic list.
     */
    private void addSegment(SignalPosition firstSigPos, SignalPosition lastSigPos) {
        Integer[] segment = new Integer[] {
                lastSigPos.getFirstBitPosition4NoKMatrixExp() + lastSigPos.getLength() -
                        firstSigPos.getFirstBitPosition4NoKMatrixExp(), firstSigPos.getFirstBitPosition4NoKMatrixExp()
        };
        if (AutosarExportHelper.isStatic(lastSigPos)) {
            staticSegmentList.add(segment);
        } else {
            dynamicSegmentList.add(segment);
        }
    }

    @Override
    protected void exportInternal(AutosarExportContext41 context, ARPACKAGE.ELEMENTS elements) {
        MULTIPLEXEDIPDU e = registerForUUID(context, elements.addNewMULTIPLEXEDIPDU());
        e.addNewSHORTNAME().setStringValue(getShortName());
        if (getLength() != null) {
            e.addNewLENGTH().setStringValue(String.valueOf(getLength()));
        }
        if (triggerMode != null) {
            e.addNewTRIGGERMODE().setStringValue(String.valueOf(triggerMode));
        }
        if (selectorByteOrder != null) {
            e.addNewSELECTORFIELDBYTEORDER().setStringValue(String.valueOf(selectorByteOrder));
        }
        if (selectorLength != null) {
            e.addNewSELECTORFIELDLENGTH().setStringValue(String.valueOf(selectorLength));
        }
        if (selectorStartPos != null) {
            e.addNewSELECTORFIELDSTARTPOSITION().setStringValue(String.valueOf(selectorStartPos));
        }

        // A STATIC-PART is written only when a static child exists; it holds every static segment
        // plus a reference to that child.
        if (staticPDU != null) {
            MULTIPLEXEDIPDU.STATICPARTS staticParts = e.addNewSTATICPARTS();
            STATICPART staticPart = staticParts.addNewSTATICPART();

            STATICPART.SEGMENTPOSITIONS segPosisStatic = staticPart.addNewSEGMENTPOSITIONS();
            for (Integer[] segment : staticSegmentList) {
                SEGMENTPOSITION segPosStatic = segPosisStatic.addNewSEGMENTPOSITION();

                if (byteOrder != null) {
                    segPosStatic.addNewSEGMENTBYTEORDER().setStringValue(String.valueOf(byteOrder));
                }

                segPosStatic.addNewSEGMENTLENGTH().setStringValue(String.valueOf(segment[SEGMENT_LENGTH]));
                segPosStatic.addNewSEGMENTPOSITION().setStringValue(String.valueOf(segment[SEGMENT_POS]));
            }

            STATICPART.IPDUREF pduRefStatic = staticPart.addNewIPDUREF();
            pduRefStatic.setDEST(ISIGNALIPDUSUBTYPESENUM.I_SIGNAL_I_PDU);
            setText(pduRefStatic, staticPDU.getPath());
        }

        // Dynamic segments are written whenever dynamic PDUs exist, even if none of them is
        // exportable in this context. Alternatives are written only for the exportable ones.
        if (!dynamicPdus.isEmpty()) {
            MULTIPLEXEDIPDU.DYNAMICPARTS dynParts = e.addNewDYNAMICPARTS();
            DYNAMICPART dynPart = dynParts.addNewDYNAMICPART();
            DYNAMICPART.SEGMENTPOSITIONS segPosisDynamic = dynPart.addNewSEGMENTPOSITIONS();
            for (Integer[] segment : dynamicSegmentList) {
                SEGMENTPOSITION segPosDynamic = segPosisDynamic.addNewSEGMENTPOSITION();

                if (byteOrder != null) {
                    segPosDynamic.addNewSEGMENTBYTEORDER().setStringValue(String.valueOf(byteOrder));
                }

                segPosDynamic.addNewSEGMENTLENGTH().setStringValue(
                        String.valueOf(segment[SEGMENT_LENGTH]));
                segPosDynamic.addNewSEGMENTPOSITION().setStringValue(String.valueOf(segment[SEGMENT_POS]));
            }

            List<SignalIPDU> filteredDynamicPdus = new ArrayList<SignalIPDU>();

            for (SignalIPDU dynPDU : dynamicPdus) {
                if (dynPDU.isExportable(context)) {
                    filteredDynamicPdus.add(dynPDU);
                }
            }

            if (!filteredDynamicPdus.isEmpty()) {
                DYNAMICPART.DYNAMICPARTALTERNATIVES alternativeParts =
                        dynPart.addNewDYNAMICPARTALTERNATIVES();
                for (SignalIPDU dynPDU : filteredDynamicPdus) {
                    DYNAMICPARTALTERNATIVE alternativePart = alternativeParts.addNewDYNAMICPARTALTERNATIVE();
                    DYNAMICPARTALTERNATIVE.IPDUREF pduRef = alternativePart.addNewIPDUREF();
                    pduRef.setDEST(ISIGNALIPDUSUBTYPESENUM.I_SIGNAL_I_PDU);
                    setText(pduRef, dynPDU.getPath());
                    // Without a mux group there is no selector code. Group 0 is the only initial
                    // part: group 0 writes "true" and code "0", while group 5 writes "false" and
                    // code "5".
                    if (dynPDU.getMuxGroup() != null) {
                        alternativePart.addNewINITIALDYNAMICPART().setStringValue(
                                String.valueOf((0 == dynPDU.getMuxGroup().intValue())));
                        alternativePart.addNewSELECTORFIELDCODE().setStringValue(
                                String.valueOf(dynPDU.getMuxGroup()));
                    }
                }
            }
        }
    }
}
