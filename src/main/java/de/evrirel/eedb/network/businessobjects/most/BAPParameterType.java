/*
 * Holds the fixed set of BAP parameter types, each pairing a type name with the ParameterProperty
 * class used for parameters of that type, plus helpers for the number base types. The static
 * initializer registers the nine types in a map sorted by name. named looks them up, and
 * newParameterProperty creates a fresh property of the type's class by reflection. Lists of
 * instances and names are built from the map, so they come out sorted by name, not in definition
 * order.
 */
package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.util.DevelopmentError;

import java.io.InvalidObjectException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The Class BAPParameterType.
 */
public final class BAPParameterType extends AbstractParameterType 
{
    /** The Constant TBAPVOID. */
    protected static final String TBAPVOID = "Void";

    /** The Constant MULTIPLE_TYPES. */
    private static final String[] MULTIPLE_TYPES = { 
        "Array", "Number", "BitField", "Enumeration"
     };

    /**
     * Returned by getBaseTypes for the Array type.
     */
    public static final String[] SUBTYPES_ARRAY = { "Array", "ArrayOfRecord", "DynamicArray" };

    public static enum ParameterNumberBaseType
    {
        UnsignedNibble,
        SignedNibble,
        UnsignedByte,
        SignedByte,
        UnsignedWord,
        SignedWord,
        UnsignedLong,
        SignedLong,
        String,
        String6Bytes,
        String8Bytes;
        
        public static String[] getNames() 
        {
            // Returns all eleven constant names in declaration order, from UnsignedNibble to
            // String8Bytes.
            int length = values().length;
            String[] names = new String[length];
            
            for (int i = 0; i < length; ++i)
            {
                names[i] = values()[i].name();
            }
            
            return names;
        }
    }

	public static int getLengthInBytes(final ParameterNumberBaseType baseType)
    {
        // The starting value of 1 stays for the cases with no branch: both nibble types and
        // String. For example, SignedWord gives 2 and String8Bytes gives 8.
        int numberOfBytes = 1;
        
        switch(baseType){
            case SignedByte:
                        numberOfBytes = 1;
                        break;
            case SignedWord:
                        numberOfBytes = 2;
                        break;
            case SignedLong:
                        numberOfBytes = 4;
                        break;
            case UnsignedByte:
                        numberOfBytes = 1;
                        break;
            case UnsignedWord:
                        numberOfBytes = 2;
                        break;
            case UnsignedLong:
                        numberOfBytes = 4;
                        break;
            case String6Bytes:
                        numberOfBytes = 6;
                        break;
            case String8Bytes:
                        numberOfBytes = 8;
                        break;
            
        }
        
        return numberOfBytes;
    }

    public static boolean isSignedParameterNumberBaseType(final ParameterNumberBaseType baseType)
    {
        boolean isSigned = false;

        // The String types reach default and stay false, as do the Unsigned cases.
        switch (baseType)
        {
            case SignedByte:
            case SignedWord:
            case SignedLong:
            case SignedNibble:
            	
                        isSigned = true;
                        break;
                        
            case UnsignedByte:
            case UnsignedWord:
            case UnsignedLong:
            case UnsignedNibble:
            	
                        isSigned = false;
                        break;
            	
			default:
				break;
        }
        
        return isSigned;
    }
    
    /** The map of all BAPParameterType instances using the name as key. */
    private static SortedMap nameMap = new TreeMap();


    static {
        // Runs after the nameMap initializer because static initializers execute in textual order.
        // If this block were moved above that field, initTypes would register into a map that is
        // not yet set.
        initTypes();
    }

    /**
     * Instantiates a new BAPParameterType.
     * 
     * @param name the name
     * @param propertyClass the property class
     */
    private BAPParameterType(final String name, final Class propertyClass) 
    {
        setName(name);
        setPropertyClass(propertyClass);
    }

    public static List getAllInstances() 
    {
        // Copies the map's values, so callers get a list sorted by name (Array, BitField, Boolean,
        // ... Void) that they can change without affecting the registry.
        return new ArrayList(nameMap.values());
    }

    /**
     * Gets all of the BAPParameterType names.
     * 
     * @return all parameter type names
     */
    public static List getAllNames() 
    {
        List names = new ArrayList();
        Iterator e = getAllInstances().iterator();
        while (e.hasNext())
        {
            BAPParameterType type = (BAPParameterType) e.next();
            names.add(type.getName());
        }
        return names;
    }

    /**
     * Gets the default BAPParameterType.
     * 
     * @return default {@link BAPParameterType}
     */
    public static BAPParameterType getDefault() 
    {
        try 
        {
            // Void is registered by initTypes, so this lookup fails only if that table changes;
            // any failure is rethrown unchecked.
            return BAPParameterType.named(TBAPVOID); // void as default always
        } 
        catch (MOSTSpecificationException ex) 
        {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Init all ParameterTypes.
     */
    private static void initTypes() 
    {
        String[][] definitions = {  
            { "Array", ParameterArrayProperty.class.getName() }, 
            { "Boolean", ParameterBooleanProperty.class.getName() },
            { "BitField", ParameterBitFieldProperty.class.getName() },
            { "Enumeration", ParameterEnumerationProperty.class.getName() },
            { "Record", ParameterRecordProperty.class.getName() },
            { "Number", ParameterNumberProperty.class.getName() }, 
            { "Stream", ParameterStreamProperty.class.getName() },
            { "String", ParameterStringProperty.class.getName() }, 
            { TBAPVOID, ParameterVoidProperty.class.getName() } 
            };

        // Each row is {name, property class name}. Registering the same name twice would replace
        // the earlier entry in the map.
        for (int i = 0; i < definitions.length; i++) 
        {
            registerNewType(definitions[i]);
        }
    }

    public static BAPParameterType named(final String name)
            throws ParameterTypeException 
    {
        if (nameMap.containsKey(name)) 
        {
            return (BAPParameterType) nameMap.get(name);
        } else 
        {
            throw new ParameterTypeException("Unknown parameter type: " + name);
        }
    }

    /**
     * Creates a new ParameterProperty of this type's property class through its
     * constructor taking an AbstractParameterType.
     * 
     * @return ParameterProperty
     */
    public ParameterProperty newParameterProperty() 
    {        
            Class[] signature = new Class[] { AbstractParameterType.class };
            Object[] args = new Object[] { this };
            try 
            {
                // The property class must have a public constructor taking AbstractParameterType.
                // A missing constructor, or any exception thrown from it, is wrapped as
                // DevelopmentError.
                Constructor constructor = getPropertyClass().getConstructor(signature);
                return (ParameterProperty) constructor.newInstance(args);
            } catch (Exception e)
            {
                throw new DevelopmentError(e);
            }
    }

    private Object readResolve() throws InvalidObjectException, ParameterTypeException 
    {
        // Java deserialization calls this to return the registered type with the same name.
        BAPParameterType instance = named(getName());
        if (instance != null) 
        {
            return instance;
        } else 
        {
            throw new InvalidObjectException("unknown BAPParameterType: " + getName());
        }
    }

    private static void registerNewType(final String[] definition) 
    {

        String typeName = definition[0];

        try 
        {
            // definition[1] comes from a class literal's getName, so forName resolves that same
            // class. A ClassNotFoundException is still wrapped as DevelopmentError.
            Class propertyClass = Class.forName(definition[1]);
            BAPParameterType newType = new BAPParameterType(typeName, propertyClass);
            nameMap.put(typeName, newType);
        } 
        catch (ClassNotFoundException e) 
        {
            throw new DevelopmentError(e);
        }
    }

    protected String[] getMultipleTypes() 
    {
        // Array, Number, BitField and Enumeration, handed to the superclass through this override.
        return MULTIPLE_TYPES;
    }

    public String[] getBaseTypes() 
    {
        // Array yields its three subtypes, Number, BitField and Enumeration yield the eleven base
        // type names, and every other type yields null.
        if (getName().equals("Array"))
        {
            return SUBTYPES_ARRAY;
        }
        else if (getName().equals("Number") || getName().equals("BitField") || getName().equals("Enumeration"))
        {
            return ParameterNumberBaseType.getNames();
        }
        else return null;
    }

    public boolean isMOST() 
    {
        return false;
    }

    String getExtendedName() 
    {
        // Prefixes BAP to the superclass's extended name.
        return "BAP" + super.getExtendedName();
    }

}
