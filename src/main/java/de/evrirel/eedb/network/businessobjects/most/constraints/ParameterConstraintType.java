/*
 * Matches a parameter against one expected parameter type, compared by name, and optionally
 * against a base type string too; getName renders the constraint for messages.
 */
package de.evrirel.eedb.network.businessobjects.most.constraints;

import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameterType;

public class ParameterConstraintType extends AbstractParameterConstraint implements ParameterConstraint
{
    private AbstractParameterType type;

    /**
     * Optional; while null, only the type name is compared.
     */
    private String baseType;

    public ParameterConstraintType(AbstractParameterType type)
    {
        this.type = type;
    }

    public ParameterConstraintType(AbstractParameterType type, String baseType)
    {
        this(type);
        // Reuses the one-argument constructor so the type is stored the same way before the base
        // type is set.
        this.setBaseType(baseType);
    }

    @Override
    public boolean checkConstraint(AbstractParameter parameter)
    {
        if (getBaseType() != null)
        {
            //with a base type, both the parameter type and the base type have to match
            return parameter.getProperty().getType().getName().equals(this.type.getName())
                && this.getBaseType().equals(parameter.getProperty().getBaseTypeString());
        }
        // for all other cases, just the parameter type is checked
        else
        {
            return parameter.getProperty().getType().getName().equals(this.type.getName());
        }
    }

    @Override
    public String getName()
    {
        if (this.getBaseType() != null)
        {
            // With a base type, the name is the display string followed by the base type in
            // parentheses, such as X(Y) for display X and base Y.
            return this.type.getDisplayString() + "(" + this.getBaseType() + ")";
        }
        else
        {
            return this.type.getDisplayString();
        }
    }

    public String getBaseType()
    {
        return this.baseType;
    }

    public void setBaseType(String baseType)
    {
        this.baseType = baseType;
    }
}
