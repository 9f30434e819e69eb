/*
 * A UserAsRole for an external user with empty name and shortcut. It grants access to the bus
 * systems (BAP, CAN, FlexRay, Ethernet, LIN, service, MOST, SBT) but not review access. Every
 * create, view, modify, delete, import, role, manager and management check returns false.
 */
package de.evrirel.eedb.network.accessmanagement;

import de.evrirel.eedb.network.businessobjects.Version;

import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Leerer externer User ohne Namen: Zugriff auf die Bussysteme, aber keine
 * Verwaltungs- oder Objektrechte.
 */
public final class EmptyExternalUserRole implements UserAsRole {
    private EmptyExternalUserRole() {
    }

    /**
     * Returns a fresh instance on each call; the private constructor makes this the only way to
     * get one. No state is held, so instances cannot change.
     */
    public static EmptyExternalUserRole getUnmodifiableEmptyExternalUser() {
        return new EmptyExternalUserRole();
    }

    public String getCompleteName() {
        return "";
    }

    public boolean isInternalUser() {
        return false;
    }

    public boolean hasBapAccess() {
        return true;
    }

    public boolean hasCanAccess() {
        return true;
    }

    public boolean hasFlexRayAccess() {
        return true;
    }

    public boolean hasEthernetAccess() {
        return true;
    }

    public boolean hasLinAccess() {
        return true;
    }

    public boolean hasServiceAccess() {
        return true;
    }

    /**
     * The only access check here that denies, unlike the bus-system checks.
     */
    public boolean hasReviewAccess() {
        return false;
    }

    public boolean hasMostAccess() {
        return true;
    }

    public boolean isAdministrator() {
        return false;
    }

    public String getShortcut() {
        return "";
    }

    /**
     * The class argument is never read, so any class, even null, gets false.
     */
    public boolean isAllowedToCreate(Class clazz) {
        return false;
    }

    public boolean isAllowedToView(Class pClass) {
        return false;
    }

    public boolean isAllowedToDelete(Class clazz) {
        return false;
    }

    public boolean isAllowedToImportXML() {
        return false;
    }

    public boolean isAllowedToManageRoles() {
        return false;
    }

    public boolean isAllowedToModify(Class clazz) {
        return false;
    }

    public boolean isManager(Version pVersion) {
        return false;
    }

    public boolean hasSbtAccess() {
        return true;
    }

    public boolean isConstCoordinator() {
        return false;
    }

    /**
     * Reports the current time at each call, so two calls can give different values.
     */
    public Timestamp getLastChanged() {
        return new Timestamp(Calendar.getInstance().getTimeInMillis());
    }

    public boolean isAllowedToManageBaselines() {
        return false;
    }

    /**
     * Denies every role, whatever value is passed.
     */
    public boolean hasAccess(UserAsRole.ROLE pRole) {
        return false;
    }

    public boolean isAllowedToManageReferenceExports() {
        return false;
    }

    public boolean isAllowedToManageFunctions() {
        return false;
    }

    public boolean isAllowedToImportReview() {
        return false;
    }

    public boolean isSVAPilot() {
        return false;
    }

}
