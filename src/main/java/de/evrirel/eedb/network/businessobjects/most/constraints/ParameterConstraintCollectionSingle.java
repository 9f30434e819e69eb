package de.evrirel.eedb.network.businessobjects.most.constraints;

import de.evrirel.eedb.network.businessobjects.most.AbstractOptype;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;

import java.util.Collection;

/**
 * This class checks whether a collection of parameters matches one or several collection constraints 
 */
public class ParameterConstraintCollectionSingle extends ParameterConstraintCollectionAbstract
{
    /**
     * Set only by the two-argument constructors; when it is non-null it takes precedence over the
     * constraints collection in checkConstraint.
     */
    private ParameterConstraint constraint;
    /**
     * Set only by the collection constructor; consulted only when constraint is null.
     */
    private Collection<ParameterConstraintType> constraints;
    private boolean lengthUnlimited;

    /**
     * Constructor
     * @param opType
     * @param constraint
     */
    public ParameterConstraintCollectionSingle(AbstractOptype opType, ParameterConstraint constraint)
    {
        super(opType);
        this.constraint = constraint;
    }

    /**
     * Constructor
     * @param opType
     * @param constraint
     * @param lengthUnlimited
     */
    public ParameterConstraintCollectionSingle(AbstractOptype opType, ParameterConstraint constraint, boolean lengthUnlimited)
    {
        this(opType, constraint);
        this.setLengthUnlimited(lengthUnlimited);
    }

    /**
     * Constructor
     * @param named
     * @param constraints
     */
    public ParameterConstraintCollectionSingle(AbstractOptype named, Collection<ParameterConstraintType> constraints)
    {
        super(named);
        this.constraints = constraints;
    }

    /**
     * Checks the given collection constraint
     * @param params
     * @param pResult
     */
    @Override
    public void checkConstraint(Collection params, ConstraintCheckResult pResult)
    {
        // Unlimited length accepts one or more parameters; otherwise exactly one is required. On a
        // size error, one error is added and no parameter is checked.
        if (isLengthUnlimited())
        {
            if (params.size() < 1)
            {
                Object[] args = {opType};
                pResult.addError("ParameterConstraintCollectionSingle.constraint.expectsAtLeastOne", args);
                return;
            }
        }
        else
        {
            if (params.size() != 1)
            {
                Object[] args = {opType};
                pResult.addError("ParameterConstraintCollectionSingle.constraint.expectsOneParam", args);
                return;
            }
        }
        // Only the first parameter is checked, even when unlimited length allows several. With an
        // unordered collection, "first" is whatever the iterator yields.
        AbstractParameter param = (AbstractParameter) params.iterator().next();
        // If both constraint and constraints are null, no check runs and no error is added.
        if (constraint != null)
        {
            checkConstraint(constraint, param, pResult);
        }
        else if (constraints != null)
        {
            checkConstraints(constraints, param, pResult);
        }
    }

    /**
     * returns the limit
     * 
     * @return the lengthUnlimited
     */
    public boolean isLengthUnlimited()
    {
        return this.lengthUnlimited;
    }

    /**
     * sets the limit
     * 
     * @param lengthUnlimited the lengthUnlimited to set
     */
    public void setLengthUnlimited(boolean lengthUnlimited)
    {
        this.lengthUnlimited = lengthUnlimited;
    }
}
