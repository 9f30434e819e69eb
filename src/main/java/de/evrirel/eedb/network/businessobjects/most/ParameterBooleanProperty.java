/*
 * Describes a parameter whose cases are bit positions within an unsigned base type stored by name.
 * The base type name decides both the byte length and the highest allowed bit, and addCase always
 * creates a BitFieldPosition case. isCorrectValueRangeForGivenBaseType checks every case's
 * indicator against that highest bit. isEqualTo adds a base type comparison to the cased
 * property's checks.
 */
package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.AbstractComparisonContext;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.util.IntegerRange;

import java.util.Collection;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "M_PARAM_PROP")
@DiscriminatorValue("Boolean")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class ParameterBooleanProperty extends ParameterCasedProperty {
    /**
     * The constant names are the strings stored in baseTypeString and compared against in
     * getLength and the range check.
     */
    public static enum ParameterBooleanBaseType {
        Boolean, UnsignedByte, UnsignedLong, UnsignedWord
    }

    public static final String[] DIFF_ATTRIBUTES = new String[] {
            "baseTypeString" };

    @Column(name = "BASE_TYPE")
    private String baseTypeString;

    /** The last bit position of a bit field with 16 bits. */
    public static final int UWORD_MAX_BIT = 15;
    /** The last bit position of a bit field with 32 bits. */
    public static final int ULONG_MAX_BIT = 31;

    public ParameterBooleanProperty() {}

    /**
     * The default base type comes from the parameter type when one is given; the no-argument
     * constructor leaves it null.
     */
    public ParameterBooleanProperty(AbstractParameterType pArrayAblaufParameterType) {
        super(pArrayAblaufParameterType);
        setDefaultBaseTypeString(pArrayAblaufParameterType);
    }

    @Override
    public ParameterPropertyCase addCase() {
        return addCase(new BitFieldPosition());
    }

    private void setDefaultBaseTypeString(AbstractParameterType pParamType) {
        if (pParamType != null) {
            setBaseTypeString(pParamType.getDefaultBaseType());
        }
    }

    public ParameterBooleanBaseType getBaseType() {
        // Enum.valueOf throws IllegalArgumentException for an unknown name and
        // NullPointerException when no base type is set.
        return ParameterBooleanBaseType.valueOf(getBaseTypeString());
    }

    @Override
    public String getBaseTypeString() {
        return baseTypeString;
    }

    @Override
    public void setBaseTypeString(String pBaseTypeString) {
        baseTypeString = pBaseTypeString;
    }

    @Override
    public boolean isEqualTo(Object pObj, AbstractComparisonContext pComparisonContext) {
        if (this == pObj)
            return true;
        if (pObj == null) {
            return false;
        }
        if (pObj instanceof ParameterBooleanProperty) {
            return isEqualTo((ParameterBooleanProperty) pObj, pComparisonContext);
        }
        return false;
    }

    private boolean isEqualTo(ParameterBooleanProperty pProperty, AbstractComparisonContext pComparisonContext) {
        if (!super.isEqualTo(pProperty, pComparisonContext))
            return false;
        if (getBaseTypeString() == null) {
            if (pProperty.getBaseTypeString() != null) {
                return false;
            }
        } else if (!getBaseTypeString().equals(pProperty.getBaseTypeString())) {
            return false;
        }
        return true;
    }

    @Override
    public Integer getLength() {
        // Boolean and UnsignedByte take 1 byte, UnsignedWord 2 and UnsignedLong 4. A null or
        // unknown base type throws, so this method never returns null.
        if (ParameterBooleanBaseType.Boolean.name().equals(getBaseTypeString())) {
            return 1;
        } else if (ParameterBooleanBaseType.UnsignedByte.name().equals(getBaseTypeString())) {
            return 1;
        } else if (ParameterBooleanBaseType.UnsignedLong.name().equals(getBaseTypeString())) {
            return 4;
        } else if (ParameterBooleanBaseType.UnsignedWord.name().equals(getBaseTypeString())) {
            return 2;
        } else {
            throw new IllegalStateException("Wrong value for booleanBaseType");
        }
    }

    public Integer getBitLength() {
        return getLength() != null ? 8 * getLength() : null;
    }

    /**
     * Check if the bit positions are in range of the base type.
     * @return true if all possible bit positions are in range of the base type, false otherwise.
     */
    public boolean isCorrectValueRangeForGivenBaseType() {
        // The lower bound is always 0. The upper bound is the highest bit index: 1 for Boolean, 7
        // for UnsignedByte, 15 for UnsignedWord, 31 for UnsignedLong, and 0 for a null or unknown
        // base type.
        long miValue = 0;
        long maxValue = 0;

        if (ParameterBooleanBaseType.Boolean.name().equals(getBaseTypeString())) {
            maxValue = 1;
        } else if (ParameterBooleanBaseType.UnsignedByte.name().equals(getBaseTypeString())) {
            maxValue = 7;
        } else {
            if (ParameterBooleanBaseType.UnsignedWord.name().equals(getBaseTypeString())) {
                maxValue = UWORD_MAX_BIT;
            } else if (ParameterBooleanBaseType.UnsignedLong.name().equals(getBaseTypeString())) {
                maxValue = ULONG_MAX_BIT;
            }
        }

        Collection<? extends ParameterPropertyCase> propertyCases = getCases();
        // Each indicator end that is set must lie in 0..maxValue. Example: UnsignedWord with a
        // case 3..16 fails because 16 > 15, while a case 3..15 passes. With no cases the result is
        // true.
        for (ParameterPropertyCase propertyCase : propertyCases) {
            IntegerRange range = propertyCase.getIndicator();

            if (range.getHighestValueAsInteger() != null && (miValue > range.getHighestValueInt() || range.getHighestValueInt() > maxValue)) {
                return false;
            }
            if (range.getLowestValueAsInteger() != null && (miValue > range.getLowestValueInt() || range.getLowestValueInt() > maxValue)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean isTypeBooleanLegacy() {
        return true;
    }

}
