/*
 * Defines the fixed catalogue of MOST parameter types, each pairing a type name with the property
 * class that describes parameters of that type. A static initializer registers fifteen types in a
 * name-sorted map, and lookups go through named, which fails with ParameterTypeException on an
 * unknown name. Deserialization swaps a read copy for the registered instance with the same name.
 * Per type, getBaseTypes offers the allowed subtype names, and MULTIPLE_TYPES reaches the
 * superclass through getMultipleTypes.
 */
package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.util.DevelopmentError;

import java.io.InvalidObjectException;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public final class MOSTParameterType extends AbstractParameterType {
    /** Typ der Parameter */
    public static final String STREAM = "Stream";
    public static final String SHORT_STREAM = "ShortStream";
    public static final String CSTREAM = "CStream";
    public static final String STRING = "String";
    public static final String LENGTH_CODED_STRING = "LCString";
    public static final String NUMBER = "Number";
    public static final String RECORD = "Record";
    public static final String RECORD_TYPE = "RecordType";
    public static final String ENUMERATION = "Enumeration";
    public static final String BIT_FIELD = "BitField";
    public static final String BOOLEAN = "Boolean";
    public static final String BOOLEAN_SIMPLE = "BooleanSimple";
    public static final String ARRAY = "Array";
    public static final String ARRAY_TYPE = "ArrayType";
    public static final String TMOSTVOID = "Void";

    /**
     * Handed to the superclass through getMultipleTypes; each of these names is also a type for
     * which getBaseTypes returns a subtype list.
     */
    public static final String[] MULTIPLE_TYPES = {
	ARRAY,
	ARRAY_TYPE,
	NUMBER,
	BOOLEAN
    };

    public static final String[] SUBTYPES_ARRAY = {
	"Array",
	"ArrayOfRecord",
	"DynamicArray"
    };

    /**
     * Subtypes returned for Number, for example UnsignedWord as used by the DeviceId and FktID
     * examples.
     */
    public static final String[] SUBTYPES_BASE = {
	// Number
	"UnsignedByte",
	"SignedByte",
	"UnsignedWord",
	"SignedWord",
	"UnsignedLong",
	"SignedLong"
    };

    public static final String SUBTYPES_BOOLEAN_BOOLEAN = "Boolean";
    public static final String SUBTYPES_BOOLEAN_UBYTE = "UnsignedByte";
    public static final String SUBTYPES_BOOLEAN_ULONG = "UnsignedLong";
    public static final String SUBTYPES_BOOLEAN_UWORD = "UnsignedWord";

    /**
     * Subtypes returned for Boolean, in the order plain Boolean, byte, long, word.
     */
    public static final String[] SUBTYPES_BOOLEAN = {
	SUBTYPES_BOOLEAN_BOOLEAN,
	SUBTYPES_BOOLEAN_UBYTE,
	SUBTYPES_BOOLEAN_ULONG,
	SUBTYPES_BOOLEAN_UWORD
    };

    /**
     * Keyed by type name, so getAllInstances and getAllNames list types in case-sensitive
     * alphabetical order, starting Array, ArrayType, BitField, Boolean. This declaration must stay
     * above the static block, because static initializers run in textual order and initTypes
     * writes into this map.
     */
    private static SortedMap<String, MOSTParameterType> nameMap = new TreeMap<String, MOSTParameterType>();

    static {
	initTypes();
    }

    /**
     * Private, so instances come only from registerNewType, one per registered name.
     */
    private MOSTParameterType(String pName, Class<?> pPropertyClass) {
	super();
	setName(pName);
	setPropertyClass(pPropertyClass);
    }

    public static List<MOSTParameterType> getAllInstances() {
	// Returns a new list, so callers may change it without touching the registry.
	return new ArrayList<MOSTParameterType>(nameMap.values());
    }

    public static List<String> getAllNames() {

	List<String> names = new ArrayList<String>();

	for (MOSTParameterType type : getAllInstances()) {
	    names.add(type.getName());
	}

	return names;
    }

    public static MOSTParameterType getDefault() {

	try {
	    // Void is registered by initTypes, so this lookup is not expected to fail; named's
	    // exception is caught here as a MOSTSpecificationException and rethrown unchecked.
	    return MOSTParameterType.named(MOSTParameterType.TMOSTVOID);
	}
	catch (MOSTSpecificationException ex) {
	    // Das kann nicht passieren.
	    throw new RuntimeException(ex);
	}
    }

    private static void initTypes() {

	// Each row is {type name, property class name}; registerNewType loads the class back from that
	// name.
	final String[][] definitions = {
	    { ARRAY, ParameterArrayProperty.class.getName() },
	    { ARRAY_TYPE, ParameterArrayTypeProperty.class.getName() },
	    { BOOLEAN, ParameterBooleanProperty.class.getName() },
	    { BOOLEAN_SIMPLE, ParameterSimpleBooleanProperty.class.getName() },
	    { BIT_FIELD, ParameterBitFieldProperty.class.getName() },
	    { ENUMERATION, ParameterEnumerationProperty.class.getName() },
	    { RECORD, ParameterRecordProperty.class.getName() },
	    { RECORD_TYPE, ParameterRecordTypeProperty.class.getName() },
	    { NUMBER, ParameterNumberProperty.class.getName() },
	    { STREAM, ParameterStreamProperty.class.getName() },
	    { STRING, ParameterStringProperty.class.getName() },
	    { LENGTH_CODED_STRING, ParameterLCStringProperty.class.getName() },
	    { TMOSTVOID, ParameterVoidProperty.class.getName() },
	    { CSTREAM, ParameterCStreamProperty.class.getName() },
	    { SHORT_STREAM, ParameterShortStreamProperty.class.getName() }
	};

	for (String[] definition : definitions) {
	    registerNewType(definition);
	}
    }

    public static MOSTParameterType named(String pName)
	    throws ParameterTypeException {

	// Keys are case sensitive, so "Number" finds the number type while "number" throws.
	if (nameMap.containsKey(pName)) {
	    return nameMap.get(pName);
	}
	else {
	    throw new ParameterTypeException("Unknown parameter type: " + pName);
	}
    }

    //Serialisierungsfoo
    private Object readResolve() throws InvalidObjectException,
	    ParameterTypeException {

	// Replaces a deserialized copy by the registered instance of the same name, keeping one object
	// per type; an unknown name makes named throw ParameterTypeException.
	final MOSTParameterType instance = named(getName());

	if (instance != null) {
	    return instance;
	}
	else {
	    throw new InvalidObjectException("unknown MOSTParameterType: "
		    + getName());
	}
    }

    private static void registerNewType(String[] pDefinition) {

	final String typeName = pDefinition[0];
	try {
	    // A class that cannot be loaded is treated as a programming error and surfaces as
	    // DevelopmentError during class initialization; a repeated type name would replace the
	    // earlier map entry.
	    final Class<?> propertyClass = Class.forName(pDefinition[1]);
	    final MOSTParameterType newType = new MOSTParameterType(typeName,
		    propertyClass);
	    nameMap.put(typeName, newType);
	}
        catch(ClassNotFoundException e) {
            throw new DevelopmentError(e);
        }
    }

    @Override
    protected String[] getMultipleTypes() {
        return MULTIPLE_TYPES;
    }

    /** {@inheritDoc}
     */
    @Override
    public String[] getBaseTypes() {
        // Array and ArrayType share the array subtypes; every type other than Array, ArrayType,
        // Boolean and Number gets null, so callers must handle a missing list.
        if (getName().equals(ARRAY) ||    //Array type
            getName().equals(ARRAY_TYPE)) {
            return SUBTYPES_ARRAY;
        }
        else if (getName().equals(BOOLEAN)) {
            return SUBTYPES_BOOLEAN;
        }
        else if (getName().equals(NUMBER)) {
            return SUBTYPES_BASE;
        }
        else {
            return null;
        }
    }

    @Override
    public boolean isMOST() {
        return true;
    }

    @Override
    String getExtendedName() {
        // Prefixes MOST to whatever extended name the superclass builds.
        return "MOST" + super.getExtendedName();
    }

}
