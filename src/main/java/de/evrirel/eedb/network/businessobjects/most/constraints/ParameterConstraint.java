package de.evrirel.eedb.network.businessobjects.most.constraints;

import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;

/**
 * Interface for a parameter constraint.
 */
public interface ParameterConstraint {

    /**
     * Checks whether the parameter complies with the constraint.
     *
     * @return TRUE if Parameter is valid, FALSE if invalid.
     */
    public abstract boolean checkConstraint( AbstractParameter pParam );
    
    /**
     * Returns the name used in error messages and in the alternative lists built by
     * ParameterConstraintCollectionAbstract.
     */
    public abstract String getName();
    
    /**
     * When true, error messages for this constraint get the format-specific prefix.
     */
    public abstract boolean isOnlyValidForDTD();

}
