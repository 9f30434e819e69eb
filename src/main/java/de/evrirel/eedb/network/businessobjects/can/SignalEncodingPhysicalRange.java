/*
 * Persists one raw integer interval of a signal encoding, together with a linear conversion to
 * physical values, physical = raw * factor + offset, and an optional MOSTUnit. The unit lives in
 * an EclipseLink ValueHolder that initializeAssociations creates, so that call must come before
 * getUnit or setUnit. setUnit keeps the unit's back-collection of ranges in step and registers the
 * new unit with the owning attributes; release, exchangeMOSTUnit and clone all go through it. The
 * owner is fixed at construction and is what getOwner returns.
 */
package de.evrirel.eedb.network.businessobjects.can;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.most.FlexibleUserOfMOSTUnit;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.tellevo.util.MaximalFractionNumberFormat;
import de.tellevo.util.NumberOps;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Customizer;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

@Entity
@Table(name = "C_ENC_PHYS")
@Customizer(DBObject.Customizer.class)
public class SignalEncodingPhysicalRange extends VersionPart
	implements SignalEncodingRange,
		FlexibleUserOfMOSTUnit, Comparable
{
	public static final String[] DIFF_ATTRIBUTES = new String[] {
		"unitAsString",
	};
	public static final String[] DIFF_KEY_ATTRIBUTES = new String[] {
		"minValue",
		"maxValue",
		"factor",
		"offset",
	};
	@Column(name = "MIN")
	private BigInteger minValue = BigInteger.ZERO;
	@Column(name = "MAX")
	private BigInteger maxValue = BigInteger.ZERO;
	@Column(name = "FACTOR")
	private BigDecimal factor = BigDecimal.ONE;
	@Column(name = "OFFSET")
	private BigDecimal offset = BigDecimal.ZERO;
	/**
	 * initializeAssociations sets this to an empty ValueHolder; getUnit reads through it and
	 * setUnit writes through it.
	 */
	@ManyToOne(targetEntity = MOSTUnit.class)
	@JoinColumn(name = "UNIT_ID")
	private ValueHolderInterface unit;
	@ManyToOne(targetEntity = AbstractSignalEncodingAttributes.class)
	@JoinColumn(name = "C_ENC_ATTR_ID")
	private AbstractSignalEncodingAttributes backSignalEncodingAttributes;

	public SignalEncodingPhysicalRange() {
		super();
	}

	public SignalEncodingPhysicalRange(AbstractSignalEncodingAttributes signalEncodingAttributes) {
		backSignalEncodingAttributes = signalEncodingAttributes;
	}

	public void release()
	{
		setUnit(null);
	}

	public int compareTo(Object o)
	{
		SignalEncodingPhysicalRange physicalRange = (SignalEncodingPhysicalRange)o;
		// Compares lower bounds first, then upper bounds, then unit text; for 0..10 against 5..20
		// the difference 0 - 5 = -5 gives -1.
		long compareResult = (long) (getMinValue().doubleValue() - physicalRange.getMinValue().doubleValue());
		if (compareResult == 0)
		{
			compareResult = (long) (getMaxValue().doubleValue() - physicalRange.getMaxValue().doubleValue());
		}
		if (compareResult == 0)
		{
			compareResult = this.getUnitAsString().compareTo(physicalRange.getUnitAsString());
		}
		if (compareResult == 0)
		{
			// Orders distinct objects by identity hash code, so sorted sets keep ranges with
			// equal bounds and unit.
			return (this == o) ? 0 : Integer.compare(System.identityHashCode(this), System.identityHashCode(o));
		}
		// Collapses any non-zero difference to -1 or 1, so callers see only the sign.
		return (compareResult < 0) ? -1 : 1;
	}

	public final BigDecimal getFactor()
	{
		// A stored null factor reads as 1, leaving raw values unscaled, while the field itself
		// stays null.
		return (factor == null) ? BigDecimal.ONE : factor;
	}

	public final void setFactor(BigDecimal pFactor)
	{
		factor = pFactor;
	}

	public final BigInteger getMaxValue()
	{
		return maxValue;
	}

	public Double getMaxValueAsDouble()
	{
		return NumberOps.asDouble(getMaxValue());
	}

	public final Long getMaxValueAsInteger()
	{
		// Null reads as 0; a bound beyond the long range keeps only its low 64 bits, as
		// BigInteger.longValue does.
		return maxValue == null ? 0 : maxValue.longValue();
	}

	public BigDecimal getRangeMaxValue()
	{
		// Converts the raw maximum into a physical value; the bound must be non-null, since new
		// BigDecimal(null) throws.
		return this.getRangeValue(new BigDecimal(getMaxValue()));
	}

	public final void setMaxValue(BigInteger pMaxValue)
	{
		// Null clears the bound, and any negative value, including one passed through the int
		// overload, throws IllegalArgumentException.
		if (pMaxValue == null || pMaxValue.compareTo(BigInteger.ZERO) >= 0)
		{
			maxValue = pMaxValue;
		}
		else
		{
			throw new IllegalArgumentException("MaxValue must be >= 0: " + pMaxValue);
		}
	}

	public final void setMaxValue(int pMaxValue)
	{
		this.setMaxValue(BigInteger.valueOf(pMaxValue));
	}

	public final BigInteger getMinValue()
	{
		return minValue;
	}

	public Double getMinValueAsDouble()
	{
		return NumberOps.asDouble(getMinValue());
	}

	public final Long getMinValueAsInteger()
	{
		return minValue == null ? 0 : minValue.longValue();
	}

	public BigDecimal getRangeMinValue()
	{
		return this.getRangeValue(new BigDecimal(getMinValue()));
	}

	public final void setMinValue(BigInteger pMinValue)
	{
		if (pMinValue == null || pMinValue.compareTo(BigInteger.ZERO) >= 0)
		{
			minValue = pMinValue;
		}
		else
		{
			throw new IllegalArgumentException("MinValue must be >= 0: " + pMinValue);
		}
	}

	public final void setMinValue(int pMinValue)
	{
		this.setMinValue(BigInteger.valueOf(pMinValue));
	}

	public final BigDecimal getOffset()
	{
		return (offset == null) ? BigDecimal.ZERO : offset;
	}

	public final void setOffset(BigDecimal pOffset)
	{
		offset = pOffset;
	}

	private BigDecimal getRangeValue(BigDecimal pValue)
	{
		BigDecimal bdFactor  = (this.getFactor() == null) ? BigDecimal.ONE :
				                    new BigDecimal(String.valueOf(this.getFactor()));
		BigDecimal bdOffset  = (this.getOffset() == null) ? BigDecimal.ZERO :
				                    new BigDecimal(String.valueOf(this.getOffset()));
		// For example, raw 100 with factor 0.5 and offset -40 gives 100 * 0.5 + (-40) = 10.0.
		return pValue.multiply(bdFactor).add(bdOffset);
	}

	public String getRangeAsString()
	{
		return this.getRangeAsString(Locale.ENGLISH);
	}

	public String getRangeAsString(Locale pLocale)
	{
		BigDecimal min  = this.getRangeMinValue();
		BigDecimal max  = this.getRangeMaxValue();
		NumberFormat numberFormat = MaximalFractionNumberFormat.getInstance(pLocale);
		// Grouping is off, so 1000 prints as 1000 and not 1,000; raw 0..255 with factor 1 and
		// offset 0 yields "0 .. 255".
		numberFormat.setGroupingUsed(false);
		return numberFormat.format(min) + " .. " + numberFormat.format(max);
	}

	public MOSTUnit getUnit()
	{
		return (MOSTUnit)unit.getValue();
	}

	public String getUnitAsString()
	{
		return (this.getUnit() == null) ? "" : this.getUnit().toString();
	}

	public void setUnit(MOSTUnit pUnit)
	{
		if (getUnit() != pUnit)
		{
			if (getUnit() != null)
			{
				// Detaches from the old unit before the swap, so the old unit no longer lists this
				// range.
				getUnit().primRemoveSignalEncodingPhysicalRange(this);
			}

			unit.setValue(pUnit);

			if (getUnit() != null)
			{
				getUnit().primAddSignalEncodingPhysicalRange(this);

				// The owner must be set whenever a non-null unit is given, because the new unit is
				// registered with it here.
				getSignalEncodingAttributes().addConfigurationHierarchically(pUnit);
			}
		}
	}

	@Override
	public String toString()
	{
		// With min 0, max 255, factor 0.5 and offset -40 this prints "0...255,0.5:-40.0 " followed
		// by the unit text.
		return getMinValue() + "..." + getMaxValue() + "," + getFactor() +
			":" + ((getOffset() != null) ? getOffset().doubleValue() : "0") + " " + getUnitAsString();
	}

	@Override
	public Map<String, Object> getAllDiffArguments()
	{
		Map<String, Object> arguments = super.getAllDiffArguments();

		arguments.put("range", toString());
		return arguments;
	}

	@Override
	public String getDiffName()
	{
		return "{0} " + toString();
	}

	@Override
	public void initializeAssociations()
	{
		super.initializeAssociations();
		unit = new ValueHolder();
	}

	public AbstractSignalEncodingAttributes getSignalEncodingAttributes()
	{
		return backSignalEncodingAttributes;
	}

	@Override
	public final AbstractSignalEncodingAttributes getOwner()
	{
		return getSignalEncodingAttributes();
	}

	public void exchangeMOSTUnit(MOSTUnit oldUnit, MOSTUnit newUnit)
	{
		// Swaps only when the current unit is the very same object as oldUnit; an equal but
		// distinct unit is left in place.
		if (oldUnit == this.getUnit())
		{
			this.setUnit(newUnit);
		}
	}

	public boolean isInRange(BigInteger value)
	{
		// Inclusive at both ends and false when any of the three is null; with 10..20, both 10 and
		// 20 are in range and 21 is not.
		return this.minValue != null && this.maxValue != null && value != null &&
			this.minValue.compareTo(value) <= 0 && this.maxValue.compareTo(value) >= 0;
	}

	public SignalEncodingPhysicalRange clone(SignalEncodingPhysicalRange clone)
	{
		// Copies into the given object, which keeps its own owner; setUnit then updates the unit's
		// back-collection and that owner, so the clone needs initialized associations.
		clone.setFactor(this.getFactor());
		clone.setMaxValue(this.getMaxValue());
		clone.setMinValue(this.getMinValue());
		clone.setOffset(this.getOffset());
		clone.setUnit(this.getUnit());
		return clone;
	}
}
