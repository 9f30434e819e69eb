/*
 * Accepts a parameter whose property type name equals the name of any type in the configured
 * array, stopping at the first match; an empty array accepts nothing.
 */
package de.evrirel.eedb.network.businessobjects.most.constraints;

import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameterType;

public class ParameterConstraintTypes extends AbstractParameterConstraint implements ParameterConstraint
{
    private AbstractParameterType[] types;

    public ParameterConstraintTypes(AbstractParameterType[] types)
    {
        this.types = types;
    }

    @Override
    public boolean checkConstraint(AbstractParameter parameter)
    {
        for (AbstractParameterType type : this.getTypes())
        {
            if (parameter.getProperty().getType().getName().equals(type.getName()))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getName()
    {
        StringBuffer typesString = new StringBuffer("(");
        for (int i = 0; i < this.getTypes().length; i++)
        {
            AbstractParameterType type = this.getTypes()[i];
            typesString.append(type.getDisplayString());
            // The separator is skipped after the last entry, so types A, B and C give "(A || B ||
            // C)" and an empty array gives "()".
            if (i != (this.getTypes().length - 1))
            {
                typesString.append(" || ");
            }
        }
        typesString.append(")");
        return typesString.toString();
    }

    public AbstractParameterType[] getTypes()
    {
        return this.types;
    }

    /**
     * Replaces the whole array that both checkConstraint and getName read.
     */
    public void setBaseType(AbstractParameterType[] types)
    {
        this.types = types;
    }
}
