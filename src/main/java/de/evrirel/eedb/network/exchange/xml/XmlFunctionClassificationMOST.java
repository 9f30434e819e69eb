package de.evrirel.eedb.network.exchange.xml;

import de.evrirel.eedb.network.businessobjects.most.AbstractFunctionClassification;
import de.evrirel.eedb.network.businessobjects.most.AbstractFunctionClassificationException;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameterType;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunctionClassification;
import de.evrirel.eedb.network.businessobjects.most.MOSTSpecificationException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Registry of MOST function classifications, filled once by the static initializer and read only
 * afterwards.
 */
public final class XmlFunctionClassificationMOST extends XmlFunctionClassification
{
    /**
     * Map (associated type name -> {@link XmlFunctionClassificationMOST})
     */
    private static Map instances = new HashMap();

    /**
     * Constructs a new <code>XmlFunctionClassification</code> object from its
     * parts.
     * 
     * @param definition
     *            name, nodeName, classID, prefix and associated type names
     * @throws AbstractFunctionClassificationException
     */
    private XmlFunctionClassificationMOST(String[] definition) throws AbstractFunctionClassificationException
    {
        // The definition row layout is fixed: index 0 name, 1 nodeName, 2 classID, 3 prefix, from
        // 4 on the associated type names.
        this.classification = MOSTFunctionClassification.named(definition[0]);
        this.nodeName = definition[1];
        this.classID = definition[2];
        this.prefix = definition[3];
    }

    /**
     * Retrieves the appropriate {@link XmlFunctionClassificationMOST} object to
     * the associated parameter type
     * 
     * @param type
     *            the type that is associated with the object to be retrieved
     * @return the XmlFunctionClassification or <code>null</code> if no
     *         appropriate object exists
     */
    public static XmlFunctionClassificationMOST forAssociatedType(AbstractParameterType type)
    {
        return forAssociatedTypeName(type.getName());
    }

    /**
     * Retrieves the appropriate {@link XmlFunctionClassification} object to the
     * associated typeName
     * 
     * @param name
     *            the name of a parameter type that is associated with the
     *            object to be retrieved
     * @return the XmlFunctionClassification or <code>null</code> if no
     *         appropriate object exists
     */
    public static XmlFunctionClassificationMOST forAssociatedTypeName(String name)
    {
        // Keyed by associated type name, e.g. "SignedWord" maps to the "Number" entry; an unknown
        // name yields null.
        return (XmlFunctionClassificationMOST) getInstances().get(name);
    }

    /**
     * Retrieves the appropriate {@link XmlFunctionClassificationMOST} object
     * for the given classID
     * 
     * @param classID
     *            the classID value of the object to be retrieved
     * @return the XmlFunctionClassification
     * @throws RuntimeException if no appropriate object exists
     */
    public static XmlFunctionClassificationMOST forClassID(String classID)
    {
        // Each classID is unique in the table, but the instance appears once per type name, so
        // iteration may see it several times.
        Iterator e = getInstances().values().iterator();
        while (e.hasNext())
        {
            XmlFunctionClassificationMOST instance = (XmlFunctionClassificationMOST) e.next();
            if (instance.getClassID().equals(classID))
            {
                return instance;
            }
        }
        throw new RuntimeException("Unbekannte XML-MOST-Klassifizierung der Funktion (classID):" + classID);
    }

    /**
     * Retrieves the appropriate {@link XmlFunctionClassificationMOST} object
     * for the given NodeName and MOST classID, or <code>null</code> if no
     * appropriate object exists
     * 
     */
    public static XmlFunctionClassificationMOST forClassID(String nodeName, String classID)
    {
        // Unlike the one-argument form, this returns null instead of throwing when nothing
        // matches.
        Iterator e = getInstances().values().iterator();
        while (e.hasNext())
        {
            XmlFunctionClassificationMOST instance = (XmlFunctionClassificationMOST) e.next();
            if ((instance.getClassID().equals(classID)) && (instance.getNodeName().equals(nodeName)))
            {
                return instance;
            }
        }
        return null;
    }

    /**
     * Retrieves the appropriate {@link XmlFunctionClassificationMOST} object
     * for the given nodeName
     * 
     * @param nodeName
     *            the nodeName value of the object to be retrieved
     * @return the XmlFunctionClassification
     * @throws RuntimeException if no appropriate object exists
     */
    public static XmlFunctionClassificationMOST forNodeName(String nodeName)
    {
        // Several rows share a node name ("PArray" for Array, Dynamic Array, Map and Long Array;
        // "PSwitch" for Switch, Boolfield and Bitset), so which one is returned depends on HashMap
        // iteration order.
        Iterator e = getInstances().values().iterator();
        while (e.hasNext())
        {
            XmlFunctionClassificationMOST instance = (XmlFunctionClassificationMOST) e.next();
            if (instance.getNodeName().equals(nodeName))
            {
                return instance;
            }
        }
        throw new RuntimeException("Unbekannte XML-MOST-Klassifizierung der Funktion (nodeName):" + nodeName);
    }

    /**
     * Retrieves the appropriate {@link XmlFunctionClassification} object for
     * the given classification
     * 
     * @param classification
     *            the object's target to be retrieved
     * @return the appropriate object to the given classification
     * @throws RuntimeException if no such object exists
     */
    public static XmlFunctionClassificationMOST forMOSTFunctionClassification(AbstractFunctionClassification classification)
    {
        Iterator e = getInstances().values().iterator();
        while (e.hasNext())
        {
            XmlFunctionClassificationMOST instance = (XmlFunctionClassificationMOST) e.next();
            // Compared by identity, so this relies on MOSTFunctionClassification.named handing out
            // shared instances. A null argument throws when the message is built.
            if (instance.asFunctionClassification() == classification)
            {
                return instance;
            }
        }
        throw new RuntimeException("Unbekannte XML-MOST-Klassifizierung der Funktion (classification):" + classification.getName());
    }

    /**
     * Retrieves the appropriate {@link XmlFunctionClassification} object for
     * the given classification name
     * 
     * @param classification
     *            the name of the object's target to be retrieved
     * @return the appropriate object to the given classification or
     *         <code>null</code> if no such object exists
     */
    public static XmlFunctionClassificationMOST forMOSTFunctionClassification(String classification)
    {
        // Matches the classification name, e.g. "Long Array"; returns null rather than throwing,
        // unlike the overload above.
        Iterator e = getInstances().values().iterator();
        while (e.hasNext())
        {
            XmlFunctionClassificationMOST instance = (XmlFunctionClassificationMOST) e.next();
            if (instance.asFunctionClassification().getName().equals(classification))
            {
                return instance;
            }
        }
        return null;
    }

    /**
     * Accessor for instances member.
     * 
     * @return the instances Map
     */
    private static Map getInstances()
    {
        return instances;
    }

    /**
     * the Class' initializing code
     */
    private static void initClass()
    {
        // Each row must have at least five entries; "Number" maps six integer type names and
        // "Switch" two type names to a single shared instance.
        String[][] definitions =
        { // name, nodeName, classID,
                        // prefix, associated type names
                        { "Unclassified Property", "PUnclassified", "class_unclassified_property", "PU", "Void" },
                        { "Dynamic Array", "PArray", "class_dynamic_array", "PA", "DynamicArray" },
                        { "Array", "PArray", "class_array", "PA", "Array" }, { "Map", "PArray", "class_map", "PA", "Map" },
                        { "Long Array", "PArray", "class_long_array", "PA", "LongArray" },
                        { "Record", "PRecord", "class_record", "PR", "Record" },
                        { "Switch", "PSwitch", "class_switch", "PS", "Boolean", "BitField" },
                        { "Number", "PNumber", "class_number", "PN", "SignedByte", "SignedLong", "SignedWord", "UnsignedByte", "UnsignedLong", "UnsignedWord" },
                        { "Enumeration", "PEnum", "class_enumeration", "PE", "Enumeration" },
                        { "Text", "PText", "class_text", "PT", "String" },
                        { "Unclassified Method", "MUnclassified", "class_unclassified_method", "MU", "Stream" },
                        { "Trigger", "MTrigger", "class_trigger", "MT", "Trigger" },
                        { "Container", "PContainer", "class_container", "PC", "Container" },
                        { "Sequence Property", "PSequence", "class_sequence_property", "PQ", "SequenceProperty" },
                        { "Sequence Method", "MSequence", "class_sequence_method", "MQ", "SequenceMethod" },
                        { "Boolfield", "PSwitch", "class_boolfield", "PS", "Boolfield" },
                        { "Bitset", "PSwitch", "class_bitset", "PS", "Bitset" } };
        for (String[] definition : definitions)
        {
            registerNewXmlFunctionClassification(definition);
        }
    }

    /**
     * Creates an object from the definition and registers it for each
     * associated type name.
     * 
     * @param definition
     */
    private static void registerNewXmlFunctionClassification(String[] definition)
    {
        try
        {
            XmlFunctionClassificationMOST fc = new XmlFunctionClassificationMOST(definition);
            // A type name repeated in another row would overwrite the earlier mapping, so type
            // names must stay unique across rows.
            for (int i = 4; i < definition.length; i++)
            {
                instances.put(definition[i], fc);
            }
            return;
        }
        catch (MOSTSpecificationException ex)
        {
            // A failure here aborts class initialization, so every later use of this class fails.
            throw new RuntimeException(ex);
        }
    }

    /**
     * the class' static initializer
     */
    static
    {
        // Must stay after the instances field so the map exists before it is filled.
        initClass();
    }
}
