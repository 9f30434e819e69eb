/*
 * Maps BAP parameter types to the type tag, base type and type ID used in XML exchange, and finds
 * a mapping from a type, a name or a type ID. When the class loads, the static block turns each
 * row of the definitions table into one instance in a shared static list, kept in table order.
 * Each finder scans that list from the start and returns the first match, so earlier rows win
 * where names or IDs repeat. Most finders return null on no match, but forTypeID throws
 * UnknownParameterTypeModelViolation.
 */
package de.evrirel.eedb.network.exchange.xml;

import de.evrirel.eedb.network.businessobjects.ModelViolation;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameterType;
import de.evrirel.eedb.network.businessobjects.most.BAPParameterType;
import de.evrirel.eedb.network.businessobjects.most.ParameterTypeException;

import java.util.ArrayList;
import java.util.List;

public final class XmlParameterTypeBAP extends XmlParameterType {

	/**
	 * Filled only by the static block; all finders read this list.
	 */
	private static List<XmlParameterTypeBAP> xmlParameterTypes = new ArrayList<XmlParameterTypeBAP>();
	
	/**
	 * Row order decides which duplicate a finder returns, and a null base type or type ID never
	 * matches a finder that compares that field.
	 */
	private static final String[][] XMLParameterTypeDefinitions = new String[][] {
        // Type, Type Tag, Base Type, Type ID
        new String[] { "Array", "TArray", "Array", "type_array" },
        new String[] { "Array", "TArray", "ArrayOfRecord", "type_array_of_record" },
        new String[] { "Array", "TArray", "DynamicArray", "type_dynamic_array" },
        new String[] { "Boolean", "TBool", null, "type_boolean" },
        new String[] { "BitField", "TBitField", null, null },
        new String[] { "Enumeration", "TEnum", null, null },
        new String[] { "String", "TString", "String", "type_string" },
        new String[] { "BitField", "TSNibble", "SignedNibble", "type_signed_nibble" },
        new String[] { "BitField", "TUNibble", "UnsignedNibble", "type_unsigned_nibble" },		
        new String[] { "BitField", "TSByte", "SignedByte", "type_signed_byte" },
        new String[] { "BitField", "TUByte", "UnsignedByte", "type_unsigned_byte" },
        new String[] { "BitField", "TSLong", "SignedLong", "type_signed_long" },
        new String[] { "BitField", "TULong", "UnsignedLong", "type_unsigned_long" },
        new String[] { "BitField", "TSWord", "SignedWord", "type_signed_word" },
        new String[] { "BitField", "TUWord", "UnsignedWord", "type_unsigned_word" },
        new String[] { "BitField", "TString", "String", "type_string" },
        new String[] { "BitField", "TString_6Bytes", "String6Bytes", "type_string_6bytes" },
        new String[] { "BitField", "TString_8Bytes", "String8Bytes", "type_string_8bytes" },
        new String[] { "Enumeration", "TSNibble", "SignedNibble", "type_signed_nibble" },
        new String[] { "Enumeration", "TUNibble", "UnsignedNibble", "type_unsigned_nibble" },		
        new String[] { "Enumeration", "TSByte", "SignedByte", "type_signed_byte" },
        new String[] { "Enumeration", "TUByte", "UnsignedByte", "type_unsigned_byte" },
        new String[] { "Enumeration", "TSLong", "SignedLong", "type_signed_long" },
        new String[] { "Enumeration", "TULong", "UnsignedLong", "type_unsigned_long" },
        new String[] { "Enumeration", "TSWord", "SignedWord", "type_signed_word" },
        new String[] { "Enumeration", "TUWord", "UnsignedWord", "type_unsigned_word" },
        new String[] { "Enumeration", "TString", "String", "type_string" },
        new String[] { "Enumeration", "TString_6Bytes", "String6Bytes", "type_string_6bytes" },
        new String[] { "Enumeration", "TString_8Bytes", "String8Bytes", "type_string_8bytes" },
        new String[] { "Record", "TRecord", null, "type_record" },	
        new String[] { "Number", "TSNibble", "SignedNibble", "type_signed_nibble" },
        new String[] { "Number", "TUNibble", "UnsignedNibble", "type_unsigned_nibble" },		
        new String[] { "Number", "TSByte", "SignedByte", "type_signed_byte" },
        new String[] { "Number", "TUByte", "UnsignedByte", "type_unsigned_byte" },
        new String[] { "Number", "TSLong", "SignedLong", "type_signed_long" },
        new String[] { "Number", "TULong", "UnsignedLong", "type_unsigned_long" },
        new String[] { "Number", "TSWord", "SignedWord", "type_signed_word" },
        new String[] { "Number", "TUWord", "UnsignedWord", "type_unsigned_word" },
        new String[] { "Number", "TString", "String", "type_string" },
        new String[] { "Number", "TString_6Bytes", "String6Bytes", "type_string_6bytes" },
        new String[] { "Number", "TString_8Bytes", "String8Bytes", "type_string_8bytes" },
        new String[] { "Stream", "TStream", null, "type_stream" },
        new String[] { "Void", "TVoid", null, "type_void" }
    };
	
	/**
	 * The type name is resolved first, so a name unknown to BAPParameterType throws before any
	 * field is set.
	 */
	private XmlParameterTypeBAP(String[] definition) throws ParameterTypeException {
		this.type = BAPParameterType.named(definition[0]);
		this.typeTag = definition[1];
		this.baseType = definition[2];
		this.typeID = definition[3];
	}
	
	/**
	 * Matches by name only, so "Number" yields the TSNibble row and "BitField" the TBitField row
	 * with null base type and ID.
	 */
	public static XmlParameterTypeBAP forBAPParameterType(AbstractParameterType type) {
		for (XmlParameterTypeBAP xmlType : getXmlParameterTypes()) {
		    if (type.getName().equals(xmlType.asParameterType().getName())) {
				return xmlType;
		    }
		}
		return null;
	}
	
	/**
	 * baseType must be non-null since equals is called on it; rows with a null base type are never
	 * returned.
	 */
	public static XmlParameterTypeBAP forBAPParameterType(AbstractParameterType type, String baseType) {
		for (XmlParameterTypeBAP xmlType : getXmlParameterTypes()) {
			if (xmlType == null) continue;
		    if (xmlType.asParameterType().getName().equals(type.getName())) {
				if (baseType.equals(xmlType.getBaseType())) {
					return xmlType;
				}
		    }
		}
		return null;		
	}
	
	/**
	 * A rejected name becomes a ModelViolation keyed BAPSpecific.WrongParameterType; a known name
	 * without a row gives null.
	 */
	public static XmlParameterTypeBAP forName(String name) throws ModelViolation {		
		BAPParameterType type = null;
		try {
			type = BAPParameterType.named(name);
		} catch (ParameterTypeException e) {
		    throw new ModelViolation("BAPSpecific.WrongParameterType", e);
		}		
		return forBAPParameterType(type);
	}

	/**
	 * typeID must match and a null typeID matches nothing; the baseType argument is compared with
	 * the row's type tag, and if null the first row wins, e.g. (null, null, "type_signed_byte")
	 * gives the BitField TSByte row.
	 */
	public static XmlParameterTypeBAP forTypeID(String type, String baseType, String typeID) throws ModelViolation {
		for (XmlParameterTypeBAP xmlType : getXmlParameterTypes()) {
		    if (((type != null) && !type.equals(xmlType.asParameterType().getName())) || ((typeID == null) || !typeID.equals(xmlType.getTypeID()))) continue;
		    if (baseType != null) {
		    	if (baseType.equals(xmlType.getTypeTag()))
		    		return xmlType;		    			    			    			    
		    } else return xmlType;
		}
		// E.g. "Number:TSByte:type_x", or "null:type_x" when type and baseType are null.
		throw new UnknownParameterTypeModelViolation(type + (baseType != null ? (":" + baseType) : "") + ":" + typeID);
	}
	
	public static XmlParameterTypeBAP forTypeID(String baseType, String typeID) throws ModelViolation {
		return forTypeID(null, baseType, typeID);
	}
	
	private static List<XmlParameterTypeBAP> getXmlParameterTypes() {
		return xmlParameterTypes;
	}
	
	private static void initClass() throws ParameterTypeException {
		for (String[] definition : XMLParameterTypeDefinitions) {
			registerNewXmlType(definition);
		}
	}
	
	/**
	 * Rows have four elements, so the loop runs once and each row adds one instance.
	 */
	private static void registerNewXmlType(String[] definition) throws ParameterTypeException {
	    for (int i = 3; i < definition.length; ++i) {
			getXmlParameterTypes().add(new XmlParameterTypeBAP(definition));
	    }
	}
	
	/**
	 * A failure is printed and rethrown as IllegalStateException carrying only the violation's
	 * message.
	 */
	public static XmlParameterType getDefault() {
	    try {
	    	return forName("Void");
	    } catch (ModelViolation e) {
	    	e.printStackTrace();
	    	throw new IllegalStateException("XmlParameterType.getDefault(): " + e.getMessage());
	    }			
	}

	/**
	 * Null means no match or a row without a base type; typeId must be non-null.
	 */
	public static String baseTypeForTypeID(String type, String typeId) {
		for (XmlParameterTypeBAP xmlType : getXmlParameterTypes()) {
		    if (xmlType.asParameterType().getName().equals(type) && typeId.equals(xmlType.getTypeID()))
		    	return xmlType.getBaseType();
		}
		return null;
	}
	
	static {
		// Static initialisers run in text order, so the list and table already exist; a
		// ParameterTypeException fails class initialisation.
		try {
			initClass();
		} catch (ParameterTypeException e) {
			throw new RuntimeException(e);
		}
	}
	
}
