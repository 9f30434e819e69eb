package de.evrirel.eedb.network.exchange.dbc.exporting;

import java.io.PrintWriter;

/**
 *
 * DBC attribute type.  Example:
 *	BA_DEF_ BO_ "GenMsgCycleTime" HEX 0 65535;
 *	BA_DEF_ SG_ "GenSigStartValue" HEX 0 4294967295;
 */
public class DBCTypeHex extends DBCType {

	/**
	 * The minimal value.
	 */
	private int minValue;

	/**
	 * The maximal value.
	 */
	private int maxValue;

	/**
	 * The value for an HEX DBC attribute type.
	 */
	public static final String HEX = "HEX";

	/**
	 * The smallest possible integer value.
	 */
	public static final int MIN = 0x80000000;

	/**
	 * The biggest possible integer value.
	 */
	public static final int MAX = 0x7FFFFFFF;

	/**
	 * A Hex instance which represents a null value.
	 */
	private static final Integer nullValue = 0;
	
	/**
	 * Private constructor to prevent other classes instantiating {@link DBCTypeHex} objects.
	 */
	private DBCTypeHex() {
		// Registers the keyword "HEX" as this type's name; print writes it first in the
		// definition.
		super(HEX);
	}

	/**
	 * Public constructor to instantiate {@link DBCTypeHex} objects.
	 * @param minValue The minimum value the DBCType can accept.
	 * @param maxValue The maximum value the DBCType can accept.
	 */
	public DBCTypeHex(int minValue, int maxValue) {
		// Delegates to the private constructor so the name is set before the bounds are stored.
		this();
		// The bounds are stored as given; nothing checks that minValue is not greater than
		// maxValue.
		setMinValue(minValue);
		setMaxValue(maxValue);
	}

	/**
	 * Returns the null value to be used for attribute values of this kind of {@link DBCTypeHex}.
	 * @return nullValue
	 */
	public Object convertNullValue() {
		// Unset hex attribute values are written as the number 0, unlike DBCTypeInteger, which
		// returns null.
		return nullValue;
	}

	
	/**
	 * Returns the zero value to be used for attribute default values of this kind of {@link DBCTypeHex}.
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
	 * Writes the definition of the hex DBCType to the provided PrintWriter.
	 * @param out PrintWriter where the definition will be written to.
	 */
	public void print(PrintWriter out) {
		// Writes only the type part of the definition, for example "HEX 0 65535"; the caller adds
		// the lead-in and the closing semicolon.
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
