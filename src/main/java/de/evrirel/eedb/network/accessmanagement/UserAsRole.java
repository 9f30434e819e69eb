/*
 * Declares the read-only view of a user that permission checks rely on: the user's name and
 * shortcut, overall flags such as administrator or internal user, per-class checks for create,
 * view, modify and delete, per-feature permissions, and per-network access checks. It extends
 * Serializable.
 */
package de.evrirel.eedb.network.accessmanagement;

import de.evrirel.eedb.network.businessobjects.Version;

import java.io.Serializable;
import java.sql.Timestamp;

public interface UserAsRole extends Serializable {
    String getCompleteName();

    String getShortcut();

    boolean isAdministrator();

    boolean isSVAPilot();

    boolean isAllowedToCreate(Class clazz);

    boolean isAllowedToView(Class clazz);

    boolean isAllowedToDelete(Class clazz);

    boolean isAllowedToImportXML();

    boolean isAllowedToManageRoles();

    boolean isAllowedToManageBaselines();

    boolean isAllowedToManageReferenceExports();

    boolean isAllowedToImportReview();

    boolean isAllowedToManageFunctions();

    @SuppressWarnings("rawtypes")
	boolean isAllowedToModify(Class clazz);

    boolean isInternalUser();

    boolean hasCanAccess();

    boolean hasLinAccess();

    boolean hasServiceAccess();

    boolean hasFlexRayAccess();

    boolean hasEthernetAccess();

    boolean hasMostAccess();


    boolean hasBapAccess();

    boolean hasReviewAccess();

    /**
     * Generic access check, where ROLE has one constant matching each of the nine has...Access
     * methods above.
     */
    boolean hasAccess(ROLE access);

    boolean isManager(Version checkAgainst);

    public boolean hasSbtAccess();

    public boolean isConstCoordinator();

    Timestamp getLastChanged();

    enum ROLE {
        CAN, LIN, FlexRay, Ethernet, MOST, BAP, Review, SBT, Services
    }
}
