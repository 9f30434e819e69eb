/*
 * Abstract base for internal elements whose diff compares no attributes of its own.
 */
package de.evrirel.eedb.network.businessobjects;

public abstract class InternalElement extends DefaultDifferentiable implements IInternalElement {
    public static final String[] DIFF_ATTRIBUTES = {};
    
    @Override
    public String[] getDiffAttributes() {
        return DIFF_ATTRIBUTES;
    }
}
