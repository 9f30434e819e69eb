package de.evrirel.eedb.network.exchange.dbc.exporting;

import java.io.PrintWriter;

/**
 *
 * DBC attribute type.  Example:
 *	BA_DEF_ SG_ "GenSigStartValue" STRING;
 */
public final class DBCTypeString extends DBCType {
	public static final String STRING = "STRING";

	/**
	 * Single shared instance; the private constructor allows no others, and getInstance returns
	 * this one.
	 */
	private static final DBCTypeString dbcTypeString = new DBCTypeString();

	/**
	 * An unset value is written as an empty quoted string, so the output stays a valid string
	 * literal.
	 */
	private static final String nullValue = "\"\"";

	private DBCTypeString() {
		super(STRING);
	}

	/**
	 * Returns the null value to be used for attribute values of this kind of {@link DBCTypeString}.
	 * @return "\"\"" = an empty string in quotation marks
	 */
	public Object convertNullValue() {
		return nullValue;
	}
	
	/**
	 * Returns the default value to be used for attribute default values of this kind of {@link DBCTypeString}.
	 * @return "" = an empty string
	 */
	public Object getDefaultValue() {
		// Returns the bare empty string; convertDefaultValue then quotes it when the default is
		// printed.
		return "";
	}

	public static DBCTypeString getInstance() { return dbcTypeString; }

	public void print(PrintWriter out) {
		// String types have no range, so only the keyword is written.
		out.print(getName());
	}
}
