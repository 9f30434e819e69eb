package de.evrirel.eedb.network.businessobjects.most.constraints;

import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.ParameterEnumerationProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterProperty;

/**
 * Class to check enumeration constraint
 */
public class ParameterConstraintEnumerationParameterWithoutCases
{
    /**
     * checks the enumeration parameter and adds an error if it has no cases
     * @param pParameter  
     * @param pResult
     */
    public static void checkConstraint(AbstractParameter pParameter, ConstraintCheckResult pResult)
    {
        // Properties of any type other than enumeration pass silently.
        ParameterProperty property = pParameter.getProperty();
        if (property instanceof ParameterEnumerationProperty)
        {
            ParameterEnumerationProperty enumerationProperty = (ParameterEnumerationProperty) property;
            if (enumerationProperty.getCases().isEmpty())
            {
                Object[] args = {pParameter.getNameAndNumber()};
                // The message key is shared with the boolean value-range constraint, so changing
                // that key affects both messages.
                pResult.addError("ParameterConstraintBooleanParameterWithoutValueRanges.constraint.Enumeration", args);
            }
        }
    }
}
