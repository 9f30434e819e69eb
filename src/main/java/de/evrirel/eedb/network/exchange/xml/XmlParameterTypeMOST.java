/*
 * Maps MOST parameter types to the type tag, base type and type ID used in XML exchange, and finds
 * a mapping from a type, name, tag or type ID. The static block turns each row of the definitions
 * table into one instance in a shared static list, in table order. Each finder returns the first
 * matching entry, so earlier rows win where tags or IDs repeat, such as TBool or type_string.
 */
package de.evrirel.eedb.network.exchange.xml;

import de.evrirel.eedb.network.businessobjects.ModelViolation;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameterType;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameterType;
import de.evrirel.eedb.network.businessobjects.most.ParameterTypeException;

import java.util.ArrayList;
import java.util.List;

public final class XmlParameterTypeMOST extends XmlParameterType {

	/**
	 * Filled only by the static block and read by every finder.
	 */
	private static List<XmlParameterTypeMOST> instances = new ArrayList<XmlParameterTypeMOST>();
	
	/**
	 * Several rows share a tag or ID, e.g. String and LCString both use TString and type_string,
	 * so row order decides lookups.
	 */
	private static final String[][] definitions = new String[][] {
	        // Type, Type Tag, Base Type, Type ID
	        { "Array", "TArray", "Array", "type_array" },
	        { "Array", "TArray", "ArrayOfRecord", "type_array_of_record" },
	        { "Array", "TArray", "DynamicArray", "type_dynamic_array" },
	        { "ArrayType", "TArrayType", "ArrayType", "type_array_type" },
	        { "Boolean", "TBool", "Boolean", "type_boolean" },
	        { "Boolean", "TBool", "UnsignedByte", "type_unsigned_byte" },
	        { "Boolean", "TBool", "UnsignedLong", "type_unsigned_long" },
	        { "Boolean", "TBool", "UnsignedWord", "type_unsigned_word" },
	        { "BitField", "TBitField", null, "type_bitfield" },
	        { "BooleanSimple", "TBool", "Boolean", "type_boolean" },
	        { "Enumeration", "TEnum", null, "type_enum" },
	        { "Record", "TRecord", null, "type_record" },
	        { "RecordType", "TRecordType", null, "type_record_type" },
	        { "Number", "TSByte", "SignedByte", "type_signed_byte" },
	        { "Number", "TSLong", "SignedLong", "type_signed_long" },
	        { "Number", "TSWord", "SignedWord", "type_signed_word" },
	        { "Stream", "TStream", null, "type_stream" },
	        { "String", "TString", null, "type_string" },
	        { "LCString", "TString", null, "type_string" },
	        { "Number", "TUByte", "UnsignedByte", "type_unsigned_byte" },
	        { "Number", "TULong", "UnsignedLong", "type_unsigned_long" },
	        { "Number", "TUWord", "UnsignedWord", "type_unsigned_word" },
	        { "Number", "TULongLong", "UnsignedLongLong", "type_unsigned_long_long" },
	        { "Number", "TSLongLong", "SignedLongLong", "type_signed_long_long" },
	        { "Number", "TFloat", "Float", "type_float" },
	        { "Number", "TDouble", "Double", "type_double" },
	        { "Void", "TVoid", null, "type_void" },
	        { "CStream", "TCStream", null, "type_cstream" },
	        { "ShortStream", "TShortStream", null, "type_shortstream" }
	};
	
	/**
	 * A name unknown to MOSTParameterType throws before any field is set.
	 */
	private XmlParameterTypeMOST(String[] definition) throws ParameterTypeException {
		this.type = MOSTParameterType.named(definition[0]);
		this.typeTag = definition[1];
		this.baseType = definition[2];
		this.typeID = definition[3];
	}

	/**
	 * Compares by name; "Boolean" yields the Boolean/type_boolean row.
	 */
	public static XmlParameterTypeMOST forMOSTParameterType(AbstractParameterType type) {
		for (XmlParameterTypeMOST xmlType : getInstances()) {
		    if (type.getName().equals(xmlType.asParameterType().getName())) {
				return xmlType;
		    }
		}
		return null;
	}
	
	/**
	 * Compares the type by reference, unlike the name check above; a null baseType returns the
	 * first row of that type.
	 */
	public static XmlParameterTypeMOST forMOSTParameterType(AbstractParameterType type, String baseType) {
		for (XmlParameterTypeMOST xmlType : getInstances()) {
		    if (xmlType.asParameterType() == type && (baseType == null || baseType.equals(xmlType.getBaseType()))) {
				return xmlType;
		    }
		}
		return null;
	}
	
	/**
	 * A rejected name becomes a ModelViolation of severity Error.
	 */
	public static XmlParameterTypeMOST forName(String name) throws ModelViolation {		
		MOSTParameterType type = null;
		try {
			type = MOSTParameterType.named(name);
		} catch (ParameterTypeException e) {
		    throw new ModelViolation("MostSpecific.WrongParameterType", ModelViolation.Severity.Error, e);
		}		
		return forMOSTParameterType(type);
	}

	/**
	 * typeID must be non-null; baseType is matched against the row's type tag, e.g. (null,
	 * "TBool", "type_boolean") gives the Boolean row, not BooleanSimple.
	 */
	public static XmlParameterTypeMOST forTypeID(String type, String baseType, String typeID) throws ModelViolation {
		for (XmlParameterTypeMOST xmlType : getInstances()) {
		    if (((type == null) || type.equals(xmlType.asParameterType().getName())) && typeID.equals(xmlType.getTypeID())) {
		    	if (baseType != null) {
		    		if (baseType.equals(xmlType.getTypeTag()))
		    			return xmlType;
		    	} else return xmlType;
		    }
		}
		throw new UnknownParameterTypeModelViolation(type + (baseType != null ? (":" + baseType) : "") + ":" + typeID);
	}
		
	/**
	 * First row wins: "TString" gives the String row, not LCString; null if no tag matches.
	 */
	public static XmlParameterTypeMOST forTypeTag(String typeTag) throws ModelViolation {
		for (XmlParameterTypeMOST xmlType : getInstances()) {
			if (xmlType.getTypeTag().equals(typeTag)) {
				return xmlType;
			}
		}
		return null;
	}

	public static XmlParameterTypeMOST forTypeID(String baseType, String typeID) throws ModelViolation {
		return forTypeID(null, baseType, typeID);
	}

	public boolean isSubtype() {
		return false;
	}
	
	private static List<XmlParameterTypeMOST> getInstances() {
		return instances;
	}
	
	private static void initClass() throws ParameterTypeException {
		for (String[] definition : definitions) {
			registerNewXmlType(definition);
		}		
	}
	
	private static void registerNewXmlType(String[] definition) throws ParameterTypeException {
	    for (int i = 3; i < definition.length; ++i) {
			getInstances().add(new XmlParameterTypeMOST(definition));
	    }
	}
	
	/**
	 * Keeps the violation as the cause of the IllegalStateException.
	 */
	public static XmlParameterType getDefault() {
	    try {
	    	return forName("Void");
	    } catch (ModelViolation e) {
	    	e.printStackTrace();
	    	throw new IllegalStateException("XmlParameterType.getDefault(): " + e.getMessage(), e);
	    }			
	}

	/**
	 * Null means no match or a row without a base type.
	 */
	public static String baseTypeForTypeID(String type, String typeId) {
		for (XmlParameterTypeMOST xmlType : getInstances()) {
		    if (xmlType.asParameterType().getName().equals(type) && typeId.equals(xmlType.getTypeID()))
		    	return xmlType.getBaseType();
		}
		return null;
	}
	
	static {
		// Fails class initialisation when a name in the table is rejected.
		try {
			initClass();
		} catch (ParameterTypeException e) {
			throw new RuntimeException(e);
		}		
	}
	
}
