/*
 * Persistent FlexRay message entity whose frame type and protocol id length drive its behaviour.
 * Both values sit in @Transient fields, so JPA reads and writes them only through the property
 * accessors getTLFrameType/setTLFrameType (column F_FRAME_TYPE) and
 * getTLProtocolIdLength/setTLProtocolIdLength (column ID_LENGTH), which convert between enum and
 * string. The frame type alone answers the classification predicates such as isTp, isBAPMessage
 * and isApplicationMessage. A new instance starts as APPLICATION with PDU24BIT.
 */
package de.evrirel.eedb.network.businessobjects.can;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.defaultvalues.DefaultValuesEntry;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.FlexRayFrame;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelType;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.Collection;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * <p>
 * The PDU (protocol data unit) transported on a FlexRay channel.
 * 
 * <p>
 * It is triggered by <code>{@link de.evrirel.eedb.network.businessobjects.can.PDUTriggering} </code> elements.
 * 
 * @see de.evrirel.eedb.network.businessobjects.can.PDUTriggering
 * @see de.evrirel.eedb.network.businessobjects.can.CANMessage
 */
@Entity
@Table(name = "C_MSG")
@DiscriminatorValue("PDU")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@Access(AccessType.FIELD)
public class PDU extends TriggeredMessage {
    /** Names for frame types in DB **/
    private static final String DIAG_REQUEST_NAME = "DIAG-REQUEST";
    /**
     * These four database names differ from their enum constant names (hyphens, mixed case), so
     * they are mapped explicitly in both directions; every other frame type is stored as its enum
     * name().
     */
    private static final String DIAG_RESPONSE_NAME = "DIAG-RESPONSE";
    private static final String DIAG_STATE_NAME = "DIAG-STATE";
    private static final String DEV_APP_NAME = "Dev-App";
    
    public static enum FrameType {
        APPLICATION,
        NM,
        DEV_APP,
        DIAG_STATE,
        DIAG_REQUEST,
        DIAG_RESPONSE,
        TPL,
        XCP_PRE_CONFIGURED,
        XCP_RUNTIME_CONFIGURED,
        SERVICE,
        BAP,
        OTHER,
    }

    /**
     * Exposed unchanged through the static getters getParentVersionClasses and
     * getChildrenVersionClasses below.
     */
    private static final Class<?>[] PARENT_VERSION_CLASSES    = { TransformationModule.class, ProcessingModule.class, FlexRayFrame.class };
    private static final Class<?>[] CHILDREN_VERSION_CLASSES  = { MessageStructure.class, TPChannelType.class };
    
    /**
     * Transient because the class uses field access; without it this field would be mapped a
     * second time beside the F_FRAME_TYPE property column.
     */
    @Transient
    private FrameType mFrameType = FrameType.APPLICATION;

    /**
     * Excluded from field mapping like mFrameType; persisted as the ID_LENGTH string column
     * through the property accessors further down.
     */
    @Transient
    private CANMessage.ProtocolIdLength protocolIdLength = CANMessage.ProtocolIdLength.PDU24BIT;

    public PDU() {
        super();
    }

    /** Default constructor with name
     * @param name Name of element
     */
    public PDU(String name) {
        super(name);
    }


    public static Class<?>[] getChildrenVersionClasses() {
        return CHILDREN_VERSION_CLASSES;
    }
    public static Class<?>[] getParentVersionClasses() {
        return PARENT_VERSION_CLASSES;
    }


    public final FrameType getFrameType() { return mFrameType; }
    /**
     * sets the PDU Type
     * @param pFrameType
     */
    public final void setFrameType(FrameType pFrameType) { mFrameType = pFrameType;}
    
    /**
     * Return the name of the frame type for a given frame type
     * 
     * @param pFrameType Frame type for which to return the name
     * @return Name for frame type
     */
    public static String getFrameTypeName(FrameType pFrameType) {
        // Example: DIAG_REQUEST gives "DIAG-REQUEST", while NM falls to the default branch and
        // gives "NM"; a null argument throws NullPointerException at the switch.
        switch(pFrameType) {
        case DIAG_REQUEST: return DIAG_REQUEST_NAME;
        case DIAG_RESPONSE: return DIAG_RESPONSE_NAME;
        case DIAG_STATE: return DIAG_STATE_NAME;
        case DEV_APP: return DEV_APP_NAME;
        default: return pFrameType.name();
        }
    }
    @Column(name="F_FRAME_TYPE")
    @Access(AccessType.PROPERTY)
    public String getTLFrameType()  {
        return getFrameTypeName(mFrameType);
    }
    /**
     * Inverse of getFrameTypeName: "Dev-App" yields DEV_APP, "BAP" reaches valueOf and yields BAP.
     * A string matching no special name and no constant makes valueOf throw
     * IllegalArgumentException, and a null string throws NullPointerException at the first equals.
     */
    protected void setTLFrameType(String pFrameTypeName)  {
        if(pFrameTypeName.equals(DIAG_REQUEST_NAME)) {
            mFrameType = FrameType.DIAG_REQUEST;
        }
        else if(pFrameTypeName.equals(DIAG_RESPONSE_NAME)) {
            mFrameType=FrameType.DIAG_RESPONSE;            
        }
        else if(pFrameTypeName.equals(DIAG_STATE_NAME)) {
            mFrameType=FrameType.DIAG_STATE;            
        }
        else if(pFrameTypeName.equals(DEV_APP_NAME)) {
            mFrameType=FrameType.DEV_APP;            
        }
        else {
            mFrameType = FrameType.valueOf(pFrameTypeName);
        }
    }


    @Override
    public Collection<PDUTriggering> getMessageTriggerings() {
        // Unchecked cast with no per-element check here; an element of another type would only
        // fail when a caller reads it as PDUTriggering.
        return (Collection<PDUTriggering>) super.getMessageTriggerings();
    }

    @Override
    public boolean isTypeBAP() {
        return FrameType.BAP.equals(getFrameType());
    }

    /**
     * @return whether this is a XCP pdu
     */
    private boolean isXCPFrame() {
        // Both XCP variants count, so isXCP_OR_TPLFrame is true for XCP_PRE_CONFIGURED,
        // XCP_RUNTIME_CONFIGURED and TPL.
        return (getFrameType() == FrameType.XCP_PRE_CONFIGURED) || (getFrameType() == FrameType.XCP_RUNTIME_CONFIGURED);
    }

    /**
     * @return true if this is a xcp or tp pdu
     */
    public boolean isXCP_OR_TPLFrame() {
        return (isXCPFrame() || isTp());
    }

    /**
     * @see de.evrirel.eedb.network.businessobjects.can.Message#isApplicationDev()
     */
    @Override
    public boolean isApplicationDev() {
        return (getFrameType()==FrameType.DEV_APP);
    }

    /**
     * @see de.evrirel.eedb.network.businessobjects.can.Message#isApplicationMessage()
     */
    @Override
    public boolean isApplicationMessage() {
        // DEV_APP PDUs are treated as application messages too, so they also satisfy
        // isApplicationOrBAPMessage.
        return (getFrameType()==FrameType.APPLICATION) || isApplicationDev();
    }


    /**
     * @see de.evrirel.eedb.network.businessobjects.can.Message#isApplicationOrBAPMessage()
     */
    @Override
    public boolean isApplicationOrBAPMessage() {
        return  isApplicationMessage() || (getFrameType()==FrameType.BAP);
    }

    /**
     * @see de.evrirel.eedb.network.businessobjects.can.Message#isBAPMessage()
     */
    @Override
    public boolean isBAPMessage() {
        // isTypeBAP, isBAPMessage and isCDDFrame all return true for exactly the BAP frame type.
        return getFrameType()==FrameType.BAP;
    }

    /**
     * @see de.evrirel.eedb.network.businessobjects.can.Message#isGatewayNMType()
     */
    @Override
    public boolean isGatewayNMType() {
        return getFrameType()==FrameType.NM;
    }

    @Override
    public boolean isTypeNetworkManagement() {
        return isGatewayNMType();
    }

    @Override
    public boolean isEIDFrame() {
        // Constant false for every PDU, whatever its frame type.
        return false;
    }

    /**
     * @see de.evrirel.eedb.network.businessobjects.can.Message#isCDDFrame()
     */
    @Override
    public boolean isCDDFrame() {
        return getFrameType()==FrameType.BAP;
    }

    /**
     * @see de.evrirel.eedb.network.businessobjects.can.Message#isTp()
     */
    @Override
    public boolean isTp(){
        return getFrameType().equals(PDU.FrameType.TPL);
    }

    @Override
    public void initDefaultValues(Configuration cfg,DefaultValuesEntry entry){
        // A null FlexRay attribute from the defaults entry falls back to APPLICATION, so the frame
        // type is never set to null here.
        setFrameType(entry.getAttributeFR(cfg) != null ? entry.getAttributeFR(cfg) : FrameType.APPLICATION);
    }

    @Override
    public Class<? extends Bus> getBusClass() {
        return FlexRayChannel.class;
    }


    @Override
    public ECU.TPType getTPType() {
        return ECU.TPType.FR;
    }

    public CANMessage.ProtocolIdLength getProtocolIdLength() {
        return protocolIdLength;
    }

    @Column(name="ID_LENGTH")
    @Access(AccessType.PROPERTY)
    protected String getTLProtocolIdLength() {
        // An unset length is written as a null column value rather than a string.
        return protocolIdLength != null ? protocolIdLength.toString() : null;
    }


    public void setProtocolIdLength(CANMessage.ProtocolIdLength pProtocolIdLength) {
        this.protocolIdLength = pProtocolIdLength;
    }

    protected void setTLProtocolIdLength(String pProtocolIdLength) {
        if(pProtocolIdLength != null) {
            // Unknown names make valueOf throw IllegalArgumentException; a null column restores a
            // null length, which isProtocolIDcorrect treats as unset.
            this.protocolIdLength = CANMessage.ProtocolIdLength.valueOf(pProtocolIdLength);
        }
        else {
            this.protocolIdLength = null;
        }
    }
    /**
     * Only if the identifier and the protocol id length are set, we can check if the protocol id is correct.
     * @return true if identifier lies between 0 and the maximum value of the protocol id length, or if either is not set, else false.
     */
    public boolean isProtocolIDcorrect() {
       if(getIdentifier() != null && getProtocolIdLength() != null) {
            // Both bounds are inclusive: an identifier of 0 or exactly getMaxValue() passes, -1
            // fails; a null identifier or length skips the check and returns true.
            return  0<=getIdentifier() && getIdentifier() <= getProtocolIdLength().getMaxValue() ;
        }
        else {
            return true;
        }
    }

}
