package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.AbstractComparisonContext;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.util.DevelopmentError;
import de.tellevo.util.CompareTo;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Customizer;

/**
 * Represents a range of bits in a bit field
 * 
 */
@Entity
@Table(name = "M_BIT_ORIENTED_RANGE")
@Customizer(DBObject.Customizer.class)
public class BitOrientedRange extends VersionPart implements Comparable<BitOrientedRange>
{
	/**
	 * Attribute names used when two ranges are diffed; they must match the field names.
	 */
	public static final String[] DIFF_ATTRIBUTES = new String[] {"bitPosition", "bitLength", "name", "description"};

	@ManyToOne(targetEntity = ParameterNumberProperty.class)
	@JoinColumn(name = "PARAM_PROP_ID")
	private ParameterNumberProperty owner;

	@Column(name = "BIT_POS")
	protected Integer bitPosition = Integer.valueOf(0);

	@Column(name = "BIT_LENGTH")
	protected Integer bitLength = Integer.valueOf(1);

	@Column(name = "NAME")
	protected String name;

	@Column(name = "DESCRIPTION")
	protected String description;

	public BitOrientedRange()
	{}

	public BitOrientedRange(int pos, int length)
	{
		this();
		// Length is not checked, so zero or negative values are stored as given.
		bitPosition = pos;
		bitLength = length;
	}

	public boolean isEqualTo(final BitOrientedRange range, AbstractComparisonContext pComparisonContext)
	{
		if (range != null) {
			// Two ranges are equal only when position, length, name and description all match; a
			// null argument is never equal.
			int result = CompareTo.lexCompareTo(
			/* */this.bitPosition, range.bitPosition,
			/* */this.bitLength, range.bitLength,
			/* */this.name, range.name,
			/* */this.description, range.description);
			return result == 0;
		} else {
			return false;
		}
	}

	public ParameterNumberProperty getOwner()
	{
		return owner;
	}

	/**
	 * Sets only this side of the owner link; the owner's collection is not updated here.
	 */
	public void primSetOwner(ParameterNumberProperty owner)
	{
		this.owner = owner;
	}

	/**
	 * Access the name of the bit range
	 * 
	 * @return the name of the bit range
	 */
	public final String getName()
	{
		return name;
	}

	/**
	 * adjust the name of the bit range
	 * 
	 * @param name of the bit range
	 */
	public final void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Access the description of the bit range
	 * 
	 * @return the description of the bit range
	 */
	public final String getDescription()
	{
		return description;
	}

	/**
	 * adjust the description of the bit range
	 * 
	 * @param description of the bit range
	 */
	public final void setDescription(String description)
	{
		this.description = description;
	}

	public final Integer getBitPosition()
	{
		return bitPosition;
	}

	public final void setBitPosition(Integer bitPosition)
	{
		this.bitPosition = bitPosition;
	}

	public final Integer getBitLength()
	{
		return bitLength;
	}

	public final void setBitLength(Integer bitLength)
	{
		this.bitLength = bitLength;
	}

	public int compareTo(BitOrientedRange o)
	{
		// Ordering uses only position, then length, so ranges that differ only in name or
		// description compare as equal.
		return CompareTo.lexCompareTo(getBitPosition(), o.getBitPosition(), getBitLength(), o.getBitLength());
	}

	public BitOrientedRange copy()
	{
		BitOrientedRange copy = null;
		try {
			// Shallow clone: the copy shares the owner and the boxed values with the original.
			copy = (BitOrientedRange)clone();
		} catch (CloneNotSupportedException ex) {
			throw new DevelopmentError(ex);
		}
		return copy;
	}

	public boolean isOutsideBaseTypeRange()
	{
		// True when the range ends beyond the owner's base type, e.g. a 2-byte type has 16 bits,
		// so position 12 with length 5 (ending at 17) is outside. Needs an owner and a non-null
		// position and length.
		return owner.getBaseType().getByteLength() * 8 < bitPosition + bitLength;
	}
}
