package de.evrirel.eedb.network.businessobjects.gateway;

/**
 * Interface for transformations containing a list of SubTransformation
 *
 */
public interface DetailedTransformation {
}
