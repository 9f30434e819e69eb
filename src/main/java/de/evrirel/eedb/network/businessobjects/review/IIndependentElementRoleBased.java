package de.evrirel.eedb.network.businessobjects.review;

import de.evrirel.eedb.network.businessobjects.IIndependentElement;

/**
 * Interface for independent element of review.
 */
public interface IIndependentElementRoleBased extends IIndependentElement {
}
