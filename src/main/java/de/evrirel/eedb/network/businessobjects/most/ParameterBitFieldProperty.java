/*
 * Describes a parameter whose cases each mark bit positions inside a field of a chosen byte
 * length. It reuses the boolean property's case handling, but stores its own length instead of
 * deriving it from the base type. isOutOfRange tests each indicator against the highest bit index
 * of that length, and hasRepeatingBits looks for two cases that start at the same bit. deleteCase
 * keeps at least one case in place.
 */
package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.AbstractComparisonContext;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.util.IntegerRange;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * the property for numeric parameter types that only use certain bits within a specified number of bytes
 */

@Entity
@Table(name = "M_PARAM_PROP")
@DiscriminatorValue("BitField")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class ParameterBitFieldProperty extends ParameterBooleanProperty implements LengthableProperty {
    public static final String[] DIFF_ATTRIBUTES = new String[] {
            "baseTypeString",
            "length"
    };

    @Column(name = "BASE_TYPE")
    private String baseTypeString;

    /**
     * Defaults to one byte, which means bits 0 to 7.
     */
    @Column(name = "B_LENGTH")
    private Integer length = Integer.valueOf(1);

    /**
     * Transient, so the value is lost when the object is reloaded.
     */
    @Transient
    protected boolean hasMask;

    public ParameterBitFieldProperty() {}

	public ParameterBitFieldProperty(AbstractParameterType pArrayAblaufParameterType) {
		super(pArrayAblaufParameterType);
		// The superclass constructor already sets the base type, because its setBaseTypeString
		// call dispatches to this class's override; this call sets the same field again.
		setDefaultBaseTypeString(pArrayAblaufParameterType);
    }
    
    @Override
	public void deleteCase(ParameterPropertyCase pParameterCase) throws IllegalOptypeCallTransformation {
    	super.deleteCase(pParameterCase);
    	// Re-adding through addCase creates a BitFieldPosition case, so a delete never leaves the
    	// property with zero cases.
    	if(this.getCases().size() == 0) {
    		this.addCase();
    	}
    }
    
	private void setDefaultBaseTypeString(AbstractParameterType pParamType) {

		if (pParamType != null) {
			setBaseTypeString(pParamType.getDefaultBaseType());
		}
    }

    @Override
    public String getBaseTypeString() {
        return baseTypeString;
    }


    @Override
    public void setBaseTypeString(String pBaseTypeString) {
        baseTypeString = pBaseTypeString;
    }

    /**
     * the number of bytes this parameter uses
     * 
     * @return the number of bytes this parameter uses
     */

    @Override
    public Integer getLength() {
        // May be null; in that case isOutOfRange reports false and getBitLength returns null.
        return length;
    }

    /**
     * set the number bytes this parameter uses
     * 
     * @param pLength the new number of bytes
     */

    @Override
    public void setLength(Integer pLength) {
        this.length = pLength;
    }

    public boolean getHasMask() {
        return hasMask;
    }

    public void setHasMask(boolean pHasMask) {
        hasMask = pHasMask;
    }

    @Override
    public boolean isEqualTo(Object pObj, AbstractComparisonContext pComparisonContext) {
        if (this == pObj)
            return true;
        if (pObj == null) {
            return false;
        }
        if (pObj instanceof ParameterBitFieldProperty) {
            return isEqualTo((ParameterBitFieldProperty) pObj, pComparisonContext);
        }
        return false;
    }

    /**
     * Adds null-safe checks of the base type and byte length to the boolean property's checks; the
     * mask flag is not compared.
     */
    private boolean isEqualTo(ParameterBitFieldProperty pProperty, AbstractComparisonContext pComparisonContext) {
        if (!super.isEqualTo(pProperty, pComparisonContext))
            return false;
        if (baseTypeString == null) {
            if (pProperty.getBaseTypeString() != null) {
                return false;
            }
        } else if (!baseTypeString.equals(pProperty.getBaseTypeString())) {
            return false;
        }
        if (length == null) {
            if (pProperty.getLength() != null) {
                return false;
            }
        } else if (!length.equals(pProperty.getLength())) {
            return false;
        }
        return true;
    }
    
	@Override
	public boolean isOutOfRange() {
		boolean returnValue=false;
        if(getLength() != null) {
    		// highest bit index within the given number of bytes
    		int maxValue = getLength()*8 -1;
    		// Example: a length of 2 gives maxValue 15, so a case with indicator 0..16 is out of
    		// range while 0..15 is not. A null indicator, or a null end of one, is skipped.
    		for (Object case1Obj : getCases()) {
            	ParameterPropertyCase case1 = (ParameterPropertyCase) case1Obj;
                IntegerRange indicator = case1.getIndicator();
                if (indicator != null) {
                    Integer lowestValue = indicator.getLowestValueAsInteger();
                    Integer highestValue = indicator.getHighestValueAsInteger();
                    if( lowestValue != null ) {
                		if(lowestValue < 0
                			|| lowestValue > maxValue) {
                			return true;
                		}
                	}
                	
                	if( highestValue != null ) {	
                		if(highestValue < 0
                			|| highestValue > maxValue) {
                			return true;
                			
                		}
                	}

                }
            }

        }
    	return returnValue;
    }
    
	/**
	 * Looks only at each case's lowest value. Two cases starting at bit 3 count as repeating even
	 * if their ranges differ, while overlapping ranges with different starts do not. Every case is
	 * expected to have an indicator.
	 */
	public boolean hasRepeatingBits(){
		List<Integer> usedBits = new ArrayList<Integer>();
		
		for (ParameterPropertyCase parameterPropertyCase : this.getCases()) {
			Integer lowestValueAsInteger = 	parameterPropertyCase.getIndicator().getLowestValueAsInteger();
				if (lowestValueAsInteger != null)
				{
					int bit = lowestValueAsInteger;
					if(usedBits.contains(bit))
						return true;
					usedBits.add(bit);
				}
		}
		return false;
	}

    @Override
    public Integer getBitLength() {
        // A length of 4 gives 32; a null length gives null.
        return getLength() != null ? 8 * getLength() : null;
    }

}
