/*
 * Persisted range owned by a ParameterNumberProperty that holds either integer bounds
 * (lowestValue, highestValue) or decimal bounds (floatMin, floatMax), depending on which
 * constructor or setters were used. The string setters parse hex or decimal text and record the
 * format in hexFormat. Static helpers convert between a value's unsigned two's-complement form for
 * a given bit length and its signed form. Equality, containment, ordering and the full-range test
 * look only at the integer bounds, where a null bound means that end is open.
 */
package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.AbstractComparisonContext;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.util.DevelopmentError;
import de.tellevo.util.CompareTo;

import java.math.BigDecimal;
import java.math.BigInteger;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Convert;

/**
 * Holds values for range (or equations).
 */
@Entity
@Table(name = "M_NUMBER_RANGE")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class NumberBigIntegerRange extends VersionPart implements
		Comparable<NumberBigIntegerRange> {

	public static final String[] DIFF_ATTRIBUTES = { "lowestValue", "highestValue", "floatMin", "floatMax" };

	@ManyToOne(targetEntity = ParameterNumberProperty.class)
	@JoinColumn(name = "PARAM_PROP_ID")
	private ParameterNumberProperty owner;

	@Column(name = "LOW_VALUE")
	protected BigInteger lowestValue;

	@Column(name = "HIGH_VALUE")
	protected BigInteger highestValue;

	@Column(name = "LOW_VALUE_FLOAT")
	private BigDecimal floatMin;

	@Column(name = "HIGH_VALUE_FLOAT")
	private BigDecimal floatMax;

	/**
	 * Defaults to true; each string setter overwrites it, so the setter called last decides the
	 * stored format.
	 */
	@Column(name = "HEX")
	@Convert("BooleanConverter")
	private boolean hexFormat = true;

	/**
	 * Range name
	 */
	@Column(name = "NAME")
	protected String name;

	/**
	 * Range description
	 */
	@Column(name = "DESCRIPTION")
	protected String description;

	public NumberBigIntegerRange() {
		super();
	}

	public NumberBigIntegerRange(int low, int high) {
		this(BigInteger.valueOf(low), BigInteger.valueOf(high));
	}

	public NumberBigIntegerRange(long low, long high) {
		this(BigInteger.valueOf(low), BigInteger.valueOf(high));
	}

	/**
	 * The int and long constructors widen into this one; floatMin and floatMax stay null.
	 */
	public NumberBigIntegerRange(final BigInteger pLow, final BigInteger pHigh) {
		this();
		this.lowestValue = pLow;
		this.highestValue = pHigh;
	}

	/**
	 * Going through String.valueOf keeps the float's short decimal form, so 0.1f becomes 0.1 and
	 * not the float's exact binary expansion.
	 */
	public NumberBigIntegerRange(float low, float high){
		this(new BigDecimal(String.valueOf(low)), new BigDecimal(String.valueOf(high)));
	}
	
	public NumberBigIntegerRange(double low, double high){
		// BigDecimal.valueOf uses Double.toString, so 0.1 stays 0.1; the integer bounds stay null.
		this(BigDecimal.valueOf(low), BigDecimal.valueOf(high));
	}
	
	public NumberBigIntegerRange(final BigDecimal low, final BigDecimal high){
		this();
		this.floatMin = low;
		this.floatMax = high;
	}
	
	public NumberBigIntegerRange(final String pLowHex, final String pHighHex) {
		this();
		// The high value is set before the low one, so the low string's format ends up in
		// hexFormat: ("10", "0xFF") gives hexFormat true.
		this.setHighestValue(pHighHex);
		this.setLowestValue(pLowHex);
	}
	
	public NumberBigIntegerRange(final ParameterNumberProperty pOwner) {
		this();
		// Only this side of the owner link is set; the owner's own collection is not touched here.
		this.primSetOwner(pOwner);
	}

	public BigInteger getLowestValue() {
		return this.lowestValue;
	}

	/**
	 * 
	 * @param pValue
	 * @param bitLength
	 * @return value as String in signed decimal
	 */
	public static String getSignedValueAsDecimalString(BigInteger pValue,
			int bitLength) {
		return getSignedValueAsDecimal(pValue, bitLength).toString();
	}

	/**
	 * 
	 * @param pValue
	 * @param bitLength
	 * @return value as BigInteger in signed decimal
	 */
	public static BigInteger getSignedValueAsDecimal(BigInteger pValue,
			int bitLength) {
		// Values below 2^(n-1) come back unchanged, values in [2^(n-1), 2^n) become value - 2^n,
		// and values from 2^n up come back unchanged. With n = 8: 127 gives 127, 200 gives -56,
		// and 300 gives 300. bitLength must be at least 1, because pow(-1) throws
		// ArithmeticException.
		BigInteger pow2 = new BigInteger("2").pow(bitLength);
		BigInteger pow2minus1 = new BigInteger("2").pow(bitLength - 1);
		if (pValue.compareTo(pow2minus1) < 0) {
			return pValue;// positiv
		} else {
			if (pValue.compareTo(pow2) < 0) {
				return pow2.multiply(BigInteger.valueOf(-1)).add(pValue);
			} else {
				return pValue;
			}
		}
	}

	/**
	 * 
	 * @param val
	 * @param bitLength
	 * @return value as String hexadecimal
	 */
	public static String getSignedValueAsHexadecimalString(final Long val,
			final int bitLength) {
		if (val == null) {
			return "";
		}
		BigInteger pow2 = new BigInteger("2").pow(bitLength);
		// A negative value is shifted up by 2^n before formatting: with n = 8, -56 becomes 200,
		// which is "C8".
		if (val < 0) {
			return Long.toHexString((pow2.longValue()) + val).toUpperCase();
		} else {
			return Long.toHexString(val).toUpperCase();
		}
	}

	public static String getSignedValueAsHexadecimalString(
			final BigInteger pValue, final int bitLength) {
		if (pValue == null) {
			return "";
		}
		BigInteger pow2 = new BigInteger("2").pow(bitLength);
		// A negative value is shifted up by 2^n: with n = 16, -1 gives 65535, which is "FFFF".
		// Output has no leading zeros and no "0x" prefix.
		if (pValue.compareTo(BigInteger.ZERO) < 0) {
			return (pow2.add(pValue)).toString(16).toUpperCase();
		} else {
			return (pValue).toString(16).toUpperCase();
		}
	}

	public static BigInteger convertToUnsigned(final BigInteger pValue, final int pBitLength) {
		BigInteger pow2 = new BigInteger("2").pow(pBitLength);
		// Inverse of the signed mapping for negative input: with n = 8, -56 gives 200.
		// Non-negative values pass through unchanged, and a null pValue throws
		// NullPointerException.
		if (pValue.compareTo(BigInteger.valueOf(0)) < 0) {
			return pow2.add(pValue);
		}
		return pValue;
	}

	/**
	 * Converts value to signed value with bitLength and returns the Long
	 * overflow value of the value when isSigned
	 * 
	 * @param val
	 * @param bitLength
	 * @param isSigned
	 * @return Long overflow value of the value when isSigned
	 */
	public static Long convertToSigned(final BigInteger val, final int bitLength,
			final boolean isSigned) {
		if (val == null) {
			return null;
		}
		// Unsigned values are returned as BigInteger.longValue, which keeps only the low 64 bits.
		if (!isSigned) {
			return val.longValue();
		}
		BigInteger pow2 = new BigInteger("2").pow(bitLength);
		BigInteger pow2minus1 = new BigInteger("2").pow(bitLength - 1);
		// Only values in [2^(n-1), 2^n) are mapped down: with n = 16, 65535 gives -1 and 32767
		// stays 32767.
		if (val.compareTo(pow2minus1) >= 0 && val.compareTo(pow2) < 0) {
			return pow2.multiply(BigInteger.valueOf(-1)).add(val).longValue();
		} else {
			return val.longValue();
		}

	}

	public void setLowestValue(final BigInteger pLowestValue) {
		this.lowestValue = pLowestValue;
	}

	public BigInteger getHighestValue() {
		return this.highestValue;
	}

	public void setHighestValue(final BigInteger pHighestValue) {
		this.highestValue = pHighestValue;
	}

	public NumberBigIntegerRange copy() {
		NumberBigIntegerRange copy = null;
		try {
			// CloneNotSupportedException is wrapped in DevelopmentError, so callers see no checked
			// exception.
			copy = (NumberBigIntegerRange) this.clone();
		} catch (CloneNotSupportedException ex) {
			throw new DevelopmentError(ex);
		}
		return copy;
	}

	public void setLowestValue(final String pLowestValue) {
		// Null or empty text clears the bound and resets hexFormat to true. A "0x" or "0X" prefix
		// is stripped and the rest is parsed as base 16, so "0x1F" gives 31 with hexFormat true,
		// while "31" gives 31 with hexFormat false. Unparsable text throws NumberFormatException
		// from BigInteger.
		if (pLowestValue == null || "".equals(pLowestValue)) {
			this.lowestValue = null;
			this.setHexFormat(true);
		} else {
			if (pLowestValue.toLowerCase().startsWith("0x")) {
				this.lowestValue = new BigInteger(pLowestValue.substring(2,
						pLowestValue.length()), 16);
				this.setHexFormat(true);
			} else {
				this.lowestValue = new BigInteger(pLowestValue);
				this.setHexFormat(false);
			}
		}
	}

	public void setHighestValue(final String pHighestValue) {
		// Same parsing rules as setLowestValue(String), applied to the upper bound.
		if (pHighestValue == null || "".equals(pHighestValue)) {
			this.highestValue = null;
			this.setHexFormat(true);
		} else {
			if (pHighestValue.toLowerCase().startsWith("0x")) {
				this.highestValue = new BigInteger(pHighestValue.substring(2,
						pHighestValue.length()), 16);
				this.setHexFormat(true);
			} else {
				this.highestValue = new BigInteger(pHighestValue);
				this.setHexFormat(false);
			}

		}
	}

	public boolean isEqualTo(final NumberBigIntegerRange pRange,
			final AbstractComparisonContext pComparisonContext) {
		if (this == pRange) {
			return true;
		}
		if (pRange == null) {
			return false;
		}
		// Only the two integer bounds decide equality, and a null bound matches only null; float
		// bounds, name, description, hexFormat and owner play no part.
		if (this.highestValue == null) {
			if (pRange.highestValue != null) {
				return false;
			}
		} else if (!this.highestValue.equals(pRange.highestValue)) {
			return false;
		}
		if (this.lowestValue == null) {
			if (pRange.lowestValue != null) {
				return false;
			}
		} else if (!this.lowestValue.equals(pRange.lowestValue)) {
			return false;
		}
		return true;
	}

	/**
	 * true if full range
	 */
	public boolean isFullRange() {
		// Float bounds are not consulted, so a range built from decimals alone also counts as
		// full.
		return this.getHighestValue() == null && this.getLowestValue() == null;
	}

	/**
	 * 
	 * @return true if in hex format
	 */
	public boolean isHexFormat() {
		return this.hexFormat;
	}

	/**
	 * 
	 * @param pInHexFormat
	 */
	public void setHexFormat(final boolean pInHexFormat) {
		this.hexFormat = pInHexFormat;
	}

	/**
	 * 
	 * @param value
	 *            BigInteger with (shifted) value
	 * @return true, if value is inside of the range (equal allowed)
	 */
	public boolean contains(final BigInteger value) {
		// Both ends are inclusive; how a null bound is treated is left to CompareTo.compareTo.
		return CompareTo.compareTo(this.getLowestValue(), value) <= 0
				&& CompareTo.compareTo(this.getHighestValue(), value) >= 0;
	}

	@Override
	public ParameterNumberProperty getOwner() {
		return this.owner;
	}

	public void primSetOwner(final ParameterNumberProperty pOwner) {
		this.owner = pOwner;
	}

	/**
	 * @return the name
	 */
	public final String getName() {
		return name;
	}

	/**
	 * @param name
	 *          the name to set
	 */
	public final void setName(final String name) {
		this.name = name;
	}

	/**
	 * @return the description
	 */
	public final String getDescription() {
		return description;
	}

	/**
	 * @param description
	 *          the description to set
	 */
	public final void setDescription(final String description) {
		this.description = description;
	}

	/**
	 * @return the floatMin
	 */
	public final BigDecimal getFloatMin() {
		return floatMin;
	}

	/**
	 * @param floatMin
	 *          the floatMin to set
	 */
	public final void setFloatMin(final BigDecimal floatMin) {
		this.floatMin = floatMin;
	}

	/**
	 * @return the floatMax
	 */
	public final BigDecimal getFloatMax() {
		return floatMax;
	}

	/**
	 * @param floatMax
	 *          the floatMax to set
	 */
	public final void setFloatMax(final BigDecimal floatMax) {
		this.floatMax = floatMax;
	}

	/**
	 * 
	 * @param pValue
	 * @return true, if the given {@code pValue} is not inside of this range.
	 */
	public boolean isOutsideRange(final BigInteger pValue) {
		if (pValue == null) {
			return false;
		}
		// A missing bound is filled from the other one, so a one-sided range acts as a single
		// value: lowest 5 and highest null make both ends 5, so 6 is outside. With both bounds
		// null, or a null pValue, nothing is ever outside.
		final BigInteger low = this.getLowestValue() == null ? this.getHighestValue() : this.getLowestValue();
		final BigInteger high = this.getHighestValue() == null ? this.getLowestValue() : this.getHighestValue();
		return (low != null && pValue.compareTo(low) < 0)
				|| (high != null && pValue.compareTo(high) > 0);
	}

	@Override
	public int compareTo(NumberBigIntegerRange o) {
		// Ordering is delegated to CompareTo.lexCompareTo, given the lowest bounds first and then
		// the highest bounds; o must not be null.
		return CompareTo.lexCompareTo(this.getLowestValue(), o.getLowestValue(), this.getHighestValue(),
				o.getHighestValue());
	}

}
