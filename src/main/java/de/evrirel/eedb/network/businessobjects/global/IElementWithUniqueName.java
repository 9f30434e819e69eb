package de.evrirel.eedb.network.businessobjects.global;

/**
 * Interface using for elements with unique name.
 */
public interface IElementWithUniqueName {
}
