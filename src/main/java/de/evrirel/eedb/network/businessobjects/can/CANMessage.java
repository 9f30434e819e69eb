/*
 * Persists a CAN message in table C_MSG and answers type questions about it for DBC export,
 * validation and version navigation. Enum settings held in transient fields (ID length, CAN
 * protocol, TP 2.0 send type) reach the database through the TL getter and setter pairs, which
 * store the enum name and parse it back with valueOf. The message type drives most predicates, and
 * setMessageType keeps the TP 2.0 send type consistent with it. The back set of BAP transfer
 * functions must exist, from initializeAssociations or from loading, before the transfer-function,
 * LSG or parent-version methods run, since they all use it.
 */
package de.evrirel.eedb.network.businessobjects.can;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.IDRangeTableEntry;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.defaultvalues.DefaultValuesEntry;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.most.AbstractBAPLsg;
import de.evrirel.eedb.network.businessobjects.most.AbstractBAPLsgConfig;
import de.evrirel.eedb.network.businessobjects.most.AbstractBAPTransferFunction;
import de.evrirel.eedb.network.businessobjects.most.BAPALsg;
import de.evrirel.eedb.network.businessobjects.most.BAPFLsg;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelType;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.ManyToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.eclipse.persistence.annotations.ConversionValue;
import org.eclipse.persistence.annotations.Convert;
import org.eclipse.persistence.annotations.ObjectTypeConverter;
import org.eclipse.persistence.annotations.ObjectTypeConverters;

/**
 * Represents a message sent via a CAN bus.
 */

// SQL customization
@Entity
@Table(name="C_MSG")
@DiscriminatorValue("CANMessage")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@Access(AccessType.FIELD)
@ObjectTypeConverters(
    @ObjectTypeConverter(
        name="CANMsgType_Converter",
        objectType=CANMsgType.class, 
        dataType=String.class,
        conversionValues={
          @ConversionValue(objectValue="TYPE_APPLICATION"              ,dataValue="TYPE_APPLICATION"),
          @ConversionValue(objectValue="TYPE_NETWORKMANAGEMENT"        ,dataValue="TYPE_NETWORKMANAGEMENT"),
          @ConversionValue(objectValue="TYPE_NETWORKMANAGEMENTHIGH"    ,dataValue="TYPE_NETWORKMANAGEMENTHIGH"),
          @ConversionValue(objectValue="TYPE_TRANSPORTPROTOCOL_TP20"   ,dataValue="TYPE_TRANSPORTPROTOCOL_TP20"),
          @ConversionValue(objectValue="TYPE_TRANSPORTPROTOCOL_ISOTP"  ,dataValue="TYPE_TRANSPORTPROTOCOL_ISOTP"),
          @ConversionValue(objectValue="TYPE_BAP"                      ,dataValue="TYPE_BAP"),
          @ConversionValue(objectValue="TYPE_EID"                      ,dataValue="TYPE_EID"),          
          @ConversionValue(objectValue="TYPE_KS"                       ,dataValue="TYPE_KS")          
        }
    )
)
public class CANMessage extends TriggeredMessage {

    public static final String DBC_CYCLIC = "Cyclic"; //$NON-NLS-1$
    public static final String DBC_IF_ACTIVE = "IfActive"; //$NON-NLS-1$
    public static final String DBC_NO_MSG_SEND_TYPE = "NoMsgSendType"; //$NON-NLS-1$
    public static final String DBC_NOT_USED = "not_used"; //$NON-NLS-1$

    // Position in the array is the lookup key: index 0 is Cyclic, 7 is IfActive, 8 is
    // NoMsgSendType, and 1 to 6 are not_used, nine entries in all.
    public static final String[] DBC_GEN_MSG_SEND_TYPES = {
        DBC_CYCLIC,
        DBC_NOT_USED,
        DBC_NOT_USED,
        DBC_NOT_USED,
        DBC_NOT_USED,
        DBC_NOT_USED,
        DBC_NOT_USED,
        DBC_IF_ACTIVE,
        DBC_NO_MSG_SEND_TYPE
    };

    public enum ProtocolIdLength {
        STANDARD, EXTENDED, PDU24BIT, PDU32BIT;

        /**
         * Shifts on a long so that the PDU32BIT bound 2^32 - 1 fits, which an int could not hold.
         * isProtocolIDcorrect uses the result as an inclusive upper bound.
         */
        public long getMaxValue() {
            switch (this) {
                case STANDARD: return (1L << 11) - 1; // 2^11 - 1 = 2.047
                case EXTENDED: return (1L << 29) - 1; // 2^29 - 1 = 536.870.911
                case PDU24BIT: return (1L << 24) - 1; // 2^24 - 1 = 16.777.215
                case PDU32BIT: return (1L << 32) - 1; // 2^32 - 1 = 4.294.967.295
                default: return 0L;                   // shouldn't happen
            }
        }
    }

    public enum CanProtocol {
        CLASSIC, FD;

        /**
         * Gives display text only; persistence stores name() instead, because valueOf could not
         * parse "Classic" back.
         */
        @Override
        public String toString() {
            switch (this) {
                case CLASSIC: return "Classic";
                case FD:      return "FD";
                default:      return "";
            }
        }
    }

    public static final String[] DIFF_ATTRIBUTES = {"DBCVAGTP20_API"};
    private static final Class<?>[] PARENT_VERSION_CLASSES = { ProcessingModule.class, TransformationModule.class, BAPALsg.class, BAPFLsg.class, CANBus.class, CANFrame.class };
    private static final Class<?>[] CHILDREN_VERSION_CLASSES = { MessageStructure.class, TPChannelType.class };

    // Stored through the ID_LENGTH property accessors below, not through this field.
    @Transient
    private ProtocolIdLength protocolIdLength = ProtocolIdLength.STANDARD;

    // The converter maps each enum constant to a string of the same spelling, so the column holds
    // the constant names.
    @Column(name="MSG_TYPE")
    @Convert("CANMsgType_Converter")
    private CANMsgType messageType = CANMsgType.TYPE_APPLICATION;

    // Stored through the CAN_PROTOCOL property accessors below.
    @Transient
    private CanProtocol canProtocol = CanProtocol.CLASSIC;

    @Column(name="DBC_API")
    private Integer dbcVAGTP20_API = 0;

    @Column(name="DBC_DIAGREQ")
    @Convert("BooleanConverter")
    private boolean dbcDiagRequest = false;

    @Column(name="DBC_DIAGRESP")
    @Convert("BooleanConverter")
    private boolean dbcDiagResponse = false;

    @Column(name = "DBC_DIAGSTATE")
    @Convert("BooleanConverter")
    private boolean dbcDiagState = false;

    // Stored through the SENDTYPE_TP20 property accessors. It is non-null only while the type is
    // TP 2.0, as kept by setMessageType.
    @Transient
    private CANMsgTP20SendType sendTypeTP20 = null;

    // Inverse side of the messages mapping in AbstractBAPTransferFunction. Under JPA rules only
    // the owning side writes join rows, so changes made only here are not stored.
    @ManyToMany(targetEntity = AbstractBAPTransferFunction.class, mappedBy = "messages")
    private Set<AbstractBAPTransferFunction> backTransferFunctions;

    public CANMessage() {
    }

    public CANMessage(String name) {
        super(name);
    }

    public ProtocolIdLength getProtocolIdLength() {
        return protocolIdLength;
    }

    public void setProtocolIdLength(ProtocolIdLength pProtocolIdLength) {
        protocolIdLength = pProtocolIdLength;
    }

    // IDs of any length other than STANDARD, including a null length, get bit 31 set on top of
    // intValue(). For example, ID 0x123 gives 291 as STANDARD and 0x80000123 (2147483939) as
    // EXTENDED.
    public Long getProtocolIdForDbc() {
        if(getProtocolId() != null) {
            return getProtocolId().intValue() + (getProtocolIdLength() == ProtocolIdLength.STANDARD ? 0L : 0x80000000L);
        } else {
            return null;
        }
    }

    @Column(name="ID_LENGTH")
    @Access(AccessType.PROPERTY)
    protected String getTLProtocolIdLength() {
        // ProtocolIdLength does not override toString, so this equals name() and round-trips
        // through valueOf in the setter.
        return protocolIdLength != null ? protocolIdLength.toString() : null;
    }

    // An unknown string makes valueOf throw IllegalArgumentException during loading.
    protected void setTLProtocolIdLength(String pProtocolIdLength) {
        if (pProtocolIdLength != null) {
            protocolIdLength = ProtocolIdLength.valueOf(pProtocolIdLength);
        } else {
            protocolIdLength = null;
        }
    }

    public CanProtocol getCanProtocol() {
        return canProtocol;
    }

    public void setCanProtocol(CanProtocol pCanProtocol) {
        canProtocol = pCanProtocol;
    }

    @Column(name="CAN_PROTOCOL")
    @Access(AccessType.PROPERTY)
    protected String getTLCanProtocol() {
        // Uses name() because the overridden toString would produce text that valueOf in
        // setTLCanProtocol rejects.
        return canProtocol != null ? canProtocol.name() : null;
    }

    protected void setTLCanProtocol(String pCanProtocol) {
        if (pCanProtocol != null) {
            canProtocol = CanProtocol.valueOf(pCanProtocol);
        } else {
            canProtocol = null;
        }
    }

    public boolean isTypeCanProtocolClassic() {
        return CanProtocol.CLASSIC.equals(getCanProtocol());
    }

    public boolean isTypeCanProtocolFD() {
        return CanProtocol.FD.equals(getCanProtocol());
    }

    public Integer getDBCVAGTP20_API() {
        return dbcVAGTP20_API;
    }

    public CANMsgType getMessageType() {
        return messageType;
    }

    // Throws NullPointerException while the type is null, as it is after release.
    public String getMessageTypeName() {
        return getMessageType().name();
    }

    // These DBC-named methods are aliases that let DBC attribute names map onto the type
    // predicates below.
    public boolean isDBCNmMessage() {
        return isTypeNetworkManagement();
    }

    public boolean isDBCNmhMessage() {
        return isTypeNetworkManagementHigh();
    }

    public boolean isDBCVAGTP20_DynConnection() {
        return isTypeTransportProtocolDynamic();
    }

    public boolean isDBCVAGTP20_DynSetup() {
        return isTypeTransportProtocolOpening();
    }

    public boolean isDBCVAGTP20_StatConnection() {
        return isTypeTransportProtocolStatic();
    }

    public boolean isTypeApplication() {
        return CANMsgType.TYPE_APPLICATION.equals(getMessageType());
    }

    @Override
    public boolean isTypeNetworkManagement() {
        return CANMsgType.TYPE_NETWORKMANAGEMENT.equals(getMessageType());
    }

    public boolean isTypeNetworkManagementHigh() {
        return CANMsgType.TYPE_NETWORKMANAGEMENTHIGH.equals(getMessageType());
    }

    @Override
    public boolean isGatewayNMType() {
        return this.isTypeNetworkManagementHigh() || this.isTypeNetworkManagement();
    }

    @Override
    public boolean isTypeBAP() {
        return CANMsgType.TYPE_BAP.equals(getMessageType());
    }

    @Override
    public boolean isTypeEID() {
        return CANMsgType.TYPE_EID.equals(getMessageType());
    }

    public boolean isTypeTransportProtocolTp20() {
        return CANMsgType.TYPE_TRANSPORTPROTOCOL_TP20.equals(getMessageType());
    }

    public boolean isTypeTransportProtocolIsoTp() {
        return CANMsgType.TYPE_TRANSPORTPROTOCOL_ISOTP.equals(getMessageType());
    }

    // True only for TP 2.0 messages whose send type matches. For any other type, setMessageType
    // has already cleared the send type.
    public boolean isTypeTransportProtocolDynamic() {
        return isTypeTransportProtocolTp20() && CANMsgTP20SendType.TP_DYNAMIC.equals(getSendTypeTP20());
    }

    public boolean isTypeTransportProtocolOpening() {
        return isTypeTransportProtocolTp20() && CANMsgTP20SendType.TP_OPENING.equals(getSendTypeTP20());
    }

    public boolean isTypeTransportProtocolStatic() {
        return isTypeTransportProtocolTp20() && CANMsgTP20SendType.TP_STATIC.equals(getSendTypeTP20());
    }

    public void setDBCVAGTP20_API(Integer newDbcVAGTP20_API) {
        dbcVAGTP20_API = newDbcVAGTP20_API;
    }

    public void setMessageType(CANMsgType messageType) {
        this.messageType = messageType;

        // set STATIC as default for tp20 messages
        if (!isTypeTransportProtocolTp20()) {
            // A type that is not TP 2.0, including null, drops any send type, e.g. switching from
            // TP 2.0 to TYPE_APPLICATION leaves sendTypeTP20 null.
            setSendTypeTP20(null);
        } else if (sendTypeTP20 == null) {
            // Switching to TP 2.0 keeps an existing send type and falls back to TP_STATIC only
            // when none is set.
            setSendTypeTP20(CANMsgTP20SendType.TP_STATIC);
        }
    }

    @Override
    protected CANMessage copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
        // The cast holds only if super.copy builds an object of this class.
        return (CANMessage)super.copy(reg, copyMap);
    }

    /** Initializes the association collections of this instance. */
    @Override
    public void initializeAssociations() {
        super.initializeAssociations();
        // Runs after the superclass so all collections start fresh; any previous back references
        // are replaced by an empty set.
        backTransferFunctions = new HashSet<>();
    }

    /**
     * Releases this instance from the passed registry and clears its message type.
     */
    @Override
    public void release(Factory reg) {
        super.release(reg);
        // Passes through setMessageType, so the TP 2.0 send type is cleared as well.
        setMessageType(null);
    }

    public static Class<?>[] getParentVersionClasses() {
        return PARENT_VERSION_CLASSES;
    }

    public static Class<?>[] getChildrenVersionClasses() {
        return CHILDREN_VERSION_CLASSES;
    }

    // Updates only this inverse side; the transfer function's own messages collection is not
    // touched.
    public void addTransferFunction(AbstractBAPTransferFunction transfer) {
        if (!getBackTransferFunctions().contains(transfer)) {
            getBackTransferFunctions().add(transfer);
        }
    }

    private Collection<AbstractBAPTransferFunction> getBackTransferFunctions() {
        return backTransferFunctions;
    }

    public void removeTransferFunction(AbstractBAPTransferFunction transfer) {
        if (getBackTransferFunctions().contains(transfer)) {
            getBackTransferFunctions().remove(transfer);
        }
    }

    public Collection<AbstractBAPLsg> getALSGs() {
        return getLSGsFromType(BAPALsg.class);
    }

    public Collection<AbstractBAPLsg> getFLSGs() {
        return getLSGsFromType(BAPFLsg.class);
    }

    // Compares exact classes, so subclasses of the requested LSG class are not collected. Each
    // transfer function must have a BAP config, an LSG config and an LSG, or the chained calls
    // throw NullPointerException.
    private Collection<AbstractBAPLsg> getLSGsFromType(Class<?> lsgClass) {
        Collection<AbstractBAPLsg> lsgs = new HashSet<>();
        for (AbstractBAPTransferFunction transfer : getBackTransferFunctions()) {
            AbstractBAPLsg lsg = transfer.getBAPConfig().getLsgConfig().getLsg();

            if (lsg.getClass() == lsgClass) {
                lsgs.add(lsg);
            }
        }

        return lsgs;
    }

    @Override
    public Collection<Element> getParentVersions() {
        // Adds to the collection returned by the superclass, so that collection must be
        // modifiable.
        Collection<Element> parents = super.getParentVersions();
        parents.addAll(getBackLsgs());
        return parents;
    }

    @Override
    public Collection<Element> getBequeathingParentVersions() {
        Collection<Element> parents = super.getBequeathingParentVersions();
        parents.addAll(getBackLsgs());
        return parents;
    }

    @Override
    public Collection<Element> getUsingParentVersionsInConfiguration(Configuration cfg) {
        // Copies the superclass result into a new HashSet before adding, so the collection it
        // returned is left unchanged.
        Collection<Element> parents = new HashSet<>(super.getUsingParentVersionsInConfiguration(cfg));
        // Only back LSGs that the configuration's intersection returns are added.
        parents.addAll(cfg.getIntersectionOfElements(getBackLsgs()));
        return parents;
    }

    // Collects the LSG of every transfer function regardless of its class. The HashSet merges
    // duplicates, so two functions sharing one LSG yield one entry.
    private Collection<AbstractBAPLsg> getBackLsgs() {
        Collection<AbstractBAPLsg> backLsgs = new HashSet<>();

        for (Object transferFunctionObj : getBackTransferFunctions()) {
            AbstractBAPTransferFunction transferFunction = (AbstractBAPTransferFunction) transferFunctionObj;
            AbstractBAPLsgConfig lsgConfig = transferFunction.getBAPConfig().getLsgConfig();
            backLsgs.add(lsgConfig.getLsg());
        }
        return backLsgs;
    }

    public boolean isDBCDiagRequest() {
        return dbcDiagRequest;
    }

    public boolean isDBCDiagResponse() {
        return dbcDiagResponse;
    }

    public boolean isDBCDiagState() {
        return dbcDiagState;
    }

    // Range types without a case give false, and a null rangeType throws NullPointerException in
    // the switch.
    public boolean isDBCDiagRangeType(IDRangeTableEntry.RangeType rangeType) {
        switch (rangeType) {
            case DIAG_REQ: return isDBCDiagRequest();
            case DIAG_RESP: return isDBCDiagResponse();
            case DIAG_STATE: return isDBCDiagState();
            default: return false;
        }
    }

    public Integer getDBCGenMsgChkConst(Configuration cfg) {
        MessageStructure messageStructure = getMessageStructure();
        // Without a message structure there is no checksum constant, so null is returned.
        return messageStructure == null ? null : messageStructure.getDbcGenMsgChkConst(cfg);
    }

    public void setDBCDiagRequest(boolean pDbcDiagRequest) {
        dbcDiagRequest = pDbcDiagRequest;
    }

    public void setDBCDiagResponse(boolean pDbcDiagResponse) {
        dbcDiagResponse = pDbcDiagResponse;
    }

    public void setDBCDiagState(boolean pDbcDiagState) {
        dbcDiagState = pDbcDiagState;
    }

    // A null protocol ID or length counts as correct. Otherwise getIdentifier() must lie in 0 to
    // max inclusive, so STANDARD accepts 2047 and rejects 2048.
    public boolean isProtocolIDcorrect() {
        if (getProtocolId() == null || getProtocolIdLength() == null) {
            return true;
        } else {
            return 0 <= getIdentifier().longValue() && getIdentifier().longValue() <= getProtocolIdLength().getMaxValue();
        }
    }

    // Only ISO-TP and TP 2.0 messages with a structure are checked: a length of 8 gives false, 6
    // gives true, and no structure gives false.
    public boolean tpMessageInvalidLength() {
        if ((isTypeTransportProtocolIsoTp() || isTypeTransportProtocolTp20()) && getMessageStructure() != null) {
            return getMessageStructure().getLength().intValue() != 8;
        } else {
            return false;
        }
    }

    public String getDbcGenMsgPDUConstants(Configuration cfg) {
        MessageStructure messageStructure = getMessageStructure();
        return messageStructure == null ? null : messageStructure.getDbcGenMsgPDUConstants(cfg);
    }

    @Override
    public Collection<CANMessageTriggering> getMessageTriggerings() {
        return (Collection<CANMessageTriggering>) super.getMessageTriggerings();
    }

    @Override
    public Set<CANBus> getBusses() {
        return (Set<CANBus>) super.getBusses();
    }

    @Override
    public Set<CANBus> getBusses(Configuration cfg) {
        return (Set<CANBus>) super.getBusses(cfg);
    }


    public CANMsgTP20SendType getSendTypeTP20() {
        return sendTypeTP20;
    }

    public void setSendTypeTP20(CANMsgTP20SendType sendTypeTP20) {
        this.sendTypeTP20 = sendTypeTP20;
    }

    // Writes the field directly instead of going through setMessageType, so a loaded value does
    // not depend on whether the message type was set first.
    public void setTLSendTypeTP20(String pSendType) {
        if (pSendType != null) {
            sendTypeTP20 = CANMsgTP20SendType.valueOf(pSendType);
        } else {
            sendTypeTP20 = null;
        }
    }

    @Column(name="SENDTYPE_TP20")
    @Access(AccessType.PROPERTY)
    public String getTLSendTypeTP20() {
        return sendTypeTP20 == null ? null : sendTypeTP20.name();
    }

    @Override
    public boolean isApplicationMessage() {
        return getMessageType() == CANMsgType.TYPE_APPLICATION;
    }

    @Override
    public boolean isApplicationOrBAPMessage() {
        // EID messages count here too, alongside application and BAP messages.
        return isApplicationMessage() || getMessageType() == CANMsgType.TYPE_BAP || getMessageType() == CANMsgType.TYPE_EID;
    }

    @Override
    public boolean isBAPMessage() {
        return getMessageType() == CANMsgType.TYPE_BAP;
    }

    @Override
    public boolean isEIDFrame() {
        return getMessageType() == CANMsgType.TYPE_EID;
    }

    /**
     * @return true, if message is BAP or EID
     */
    @Override
    public boolean isCDDFrame() {
        // Switching on a null type, as after release, throws NullPointerException.
        switch (this.getMessageType()) {
        case TYPE_EID:
        case TYPE_BAP: return true;
        default: return false;
        }
    }

    @Override
    public boolean isTp() {
        // Calls equals on the type, so a null type throws NullPointerException here as well.
        return getMessageType().equals(CANMsgType.TYPE_TRANSPORTPROTOCOL_TP20) || getMessageType().equals(CANMsgType.TYPE_TRANSPORTPROTOCOL_ISOTP);
    }
    @Override
    public void initDefaultValues(Configuration cfg, DefaultValuesEntry entry) {
        // A missing default falls back to TYPE_APPLICATION. Going through setMessageType means a
        // TP 2.0 default also gets TP_STATIC as its send type.
        this.setMessageType(entry.getAttributeCAN( cfg) != null ? entry.getAttributeCAN( cfg) : CANMsgType.TYPE_APPLICATION);
    }

    @Override
    public Class<? extends Bus> getBusClass() {
        return CANBus.class;
    }

    @Override
    public ECU.TPType getTPType() {
        return ECU.TPType.CAN;
    }
}
