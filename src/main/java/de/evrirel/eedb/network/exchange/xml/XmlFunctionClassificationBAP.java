package de.evrirel.eedb.network.exchange.xml;

import de.evrirel.eedb.network.businessobjects.most.AbstractFunctionClassification;
import de.evrirel.eedb.network.businessobjects.most.AbstractFunctionClassificationException;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameterType;
import de.evrirel.eedb.network.businessobjects.most.BAPFunctionClassification;
import de.evrirel.eedb.network.businessobjects.most.MOSTSpecificationException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Registry of BAP function classifications, filled once by the static initializer and read only
 * afterwards.
 */
public final class XmlFunctionClassificationBAP extends XmlFunctionClassification
{
    /**
     * Map (associated type name -> {@link XmlFunctionClassificationBAP})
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
    private XmlFunctionClassificationBAP(String[] definition) throws AbstractFunctionClassificationException
    {
        // The definition row layout is fixed: index 0 name, 1 nodeName, 2 classID, 3 prefix, from
        // 4 on the associated type names.
        this.classification = BAPFunctionClassification.named(definition[0]);
        this.nodeName = definition[1];
        this.classID = definition[2];
        this.prefix = definition[3];
    }

    /**
     * Retrieves the appropriate {@link XmlFunctionClassificationBAP} object to
     * the associated parameter type
     * 
     * @param type
     *            the type that is associated with the object to be retrieved
     * @return the XmlFunctionClassification or <code>null</code> if no
     *         appropriate object exists
     */
    public static XmlFunctionClassificationBAP forAssociatedType(AbstractParameterType type)
    {
        return forAssociatedTypeName(type.getName());
    }

    /**
     * Retrieves the appropriate {@link XmlFunctionClassificationBAP} object to
     * the associated typeName
     * 
     * @param name
     *            the name of a parameter type that is associated with the
     *            object to be retrieved
     * @return the XmlFunctionClassification or <code>null</code> if no
     *         appropriate object exists
     */
    public static XmlFunctionClassificationBAP forAssociatedTypeName(String name)
    {
        // Keyed by associated type name; an unregistered name or a null map entry yields null.
        return (XmlFunctionClassificationBAP) getInstances().get(name);
    }

    /**
     * Retrieves the appropriate {@link XmlFunctionClassificationBAP} object for
     * the given classID
     * 
     * @param classID
     *            the classID value of the object to be retrieved
     * @return the XmlFunctionClassification
     * @throws IllegalArgumentException if no appropriate object exists
     */
    public static XmlFunctionClassificationBAP forClassID(String classID)
    {
        // The map holds one entry per type name, so one instance may be visited several times; the
        // first match in HashMap order wins.
        Iterator e = getInstances().values().iterator();
        while (e.hasNext())
        {
            XmlFunctionClassificationBAP instance = (XmlFunctionClassificationBAP) e.next();
            if (instance.getClassID().equals(classID))
            {
                return instance;
            }
        }
        // Unlike the lookups by classification, an unknown classID raises IllegalArgumentException
        // instead of returning null.
        throw new IllegalArgumentException("Unbekannte Klassifizierung der BAP-Funktion:" + classID);
    }

    /**
     * Retrieves the appropriate {@link XmlFunctionClassificationBAP} object for
     * the given nodeName and classID
     * 
     * @param nodeName
     *            the nodeName value of the object to be retrieved
     * @param classID
     *            the classID value of the object to be retrieved
     * @return the XmlFunctionClassification
     * @throws IllegalArgumentException if no appropriate object exists
     */
    public static XmlFunctionClassificationBAP forClassID(String nodeName, String classID)
    {
        // Both nodeName and classID must match; either alone is not enough.
        Iterator e = getInstances().values().iterator();
        while (e.hasNext())
        {
            XmlFunctionClassificationBAP instance = (XmlFunctionClassificationBAP) e.next();
            if ((instance.getClassID().equals(classID)) && (instance.getNodeName().equals(nodeName)))
            {
                return instance;
            }
        }
        throw new IllegalArgumentException("Unbekannte Klassifizierung der BAP-Funktion:" + nodeName + ":" + classID);
    }

    /**
     * Retrieves the appropriate {@link XmlFunctionClassificationBAP} object to the specifieded node
     * 
     * @param nodeName
     *            the value of the object to be retrieved
     * @return the XmlFunctionClassification
     * @throws IllegalArgumentException this exception is thrown if no
     *         appropriate object exists
     */
    public static XmlFunctionClassificationBAP forNodeName(String nodeName)
    {
        // If several instances shared a node name, which one is returned would depend on HashMap
        // iteration order; in the BAP table each node name is unique.
        Iterator e = getInstances().values().iterator();
        while (e.hasNext())
        {
            XmlFunctionClassificationBAP instance = (XmlFunctionClassificationBAP) e.next();
            if (instance.getNodeName().equals(nodeName))
            {
                return instance;
            }
        }
        throw new IllegalArgumentException("Unbekannte Klassifizierung der BAP-Funktion:" + nodeName);
    }

    /**
     * Retrieves the appropriate {@link XmlFunctionClassification} object for
     * the given classification
     * 
     * @param classification
     *            the object's target to be retrieved
     * @return the appropriate object to the given classification or
     *         <code>null</code> if no such object exists
     */
    public static XmlFunctionClassificationBAP forBAPFunctionClassification(AbstractFunctionClassification classification)
    {
        Iterator e = getInstances().values().iterator();
        while (e.hasNext())
        {
            XmlFunctionClassificationBAP instance = (XmlFunctionClassificationBAP) e.next();
            // Compared by identity, so this relies on BAPFunctionClassification.named handing out
            // shared instances.
            if (instance.asFunctionClassification() == classification)
            {
                return instance;
            }
        }
        return null;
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
    public static XmlFunctionClassificationBAP forBAPFunctionClassification(String classification)
    {
        Iterator e = getInstances().values().iterator();
        while (e.hasNext())
        {
            XmlFunctionClassificationBAP instance = (XmlFunctionClassificationBAP) e.next();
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
        // Each row must have at least five entries: four fixed fields and one or more associated
        // type names; a row with fewer fields fails with an index exception during class loading.
        String[][] definitions =
        { // name, nodeName, classID,
                        // prefix, associated type names
                        { "Unclassified Property", "PUnclassified", "class_unclassified_property", "PU", "Void" },
                        { "Array", "PArray", "class_array", "PA", "Array" }, { "Cache", "PCache", "class_cache", "PC", "Cache" },
                        { "Unclassified Method", "MUnclassified", "class_unclassified_method", "MU", "Stream" } };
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
            XmlFunctionClassificationBAP fc = new XmlFunctionClassificationBAP(definition);
            // Registers the same object under every type name from index 4 on; a type name used
            // twice would keep only the last row.
            for (int i = 4; i < definition.length; i++)
            {
                instances.put(definition[i], fc);
            }
            return;
        }
        catch (MOSTSpecificationException ex)
        {
            // Any specification failure aborts class initialization, making the class unusable for
            // the rest of the run.
            throw new RuntimeException(ex);
        }
    }

    /**
     * the class' static initializer
     */
    static
    {
        // Runs after the static instances map field initializer, because static initializers run
        // in textual order; moving this block above that field would leave the map null.
        initClass();
    }
}
