package de.evrirel.eedb.network.businessobjects;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;

public interface IVisibilityFlag {
    /**
     * Sets the flag directly, without any rights or reference check.
     */
    void setVisibility(boolean b);

    boolean getVisibility();

    /**
     * Initializes the visibility of the element according to the visibility of the given user 
     * 
     * @param user the user that can be used as a source to initialize the visibility
     */
    void initializeVisibility(UserAsRole user);

    /**
     * Validates a visibility change without applying it, throwing the same exceptions as
     * modifyVisibility.
     */
    void modifyVisibilityCheck(UserAsRole user, boolean b) throws ExistingReferencesException, UnsufficientRightsToModifyVisibilityException;

    void modifyVisibility(UserAsRole user, boolean b) throws ExistingReferencesException, UnsufficientRightsToModifyVisibilityException;
}
