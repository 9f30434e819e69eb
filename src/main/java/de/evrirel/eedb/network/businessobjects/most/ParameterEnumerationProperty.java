/*
 * Holds an enumeration parameter property: a base type string, a byte length (default 1) and the
 * cases inherited from ParameterCasedProperty, each keyed by an IntegerRange indicator. New cases
 * are always created as ParameterEnumerationCase. The query methods all walk those cases:
 * getMaximumValue finds the highest indicator maximum, isOutOfRange checks indicator bounds
 * against the value space of the byte length, getNonReservedCases filters the indicator-sorted
 * cases, and isOutsideRange tests whether a value matches no case.
 */
package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.util.IntegerRange;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * The information about the MOST enumeration property are stored in this class.<br>
 * 
 */
@Entity
@Table(name="M_PARAM_PROP")
@DiscriminatorValue("Enumeration")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@SuppressWarnings("serial")
public class ParameterEnumerationProperty extends ParameterCasedProperty 
	implements LengthableProperty
{
	public final static String[] DIFF_ATTRIBUTES = {"baseTypeString"};

	@Column(name="BASE_TYPE")
	private String baseTypeString;

	/**
	 * Length is counted in bytes; isOutOfRange turns it into the value limit 2^(length*8), so the
	 * default 1 allows 0..255.
	 */
	@Column(name="B_LENGTH")
	private Integer length = 1;
	
	/**
	 * Standard constructor
	 */
	public ParameterEnumerationProperty()
	{
		super();
	}

	/**
	 * Constructor for the enumeration property based on the parameter type it belongs to
	 * @param type
	 */
	public ParameterEnumerationProperty(AbstractParameterType type) 
	{
		super(type);
		// The base type is only defaulted when a type is given; the no-arg constructor leaves it
		// null.
		setDefaultBaseTypeString(type);
	}

	@Override
	public ParameterPropertyCase addCase()
	{
		// The new case gets a fresh empty IntegerRange as indicator through the inherited
		// addCase(ppc).
		return addCase(new ParameterEnumerationCase());
	}

	
	/**
	 * Sets the default base type string from the parameter type
	 * @param type
	 */
	private void setDefaultBaseTypeString(AbstractParameterType type)
	{
		if (type != null)
		{
			setBaseTypeString(type.getDefaultBaseType());
		}
	}
	
	
	@Override
	public String getBaseTypeString()
	{
		return baseTypeString;
	}
	
	@Override
	public void setBaseTypeString(String baseTypeString)
	{
		this.baseTypeString = baseTypeString;
	}

	public int getMaximumValue()
	{
		Collection<?> cases = getCases();
		if (cases.isEmpty())
		{
			return 0;
		}

		// Starting at 0 means an empty case set, null maxima or only negative maxima all yield 0;
		// e.g. cases 1..3 and 7 yield 7.
		int highestEnumValue = 0;
		for (Object caseObj : cases) 
		{
			ParameterPropertyCase paramCase = (ParameterPropertyCase) caseObj;
			IntegerRange indicator = paramCase.getIndicator();
			if (indicator.getMaximumValue() != null && indicator.getMaximumValue() > highestEnumValue) 
			{
				highestEnumValue = indicator.getMaximumValue();
			}
		}

		return highestEnumValue;
	}

	/**
	 * @see de.evrirel.eedb.network.businessobjects.most.LengthableProperty#getLength()
	 */
	@Override
	public Integer getLength()
	{
		return length;
	}

	/**
	 * @see de.evrirel.eedb.network.businessobjects.most.LengthableProperty#setLength(java.lang.Integer)
	 */
	@Override
	public void setLength(Integer length)
	{
		this.length = length;
	}
	


	@Override
	public boolean isOutOfRange() 
	{
		if(getLength() != null )
		{
			// With length 1 this is 256, so any bound of 256 or more, or below 0, counts as out of
			// range.
			Integer maxValue = (int)Math.pow(2, getLength() * 8);
			for (Object case1Obj : getCases()) {
				ParameterPropertyCase case1 = (ParameterPropertyCase)case1Obj;
				IntegerRange indicator = case1.getIndicator();
				if (indicator != null) {
					Integer lowestValue = indicator.getLowestValueAsInteger();
					Integer highestValue = indicator.getHighestValueAsInteger();
					// A null bound is skipped rather than treated as out of range.
					if (lowestValue != null
							&& (lowestValue < 0 || lowestValue >= maxValue))
						return true;
					if (highestValue != null
							&& (highestValue < 0 || highestValue >= maxValue))
						return true;
				}
			}

		}
		return false;
	}
	/**
	 * Returns the collection of all non-reserved enumeration cases.
	 */
	public Collection<ParameterPropertyCase> getNonReservedCases() {
		Collection<ParameterPropertyCase> nonReservedCases = new ArrayList<>();
		// Iterating the indicator-sorted view keeps the result in indicator order; cases that are
		// not enumeration cases are dropped.
		for (ParameterPropertyCase paramCase : super.getCasesOrderByIndicator()) {
			if (paramCase instanceof ParameterEnumerationCase) {
				if (!((ParameterEnumerationCase) paramCase).isReserved()) {
					nonReservedCases.add(paramCase);
				}
			}
		}
		return nonReservedCases;
	}


    /**
     * Returns <code>true</code> if the value lies outside of all cases.
     */
    public boolean isOutsideRange(BigInteger b)
    {
        // Starts true, so with no cases every value counts as outside; once one case contains the
        // value, the && short-circuit stops further isOutsideRange calls.
        boolean outsideRange = true;
        Collection<? extends ParameterPropertyCase> cases = getCases();
        Iterator<? extends ParameterPropertyCase> iter = cases.iterator();
        while(iter.hasNext())
        {
            ParameterPropertyCase caze = iter.next();
            outsideRange = outsideRange && caze.isOutsideRange(b);
        }
        return outsideRange;
    }

}
