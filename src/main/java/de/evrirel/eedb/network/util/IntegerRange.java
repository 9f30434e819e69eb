package de.evrirel.eedb.network.util;

import de.evrirel.eedb.network.businessobjects.AbstractComparisonContext;
import de.tellevo.util.NumberOps;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Comparator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Embeddable;

/**
 * Range of whole numbers with inclusive bounds, as used for the case indicators and bit positions
 * of MOST parameters. A range with only a lowest value stands for that single value; a range
 * without bounds is empty. Its text form is "low..high" or "low"; on input, "-" may separate the
 * bounds too, hexadecimal values start with "0x", and "#NULL#" stands for no value.
 */
@Embeddable
@Access(AccessType.FIELD)
public class IntegerRange implements Comparable<IntegerRange>, Serializable {

	private static final long serialVersionUID = 1L;

	/** text that stands for a missing value in the MOST files */
	private static final String NULL_STRING = "#NULL#";

	/**
	 * Two bounds joined by "..", or by "-" with optional blanks. " 1 .. 5" gives "1" and "5";
	 * "-3--1" gives "-3" and "-1". A lone "-3" does not match and stays a single value.
	 */
	private static final Pattern LOW_HIGH = Pattern.compile("\\s*(-?\\w+)\\s*(?:\\.\\.|-)\\s*(-?\\w+)\\s*");

	/** set once a range without bounds has been met ("leere Grenze": empty bound) */
	private static boolean leereGrenze = false;

	private BigInteger lowestValue;

	private BigInteger highestValue;

	/**
	 * Orders ranges as compareTo does; a missing range comes first.
	 */
	public static final class IntegerRangeComparator implements Comparator<IntegerRange> {

		private static final IntegerRangeComparator INSTANCE = new IntegerRangeComparator();

		private IntegerRangeComparator() {
		}

		public static IntegerRangeComparator getInstance() {
			return INSTANCE;
		}

		@Override
		public int compare(IntegerRange r1, IntegerRange r2) {
			if (r1 == null || r2 == null) {
				// A null range sorts before any range, and two nulls are equal.
				return r1 == null ? (r2 == null ? 0 : -1) : 1;
			}
			return r1.compareTo(r2);
		}
	}

	/**
	 * An empty range.
	 */
	public IntegerRange() {
	}

	/**
	 * @param low the lowest value
	 * @param high the highest value, or null for a single value
	 */
	public IntegerRange(int low, Integer high) {
		// Unlike setRange, a high equal to low is kept. equals still treats such a range like the
		// single value.
		lowestValue = NumberOps.asBigInt(low);
		highestValue = NumberOps.asBigInt(high);
	}

	/**
	 * The range written in the text, see setRange.
	 */
	public static IntegerRange newFrom(String text) {
		IntegerRange range = new IntegerRange();
		range.setRange(text);
		return range;
	}

	public static void setLeereGrenze(boolean pLeereGrenze) {
		leereGrenze = pLeereGrenze;
	}

	public static boolean isLeereGrenze() {
		return leereGrenze;
	}

	/**
	 * Splits "low..high" or "low-high" into its two bounds, or gives a single value as the only
	 * element.
	 *
	 * @return the bounds as written, or null for null, empty or "#NULL#" text
	 */
	public static String[] parseLowHigh(String text) {
		if (isNullText(text)) {
			return null;
		}
		Matcher matcher = LOW_HIGH.matcher(text);
		if (matcher.matches()) {
			return new String[] { matcher.group(1), matcher.group(2) };
		}
		// Text that is not two bounds is returned trimmed as one bound, even if it is no number;
		// parsing it throws later.
		return new String[] { text.trim() };
	}

	private static boolean isNullText(String text) {
		// "#NULL#" with blanks around it also counts as no value.
		return text == null || text.trim().isEmpty() || NULL_STRING.equals(text.trim());
	}

	private static BigInteger parse(String text) {
		return isNullText(text) ? null : NumberOps.parseBigInt(text.trim());
	}

	/**
	 * Hexadecimal form of a value with at least two digits, e.g. "0x0A"; empty for null.
	 */
	public static String toHexString(BigInteger value) {
		return value == null ? "" : NumberOps.convertToHexString(value, 2);
	}

	/**
	 * Sets both bounds from text such as "3", "1..5", "0x01-0x0F"; null, empty or "#NULL#" text
	 * empties the range.
	 *
	 * @throws NumberFormatException if a bound is no number
	 */
	public void setRange(String text) {
		String[] lowHigh = parseLowHigh(text);
		if (lowHigh == null) {
			deleteRange();
		} else {
			BigInteger low = parse(lowHigh[0]);
			// A single value gives no upper bound.
			BigInteger high = lowHigh.length > 1 ? parse(lowHigh[1]) : null;
			lowestValue = low;
			// "5..5" is stored as the single value 5, so it is written back as "5".
			highestValue = high != null && high.equals(low) ? null : high;
		}
	}

	/**
	 * Removes both bounds.
	 */
	public void deleteRange() {
		lowestValue = null;
		highestValue = null;
	}

	public boolean isEmptyRange() {
		return lowestValue == null && highestValue == null;
	}

	/**
	 * True if the range holds more than one value, that is both bounds are set and differ.
	 */
	public boolean isRange() {
		// A range built with equal bounds, such as "3..3" from the constructor, holds one value
		// and is no range.
		return lowestValue != null && highestValue != null && !lowestValue.equals(highestValue);
	}

	public BigInteger getLowestValue() {
		return lowestValue;
	}

	public BigInteger getHighestValue() {
		return highestValue;
	}

	public Integer getLowestValueAsInteger() {
		return NumberOps.asInt(lowestValue);
	}

	public Integer getHighestValueAsInteger() {
		return NumberOps.asInt(highestValue);
	}

	/**
	 * Only for a range with a lowest value.
	 */
	public int getLowestValueInt() {
		// Throws NullPointerException without a lowest value. intValue keeps only the low 32 bits
		// of larger values.
		return lowestValue.intValue();
	}

	/**
	 * Only for a range with a highest value.
	 */
	public int getHighestValueInt() {
		return highestValue.intValue();
	}

	/**
	 * Decimal form of the lowest value, empty if there is none.
	 */
	public String getLowestValueAsString() {
		return lowestValue == null ? "" : lowestValue.toString();
	}

	/**
	 * Decimal form of the highest value, empty if there is none.
	 */
	public String getHighestValueAsString() {
		return highestValue == null ? "" : highestValue.toString();
	}

	/**
	 * The greatest value in the range: the highest value, or the lowest for a single value; null
	 * for an empty range.
	 */
	public Integer getMaximumValue() {
		BigInteger max = getUpperBound();
		return NumberOps.asInt(max);
	}

	private BigInteger getUpperBound() {
		if (highestValue == null) {
			return lowestValue;
		}
		// Bounds may be stored in reverse through setHighestValueIgnoringLowest, so the larger one
		// is taken: low 9, high 4 gives 9.
		return lowestValue == null || highestValue.compareTo(lowestValue) > 0 ? highestValue : lowestValue;
	}

	public void setLowestValue(String value) {
		lowestValue = parse(value);
	}

	public void setLowestValue(int value) {
		lowestValue = BigInteger.valueOf(value);
	}

	/**
	 * Sets the upper bound of a range. A value below the lowest value is ignored; a value equal to
	 * it, or no value, makes the range a single value.
	 */
	public void setHighestValue(String value) {
		setHighest(parse(value), false);
	}

	public void setHighestValue(int value) {
		setHighest(BigInteger.valueOf(value), false);
	}

	/**
	 * Like setHighestValue, but a value equal to the lowest value is kept as the upper bound.
	 */
	public void setHighestOrEqualValue(String value) {
		setHighest(parse(value), true);
	}

	/**
	 * Sets the upper bound as given, without comparing it to the lowest value.
	 */
	public void setHighestValueIgnoringLowest(String value) {
		highestValue = parse(value);
	}

	private void setHighest(BigInteger value, boolean keepEqual) {
		// Without a lowest value the upper bound is taken as given. A null value removes it.
		if (value == null || lowestValue == null) {
			highestValue = value;
		} else {
			int cmp = value.compareTo(lowestValue);
			// With low 5, setting 8 gives 5..8. Setting 3 leaves the earlier upper bound
			// unchanged.
			if (cmp > 0 || (cmp == 0 && keepEqual)) {
				highestValue = value;
			} else if (cmp == 0) {
				// An upper bound equal to the lowest makes the range the single value.
				highestValue = null;
			}
		}
	}

	/**
	 * True if this range shares a value with one of the given ranges; an empty range shares none.
	 */
	public boolean overlapsWith(Set<IntegerRange> ranges) {
		if (isEmptyRange()) {
			return false;
		}
		for (IntegerRange other : ranges) {
			// Inclusive bounds overlap when each lower bound is at most the other's upper bound.
			// 1..5 and 5..9 share 5; 1..4 and 5..9 do not. Null and empty entries are skipped.
			if (other != null && !other.isEmptyRange() && getLowerBound().compareTo(other.getUpperBound()) <= 0
					&& other.getLowerBound().compareTo(getUpperBound()) <= 0) {
				return true;
			}
		}
		return false;
	}

	private BigInteger getLowerBound() {
		if (lowestValue == null) {
			return highestValue;
		}
		// With reversed bounds the smaller one is taken, so low 9, high 4 gives 4.
		return highestValue == null || lowestValue.compareTo(highestValue) <= 0 ? lowestValue : highestValue;
	}

	public IntegerRange copy() {
		IntegerRange copy = new IntegerRange();
		// BigInteger is immutable, so the copy may share the bound objects.
		copy.lowestValue = lowestValue;
		copy.highestValue = highestValue;
		return copy;
	}

	/**
	 * True if both ranges hold the same values; the context plays no part for plain numbers.
	 */
	public boolean isEqualTo(IntegerRange other, AbstractComparisonContext context) {
		return equals(other);
	}

	/**
	 * Hexadecimal text form, e.g. "0x01..0x0F" or "0x03"; empty for an empty range.
	 */
	public String toHexString() {
		if (isEmptyRange()) {
			return "";
		}
		// A single value is written by its only bound: 10 gives "0x0A".
		return isRange() ? toHexString(lowestValue) + ".." + toHexString(highestValue) : toHexString(getLowerBound());
	}

	/**
	 * Decimal text form, e.g. "1..15" or "3".
	 *
	 * @param nullString whether an empty range is written as "#NULL#" rather than as empty text
	 */
	public String toDecString(boolean nullString) {
		if (isEmptyRange()) {
			return nullString ? NULL_STRING : "";
		}
		return isRange() ? lowestValue + ".." + highestValue : getLowerBound().toString();
	}

	/**
	 * Orders by lower bound, then by upper bound; an empty range comes first.
	 */
	@Override
	public int compareTo(IntegerRange other) {
		// other must not be null; IntegerRangeComparator is the variant that handles null ranges.
		// The sorted bounds are compared, so storage order plays no part.
		int result = compareBounds(getLowerBound(), other.getLowerBound());
		return result != 0 ? result : compareBounds(getUpperBound(), other.getUpperBound());
	}

	private static int compareBounds(BigInteger b1, BigInteger b2) {
		if (b1 == null || b2 == null) {
			// A missing bound sorts before any value, which puts empty ranges first.
			return b1 == null ? (b2 == null ? 0 : -1) : 1;
		}
		return b1.compareTo(b2);
	}

	/**
	 * Ranges are equal if they hold the same values, so "3" equals "3..3".
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof IntegerRange)) {
			return false;
		}
		IntegerRange other = (IntegerRange) obj;
		// Compares the sorted bounds, so "3" equals "3..3" and 1..5 equals a range stored as 5..1.
		return compareBounds(getLowerBound(), other.getLowerBound()) == 0
				&& compareBounds(getUpperBound(), other.getUpperBound()) == 0;
	}

	@Override
	public int hashCode() {
		BigInteger low = getLowerBound();
		BigInteger high = getUpperBound();
		// Built from the same sorted bounds as equals, so equal ranges give equal hash codes.
		return (low == null ? 0 : low.hashCode()) * 31 + (high == null ? 0 : high.hashCode());
	}

	@Override
	public String toString() {
		// An empty range gives empty text, not "#NULL#".
		return toDecString(false);
	}
}
