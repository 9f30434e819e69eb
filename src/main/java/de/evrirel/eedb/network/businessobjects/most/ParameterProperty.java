package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.AbstractComparisonContext;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.errorhandling.IllegalAssociationException;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * ParameterProperty describes the specific characteristics a MOST parameter has
 * pending on the value type.
 */
@Entity
@Table(name = "M_PARAM_PROP")
@Inheritance(strategy = InheritanceType.JOINED)
@DiscriminatorColumn(name = "PROP_TYPE", discriminatorType = DiscriminatorType.STRING)
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@Access(AccessType.FIELD)
public abstract class ParameterProperty extends VersionPart {

    /**
     * Prefix written before the type name in the PARAM_TYPE column; setTypeName strips it to find
     * the BAP type.
     */
    public static final String BAP_PREFIX = "BAP";

    public static final String MOST_PREFIX = "MOST";

    public static final String ERROR_CODE = "ErrorCode";

    public static final String ERROR_INFO = "ErrorInfo";

    /**
     * Derived from the prefix so the substring cut always matches it, here 3 for "BAP".
     */
    public static final int BAP_LENGTH = BAP_PREFIX.length();

    /**
     * Here 4 for "MOST", so "MOSTxyz" is read back as type name "xyz".
     */
    public static final int MOST_LENGTH = MOST_PREFIX.length();

    /**
     * Not mapped directly; it is persisted through the getTypeName/setTypeName property pair as
     * the PARAM_TYPE column.
     */
    @Transient
    /**
     * <i>native transient</i> field
     */
    private AbstractParameterType type;

    /**
     * Inverse side of the one-to-one; the parameter's "property" field owns the join, so setting
     * this alone changes nothing in the database.
     */
    @OneToOne(targetEntity = AbstractParameter.class, mappedBy = "property")
    private AbstractParameter backParameter;

    public static final String[] DIFF_KEY_ATTRIBUTES = new String[] { "typeShortName" };

    public static final String[] DIFF_ATTRIBUTES = new String[] { "typeShortName" };

    /**
     * Default constructor
     */
    public ParameterProperty() {
        // A property without an explicit type starts as the MOST default type, so getTypeName
        // never sees a null type after construction.
        this(MOSTParameterType.getDefault());
    }

    /**
     * Constructor overloading
     * 
     * @param type {@link AbstractParameterType}
     */
    public ParameterProperty(AbstractParameterType type) {
        setType(type);
    }

    /**
     * @see de.evrirel.eedb.network.businessobjects.VersionPart#getChildrenVersions()
     */
    public Collection<? extends Element> getChildrenVersions() {
        // A property has no versioned children or parents of its own, so all four version
        // navigations are empty.
        return Collections.emptySet();
    }

    /**
     * @see de.evrirel.eedb.network.businessobjects.VersionPart#getParentVersions()
     */
    public Collection<? extends Element> getParentVersions() {
        return Collections.emptySet();
    }

    /**
     * @see de.evrirel.eedb.network.businessobjects.VersionPart#getBequeathingParentVersions()
     */
    public Collection<? extends Element> getBequeathingParentVersions() {
        return Collections.emptySet();
    }

    /**
     * @see de.evrirel.eedb.network.businessobjects.VersionPart#getUsingParentVersionsInConfiguration(de.evrirel.eedb.network.sessionmanagement.Configuration)
     */
    public Collection<? extends Element> getUsingParentVersionsInConfiguration(Configuration cfg) {
        return Collections.emptySet();
    }

    /**
     * Method will create a deep copy of the Object including assigning objects and Collections of objects<br>
     * Association-Attributes update will be done via the <b>{@link ObjectRegistry}</b><br>
     * 
     * @param reg {@link ObjectRegistry}
     * @param copyMap map of already copied objects
     */
    @Override
    protected ParameterProperty deepCopy(final ObjectRegistry reg, final HashMap<DBObject, DBObject> copyMap) {
        // immer vuerst gleich Rueckgabewert an super-Version reichen 
        ParameterProperty deepCopy = (ParameterProperty) super.deepCopy(reg, copyMap);
        // nun Basisdaten
        deepCopy.setType(getType());
        // Rueckgabe Kopie
        return deepCopy;
    }

    /**
     * Getter for {@link #backParameter}
     * 
     * @return {@link #backParameter}
     */
    public AbstractParameter getParameter() {
        // Null after initializeAssociations until primSetParameter links it again.
        return backParameter;
    }

    /**
     * Getter for {@link #type}
     * 
     * @return {@link #type}
     */
    public AbstractParameterType getType() {
        return type;
    }

    /**
     * This method is only for internal usage and is used by the persistence layer.
     * <p>
     * it returns the string based data for {@link #getType()}
     */
    @Column(name = "PARAM_TYPE")
    @Access(AccessType.PROPERTY)
    private String getTypeName() {
        // Throws NullPointerException if the type was set to null; the stored string carries the
        // MOST or BAP prefix that setTypeName expects.
        return getType().getExtendedName();
    }

    /**
     * All OneToOne attributes are in general detached
     */
    @Override
    public void initializeAssociations() {
        super.initializeAssociations();
        // The back link is cleared rather than copied, so a copy is detached from the original
        // parameter until relinked.
        backParameter = null;
    }

    /**
     * Compares {@code this} with another {@code ParameterProperty} for semantic equality.
     * <p>
     * It compares the type name of the ParameterProperty.
     * 
     * @param prop
     * @return {@code true} if both properties have the same type name,
     *         {@code false} otherwise
     */
    private boolean isEqualTo(ParameterProperty prop, AbstractComparisonContext pComparisonContext) {
        // Equality rests only on the prefixed type name; the comparison context is not used here.
        if (getTypeName() == null) {
            if (prop.getTypeName() != null) {
                return false;
            }
        } else {
            if (!getTypeName().equals(prop.getTypeName())) {
                return false;
            }
        }
        return true;
    }

    /**
     * @see de.evrirel.eedb.network.businessobjects.Element#isEqualTo(java.lang.Object, de.evrirel.eedb.network.businessobjects.AbstractComparisonContext)
     */
    public boolean isEqualTo(final Object obj, final AbstractComparisonContext pComparisonContext) {
        // Identity and null are decided before the type check; any object that is not a
        // ParameterProperty is unequal.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (obj instanceof ParameterProperty)
            return isEqualTo((ParameterProperty) obj, pComparisonContext);
        else
            return false;
    }

    /**
     * Setter for {@link #backParameter}
     * 
     * @param parameter
     */
    void primSetParameter(AbstractParameter parameter) {
        // Package-private and one-sided: the caller is expected to also set the parameter's side
        // of the link.
        this.backParameter = parameter;
    }

    /**
     * @see de.evrirel.eedb.network.businessobjects.VersionPart#isReleasable() default implementation is always releasable, specific implementations can be
     *      restricting that release.
     */
    public IllegalAssociationException isReleasable() {
        // Null means no objection to release; subclasses may return an exception instead.
        return null;
    }

    /**
     * @throws IllegalAssociationException
     */
    protected void release() throws IllegalAssociationException {
    }

    /**
     * @see de.evrirel.eedb.network.businessobjects.Element#getAllDiffArguments()
     */
    @Override
    public Map<String, Object> getAllDiffArguments() {
        Map<String, Object> tResult = super.getAllDiffArguments();
        // Throws NullPointerException when no parameter is linked, as after
        // initializeAssociations.
        tResult.put("name", getParameter().getName());
        return tResult;
    }

    /**
     * @see de.evrirel.eedb.network.businessobjects.Element#getDiffName()
     */
    @Override
    public String getDiffName() {
        // Placeholder filled from the diff arguments, so the diff name is the owning parameter's
        // name.
        return "{0}";
    }

    /**
     * This method is only for internal usage and is used by the persistence layer.
     * <p>
     * it sets the string based data to {@link #getType()}
     * 
     * @param name
     */
    private void setTypeName(String name) {
        // Reads PARAM_TYPE back; a null name throws NullPointerException, and an unknown prefix or
        // type name becomes IllegalArgumentException.
        try {
            // MOST is tested before BAP; the order matters only if one prefix ever starts with the
            // other.
            if (name.startsWith(MOST_PREFIX)) {
                setType(MOSTParameterType.named(name.substring(MOST_LENGTH)));
            } else if (name.startsWith(BAP_PREFIX)) {
                setType(BAPParameterType.named(name.substring(BAP_LENGTH)));
            } else {
                throw new IllegalArgumentException("Unknown ParameterPropertyType:" + name);
            }
        } catch (ParameterTypeException ex) {
            throw new IllegalArgumentException("Unknown ParameterPropertyType:" + name, ex);
        }
    }

    /**
     * @param type
     */
    protected void setType(AbstractParameterType type) {
        this.type = type;
    }

    /**
     * @return the base type string, {@code null} by default
     */
    public String getBaseTypeString() {
        return null;
    }

    public void setBaseTypeString(String pBaseTypeString) {
    }

    /**
     * Used as the diff key attribute; it is the type name without the MOST or BAP prefix.
     */
    public String getTypeShortName() {
        return getType().getName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final AbstractParameter getOwner() {
        return getParameter();
    }

    /**
     * This method checks if there are loops, it actually returns the list with all visited elements.<br>
     * This can only be done by classes, which use nested instances as field 
     * 
     * @param pVisitedParameters
     * @return list with all visited Parameter
     */
    public Collection<AbstractParameter> getAllSubparametersWithRecursionCheck(Collection<AbstractParameter> pVisitedParameters) {
        // Leaf properties hold no nested parameters, so the visited collection comes back
        // unchanged.
        return pVisitedParameters;
    }

    /**
     * Subclasses choose the numeric type, for example Integer for a simple boolean.
     */
    public abstract Number getLength();

    public boolean invalid() {
        return false;
    }

    public boolean isVoid() {
        return false;
    }

    public Collection<ISharedReferenceTarget> getSharedReferenceTargets() {
        return Collections.emptyList();
    }

    /**
     * @return {@code true} if type is boolean, otherwise {@code false}
     */
    public boolean isTypeBoolean() {
        return false;
    }

    /**
     * @return {@code true} if type is boolean, otherwise {@code false}
     */
    public boolean isTypeBooleanLegacy() {
        return false;
    }

    public AbstractParameter getDiscriminatorParameter() {
        return null;
    }
}
