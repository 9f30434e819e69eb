/*
 * Persists an Ethernet frame as an entity in the E_FRAME table, extending the generic Frame with a
 * transport type (UDP, TCP or none), a session-connect flag and a TCP receive window size. The
 * transport type lives in a transient enum field and reaches the FRAME_TYPE column only through
 * getTLFrameType and setTLFrameType, which turn the enum into a text name and back. The transport
 * type sets the maximum payload and feeds the combined checks such as isDynamicAndUDPFrame. The
 * collection getters narrow the inherited results to Ethernet types, and removing a PDU position
 * adds a per-owner permission check to the base check.
 */
package de.evrirel.eedb.network.businessobjects.ethernet;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.can.IllegalRemovePDUPositionException;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.businessobjects.gateway.Zu1Transformation;
import de.evrirel.eedb.network.businessobjects.global.Frame;
import de.evrirel.eedb.network.businessobjects.global.PDUPosition;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.Collection;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.eclipse.persistence.annotations.Convert;

@Entity
@Table(name = "E_FRAME")
@DiscriminatorValue("EthernetFrame")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@Access(AccessType.FIELD)
public class EthernetFrame extends Frame {
    /** specifies the fixed maximum payload size for One TCP-Frame */
    private static final int MAX_PAYLOAD_TCP = 1440;

    /** specifies the fixed maximum payload size for One UDP-Frame */
    private static final int MAX_PAYLOAD_UDP = 1452;
    /**
     * These two names are the text stored for UDP and TCP; toString, getFrameTypeName and
     * setTLFrameType all use them, so changing them changes what existing FRAME_TYPE values map
     * back to.
     */
    private static final String UDP_NAME = "UDP";
    private static final String TCP_NAME = "TCP";
    
    public enum EthernetFrameType {
        NONE, UDP, TCP;
        
        @Override
        public String toString() {
			// NONE renders as an empty string here, while getFrameTypeName writes a single space
			// for it, and only the single space is accepted by setTLFrameType, so this output
			// cannot be fed back into the column setter.
			switch (this) {
				case NONE:
				return "";
				case UDP:
				return UDP_NAME;
				case TCP:
				return TCP_NAME;
				default:
				return super.toString();
			}
        }
    }
    
    public EthernetFrame() {
        super();
    }

    /**
     * Gives 1452 for UDP and 1440 for TCP; a null or NONE type gives null, so callers must handle
     * a missing limit.
     */
    public Integer getMaxPayload() {
        if (frameType == null) {
            return null;
        }
        switch (frameType) {
        case UDP:
            return MAX_PAYLOAD_UDP;
        case TCP:
            return MAX_PAYLOAD_TCP;
        default:
            return null;
        }
    }

    public static final String[] DIFF_ATTRIBUTES = { 
        "declaredLength", "frameType",
        "frameLayout","tcpReceiveWindowsize" };

    private static final Class<?>[] PARENT_VERSION_CLASSES = {
        EthernetBus.class, TransformationModule.class, ProcessingModule.class };

    public static Class<?>[] getParentVersionClasses() {
        return PARENT_VERSION_CLASSES;
    }

    private static final Class<?>[] CHILDREN_VERSION_CLASSES =  { 
        EthernetPDU.class,  
    };

    public static Class<?>[] getChildrenVersionClasses() {
        return CHILDREN_VERSION_CLASSES;
    }
    
    /**
     * Marked transient so the field itself is not mapped; it is stored through the FRAME_TYPE
     * property accessors. It starts as NONE but setTLFrameType can set it to null.
     */
    @Transient
    private EthernetFrameType frameType = EthernetFrameType.NONE; 

    public final EthernetFrameType getFrameType() {
    	return frameType;
    }


    @Override
    public boolean isUDPFrameType() {
    	return getFrameType() == EthernetFrameType.UDP;
    }

    public boolean isTCPFrameType() {
    	return getFrameType() == EthernetFrameType.TCP;
    }

    /**
     * This is the value written to FRAME_TYPE: null stays null, NONE becomes a single space, UDP
     * and TCP become their names; the result must stay readable by setTLFrameType.
     */
    public static String getFrameTypeName(EthernetFrameType fType)
    {
        if (fType==null) return null;
		switch (fType) {
			case NONE:
			return " ";
			case UDP:
			return UDP_NAME;
			case TCP:
			return TCP_NAME;
			default:
			return fType.name();
		}
    }
    
    public final void setFrameType(EthernetFrameType pFrameType) {
    	frameType = pFrameType;
    }

    /**
     * Property access on this getter makes the persistence layer read and write the column through
     * this pair, while the class otherwise uses field access.
     */
    @Column(name = "FRAME_TYPE")
    @Access(AccessType.PROPERTY)
    public String getTLFrameType() {
        return getFrameTypeName(frameType);
    }
    
    /**
     * Reverses getFrameTypeName: a single space gives NONE, "UDP" or "TCP" give their types, null
     * leaves the field null, and any other text throws UnsupportedOperationException.
     */
    protected void setTLFrameType(String pFrameTypeName) {
    	if (" ".equals(pFrameTypeName)) {
            frameType = EthernetFrameType.NONE;
		} else if (UDP_NAME.equals(pFrameTypeName)) {
            frameType = EthernetFrameType.UDP;
		} else if (TCP_NAME.equals(pFrameTypeName)) {
            frameType = EthernetFrameType.TCP;
        } else if (pFrameTypeName == null) {
            frameType = null;
        } else {
            throw new UnsupportedOperationException(
                "wrong Ethernet FrameType supplied !");
        }
    }

    /* Attribute "sessionConnect", is only relevant by TCP! */
    @Column(name = "SESSIONCONNECT")
    @Convert("BooleanConverter")
    private boolean sessionConnect;
    
    public final boolean getSessionConnect() {
        return sessionConnect;
    }

    public final void setSessionConnect( boolean sessionConnect) {
        this.sessionConnect = sessionConnect;
    }
    
    public boolean isSessionConnectActive() {
        return sessionConnect;
    }
    
    /* Attribute "TCP-Receive-WindowSize", is only relevant by TCP! */
    @Column(name = "TCP_RECEIVE_WINDOWSIZE")
    private Integer tcpReceiveWindowsize;
    
    /**
     * True only for a TCP frame with a window size set; a UDP or NONE frame yields false even when
     * a size is stored.
     */
    public boolean isReceiveWindowsizeSet() {
        if (getFrameType() != null &&
            isTCPFrameType() && getTcpReceiveWindowsize() != null) {
            return true;
        }
        return false;
    }
    
    public Integer getTcpReceiveWindowsize() {
        return tcpReceiveWindowsize;
    }

    public void setTcpReceiveWindowsize(Integer tcpReceiveWindowsize) {
        this.tcpReceiveWindowsize = tcpReceiveWindowsize;
    }
    
    public boolean isDynamicAndUDPFrame() {
    	return isDynamicLayout() && isUDPFrameType();
    }

    /**
     * The session-connect flag counts only together with the TCP type; a UDP frame with the flag
     * set yields false.
     */
    public boolean isTCPFrameAndActiveSession() {
    	return isSessionConnectActive() && isTCPFrameType();
    }
    
    /**
     * Delegates with a null configuration; what null selects is decided by the base
     * getPDUs(Configuration).
     */
    @Override
    public Collection<EthernetPDU> getPDUs() {
        return getPDUs((Configuration) null);
    }

    @Override
    public Collection<EthernetPDU> getPDUs(Configuration cfg) {
        // The cast is unchecked, so the elements are expected to be EthernetPDU; a different
        // element type would only fail where it is read.
        return (Collection<EthernetPDU>) super.getPDUs(cfg);
    }

    @Override
    public Collection<EthernetFrameInstance> getFrameInstances() {
        return (Collection<EthernetFrameInstance>) super.getFrameInstances();    
    }

    @Override
    public Collection<EthernetFrameInstance> getFrameInstances(
            Configuration cfg) {
        return (Collection<EthernetFrameInstance>) super.getFrameInstances(cfg);    
    }
    
    /**
     * Runs the base check first, then refuses the removal if the factory's user may not modify the
     * owner of any Zu1Transformation on the position; the exception names the first such owner
     * found.
     */
    @Override
    protected void checkRemovePDUPosition(Factory fct, PDUPosition pduPosition)
            throws IllegalRemovePDUPositionException {
        super.checkRemovePDUPosition(fct, pduPosition);
        
        for (Zu1Transformation trafo : pduPosition.getFrameZu1Transformations()) {
            if (!trafo.getOwner().isAllowedToModify(fct.getUser())) {
                throw new IllegalRemovePDUPositionException(pduPosition, trafo.getOwner());
            }
        }        
    }
}
