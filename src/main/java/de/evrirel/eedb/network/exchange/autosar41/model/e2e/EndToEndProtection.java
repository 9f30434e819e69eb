/*
 * Models the END-TO-END-PROTECTION entry for one message on one bus. The constructor scans the
 * message's signal layout for the CRC and counter bit offsets, takes the PDU constants as data
 * IDs, and records the message length. It then picks the profile category, recording a warning
 * when neither profile applies. At export these values form the profile description, and the entry
 * references the signal groups and active secure signal PDUs in the model that have the same
 * message and bus names, all under a single I-SIGNAL-I-PDU entry.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.e2e;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosar41.model.isignal.ASRISignalGroup;
import de.evrirel.eedb.network.exchange.autosar41.model.pdu.ActiveSecureSignalIPDU;
import de.evrirel.eedb.network.exchange.autosar41.model.pdu.SignalIPDU;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarBusMessageName;
import de.tellevo.util.StringUtilities;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.autosar.schema.r40.ENDTOENDDESCRIPTION;
import org.autosar.schema.r40.ENDTOENDPROTECTION;
import org.autosar.schema.r40.ENDTOENDPROTECTIONISIGNALIPDU;
import org.autosar.schema.r40.ENDTOENDPROTECTIONSET;
import org.autosar.schema.r40.ISIGNALGROUPSUBTYPESENUM;
import org.autosar.schema.r40.ISIGNALIPDUSUBTYPESENUM;

public class EndToEndProtection extends AbstractModelElement<ENDTOENDPROTECTIONSET.ENDTOENDPROTECTIONS> implements IAutosarBusMessageName {

    private static final String E2E_PROTECTION = "E2E_Protection";
    private static final String E2E_PROTECTION_P2 = "PROFILE_02";
    private static final String E2E_PROTECTION_P4 = "PROFILE_04";

    private static final String CATEGORY_WARNING = "autosar.exception.endToEndProtectionSet.category";

    /**
     * Bit offsets of the CRC and counter signals. They stay zero when the message has no such
     * signal, and zero is then what gets exported.
     */
    public BigInteger crcOffset = BigInteger.ZERO;
    public BigInteger bzOffset = BigInteger.ZERO;

    /**
     * Holds PROFILE_02, PROFILE_04, or null when the message structure is neither. A null category
     * leaves the CATEGORY element out.
     */
    private final String category;
    protected final String msgName;
    protected final String busName;
    private final Integer length;
    /**
     * PDU constants of the message structure, or null when the message has no structure; in that
     * case no DATA-IDS element is written.
     */
    private final List<Integer> dataIds;

    public EndToEndProtection(AutosarExportModel41 model, EndToEndProtectionSet parent, Bus bus, Message msg) {
        super(model, parent, FilterFactory.createBusFilter(bus), FilterFactory.createEcuFilter(model.getActiveEcusBySecureMsg(msg, bus)),
                FilterFactory.createCPUPortFilter(model, bus, msg.getMessageStructure()), msg, bus);
        setShortNameFromElement("E2E_Protection_", null, msg, bus);
        this.msgName = getShortNameFromElement(msg);
        this.busName = getShortNameFromElement(bus);
        // If several signals of the same kind exist, each one overwrites the previous offset, so
        // the last one in getSignalPositions order wins.
        for (SignalPosition pos : msg.getSignalPositions(getModel().getCfg())) {
            if (pos.getSignal().isCRC() || pos.getSignal().isCrc8Checksum() || pos.getSignal().isCRC32()) {
                crcOffset = asBigInteger(pos.getFirstBitPosition4NoKMatrixExp());
            } else if (pos.getSignal().isMessageCounter() || pos.getSignal().isMsgCounter16()) {
                bzOffset = asBigInteger(pos.getFirstBitPosition4NoKMatrixExp());
            }
        }
        this.dataIds = msg.getMessageStructure() != null ? msg.getMessageStructure().getPDUConstants(getModel().getCfg()) : null;
        this.length = msg.getLength();
        // Profile 2 is tested first, so a structure the model reports as both secure kinds is
        // exported as PROFILE_02.
        if (model.isSecureP2(msg.getMessageStructure())) {
            this.category = E2E_PROTECTION_P2;
        } else if (model.isSecureP4(msg.getMessageStructure())) {
            this.category = E2E_PROTECTION_P4;
        } else {
            this.category = null;
            // The category stays null, and a WARNING-type entry naming the message is recorded, so
            // the export later omits the category.
            addLogicException(AutosarValidationException.TYPE.WARNING, msg, CATEGORY_WARNING, msg.getName());
        }
    }

    @Override
    public String getBusName() {
        return busName;
    }

    @Override
    public String getMsgName() {
        return msgName;
    }

    /**
     * Matches on the bus short name alone and ignores case; the two-argument overload also
     * requires the message name to match.
     */
    @Override
    public boolean matches(String bus) {
        return StringUtilities.equalsIgnoreCase(this.busName, bus);
    }

    @Override
    public boolean matches(String bus, String msg) {
        return StringUtilities.equalsIgnoreCase(this.msgName, msg) && StringUtilities.equalsIgnoreCase(this.busName, bus);
    }

    @Override
    protected void exportInternal(AutosarExportContext41 context, ENDTOENDPROTECTIONSET.ENDTOENDPROTECTIONS e2eSet) {
        ENDTOENDPROTECTION e2eProtect = registerForUUID(context, e2eSet.addNewENDTOENDPROTECTION());
        e2eProtect.addNewSHORTNAME().setStringValue(getShortName());
        ENDTOENDDESCRIPTION e2eDesc = e2eProtect.addNewENDTOENDPROFILE();
        e2eDesc.addNewCOUNTEROFFSET().setStringValue(String.valueOf(bzOffset));
        e2eDesc.addNewCRCOFFSET().setStringValue(String.valueOf(crcOffset));
        if (category != null) {
            e2eDesc.addNewCATEGORY().setStringValue(category);
        }
        if (length != null) {
            // The length is multiplied by 8 for DATA-LENGTH, so a length of 8 is exported as 64.
            e2eDesc.addNewDATALENGTH().setStringValue(String.valueOf(length * 8));
        }
        if (dataIds != null) {
            ENDTOENDDESCRIPTION.DATAIDS e2eDataIds = e2eDesc.addNewDATAIDS();
            for (Integer addr : dataIds) {
                // Zero is written as 0x0. Other values use at least two lowercase hex digits, so 5
                // becomes 0x05 and 300 becomes 0x12c.
                e2eDataIds.addNewDATAID().setStringValue(addr == 0x00 ? "0x0" : String.format("0x%02x", addr));
            }
        }
        List<ASRISignalGroup> groups = findSignalGroups();
        List<SignalIPDU> pdus = findPDUs();
        // The I-SIGNAL-I-PDU wrapper is written only if at least one group or PDU matched;
        // otherwise the protection carries no PDU references at all.
        if (!(groups.isEmpty() && pdus.isEmpty())) {
            ENDTOENDPROTECTION.ENDTOENDPROTECTIONISIGNALIPDUS signalIPDUs = e2eProtect.addNewENDTOENDPROTECTIONISIGNALIPDUS();
            ENDTOENDPROTECTIONISIGNALIPDU signalIPDU = signalIPDUs.addNewENDTOENDPROTECTIONISIGNALIPDU();
            // the data offset is always exported as 0
            signalIPDU.addNewDATAOFFSET().setStringValue(String.valueOf(0));
            for (ASRISignalGroup group : groups) {
                ENDTOENDPROTECTIONISIGNALIPDU.ISIGNALGROUPREF groupRef = signalIPDU.addNewISIGNALGROUPREF();
                groupRef.setDEST(ISIGNALGROUPSUBTYPESENUM.I_SIGNAL_GROUP);
                setText(groupRef, group.getPath());
            }
            for (SignalIPDU pdu : pdus) {
                ENDTOENDPROTECTIONISIGNALIPDU.ISIGNALIPDUREF pduRef = signalIPDU.addNewISIGNALIPDUREF();
                pduRef.setDEST(ISIGNALIPDUSUBTYPESENUM.I_SIGNAL_I_PDU);
                setText(pduRef, pdu.getPath());
            }
        }
    }

    /**
     * Selects the signal groups whose message and bus names equal this protection's, using
     * StringUtilities.equals rather than the case-insensitive comparison used by matches.
     */
    private List<ASRISignalGroup> findSignalGroups() {
        List<ASRISignalGroup> groups = new ArrayList<>();
        for (ASRISignalGroup group : getModel().filterElementsByClass(ASRISignalGroup.class)) {
            if (StringUtilities.equals(msgName, group.msgName) && StringUtilities.equals(busName, group.busName)) {
                groups.add(group);
            }
        }
        return groups;
    }

    /**
     * Only ActiveSecureSignalIPDU instances are considered, although the result is typed as the
     * SignalIPDU base class. A PDU is kept only if both its message name and its bus name match.
     */
    private List<SignalIPDU> findPDUs() {
        List<SignalIPDU> pdus = new ArrayList<>();
        for (SignalIPDU pdu : getModel().filterElementsByClass(ActiveSecureSignalIPDU.class)) {
            if (StringUtilities.equals(msgName, pdu.getMsgName()) && StringUtilities.equals(busName, pdu.getBusName())) {
                pdus.add(pdu);
            }
        }
        return pdus;
    }
}
