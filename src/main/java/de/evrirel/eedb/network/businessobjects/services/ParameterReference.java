package de.evrirel.eedb.network.businessobjects.services;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Nameable;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.services.datatypes.AbstractDataType;
import de.tellevo.collection.Positionable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Convert;

/**
 * Parameter of a remote procedure call, referencing a data type.
 * 
 */
@Entity
@Table(name = "SRV_RPC_PARAMETER")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class ParameterReference extends VersionPart implements Nameable, IDataTypeRef, Positionable
{

    /**
     * Stores its name directly, unlike the service elements that get it from a base class.
     */
    @Column(name = "NAME")
    private String name;

    /**
     * The reverse link is kept by the data type's parameter reference methods; see setDataType.
     */
    @ManyToOne(targetEntity = AbstractDataType.class)
    @JoinColumn(name = "DATATYPE_ID")
    private AbstractDataType dataType;
    
    /**
     * Owner link; setOwner sets only this side.
     */
    @JoinColumn(name = "RPC_ID")
    @ManyToOne(targetEntity = RemoteProcedureCall.class)
    private RemoteProcedureCall remoteProcedureCall;

    /**
     * A new parameter is an input unless setInput(false) is called.
     */
    @Column(name = "INPUT")
    @Convert("BooleanConverter")
    private boolean input = true;

    @Column(name = "MANDATORY")
	@Convert("BooleanConverter")
	private boolean mandatory = false;
    
    @Column(name = "HIGH_LOW")
	@Convert("BooleanConverter")
	private boolean highLowByteorder = false;

    @Column(name = "INHERIT")
	@Convert("BooleanConverter")
	private boolean inherit = false;

    @Column(name = "LENGTH_FIELD_SIZE")
	private Integer lengthFieldSize = null;

    @Column(name = "DATA_ID")
	private Integer dataId = null;
    
    /**
     * Null until setPosition is called, even though setPosition takes an int.
     */
    @Column(name = "POS")
    private Integer position;
    
	@Override
    public RemoteProcedureCall getOwner()
    {
        return remoteProcedureCall;
    }
    
    public void setOwner(RemoteProcedureCall owner)
    {
        this.remoteProcedureCall = owner;
    }
    
    /**
     * Returns this parameters direction, that is if its defined as input or output.
     * 
     * @return <code>true</code> if this parameter is an input parameter.
     */
    public final boolean isInput()
    {
        return input;
    }
    
    /**
     * Sets this parameters direction, that is if its defined as input or output.
     * 
     * @param input
     *            <code>true</code> if this parameter is an input parameter.
     */
    public final void setInput(boolean input)
    {
        this.input = input;
    }
    
    /**
     * Returns the data type for this parameter. If not set, this method returns
     * <code>null</code>.
     * 
     * @return the parameter data type or <code>null</code> if not set.
     */
    @Override
    public final AbstractDataType getDataType()
    {
        return dataType;
    }

    /**
     * Sets the data type for this parameter. May be reset with <code>null</code>.
     * 
     * @param dataType
     *            the parameter data type.
     */
    public final void setDataType(AbstractDataType dataType)
    {
        // The old type drops its back reference before the field changes, and a null argument only
        // removes it.
        if (getDataType() != null)
            getDataType().primRemoveParameterReference(this);
        this.dataType = dataType;
        if (this.dataType != null)
            this.dataType.primAddParameterReference(this);
    }
    

	@Override
	public String getName() 
	{
		return name;
	}

	@Override
	public final void setName(String name) 
	{
		this.name = name;
	}
	
	/**
     * Returns whether the data type of this parameter reference has to be inherited or not.
     * 
     * @return <code>true</code> if the data type of this parameter has to be inherited.
     */
    public final boolean isInherit()
    {
        return inherit;
    }
    
    /**
     * Returns whether the parameter is mandatory.
     * 
     * @return <code>true</code> if the parameter is mandatory.
     */
    public final boolean isMandatory()
    {
        return mandatory;
    }

	/**
     * Sets the inherit flag.
     * 
     * @param inherit
     *            the inherit flag.
     */
    public final void setInherit(boolean inherit)
    {
        this.inherit = inherit;
    }
    
    /**
     * Sets the parameter mandatory.
     * 
     * @param read
     *            the mandatory flag to set.
     */
    public final void setMandatory(boolean read)
    {
        this.mandatory = read;
    }
    
    /**
     * Returns whether the parameter has the high/low bytes order.
     * 
     * @return <code>true</code> if the parameter has high/low bytes order.
     */
    public final boolean isHighLowByteorder()
    {
        return highLowByteorder;
    }

    /**
     * Sets the high/low bytes order flag of the parameter.
     * 
     * @param highLowByteorder
     *            the high/low bytes order flag to set.
     */
    public final void setHighLowByteorder(boolean highLowByteorder)
    {
        this.highLowByteorder = highLowByteorder;
    }

	/**
	 * Gets the data id used for persistence.
	 */
	public final Integer getDataId()
	{
		return dataId;
	}

	/**
	 * Sets the data id used for persistence.
	 */
	public final void setDataId(Integer dataId)
	{
		this.dataId = dataId;
	}
	
	/**
	 * Returns the value in bytes for the size of the length field for the 
	 * serialization of strings.
	 * 
	 * @return the length field size in bytes.
	 */
	public final Integer getLengthFieldSize()
	{
		return lengthFieldSize;
	}

	/**
	 * Sets the size of the length field for serialization of strings which 
	 * uses the value in bytes.
	 * 
	 * @param lengthFieldSize
	 *            The lengthFieldSize to set.
	 */
	public final void setLengthFieldSize(Integer lengthFieldSize)
	{
		this.lengthFieldSize = lengthFieldSize;
	}

	@Override
	public Integer getPosition() 
	{
		return position;
	}

	/**
	 * The int is boxed into the Integer field, so once set the position is never null.
	 */
	@Override
	public void setPosition(int pos) 
	{
		this.position = pos;
	}
}
