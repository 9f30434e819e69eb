package de.evrirel.eedb.network.exchange.dbc.exporting;

import java.io.PrintWriter;

/**
 * Represents a DBCType INT.
 *
 */
public class DBCTypeInteger extends DBCType {

	/**
	 * The minimal value.
	 */
	private int minValue;

	/**
	 * The maximal value.
	 */
	private int maxValue;

	/**
	 * The value for an INT DBC attribute type.
	 */
	public static final String INTEGER = "INT";

	/**
	 * The smallest possible integer value.
	 */
	public static final int MIN = 0x80000000;

	/**
	 * The biggest possible integer value.
	 */
	public static final int MAX = 0x7FFFFFFF;

	/**
	 * DBCType with the maximal range.
	 */
	private static final DBCTypeInteger DBC_TYPE_INT_WITH_MAXIMAL_RANGE = new DBCTypeInteger(MIN, MAX);
	
	/**
	 * Private constructor to prevent other classes instantiating {@link DBCTypeInteger} objects.
	 */
	private DBCTypeInteger() {
		// Uses the same keyword "INT" as DBCTypeInt, so both classes print identical definitions.
		super(INTEGER);
	}

	/**
	 * Public constructor to instantiate {@link DBCTypeInteger} objects.
	 * @param minValue The minimum value the DBCType can accept.
	 * @param maxValue The maximum value the DBCType can accept.
	 */
	public DBCTypeInteger(int minValue, int maxValue) {
		// Delegates to the private constructor so the name is set before the bounds are stored.
		this();
		setMinValue(minValue);
		setMaxValue(maxValue);
	}

	/**
	 * Returns the null value to  be used for attribute values of this kind of {@link DBCTypeInteger}.
	 * @return null
	 */
	public Object convertNullValue() {
		// Unlike DBCTypeInt, an unset value converts to null, which string concatenation then
		// prints as the text "null".
		return null;
	}
 
	/**
	 * Getter method for the DBCTypeInteger with the most possible range.
	 * @return DBCTypeInteger with range from a valid NINT to a valid MAX INT.
	 */
	public static DBCTypeInteger getInstanceWithMaximalRange() {
		// Shared instance: the setters are public, so changing its bounds affects every user of
		// this instance.
		return DBC_TYPE_INT_WITH_MAXIMAL_RANGE;
	}
	
	/**
	 * Returns the default value to be used for attribute default values of this kind of {@link DBCTypeInteger}.
	 * @return ZERO = 0
	 */
	public Object getDefaultValue() {
		return ZERO;
	}

	/**
	 * Returns the maximum value this DBCType can accept.
	 * @return maxValue
	 */
	public final int getMaxValue() {
		return maxValue;
	}

	/**
	 * Returns the minimum value this DBCType can accept.
	 * @return minValue
	 */
	public final int getMinValue() {
		return minValue;
	}

	/**
	 * Writes the definition of the int DBCType to the provided PrintWriter.
	 * @param out PrintWriter where the definition will be written to.
	 */
	public void print(PrintWriter out) {
		// Writes only the type part of the definition, for example "INT 0 255".
		out.print(getName() + " " + getMinValue() + " " + getMaxValue());
	}

	/**
	 * Sets the maximum value this DBCType can accept.
	 * @param newMaxValue The new maximum value this DBCType can accept.
	 * @see #getMaxValue()
	 */
	public final void setMaxValue(int newMaxValue) {
		this.maxValue = newMaxValue;
	}

	/**
	 * Sets the minimum value this DBCType can accept.
	 * @param newMinValue The new minimum value this DBCType can accept.
	 * @see #getMinValue()
	 */
	public final void setMinValue(int newMinValue) {
		this.minValue = newMinValue;
	}

}
