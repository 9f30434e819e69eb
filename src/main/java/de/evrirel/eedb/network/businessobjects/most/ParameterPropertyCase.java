package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.AbstractComparisonContext;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.util.IntegerRange;

import java.math.BigInteger;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A ParameterPropertyCase is an entry to {@link ParameterCasedProperty} and holds the {@link #indicator} to be fulfilled.
 * 
 */
@Entity
@Table(name = "M_PROP_CASE")
@Inheritance(strategy = InheritanceType.JOINED)
@DiscriminatorColumn(name = "CASE_TYPE", discriminatorType = DiscriminatorType.STRING)
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public abstract class ParameterPropertyCase extends VersionPart {

    /**
     * Cases are matched and diffed by the string form of their indicator range.
     */
    public static final String[] DIFF_KEY_ATTRIBUTES = new String[] { "indicatorAsString" };

    public static final String[] DIFF_ATTRIBUTES = new String[] { "indicatorAsString" };

    /**
     * Owning side of the case-to-property link, stored in M_PARAM_PROP_ID.
     */
    @ManyToOne
    @JoinColumn(name = "M_PARAM_PROP_ID")
    protected ParameterCasedProperty backProperty;

    @Embedded
    @AttributeOverrides({
        // The embedded range's bounds are stored as LOW_VALUE and HIGH_VALUE on the case row.
        @AttributeOverride(name = "lowestValue", column = @Column(name = "LOW_VALUE")),
        @AttributeOverride(name = "highestValue", column = @Column(name = "HIGH_VALUE")) })
    protected IntegerRange indicator;

    @Override
    public Object copy(final ObjectRegistry reg, final Map<VersionPart, VersionPart> copyMap) {
        ParameterPropertyCase result = (ParameterPropertyCase) super.copy(reg, copyMap);
        // The range is copied so the copy and the original do not share one mutable range; a
        // missing indicator stays null.
        result.setIndicator(getIndicator() != null ? getIndicator().copy() : null);
        return result;
    }

    /**
     * Method will create a deep copy of the Object including assigning objects and Collections of objects<br>
     * Association-Attributes update will be done via the <b>{@link ObjectRegistry}</b><br>
     * 
     * @param reg {@link ObjectRegistry}
     * @param copyMap map of already copied objects
     */
    @Override
    protected ParameterPropertyCase deepCopy(final ObjectRegistry reg, final HashMap<DBObject, DBObject> copyMap) {
        // immer vuerst gleich Rueckgabewert an super-Version reichen 
        ParameterPropertyCase deepCopy = (ParameterPropertyCase) super.deepCopy(reg, copyMap);
        // now Basisdaten
        deepCopy.setIndicator(getIndicator() != null ? getIndicator().copy() : null);
        // Rueckgabe Kopie
        return deepCopy;
    }

    /**
     * Getter for {@link #indicator}
     * 
     * @return {@link #indicator}
     */
    public abstract IntegerRange getIndicator();

    /**
     * @return the parameter of the owning {@link ParameterCasedProperty}
     */
    public AbstractParameter getParameter() {
        // Throws NullPointerException when the case has no owning property.
        return getProperty().getParameter();
    }

    /**
     * Getter for {@link #backProperty}
     * 
     * @return {@link #backProperty}
     */
    public ParameterCasedProperty getProperty() {
        return backProperty;
    }

    /**
     * Detaches all associations and the {@link #indicator}
     */
    @Override
    public void initializeAssociations() {
        super.initializeAssociations();
        backProperty = null;
        // Unlike the base class, the indicator is also cleared.
        indicator = null;
    }

    /**
     * Compares {@code this} with another {@code ParameterPropertyCase} for semantic equality.
     * <p>
     * It compares the indicator of the ParameterPropertyCase.
     * 
     * @param proc
     * @param pComparisonContext
     * @return {@code true} if both cases have an equal indicator,
     *           {@code false} otherwise
     */
    private boolean isEqualTo(ParameterPropertyCase proc, AbstractComparisonContext pComparisonContext) {
        // indicator
        if (getIndicator() == null) {
            // Two cases without indicator are equal; one with and one without are not.
            if (proc.getIndicator() != null) {
                return false;
            }
        } else {
            if (!getIndicator().isEqualTo(proc.getIndicator(), pComparisonContext)) {
                return false;
            }
        }

        return true;
    }

    /**
     * @see de.evrirel.eedb.network.businessobjects.Element#isEqualTo(java.lang.Object, de.evrirel.eedb.network.businessobjects.AbstractComparisonContext)
     */
    public boolean isEqualTo(final Object obj, final AbstractComparisonContext pComparisonContext) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (obj instanceof ParameterPropertyCase) {
            return isEqualTo((ParameterPropertyCase) obj, pComparisonContext);
        } else {
            return false;
        }
    }

    /**
     * Setter for {@link #indicator}
     * 
     * @param newIndicator
     */
    public void setIndicator(IntegerRange newIndicator) {
        indicator = newIndicator;
    }

    /**
     * Setter for {@link #backProperty}
     * 
     * @param newProperty
     */
    public void setProperty(ParameterCasedProperty newProperty) {
        // A second, different owner is only logged, not refused; the new owner still wins.
        if (backProperty != null && backProperty != newProperty) {
            logger.warn("Attribute 'property' should be set only once");
        }
        backProperty = newProperty;
    }

    /**
     * @see de.evrirel.eedb.network.businessobjects.VersionPart#getDiffName()
     */
    @Override
    public String getDiffName() {
        // For indicator 1..3 this gives "{0} '" plus the range text plus "'".
        return "{0} '" + getIndicatorAsString() + "'";
    }

    /**
     * @return string form of {@link #indicator}, empty if there is none
     */
    public String getIndicatorAsString() {
        // Empty text rather than null, so getDiffName never prints "null".
        return getIndicator() == null ? "" : getIndicator().toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final ParameterCasedProperty getOwner() {
        return getProperty();
    }

    /**
     * This method checks if there are loops, it actually returns the list with all visited elements.<br>
     * This can only be done by classes, which use nested instances as field 
     * 
     * @param pVisitedParameters
     * @return list with all visited Parameter
     */
    public Collection<AbstractParameter> getAllSubparametersWithRecursionCheck(Collection<AbstractParameter> pVisitedParameters) {
        return pVisitedParameters;
    }

    /**
     * @return lowestValue of {@link #indicator}
     */
    public BigInteger getLowestValue() {
        // These accessors all return null when there is no indicator.
        return getIndicator() != null ? getIndicator().getLowestValue() : null;
    }

    /**
     * @return highestValue of {@link #indicator}
     */
    public BigInteger getHighestValue() {
        return getIndicator() != null ? getIndicator().getHighestValue() : null;
    }

    /**
     * @return lowestValue of {@link #indicator}
     */
    public Integer getLowestValueAsInteger() {
        return getIndicator() != null ? getIndicator().getLowestValueAsInteger() : null;
    }

    /**
     * @return lowestValue of {@link #indicator}
     */
    public String getLowestValueAsString() {
        return getIndicator() != null ? getIndicator().getLowestValueAsString() : null;
    }

    /**
     * @return highestValue of {@link #indicator}
     */
    public Integer getHighestValueAsInteger() {
        return getIndicator() != null ? getIndicator().getHighestValueAsInteger() : null;
    }

    /**
     * @return highestValue of {@link #indicator}
     */
    public String getHighestValueAsString() {
        return getIndicator() != null ? getIndicator().getHighestValueAsString() : null;
    }

    /**
     * Method will return the maximum value of {@link #indicator}.
     * 
     * @return maximum
     */
    public Integer getMaximumValue() {
        return getIndicator() != null ? getIndicator().getMaximumValue() : null;
    }

    /**
     * @see de.evrirel.eedb.network.util.IntegerRange#isRange()
     */
    public boolean isRange() {
        // No indicator counts as not a range.
        return getIndicator() != null && getIndicator().isRange();
    }

    /**
     * @see de.evrirel.eedb.network.util.IntegerRange#setRange(String)
     */
    public void setRange(String pRange) {
        // Throws NullPointerException when there is no indicator; it does not create one.
        getIndicator().setRange(pRange);
    }

    /**
     * Method returns, if the given value is outside the range of {@link #indicator}.
     * 
     * @param pValueToCheck
     * @return true, if pValueToCheck is out of range or there is nothing to check, otherwise false
     */
    public boolean isOutsideRange(BigInteger pValueToCheck) {
        // A null value, or a range with no bounds at all, is reported as outside.
        if (pValueToCheck != null && (getLowestValue() != null || getHighestValue() != null)) {

            // A missing bound is taken from the other one, so with only low 5 the check is exactly
            // value == 5.
            BigInteger tLow = getLowestValue() == null ? getHighestValue() : getLowestValue();
            BigInteger tHigh = getHighestValue() == null ? getLowestValue() : getHighestValue();

            // Bounds are inclusive: with 2..7, both 2 and 7 are inside and 8 is outside.
            return pValueToCheck.compareTo(tLow) < 0 || pValueToCheck.compareTo(tHigh) > 0;
        } else {
            return true;
        }
    }
}
