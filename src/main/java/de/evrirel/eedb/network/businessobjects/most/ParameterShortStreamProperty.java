package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.AbstractComparisonContext;
import de.evrirel.eedb.network.businessobjects.DBObject;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Stream property with a single declared length.
 * 
 */
@Entity
@Table(name = "M_PARAM_PROP")
@DiscriminatorValue("ShortStream")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class ParameterShortStreamProperty extends ParameterStreamProperty {

    /**
     * Only maxLength is diffed here; minLength is derived from it.
     */
    public static final String[] DIFF_ATTRIBUTES = new String[] { "maxLength" };

    /**
     * The declared length of the stream parameter; it serves as maximum and minimum.
     */
    @Column(name = "MAX_LENGTH")
    private Long maxLength;

    /**
     * Default constructor.
     */
    public ParameterShortStreamProperty() {
        super();
    }

    /**
     * Constructor overloading
     * 
     * @param type {@link AbstractParameterType}
     */
    public ParameterShortStreamProperty(AbstractParameterType type) {
        super(type);
    }

    public Long getMaxLength() {
        return maxLength;
    }

    @Override
    public void setMaxLength(Long maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public boolean isEqualTo(Object obj, AbstractComparisonContext pComparisonContext) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // A plain stream property is never equal to a short stream property, even with equal base
        // values.
        if (obj instanceof ParameterShortStreamProperty) {
            return isEqualTo((ParameterShortStreamProperty) obj, pComparisonContext);
        } else {
            return false;
        }
    }

    /**
     * Compares {@code this} with another {@code ParameterShortStreamProperty} for semantic equality.
     * <p>
     * This method compares the superclass and the maxLength
     * 
     * @param pOtherProp
     * @return {@code true} if all it's super-type values and the maxLength are equal,<br>
     *         {@code false} otherwise
     */
    private boolean isEqualTo(ParameterShortStreamProperty pOtherProp, AbstractComparisonContext pComparisonContext) {
        // compare the base properties first
        if (!super.isEqualTo(pOtherProp, pComparisonContext)) {
            // The base stream comparison runs first, so maxLength only decides among otherwise
            // equal properties.
            return false;
        }
        // maxLength is only compared for MOST DTD, or for Fibex4MOST with at most 1 case
        if ((pComparisonContext.isFIBEX4MOST() && pOtherProp.getCases().size() <= 1) || pComparisonContext.isMOSTDTD()) {
            // A null context throws NullPointerException; with a discriminator and at least one
            // case, lengths come from the cases and maxLength is ignored.
            if (getDiscriminatorParameter() == null || getCases().size() == 0) {
                // Two null lengths count as equal; a null against a set length does not.
                if (getMaxLength() == null) {
                    if (pOtherProp.getMaxLength() != null) {
                        return false;
                    }
                } else {
                    if (!getMaxLength().equals(pOtherProp.getMaxLength())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public Long getMinLength() {
        // a short stream has a single length, so the minimum equals the maximum
        return getMaxLength();
    }

}
