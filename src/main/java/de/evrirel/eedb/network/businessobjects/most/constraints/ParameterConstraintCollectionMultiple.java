package de.evrirel.eedb.network.businessobjects.most.constraints;

import de.evrirel.eedb.network.businessobjects.most.AbstractOptype;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;

import java.util.Collection;
import java.util.Iterator;

/**
 * A parameter constraint for a collection of arbitrary parameters; i.e. their order _is_ relevant.<br>
 * Determines the parameter pairs from the constraint collection, adds an error for each non-fitting parameter.
 *
 */
public class ParameterConstraintCollectionMultiple extends ParameterConstraintCollectionAbstract
{
    /** ParameterConstraints related to the subparams. */
    private Collection<ParameterConstraint> constraints;

    private boolean lengthUnlimited;

    public ParameterConstraintCollectionMultiple( AbstractOptype opType, Collection<ParameterConstraint> constraints )
    {
        super( opType );
        this.constraints = constraints;
    }

    public ParameterConstraintCollectionMultiple( AbstractOptype opType, Collection<ParameterConstraint> constraints, boolean lengthUnlimited )
    {
        this( opType, constraints );
        setLengthUnlimited( lengthUnlimited );
    }

    /**
     * Checks whether the parameters conform with the constraint. Adds an error for each invalid parameter.
     */
    public void checkConstraint( Collection params, ConstraintCheckResult pResult )
    {
        String name = opType != null ? opType.getName() : "";
        // Optypes named "Error" or "ErrorAck" skip the count message, yet a count mismatch still
        // stops all per-parameter checks.
        boolean doSizeCheck = !name.equals( "Error" ) && !name.equals( "ErrorAck" );
        // Check optypes must have length = required length
        if( isLengthUnlimited() )
        {
            // With an unlimited length the constraints are a minimum, so three constraints accept
            // three or more parameters.
            if( params.size() < constraints.size() )
            {
                Object[] errArgs = { opType, constraints.size() };
                if( doSizeCheck )
                {
                    pResult.addError( "ParameterConstraintCollectionMultiple.constraint.expectsAtLeast",
                        errArgs );
                }
                return;
            }
        }
        else
        {
            if( params.size() != constraints.size() )
            {
                Object[] errArgs = { opType, constraints.size() };
                if( doSizeCheck )
                {
                    pResult.addError( "ParameterConstraintCollectionMultiple.constraint.expectsNParams",
                        errArgs );
                }
                return;
            }
        }

        // Parameters are paired with constraints by position, and any parameters beyond the number
        // of constraints go unchecked.
        Iterator<ParameterConstraint> constraintIter = constraints.iterator();
        Iterator paramsIter = params.iterator();
        while( constraintIter.hasNext() )
        {
            ParameterConstraint constraint = constraintIter.next();
            // The size checks above ensure that params has at least as many elements as
            // constraints, so this next() cannot run out.
            AbstractParameter param = (AbstractParameter)paramsIter.next();
            checkConstraint( constraint, param, pResult );
        }
    }

    public boolean isLengthUnlimited()
    {
        return lengthUnlimited;
    }

    public void setLengthUnlimited( boolean lengthUnlimited )
    {
        this.lengthUnlimited = lengthUnlimited;
    }
}
