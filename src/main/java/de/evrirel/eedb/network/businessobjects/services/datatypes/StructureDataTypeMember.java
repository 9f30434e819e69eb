/*
 * Represents one field of a structure data type, stored in SRV_STRUCTURE_MEMBER with links to its
 * owning structure (OWNER_ID) and to the data type of the field (DATATYPE_ID). It holds the
 * field's name, tag, position, mandatory flag, index and length-field size. It implements
 * Positionable so the owner's OrderedList can order it by position, while the namespace is kept
 * only in memory.
 */
package de.evrirel.eedb.network.businessobjects.services.datatypes;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.tellevo.collection.Positionable;

import java.math.BigInteger;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Convert;

@Entity
@Table(name="SRV_STRUCTURE_MEMBER")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class StructureDataTypeMember extends VersionPart implements Positionable {

    /**
     * This is the owning side of StructureDataType.structureMembers. The mapping targets
     * AbstractDataType, but the field only accepts a StructureDataType.
     */
    @ManyToOne(targetEntity=AbstractDataType.class)
    @JoinColumn(name="OWNER_ID")
    private StructureDataType owner;

    @ManyToOne(targetEntity=AbstractDataType.class)
    @JoinColumn(name="DATATYPE_ID")
    private AbstractDataType dataType;
	
    @Column(name="NAME")
    private String name;

    @Column(name="TAG")
    private BigInteger tag;
    
    /**
     * The field is an Integer, so it stays null until setPosition is first called.
     */
    @Column(name="POS")
    private Integer position;

    /**
     * Stored through the converter named BooleanConverter rather than as a native boolean column.
     */
    @Column(name="MANDATORY")
    @Convert("BooleanConverter")
    private boolean mandatory;

    @Column(name="INDX")
    private long index;
    
    @Column(name="LENGTH")
    private long lengthFieldSize;
    
    /**
     * Declared transient, so the value is not persisted and is null on a member loaded from the
     * database.
     */
    transient private String namespace;
    
	public AbstractDataType getDataType() {
        return dataType;
    }

    public void setDataType(AbstractDataType dataType) {
        this.dataType = dataType;
    }

	/** 
	 * @return the tag
	 */
	public BigInteger getTag() {
		return tag;
	}

	public void setTag(BigInteger tag) {
		this.tag = tag;
	}

	@Override
    public Integer getPosition() {
        // Returns null for a member whose position has never been set.
        return position;
    }

	@Override
    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

	public long getIndex() {
		return index;
	}

	public void setIndex(long index) {
		this.index = index;
	}

	/**
	 * @return the lengthFieldSize.
	 */
	public long getLengthFieldSize() {
		return lengthFieldSize;
	}
	/**
	 * @param lengthFieldSize the lengthFieldSize to set
	 */
	public void setLengthFieldSize(long lengthFieldSize) {
		this.lengthFieldSize = lengthFieldSize;
	}

	/**
	 * @return the namespace
	 */
	public String getNamespace() {
		return namespace;
	}

	/**
	 * @param namespace the namespace to set
	 */
	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	/**
     * {@inheritDoc}
     */
    @Override
    public StructureDataType getOwner() {
        return owner;
    }
    
    public void setOwner(StructureDataType o) {
        owner = o;
    }

    public final String getName() {
		return this.name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public long getTagAsLong() {
		// A null tag counts as 0, and a tag beyond the long range keeps only its low 64 bits
		// because longValue truncates.
		return (tag == null) ? 0 : tag.longValue();
	}
}
