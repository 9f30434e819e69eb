/*
 * Persistent entry of an ID range table. It holds an inclusive range of BigInteger IDs from minID
 * to maxID, a back-reference to its owning IDRangeTable and a range type. getIndependent returns
 * the owning table. The range type lives in a transient enum field and is stored through the
 * protected property accessors as the enum constant's name.
 */
package de.evrirel.eedb.network.businessobjects;

import de.evrirel.eedb.network.factory.Factory;
import de.tellevo.util.CompareTo;

import java.math.BigInteger;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name="C_ID_RANGE_ENTRY")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@Access(AccessType.FIELD)
public class IDRangeTableEntry extends DependentElement
{
	//enums
	public enum RangeType {DIAG_REQ, DIAG_RESP, DIAG_STATE};
	
	//variables
	@ManyToOne(targetEntity=IDRangeTable.class)
	@JoinColumn(name="C_ID_RANGE")
	private IDRangeTable idRangeTable;
	
	@Column(name="MAX_ID")
	private BigInteger maxID;
	
	@Column(name="MIN_ID")
	private BigInteger minID;
	
	@Transient
	private RangeType rangeType;

	public void setIDRangeTable(IDRangeTable idRangeTable)
	{
		this.idRangeTable = idRangeTable;
	}

	public IDRangeTable getIDRangeTable()
	{
		return idRangeTable;
	}

	public RangeType getRangeType()
	{
		return rangeType;
	}

	public void setRangeType(RangeType rangeType2)
	{
		this.rangeType = rangeType2;
	}
	
	/**
	 * JPA reads and writes the RANGE_TYPE column through this accessor pair instead of the
	 * transient field. Null stays null, and a stored value must match a RangeType constant name
	 * exactly, or valueOf throws IllegalArgumentException.
	 */
	@Column(name="RANGE_TYPE")
	@Access(AccessType.PROPERTY)
	protected String getTLRangeType()
	{
		return (this.rangeType == null) ? null : rangeType.name();
	}
	
	protected void setTLRangeType(String rangeType2)
	{
		this.rangeType = (rangeType2 == null) ? null : RangeType.valueOf(rangeType2);
	}

	public void setMinID(BigInteger minID)
	{
		this.minID = minID;
	}

	public void setMaxID(BigInteger maxID)
	{
		this.maxID = maxID;
	}
	
	public BigInteger getMinID()
	{
		return minID;
	}
	
	public BigInteger getMaxID()
	{
		return maxID;
	} 

	/**
	 * Both bounds are inclusive: with minID 10 and maxID 20, the ids 10 and 20 are contained and
	 * 21 is not.
	 */
	public boolean contains(BigInteger id)
	{
		return CompareTo.compareTo(minID, id) <= 0 && CompareTo.compareTo(id, maxID) <= 0;
	}

	/**
	 * Tests three cases in turn: min lies inside this range, max lies inside this range, or
	 * min..max encloses this range. Example: against 10..20, the input 5..25 fails the first two
	 * tests and matches the third. Touching ends count as overlap, so 20..30 overlaps 10..20.
	 */
	public boolean isOverlappingWith(BigInteger min, BigInteger max)
	{
		if (CompareTo.compareTo(minID, min) <= 0 && CompareTo.compareTo(min, maxID) <= 0)
		{
			return true;
		}
		if (CompareTo.compareTo(minID, max) <= 0 && CompareTo.compareTo(max, maxID) <= 0)
		{
			return true;
		}
		if (CompareTo.compareTo(min, minID) <= 0 && CompareTo.compareTo(maxID, max) <= 0)
		{
			return true;
		}

		return false;
	}

	@Override
	public Independent getIndependent()
	{
		return idRangeTable;
	}

	/**
	 * getName always returns an empty string, and setName ignores its argument.
	 */
	@Override
	public String getName()
	{
		return "";
	}

	@Override
	public void release(Factory fct)
	{
		
	}

	@Override
	public void setName(String newName)
	{
		
	}
}
