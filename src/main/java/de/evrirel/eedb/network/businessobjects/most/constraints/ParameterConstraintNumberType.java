/*
 * Accepts a parameter only when its property type is one of the Number types looked up once, for
 * MOST and for BAP, when the class loads; getName reports the constraint as Number.
 */
package de.evrirel.eedb.network.businessobjects.most.constraints;

import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.BAPParameterType;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameterType;
import de.evrirel.eedb.network.businessobjects.most.MOSTSpecificationException;

import java.util.Collection;
import java.util.HashSet;

public class ParameterConstraintNumberType extends AbstractParameterConstraint implements ParameterConstraint
{
    private static Collection types = new HashSet(6);
    static
    {
        try
        {
            types.add(MOSTParameterType.named("Number"));
            types.add(BAPParameterType.named("Number"));
        }
        catch (MOSTSpecificationException ex)
        {
            // A failed lookup is rethrown unchecked, so class initialization fails and the class
            // cannot be used afterwards.
            throw new RuntimeException(ex);
        }
    }

    @Override
    public boolean checkConstraint(AbstractParameter parameter)
    {
        return types.contains(parameter.getProperty().getType());
    }

    @Override
    public String getName()
    {
        return "Number";
    }
}
