/*
 * Adds one error, keyed by the parameter's name and number, for a record parameter whose field
 * position list is empty; parameters of any other property kind produce no message.
 */
package de.evrirel.eedb.network.businessobjects.most.constraints;

import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.ParameterProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterRecordProperty;

/**
 * Class to check record parameter without fields
 */
public class ParameterConstraintRecordParameterWithoutFields
{
    /**
     * check the given parameter constraints
     * @param parameter
     * @param pResult
     */
    public static void checkConstraint(AbstractParameter parameter, ConstraintCheckResult pResult)
    {
        ParameterProperty property = parameter.getProperty();
        if (property instanceof ParameterRecordProperty)
        {
            ParameterRecordProperty recordProperty = (ParameterRecordProperty) property;
            // A record with at least one field position passes here, whatever types its fields
            // have.
            if (recordProperty.getFieldPositions().isEmpty())
            {
                Object[] args = {parameter.getNameAndNumber()};
                pResult.addError("ParameterConstraintRecordParameterWithoutFields.constraint.Record", args);
            }
        }
    }
}
