package de.evrirel.eedb.network.exchange.xml;

import de.evrirel.eedb.network.businessobjects.most.AbstractParameterType;

/**
 * Class is used to describe the XML attributes for importing and exporting a
 * {@link AbstractParameterType} object.
 */
public abstract class XmlParameterType
{
    /**
     * the {@link AbstractParameterType} described by this object
     */
    protected AbstractParameterType type;

    /**
     * xml type tag of the parameter type
     */
    protected String typeTag;

    /**
     * xml type ID of the parameter type
     */
    protected String typeID;

    /**
     * xml type ID of the basetype of the parameter type
     */
    protected String baseType;

    /**
     * @return the associated {@link AbstractParameterType}
     */
    public AbstractParameterType asParameterType()
    {
        return type;
    }

    /**
     * @return the <code>typeID</code>
     */
    public String getTypeID()
    {
        return typeID;
    }

    /**
     * @return the <code>typeTag</code>
     */
    public String getTypeTag()
    {
        return typeTag;
    }

    /**
     * Represents this class by nice Strings.
     */
    public String toString()
    {
        // Prints the fully qualified class name, unlike XmlFunctionClassification, which strips
        // the package; a null type throws here.
        return getClass().getName() + "(" + asParameterType().getName() + ")";
    }

    /**
     * @return the <code>baseType</code>
     */
    public String getBaseType()
    {
        return baseType;
    }

    /**
     * @param baseType
     *            the <code>baseType</code> to set
     */
    public void setBaseType(String baseType)
    {
        // The only setter here; type, typeTag and typeID are expected to be set by subclasses.
        this.baseType = baseType;
    }
}
