package de.evrirel.eedb.network.exchange.dbc.exporting;

import java.io.PrintWriter;

/**
 * Represents a DBCTypedAttribute.
 *
 */
public abstract class DBCTypedAttribute extends DBCAttribute {

	/**
	 * The {@link DBCType}.
	 */
	private final DBCType dbcType;
	
	/**
	 * The lead in for attribute default values.
	 */
	public static final String DEFAULT_VALUE_TAG = "BA_DEF_DEF_";

	/**
	 * The {@link DBCTypedAttribute} constructor.
	 * @param tag The tag for the definition of the {@link DBCTypedAttribute}.
	 * @param name The name of the {@link DBCTypedAttribute}.
	 * @param dbcType The {@link DBCType}.
	 */
	public DBCTypedAttribute(String tag, String name, DBCType dbcType) {
		super(tag, name);
		this.dbcType = dbcType;
	}

	/**
	 * Converts a value of type {@link String} to the value of the corresponding {@link DBCType}.
	 * @param value the default value of the {@link DBCTypedAttribute}, for which the attribute {@link String} name 
	 * 		will be converted to a number before it will be returned.
	 * @return either the {@link Integer} number of the given input value as first choice 
	 * 		or the string in quotation marks in case the {@link DBCType} requires a {@link String} type as second choice.
	 */
	public Object convertDefaultValue(Object value) {
		// A null value is replaced by the type's own null value, for example 0 for INT and HEX.
		if (value == null) return getDBCType().convertNullValue();
		else if (value instanceof String) {
			// Every String default is quoted, including an enum default, which is written by its
			// text rather than by its index.
			return quote((String)value);
		} else if (value instanceof Boolean) {
			Boolean b = (Boolean)value;
			if (b.booleanValue()) {
				// Booleans are written as 1 or 0.
				return 1;
			} else {
				return 0;
			}
		}
		return value;
	}

	/**
	 * Converts a value of type {@link String} to the value of the corresponding {@link DBCType}.
	 * @param value the meta data of the {@link DBCTypedAttribute}, for which the attribute {@link String} name 
	 * 		will be converted to a number before it will be returned.
	 * @return either the a {@link Integer} number for the given enumerator of an {@link AttributeValueList} as first choice, 
	 * 		the string in quotation marks in case the {@link DBCType} requires a {@link String} type as second choice,
	 * 		the {@link Integer} value 1 if the value is {@link Boolean} true, {@link Integer} 0 if the value is {@link Boolean} false as third choice,
	 * 		otherwise the {@link Object} value as it is.
	 */
	public Object convertValue(Object value) {
		// A null value is replaced by the type's own null value, for example 0 for INT and HEX.
		if (value == null) return getDBCType().convertNullValue();
		else if (value instanceof String) {
			// For enum types a String is mapped to its position in the enum, for example the third
			// literal becomes 2.
			if (getDBCType() instanceof DBCTypeEnum) {
				DBCTypeEnum dbcTypeEnum = (DBCTypeEnum)getDBCType();

				int index = dbcTypeEnum.find((String)value);
				if (index != -1) {
					return Integer.valueOf(index);
				} else {
					// An unknown enum literal yields null rather than an index.
					return null;
				}
			} else if (getDBCType() instanceof DBCTypeString) {
				// A String for any type other than enum or string falls through and is returned
				// unchanged, without quotes.
				return quote((String)value);
			}
		}
		if (value instanceof Boolean) {
			Boolean b = (Boolean)value;
			if (b.booleanValue()) {
				return 1;
			} else {
				return 0;
			}
		}
		return value;
	}

	/**
	 * Returns the {@link DBCType}.
	 * @return dbcType
	 */
	public DBCType getDBCType(){
		return dbcType;
	}

	/**
	 * Returns the default value to be used for attribute default values for the corresponding {@link DBCType} of this {@link DBCType}.
	 * @return the default value, e.g. an empty string "" if the {@link DBCType} is {@link DBCTypeString}
	 */
	public Object getDefaultValue() {
		return getDBCType().getDefaultValue();
	}

	/**
	 * Prints the default value of this {@link DBCTypedAttribute} to the provided {@link PrintWriter}.  The output is
	 * in the format understood by CANdb.
	 * @param out The {@link PrintWriter} to write to.
	 */
	public void printDefaultValue(PrintWriter out){
		// Produces, for example, BA_DEF_DEF_  "GenMsgCycleTime" 0; with two spaces after the tag,
		// as written by this line.
		out.print(DEFAULT_VALUE_TAG + "  " + quote(getName()) + " " + convertDefaultValue(getDefaultValue()) + ";");
	}

	/**
	 * Prints the definition of this {@link DBCTypedAttribute} to the provided {@link PrintWriter} without a line break at the end.
	 * The definition is in the format understood by CANdb.
	 * @param out The {@link PrintWriter} to write to.
	 */
	public void printDefinition(PrintWriter out){
		// The parent writes the lead-in and the name, and the type then appends its keyword and
		// range.
		super.printDefinition(out);
		getDBCType().print(out);
		out.print(";");
	}

	/**
	 * Prints the default value of this {@link DBCTypedAttribute} and a new line to the provided {@link PrintWriter}.  
	 * The output is in the format understood by CANdb.
	 * @param out The {@link PrintWriter} to write to.
	 */
	public void printlnDefaultValue(PrintWriter out) {
		printDefaultValue(out);
		out.println();
	}

	/**
	 * Prints the definition of this {@link DBCTypedAttribute} to the provided {@link PrintWriter} and adds a line break at the end.
	 * The definition is in the format understood by CANdb.
	 * @param out The {@link PrintWriter} to write to.
	 */
	public void printlnDefinition(PrintWriter out){
		printDefinition(out);
		out.println();
	}

}
