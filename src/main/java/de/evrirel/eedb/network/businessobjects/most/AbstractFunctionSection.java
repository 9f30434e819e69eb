package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.AbstractComparisonContext;

/**
 * <ul>
 * <li><b>namespace</b>=<code>http://www.mostcooperation.com/specs/EngineeringDatabase</code></li>
 * <li><b>javaclass</b>=<code>de.evrirel.eedb.network.businessobjects.most.AbstractFunctionSection</code></li>
 * </ul>
 * 
 * 
 */


public abstract class AbstractFunctionSection {
    /**
     * INTERNAL: Value of this FunctionSection.
     * 
     */
    protected String name;

    /**
     * The lower range for various optypes of the function belonging to this FunctionSection
     */
    protected transient int lowerIDBound;

    /**
     * The higher range for various optypes of the function belonging to this
     * FunctionSection
     */
    protected transient int higherIDBound;

    /**
     * Gets the higher range for various optypes of the function belonging to this
     * FunctionSection
     * 
     * @return the higherIDBound.
     * 
     */
    public int getHigherIDBound() {
        // Both bounds are transient, so they are not serialized and subclasses have to set them
        // again after an object is restored.
        return higherIDBound;
    }

    /**
     * Gets the lower range for various optypes of the function belonging to this
     * FunctionSection
     * 
     * @return the lowerIDBound.
     * 
     */
    public int getLowerIDBound() {
        return lowerIDBound;
    }

    /**
     * Gets the name of the section
     * 
     * @return the name of this section.
     * 
     */
    public String getName() {
        return name;
    }

    /**
     * Compares the specified object with this AbstractFunctionSection for equality.
     * AbstractFunctionSections are equal if and only if they are the same instance.
     * 
     * @param pObj
     *            object to be compared for equality with this AbstractFunctionSection
     * @return true if the specified object is equal to this AbstractFunctionSection,
     *         otherwise false.
     * @see java.lang.Object#equals(Object)
     * 
     */
    public boolean isEqualTo(Object pObj, AbstractComparisonContext pComparisonContext) {
        // Sections count as equal only when they are the same instance; the comparison context is
        // ignored.
        return this == pObj;
    }

    /**
     * Sets the higher range for various optypes of the function belonging to this
     * FunctionSection
     * 
     * @param pHigherIDBound
     *            the higherIDBound to set.
     * 
     */
    protected void setHigherIDBound(int pHigherIDBound) {
        // Nothing here checks that the higher bound is not below the lower bound, so callers must
        // keep that order themselves.
        higherIDBound = pHigherIDBound;
    }

    /**
     * Sets the lower range for various optypes of the function belonging to this
     * FunctionSection
     * 
     * @param pLowerIDBound
     *            the lowerIDBound to set.
     * 
     */
    protected void setLowerIDBound(int pLowerIDBound) {
        lowerIDBound = pLowerIDBound;
    }

    /**
     * Sets the name of the section
     * 
     * @param pName
     *            the name of this section.
     * 
     */
    protected void setName(String pName) {
        name = pName;
    }

    /**
     * Gets this AbstractFunctionSection's string representation.
     * 
     * @return value of this AbstractFunctionSection as string representation (equals to
     *         this AbstractFunctionSection's <code>name</code> value).
     * @see java.lang.Object#toString()
     * 
     */
    public String toString() {
        // Returns null while no name has been set.
        return getName();
    }

}
