package de.evrirel.eedb.network.businessobjects.most.constraints;

import de.evrirel.eedb.network.businessobjects.most.AbstractOptype;

import java.util.Collection;

/**
 * A parameter constraint for an empty collection of parameters.<br>
 * Returns an error if the parameters to be checked are not empty. Otherwise checks nothing.
 *
 */
public class ParameterConstraintCollectionEmpty extends ParameterConstraintCollectionAbstract {

    public ParameterConstraintCollectionEmpty( AbstractOptype opType ) {
        super(opType);
    }

    /**
     * Returns an error if the parameters to be checked are not empty. Otherwise checks nothing.
     */
    public void  checkConstraint( Collection params, ConstraintCheckResult pResult) {
        // Only emptiness matters here, and the error reports just the optype, with no parameter
        // named.
        if (params.isEmpty() == false) // params must be empty
        {
            Object[] pErrArgs = { opType };
            pResult.addError( "ParameterConstraintCollectionEmpty.constraint.optype", pErrArgs );
        }
    }
}
