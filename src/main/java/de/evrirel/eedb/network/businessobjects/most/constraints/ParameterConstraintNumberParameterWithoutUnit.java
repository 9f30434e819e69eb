/*
 * Flags a number parameter that has no unit by adding one error, keyed by the parameter's name and
 * number, to the shared check result; parameters of other property kinds pass without a message.
 */
package de.evrirel.eedb.network.businessobjects.most.constraints;

import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.ParameterNumberProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterProperty;

/**
 * Class to check number parameter for unit
 */
public class ParameterConstraintNumberParameterWithoutUnit
{
    /**
     * check the number parameter for unit
     * @param parameter  
     * @param pResult
     */
    public static void checkConstraint(AbstractParameter parameter, ConstraintCheckResult pResult)
    {
        ParameterProperty property = parameter.getProperty();
        if (property instanceof ParameterNumberProperty)
        {
            ParameterNumberProperty numberProperty = (ParameterNumberProperty) property;
            // Only a null unit counts as missing; any unit object passes, whatever it holds.
            if (numberProperty.getUnit() == null)
            {
                Object[] args = {parameter.getNameAndNumber()};
                pResult.addError("ParameterConstraintNumberParameterWithoutUnit.constraint.Number", args);
            }
        }
    }
}
