/*
 * Persists one logical value of a signal encoding, an integer with a description, owned by the
 * encoding attributes joined through C_ENC_ATTR_ID. It acts as a single-point SignalEncodingRange
 * whose minimum and maximum both equal the value, so SignalEncoding.getMaximumValue can treat it
 * like a physical range. Ordering, diff naming and cloning all key on the value.
 */
package de.evrirel.eedb.network.businessobjects.can;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Descriptive;
import de.evrirel.eedb.network.businessobjects.IOwner;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.tellevo.util.CompareTo;
import de.tellevo.util.NumberOps;

import java.math.BigInteger;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Customizer;

@Entity
@Table(name = "C_ENC_LOG")
@Customizer(DBObject.Customizer.class)
public class SignalEncodingLogicalValue extends VersionPart
	implements SignalEncodingRange, Descriptive, Comparable
{
	public static final String[] DIFF_ATTRIBUTES = new String[] {
		"description",
	};
	public static final String[] DIFF_KEY_ATTRIBUTES = new String[] {
		"value"
	};
	@Column(name = "VALUE")
	private BigInteger value = BigInteger.ZERO;
	@Column(name = "DESCRIPTION")
	private String description;
	@ManyToOne(targetEntity = AbstractSignalEncodingAttributes.class)
	@JoinColumn(name = "C_ENC_ATTR_ID")
	private AbstractSignalEncodingAttributes backSignalEncodingAttributes;

	SignalEncodingLogicalValue()
	{
		super();
	}

	/**
	 * Sets only the back-reference; nothing is added to the owner's collections here.
	 */
	SignalEncodingLogicalValue(AbstractSignalEncodingAttributes signalEncodingAttributes)
	{
			backSignalEncodingAttributes = signalEncodingAttributes;
	}

	public final String getDescription()
	{
		return description;
	}

	public final void setDescription(String description)
	{
		this.description = description;
	}

	public final BigInteger getValue()
	{
		return value;
	}

	public Double getValueAsDouble()
	{
		return NumberOps.asDouble(getValue());
	}

	/**
	 * Null is accepted and negatives are rejected: -1 throws IllegalArgumentException, while 0 is
	 * stored.
	 */
	public final void setValue(BigInteger value)
	{
		if (value == null || value.compareTo(BigInteger.ZERO) >= 0)
		{
			this.value = value;
		}
		else
		{
			throw new IllegalArgumentException("Value must be >= 0: " + value);
		}
	}

	public BigInteger getMinValue()
	{
		return this.getValue();
	}

	public BigInteger getMaxValue()
	{
		return this.getValue();
	}

	public Map<String, Object> getAllDiffArguments()
	{
		Map<String, Object> arguments = super.getAllDiffArguments();

		// A null value becomes an empty string, so the value argument is never null.
		arguments.put("value", (getValue() == null) ? "" : getValue().toString());
		return arguments;
	}

	@Override
	public String getDiffName()
	{
		// Leaves {0} as a placeholder for later formatting; a value of 5 gives "{0} 5".
		return "{0} " + getValue();
	}

	@Override
	public String toString()
	{
		return getValue() + ":" + getDescription();
	}

	public int compareTo(Object o)
	{
		SignalEncodingLogicalValue logicalValue = (SignalEncodingLogicalValue)o;
		// Passes the superclass comparison first and both values as fallback to CompareTo; the
		// cast throws ClassCastException for any other type.
		return CompareTo.lexCompareToWithFallBack(
			super.compareTo(logicalValue),
			getValue(), logicalValue.getValue());
	}

	public AbstractSignalEncodingAttributes getSignalEncodingAttributes()
	{
		return backSignalEncodingAttributes;
	}

	@Override
	public final IOwner getOwner()
	{
		return getSignalEncodingAttributes();
	}

    public SignalEncodingLogicalValue clone(SignalEncodingLogicalValue clone)
    {
	    // Copies value and description into the given object and returns it; the clone keeps its
	    // own owner, and setValue checks the non-negative rule again.
	    clone.setValue(getValue());
	    clone.setDescription(getDescription());
	    return clone;
    }
}
