package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.AbstractComparisonContext;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.util.IntegerRange;
import de.tellevo.util.NumberOps;

import java.math.BigInteger;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Convert;

/**
 * A range describes the values of a parameter and the meaning of this values.
 * This class represents all member variables and methods to do that. It stores
 * the description, the symbolic name and the reserved flag of a range.
 * 
 * 
 */
@Entity
@Table(name="M_PROP_CASE")
@DiscriminatorValue("Enumeration")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@SuppressWarnings("serial")
public class ParameterEnumerationCase extends ParameterPropertyCase {
    public final static String[] DIFF_ATTRIBUTES = { "description", "symbolicName" };

    /**
     * Largest unsigned 64-bit value, taken as the limit for an eight byte or unset length.
     */
    private static String MAX_ALLOWED_LONG_LONG = "18446744073709551615";

    @Column(name = "ENUM_DESC")
    private String description = "";

    @Column(name = "SYMB_NAME")
    private String symbolicName;

    @Convert("BooleanConverter")
    @Column(name = "ENUM_RESERVED_FLAG")
    private boolean reserved;

    /**
     * Returns the description of this range.<br>
     */
    public String getDescription() {
        // Null is mapped to an empty string, so the null branches in isEqualTo never fire for
        // descriptions.
        return description != null ? description : "";
    }

    /**
     * @see ParameterPropertyCase#isEqualTo(Object,
     *      AbstractComparisonContext)
     */
    private boolean isEqualTo(ParameterEnumerationCase enumCase, AbstractComparisonContext pComparisonContext) {
        // Only description and symbolic name are compared here; the reserved flag does not count
        // toward equality.
        if (!super.isEqualTo(enumCase, pComparisonContext))
            return false;

        if (getDescription() == null) {
            if (enumCase.getDescription() != null)
                return false;
        } else if (!getDescription().equals(enumCase.getDescription()))
            return false;

        if (getSymbolicName() == null) {
            if (enumCase.getSymbolicName() != null)
                return false;
        } else if (!getSymbolicName().equals(enumCase.getSymbolicName()))
            return false;

        return true;
    }

    /**
     * @see ParameterPropertyCase#isEqualTo(Object, AbstractComparisonContext)
     */
    @Override
    public boolean isEqualTo(Object obj, AbstractComparisonContext pComparisonContext) {
        if (this == obj)
            return true;

        if (obj == null)
            return false;

        if (obj instanceof ParameterEnumerationCase)
            return isEqualTo((ParameterEnumerationCase) obj, pComparisonContext);

        return false;
    }

    @Override
    public IntegerRange getIndicator() {
        // An empty indicator switches a global flag on IntegerRange as a side effect of a plain
        // read.
        if (indicator.isEmptyRange())
            IntegerRange.setLeereGrenze(true);
        return indicator;
    }

    /**
     * Changes the description of this range.<br>
     * 
     * @param newDescription
     *            The new description for the range
     */
    public void setDescription(String newDescription) {
        this.description = newDescription;
    }

    /**
     * Returns the symbolicName of this range.<br>
     */
    public String getSymbolicName() {
        return symbolicName;
    }

    /**
     * Changes the symbolic name of this range.<br>
     * 
     * @param pSymbolicName
     *            The new symbolicName for the range
     */
    public void setSymbolicName(String pSymbolicName) {
        this.symbolicName = pSymbolicName;
    }

    /**
     * Returns the reserved state.
     */
    public boolean isReserved() {
        return reserved;
    }

    /**
     * Sets the reserved flag for this range.
     * 
     */
    public void setReserved(boolean reserved) {
        this.reserved = reserved;
    }

    @Override
    public void setRange(String aValue) {
        // Values beyond the allowed maximum or not parseable are dropped silently and the old
        // range stays in place.
        if (checkValidRange(aValue)) {
            super.setRange(aValue);
        }
    }

    private BigInteger getMaxAllowed() {
        if (this.getProperty().getLength() == null || this.getProperty().getLength().intValue() == 8) {
            return new BigInteger(MAX_ALLOWED_LONG_LONG);
        } else {
            // Maximum is 2^(8*length)-1, for example 255 for length 1 and 65535 for length 2; a
            // length of 8 or more would overflow a long, which is why 8 is handled with the string
            // constant.
            return BigInteger.valueOf((long) Math.pow(2.0, this.getProperty().getLength().doubleValue() * 8) - 1);
        }
    }

    private boolean checkValidRange(String aValue) {
        // Input that cannot be split into low and high is accepted here and left to the superclass
        // to handle.
        String[] lowHigh = IntegerRange.parseLowHigh(aValue);
        if (lowHigh != null) {
            BigInteger maxAllowed = getMaxAllowed();
            for (String s : lowHigh) {
                try {
                    BigInteger value = NumberOps.parseBigInt(s);
                    // Only the upper bound is checked; negative values pass.
                    if (value.compareTo(maxAllowed) <= 0) {
                    } else {
                        return false;
                    }
                } catch (NumberFormatException e) {
                    return false;
                }
            }

        }

        return true;
    }

}
