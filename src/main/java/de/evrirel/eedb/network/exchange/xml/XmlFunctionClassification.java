package de.evrirel.eedb.network.exchange.xml;

import de.evrirel.eedb.network.businessobjects.most.AbstractFunctionClassification;

/**
 * Class is used to describe the XML attributes for importing and exporting a
 * {@link AbstractFunctionClassification} object.
 */
public abstract class XmlFunctionClassification
{
    /**
     * the {@link AbstractFunctionClassification} associated with this object
     */
    protected AbstractFunctionClassification classification;

    /**
     * the XML <code>node</code>
     */
    protected String nodeName;

    /**
     * the XML <code>classID</code>
     */
    protected String classID;

    /**
     * the XML tag prefix
     */
    protected String prefix;

    /**
     * @return the associated {@link AbstractFunctionClassification}
     */
    public AbstractFunctionClassification asFunctionClassification()
    {
        // Subclasses set classification, nodeName, classID and prefix in their constructors; this
        // class itself never assigns them.
        return this.classification;
    }

    /**
     * @return the <code>classID</code>
     */
    public String getClassID()
    {
        return this.classID;
    }

    /**
     * Getter for commandTag.
     * 
     * @return <code>prefix</code>+"Command".
     */
    public String getCommandTag()
    {
        // Tag names are built from the prefix, e.g. prefix "PA" gives "PACommand"; a null prefix
        // would give "nullCommand".
        return getPrefix() + "Command";
    }

    /**
     * Getter for name.
     * 
     * @return <code>name</code>.
     */
    public String getName()
    {
        return asFunctionClassification().getName();
    }

    /**
     * Getter for nodeName.
     * 
     * @return the nodeName.
     */
    public String getNodeName()
    {
        return this.nodeName;
    }

    /**
     * Getter for optypeTag.
     * 
     * @return <code>prefix</code>+"ParamOPType".
     */
    public String getOptypeTag()
    {
        return getPrefix() + "ParamOPType";
    }

    /**
     * Getter for prefix.
     * 
     * @return the prefix.
     */
    public String getPrefix()
    {
        return this.prefix;
    }

    /**
     * Getter for reportTag.
     * 
     * @return <code>prefix</code>+"Report".
     */
    public String getReportTag()
    {
        return getPrefix() + "Report";
    }

    /**
     * Getter for tag.
     * 
     * @return the name of the associated classification.
     */
    public String getTag()
    {
        // Returns the same value as getName.
        return asFunctionClassification().getName();
    }

    /**
     * @return <code>prefix</code>+"Param".
     */
    public String getYZParam()
    {
        // With prefix "PN" this returns "PNParam".
        return getPrefix() + "Param";
    }

    /**
     * Getter for the parameter type tag.
     * 
     * @return <code>prefix</code>+"ParamType".
     */
    public String getYZParamType()
    {
        return getPrefix() + "ParamType";
    }

    /**
     * Represent this class by a nice String.
     */
    public String toString()
    {
        String longClassName = getClass().getName();
        // Strips the package, so a MOST subclass prints as "XmlFunctionClassificationMOST(Array)".
        String shortClassName = longClassName.substring((longClassName.lastIndexOf('.') + 1));
        return shortClassName + "(" + getName() + ")";
    }
}
