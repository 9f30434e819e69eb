package de.evrirel.eedb.network.businessobjects.most.constraints;

import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.ParameterNumberProperty;

/**
 * To check the parameter number type
 */
public class ParameterConstraintNumberBaseType extends AbstractParameterConstraint implements ParameterConstraint
{

    @Override
    public boolean checkConstraint(AbstractParameter parameter)
    {
        //check if the enum values are present in the enum set for the base type defined in the parameter
        for (ParameterNumberProperty.NumberBaseType baseType : ParameterNumberProperty.NumberBaseType.values())
        {
            // Matching is by the enum constant's toString, so it is exact and case-sensitive; a
            // null base-type string never matches.
            if (baseType.toString().equals(parameter.getProperty().getBaseTypeString()))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getName()
    {
        // Has the same name as ParameterConstraintNumberType, so messages that use getName cannot
        // tell the two apart.
        return "Number";
    }

}
