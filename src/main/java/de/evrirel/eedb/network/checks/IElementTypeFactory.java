package de.evrirel.eedb.network.checks;

import de.evrirel.eedb.network.businessobjects.AbstractElementType;

/**
 * Factory interface to create element type objects.
 */
public interface IElementTypeFactory {
    
    /**
     * Creates the element type item for the given class.
     * The implementation may use a cache for the types.
     * @param clazz the class for the type of the to returned object.
     * @return the type.
     */
    public AbstractElementType createElementType(Class clazz);
}
