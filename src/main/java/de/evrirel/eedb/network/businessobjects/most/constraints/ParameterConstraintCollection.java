package de.evrirel.eedb.network.businessobjects.most.constraints;

import java.util.Collection;

/**
 * Interface for a constraint chain consisting of zero or more parameter constraints.
 */
public  interface ParameterConstraintCollection {
    /**
     * Checks whether the parameters conform with the constraint chain.
     *
     * Any errors found are added to pResult. See ConstraintCheckResult for more information.
     */
    public abstract void checkConstraint( Collection params, ConstraintCheckResult pResult);

}
