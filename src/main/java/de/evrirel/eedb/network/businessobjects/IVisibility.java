package de.evrirel.eedb.network.businessobjects;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;

/**
 * Read access check for one user.
 */
public interface IVisibility {
    /**
     * Returns true if the user is allowed to view the object
     * 
     * @param user the user to check
     * @return true if the user is allowed to view the object
     */
    boolean isAllowedToView(UserAsRole user);
}
