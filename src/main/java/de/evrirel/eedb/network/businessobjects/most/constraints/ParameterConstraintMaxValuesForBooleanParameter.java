package de.evrirel.eedb.network.businessobjects.most.constraints;

import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.ParameterBitFieldProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterBooleanProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterProperty;

/**
 * This class is used to check the boolean constraints
 */
public class ParameterConstraintMaxValuesForBooleanParameter
{
    /**
     * Checks if the constraint is satisfied for a boolean parameter or not
     * @param pParameter
     * @param pResult
     */
    public static void checkConstraint(AbstractParameter pParameter, ConstraintCheckResult pResult)
    {
        ParameterProperty property = pParameter.getProperty();
        // Bit fields are excluded even though they are boolean properties, so the value-range rule
        // never applies to them.
        if (property instanceof ParameterBooleanProperty && !(property instanceof ParameterBitFieldProperty))
        {
            ParameterBooleanProperty parameterBooleanProperty = (ParameterBooleanProperty) property;
            // Built before the test but used only when an error is added.
            Object[] args = {pParameter.getNameAndNumber()};
            if (!parameterBooleanProperty.isCorrectValueRangeForGivenBaseType())
            {
                pResult.addError("ParameterConstraintMaxValuesForBooleanParameter.constraint.Boolean", args);
            }
        }
    }

}
