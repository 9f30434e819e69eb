/*
 * Persists a CAN frame with a protocol id and an id-length kind. It places frames in the version
 * hierarchy below CAN buses, transformation modules and processing modules, with CAN messages as
 * children. The id length lives in a transient enum field that JPA reads and writes through the
 * property-access pair getTLProtocolIdLength and setTLProtocolIdLength. The protocol id is a plain
 * Integer column with hex conversions through NumberOps.
 */
package de.evrirel.eedb.network.businessobjects.can;

import de.evrirel.eedb.network.businessobjects.ApplicationProtocolable;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.Frame;
import de.tellevo.util.NumberOps;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * CAN-Frame mit Protokoll-ID und Länge der ID.
 */
@Entity
@Table( name = "E_FRAME" )
@DiscriminatorValue( "CANFrame" )
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@Access( AccessType.FIELD )
public class CANFrame extends Frame implements ApplicationProtocolable{

	public static final String[] DIFF_ATTRIBUTES = { "declaredLength" };
	
	/**
	 * Returned by the static accessors below to describe which versioned types may contain a frame
	 * and which it contains.
	 */
	private static final Class<?>[] PARENT_VERSION_CLASSES = new Class<?>[]{ CANBus.class, TransformationModule.class, ProcessingModule.class };
	private static final Class<?>[] CHILDREN_VERSION_CLASSES = new Class<?>[]{ CANMessage.class };

	public static Class<?>[] getChildrenVersionClasses(){
		return CHILDREN_VERSION_CLASSES;
	}
	
	public static Class<?>[] getParentVersionClasses(){
		return PARENT_VERSION_CLASSES;
	}
	
	public CANFrame(){
		super();
		// New frames start with the Dynamic frame layout.
		setFrameLayout( Frame.FrameLayout.Dynamic );
	}
	
	//
	// attributes
	//
	
	@Transient
	private CANMessage.ProtocolIdLength protocolIdLength = CANMessage.ProtocolIdLength.STANDARD;
		
	@Column( name = "CAN_PROTOCOL_ID" )
	private Integer protocolId;
	
	//
	// methods
	//

	public CANMessage.ProtocolIdLength getProtocolIdLength(){
		return protocolIdLength;
	}
	
	public void setProtocolIdLength( final CANMessage.ProtocolIdLength pProtocolIdLength ){
		protocolIdLength = pProtocolIdLength;
	}
	
	/**
	 * Property access stores the enum by its constant name in CAN_ID_LENGTH, while the enum field
	 * itself stays transient.
	 */
	@Column( name="CAN_ID_LENGTH" )
	@Access(AccessType.PROPERTY)
	protected String getTLProtocolIdLength(){
		return protocolIdLength != null ? protocolIdLength.toString() : null;
	}
	
	protected void setTLProtocolIdLength( final String pProtocolIdLength ){
		if ( pProtocolIdLength != null ){
			// A stored name that matches no constant makes valueOf throw IllegalArgumentException.
			protocolIdLength = CANMessage.ProtocolIdLength.valueOf( pProtocolIdLength );
		} else {
			protocolIdLength = null;
		}
	}
	
	@Override
	public Integer getProtocolId(){
		return protocolId;
	}

	@Override
	public String getProtocolIdAsHexString(){
		return NumberOps.convertToHexString(getProtocolId());
	}

	@Override
	public void setProtocolId(Integer identifier){
		protocolId = identifier;
	}

	@Override
	public void setProtocolIdAsHexString(String id) throws NumberFormatException{
		// Text that NumberOps cannot convert surfaces as the declared NumberFormatException.
		protocolId = NumberOps.convertToInteger(id);
	}

	@Override
	public String getExtendedName(){
		// With an id set, the result is the name followed by the hex id in square brackets;
		// without one, the superclass decides.
		if (getProtocolId() != null){
			StringBuffer s = new StringBuffer(getName());
			s.append(" [");
			s.append(getProtocolIdAsHexString());
			s.append("]");
			return s.toString();
		}
		else{
			return super.getExtendedName();
		}
	}
	
}
