package de.evrirel.eedb.network.businessobjects.most.constraints;

/**
 * Abstract superclass for all parameter constraints.
 */
public class AbstractParameterConstraint {

    /** Only used when checking for XML format.
     * <p>Must be TRUE for parameter constraints that apply to XML format only and can therefore
     * be ignored when checking DTD conformity.*/
    protected boolean onlyValidForDTD;

    /* Only used when checking for XML format.
     *
     * @return    TRUE for parameter constraints that apply to XML format only and can therefore
     * be ignored when checking DTD conformity. */
    public boolean isOnlyValidForDTD()
    {
        // When true, a violation of this constraint is still reported, but its message carries the
        // format-specific prefix.
        return onlyValidForDTD;
    }

    /** Only used when checking for XML format.
     *
     * <p>Should only be TRUE for parameter constraints that apply to XML format only and can
     * therefore be ignored when checking DTD conformity. */
    public final void setOnlyValidForDTD( boolean pOnlyValidForDTD )
    {
        onlyValidForDTD = pOnlyValidForDTD;
    }
}
