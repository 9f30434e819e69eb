package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.accessmanagement.AccessControlled;
import de.evrirel.eedb.network.accessmanagement.UnsufficientRightsToReleaseException;
import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.AbstractComparisonContext;
import de.evrirel.eedb.network.businessobjects.ApplicationProtocolable;
import de.evrirel.eedb.network.businessobjects.INotRemovableByUser;
import de.evrirel.eedb.network.businessobjects.Nameable;
import de.evrirel.eedb.network.businessobjects.ReleaseException;
import de.evrirel.eedb.network.businessobjects.ReleaseWarning;
import de.evrirel.eedb.network.businessobjects.UnmodifiableReason;
import de.evrirel.eedb.network.factory.Factorable;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.tellevo.util.NumberOps;

import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * <ul>
 * <li><b>namespace</b>=<code>http://www.mostcooperation.com/specs/EngineeringDatabase</code></li>
 * <li><b>javaclass</b>=<code>de.evrirel.eedb.network.businessobjects.most.AbstractOptype</code></li>
 * </ul>
 * 
 * 
 */

public abstract class AbstractOptype implements Nameable, Factorable, AccessControlled, ApplicationProtocolable,
        Comparable<AbstractOptype>, IApplicationProtocolable, INotRemovableByUser {

    protected static final Logger logger = Logger.getLogger(AbstractOptype.class);

    /**
     * INTERNAL: Unique identifier for this AbstractOptype.
     * 
     */
    protected String name;

    /**
     * INTERNAL: Artificial logical id for this AbstractOptype.
     * 
     */
    protected transient Integer protocolId;

    /**
     * Does the Optype belong to the Report direction? Direction is either Report
     * (otherwise Command).
     * 
     */
    protected transient boolean report;

    /**
     * Does the Optype belong to a Method?
     * 
     */
    protected transient boolean method;

    /**
     * Is this Optype a property ?
     * 
     */
    protected transient boolean property;

    /**
     * The XML-ID the tag of an Optype uses within an XML-function-specification.<br>
     * This ID is used if this Optype belongs to a Property.
     * 
     */
    protected transient String xmlPropertyID;

    /**
     * The XML-ID the tag of an Optype uses within an XML-function-specification.<br>
     * This ID is used if this Optype belongs to a Method.
     * 
     */
    protected transient String xmlMethodID;

    /**
     * Creates a new true Optype-instance. For internal use only.
     * 
     * @param pDefinition
     *            contains 7 strings for the abstract optype's definition:<br>
     *            0.: name<br>
     *            1.: id<br>
     *            2.: direction (Report|Command)<br>
     *            3.: Category (Property|something_else)<br>
     *            4.: Category (Method|something_else)<br>
     *            5.: _PR XML_Identifier (1|2A|...)<br>
     *            6.: _ME XML_Identifier (1|2A|...)
     * 
     */
    protected AbstractOptype(String[] pDefinition)  {
        super();
        setName(pDefinition[0]);
        // Integer.decode accepts decimal, hex with 0x or # and octal with a leading 0, so "0x0C"
        // and "12" both give 12. A bad string throws NumberFormatException, and fewer than seven
        // entries throw ArrayIndexOutOfBoundsException.
        protocolId = Integer.decode(pDefinition[1]);
        // Each category string must match exactly, including case; any other value just sets the
        // flag to false, with no error.
        setReport(pDefinition[2]);
        setProperty(pDefinition[3]);
        setMethod(pDefinition[4]);
        setXmlPropertyID(pDefinition[5]);
        setXmlMethodID(pDefinition[6]);
    }

    /**
     * Sorts by protocol id first and then by name. Two different instances with the same id and
     * name both compare as -1, so the order is not symmetric. Keeping them distinct stops sorted
     * sets from merging them.
     */
    public int compareTo(AbstractOptype pOptype) {
        int compareResult = getProtocolId().compareTo(pOptype.getProtocolId());
        if (compareResult == 0) {
            compareResult = getName().compareTo(pOptype.getName());
            if (compareResult == 0) {
                return (this == pOptype) ? 0 : -1;
            }
        }
        return compareResult;
    }

    /**
     * Returns the string-representation of the report-field.
     * 
     * @return <code>Report</code>, if report; otherwise <code>Command</code>
     * 
     */
    public String getDirection() {
        // A false report flag always means Command; there is no third direction.
        return (isReport()) ? "Report" : "Command";
    }

    /**
     * Gets this AbstractOptype's name value.
     * 
     * @return value of this AbstractOptype's name (as "unified" string).
     * 
     */
    public String getName() {
        return name;
    }

    /**
     * Implements the ApplicationProtocolable method, to support the right
     * interfaces which are needed to implement the application protocol.
     * 
     * @return the protocol-id of the instance.
     * 
     * @see de.evrirel.eedb.network.businessobjects.ApplicationProtocolable#getProtocolId()
     */
    public Integer getProtocolId() {
        return protocolId;
    }

    /**
     * Gets the protocolId as hexadecimal string.
     * 
     * @return the protocol-id of the Optype as hex-string.
     * 
     */
    public String getProtocolIdAsHexString() {
        // Uses the NumberOps hex conversion with an argument of 1.
        return NumberOps.convertToHexString(protocolId, 1);
    }

    /**
     * Returns a shortened, user-readable representation of the
     * report-field. The difference to {@link #getDirection()} is, that here the
     * command-word is shortened.
     * 
     * @return <code>Report</code>, if report; otherwise <code>Cmd</code>
     * 
     */
    protected String getShortDirection() {
        return (isReport()) ? "Report" : "Cmd";
    }

    /**
     * The XML-Id, an Optype uses within an XML-function-specification.
     * 
     * @return the xml-id used if the optype belongs to a method.
     * 
     */
    public String getXmlMethodID() {
        return xmlMethodID;
    }

    /**
     * Returns the XML-Tag, an optype will have within an XML-function-specification.
     * 
     * @param pIsProperty
     *            true if XML-Tag should be returned for a Property-Optype, false for a
     *            Method-Optype.
     * @return <ul>
     *         <li>'P' + <short direction> + <name> if parameter pIsProperty == true</li>
     *         <li>'M' + <short direction> + <name> if parameter pIsProperty == false</li>
     *         </ul>
     * 
     */
    public String getXmlOptypeTag(boolean pIsProperty) {
        if (pIsProperty) {
            // Builds the tag from a prefix letter, the short direction and the name; a Report
            // optype named Get on a property gives "PReportGet".
            return "P" + getShortDirection() + getName();
        }
        return "M" + getShortDirection() + getName();
    }

    /**
     * The XML-Id, an Optype uses within an XML-function-specification.
     * 
     * @return the xml-id used if the optype belongs to a property.
     * 
     */
    public String getXmlPropertyID() {
        return xmlPropertyID;
    }

    /**
     * No security checking for AbstractOptypes.
     * 
     * @return false
     * 
     * @see de.evrirel.eedb.network.accessmanagement.AccessControlled#isAllowedToDelete(UserAsRole)
     * 
     */
    public boolean isAllowedToDelete(UserAsRole pUser) {
        // Optypes can never be deleted or modified by any user, since both checks return false for
        // everyone.
        return false;
    }

    /**
     * No security checking for AbstractOptypes.
     * 
     * @return false
     * 
     * @see de.evrirel.eedb.network.accessmanagement.AccessControlled#isAllowedToModify(UserAsRole)
     * 
     */
    public boolean isAllowedToModify(UserAsRole pUser) {
        return false;
    }

    /**
     * Is Command kept within the Optype ? Direction is either Report or Command.
     * 
     * @return true if Optype is a Command, otherwise false.
     * 
     */
    public boolean isCommand() {
        return !isReport();
    }

    /**
     * Compares the specified object with this AbstractOptype for equality. <br>
     * AbstractOptypes are equal if and only if they are the same instance.
     * 
     * @param pObj
     *            object to be compared for equality with this AbstractOptype.
     * @return true, if the specified object is equal to this AbstractOptype,
     *         otherwise false.
     * 
     */
    public boolean isEqualTo(Object pObj, AbstractComparisonContext pComparisonContext) {
        return (this == pObj);
    }

    /**
     * Is Method kept within the Optype ?
     * 
     * @return true if Optype is a Method, otherwise false.
     * 
     */
    public boolean isMethod() {
        return method;
    }

    /**
     * Is Property kept within the Optype ?
     * 
     * @return true if Optype is Property, otherwise false.
     * 
     */
    public boolean isProperty() {
        return property;
    }

    /**
     * Is Report kept within the Optype ? Direction is either Report or Command.
     * 
     * @return true if Optype is a Report, otherwise false.
     * 
     */
    public boolean isReport() {
        return report;
    }

    /**
     * Releasing AbstractOptypes is not supported.
     * 
     * @param pReg
     *            the associated factory (registry).
     * @throws UnsupportedOperationException
     *             always.
     * 
     */
    public void release(Factory pReg) {
        // Optypes are fixed definitions, so releasing one and changing its protocol id are both
        // rejected.
        throw new UnsupportedOperationException();
    }

    /**
     * Nobody is allowed to release this enumeration, because it is a local-only-item.
     * 
     * @throws UnsufficientRightsToReleaseException
     *             to signal, that the user doesn't have holds the permission to release
     *             this item.
     * 
     * @see de.evrirel.eedb.network.businessobjects.ApplicationProtocolable#releaseCheck(UserAsRole,
     *      Factory)
     */
    public void releaseCheck(UserAsRole pUser, Factory pReg) throws ReleaseException {
        // Always throws, so a release check can never pass for an optype.
        throw new UnsufficientRightsToReleaseException(this);
    }

    /**
     * returns always an empty list - RELEASING OF
     * OPTYPES NOT ALLOWED!
     * 
     * @return a list of warnings (ReleaseWarning instances) <b>will never be null!</b>
     * 
     */
    public List<ReleaseWarning> releaseWarn() {
        // Returns an immutable empty list; callers must not add to it.
        return Collections.emptyList();
    }

    /**
     * Sets false the internal or external belonging to a method class of Optype
     * 
     * @param pMethod
     *            internal or external new information whether this optype belongs to a
     *            method class or not
     * 
     */
    protected void setMethod(String pMethod) {
        // Method and property are set from separate definition entries, so an optype can be both,
        // or neither.
        method = "Method".equals(pMethod);
    }

    /**
     * INTERNAL: Sets this AbstractOptype's name value.
     * 
     * @param pName
     *            new value for this AbstractOptype's name
     * 
     */
    public void setName(String pName) {
        name = pName;
    }

    /**
     * Sets false the internal or external belonging to a property class of Optype
     * 
     * @param pProperty
     *            internal or external new information whether this optype belongs to a
     *            property class or not
     * 
     */
    protected void setProperty(String pProperty) {
        property = "Property".equals(pProperty);
    }

    /**
     * Implements the ApplicationProtocolable method, to support the right
     * interfaces which are needed to implement the application protocol.
     * 
     * @param pId
     * 
     * @see de.evrirel.eedb.network.businessobjects.ApplicationProtocolable#setProtocolId(java.lang.Integer)
     */
    public void setProtocolId(Integer pId) {
        // The protocol id is fixed by the constructor definition, so any setter call throws.
        throw new UnsupportedOperationException();
    }

    /**
     * Implements the ApplicationProtocolable method, to support the right
     * interfaces which are needed to implement the application protocol.
     * 
     * @param pId
     * 
     */
    public void setProtocolIdAsHexString(String pId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Stores the direction of the Optype. Converts the string-parameter into a boolean
     * value and stores it.<br>
     * The boolean-value returned from <code>isReport()</code> is based on this
     * mapping:<br>
     * <ul>
     * <li><code>'Report' -&gt; true</code></li>
     * <li><code>'everything else' -&gt; false</code></li>
     * </ul>
     * 
     * @param pReport
     *            which contains
     * 
     */
    protected void setReport(String pReport) {
        // The match is case-sensitive; "report" or null leave the optype as a Command.
        report = "Report".equals(pReport);
    }

    /**
     * INTERNAL: Method to set the ID the tag for an Optype uses.<br>
     * This ID is used, if the Optype belongs to a method.
     * 
     * @param pXmlid
     *            the XML-ID the tag has.
     * 
     */
    protected void setXmlMethodID(String pXmlid) {
        xmlMethodID = pXmlid;
    }

    /**
     * INTERNAL: Method to set the ID the tag for an Optype uses.<br>
     * This ID is used, if the Optype belongs to a property.
     * 
     * @param pXmlid
     *            the XML-ID the tag has.
     * 
     */
    protected void setXmlPropertyID(String pXmlid) {
        xmlPropertyID = pXmlid;
    }

    /**
     * Gets this AbstractOptype's string representation.
     * 
     * @return value of this AbstractOptype as string representation (equals to this
     *         AbstractOptype's <code>name</code> value).
     * @see java.lang.Object#toString()
     * 
     */
    public String toString() {
        return getName();
    }

    public abstract boolean isMOST();

    public List<UnmodifiableReason> getUnmodifiableReasons(UserAsRole pUser,
            ObjectRegistry pReg) {
        // Always empty, meaning an optype never gives a reason for being unmodifiable, even though
        // isAllowedToModify is false.
        return Collections.emptyList();
    }

}
