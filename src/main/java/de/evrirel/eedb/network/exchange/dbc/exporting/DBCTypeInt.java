package de.evrirel.eedb.network.exchange.dbc.exporting;

import java.io.PrintWriter;

/**
 * 
 * DBC attribute type.  Example:
 * Applies to: nodes, messages, frames, environment variables, signals
 * BA_DEF_ BO_ "GenMsgCycleTime" INT 0 65535;
 */
public class DBCTypeInt extends DBCType {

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
	public static final String INT = "INT";

	/**
	 * The smallest possible integer value.
	 */
	public static final int MIN = 0x80000000;

	/**
	 * The biggest possible integer value.
	 */
	public static final int MAX = 0x7FFFFFFF;

	/**
	 * Private {@link Integer} which contains the default INT value.
	 */
	private static final Integer INTEGER_NULL_VALUE = 0;

	/**
	 * DBCType with the maximal range.
	 */
	private static final DBCTypeInt DBC_TYPE_INT_WITH_MAXIMAL_RANGE = new DBCTypeInt(MIN, MAX);
	
	/**
	 * DBCType with the maximal positive range.
	 */
	private static final DBCTypeInt DBC_TYPE_INT_WITH_MAXIMAL_POSITIVE_RANGE = new DBCTypeInt(0, 1000000);

	/**
	 * Private constructor to prevent other classes instantiating {@link DBCTypeInt} objects.
	 */
	private DBCTypeInt() {
		// Registers the keyword "INT" as this type's name; print writes it first in the
		// definition.
		super(INT);
	}

	/**
	 * Public constructor to instantiate {@link DBCTypeInt} objects.
	 * @param minValue The minimum value the DBCType can accept.
	 * @param maxValue The maximum value the DBCType can accept.
	 */
	public DBCTypeInt(int minValue, int maxValue) {
		// Delegates to the private constructor so the name is set before the bounds are stored.
		this();
		// The bounds are stored as given; nothing checks that minValue is not greater than
		// maxValue.
		setMinValue(minValue);
		setMaxValue(maxValue);
	}

	/**
	 * Returns the null value to be used for attribute values of this kind of {@link DBCTypeInt}.
	 * @return INTEGER_NULL_VALUE
	 */
	public Object convertNullValue() {
		// Unset int attribute values are written as the number 0 rather than left empty.
		return INTEGER_NULL_VALUE;
	}

	/**
	 * Returns the zero value to be used for attribute default values of this kind of {@link DBCTypeInt}.
	 * @return ZERO = 0
	 */
	public Object getDefaultValue() {
		return ZERO;
	}
 
	/**
	 * Getter method for the DBCTypeInt with the most possible range.
	 * @return DBCTypeInt with range from a valid NINT to a valid MAX INT, i.e. from -2,147,483,648 to 2,147,483,647.
	 */
	public static DBCTypeInt getInstanceWithMaximalRange() {
		// Shared instance: the setters are public, so changing its bounds changes every attribute
		// that uses this instance.
		return DBC_TYPE_INT_WITH_MAXIMAL_RANGE;
	}
	
	/**
	 * Getter method for the DBCTypeInt with the positive range.
	 * @return DBCTypeInt with range from 0 to 1,000,000.
	 */
	public static DBCTypeInt getInstanceWithMaximalPositiveRange() {
		// Shared instance with the range 0 to 1000000; the same caution about the public setters
		// applies.
		return DBC_TYPE_INT_WITH_MAXIMAL_POSITIVE_RANGE;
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
		// Writes only the type part of the definition, for example "INT -2147483648 2147483647"
		// for the maximal range.
		out.print(getName() + " " + getMinValue() + " " + getMaxValue());
	}

	/**
	 * Sets the maximum value this DBCType can accept.
	 * @param newMaxValue The new maximum value this DBCType can accept.
	 */
	public final void setMaxValue(int newMaxValue) {
		this.maxValue = newMaxValue;
	}

	/**
	 * Sets the minimum value this DBCType can accept.
	 * @param newMinValue The new minimum value this DBCType can accept.
	 */
	public final void setMinValue(int newMinValue) {
		this.minValue = newMinValue;
	}

}
