package de.evrirel.eedb.network.accessmanagement;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.ExistingReferencesException2;
import de.evrirel.eedb.network.businessobjects.IServerIrrelevantModelChange;
import de.evrirel.eedb.network.businessobjects.IndependentElement;
import de.evrirel.eedb.network.businessobjects.Modification;
import de.evrirel.eedb.network.businessobjects.ReleaseException;
import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.businessobjects.s3.ExportSchedule;
import de.evrirel.eedb.network.businessobjects.s3.ReferenceExport;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.CompareTo;
import de.tellevo.util.StringUtilities;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.AttributeOverride;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * User class regulating access rights of the various roles within the system.
 */
@Entity
@Table(name = "EEUSER")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@Access(AccessType.FIELD)
@AttributeOverride(name = "name", column = @Column(name = "LASTNAME"))
public class User extends IndependentElement implements UserAsRole,
        IServerIrrelevantModelChange {

    /**
     * Built-in role with full rights. It answers true to nearly every check, but it refuses
     * reference-export management and is never the SVA pilot.
     */
    static class AdministratorUser implements UserAsRole {

        @Override
        public String getCompleteName() {
            return "Administrator";
        }

        @Override
        public String getShortcut() {
            return "Admin";
        }

        @Override
        public boolean isAdministrator() {
            return true;
        }

        public boolean isTransient() {
            return true;
        }

        @Override
        public boolean isAllowedToCreate(Class pClass) {
            return true;
        }

        @Override
        public boolean isAllowedToView(Class pClass) {
            return true;
        }

        @Override
        public boolean isAllowedToModify(Class pClass) {
            return true;
        }
        @Override
        public boolean isAllowedToDelete(Class pClass) {
            return true;
        }

        @Override
        public boolean isAllowedToImportXML() {
            return true;
        }

        @Override
        public boolean isAllowedToManageRoles() {
            return true;
        }

        @Override
        public boolean isInternalUser() {
            return true;
        }

        @Override
        public boolean hasCanAccess() {
            return true;
        }

        @Override
        public boolean hasBapAccess() {
            return true;
        }

        @Override
        public boolean hasFlexRayAccess() {
            return true;
        }

        @Override
        public boolean hasEthernetAccess() {
            return true;
        }

        @Override
        public boolean hasLinAccess() {
            return true;
        }

        @Override
        public boolean hasMostAccess() {
            return true;
        }

        @Override
        public boolean hasReviewAccess() {
            return true;
        }

        public boolean hasConfigAccess() {
            return true;
        }

        @Override
        public boolean hasAccess(ROLE role) {
            return true;
        }

        public boolean isManager() {
            return true;
        }

        @Override
        public boolean isManager(Version element) {
            return true;
        }

        @Override
        public boolean hasSbtAccess() {
            return true;
        }

        @Override
        public boolean isConstCoordinator() {
            return true;
        }

        /**
         * Returns the current time on every call, so two calls never yield a stable value to
         * compare.
         */
        @Override
        public Timestamp getLastChanged() {
            return new Timestamp(Calendar.getInstance().getTimeInMillis());
        }

        @Override
        public boolean isAllowedToManageBaselines() {
            return true;
        }

        /**
         * Reference exports stay off even for the administrator; only a user with the reference
         * export manager role gets them.
         */
        @Override
        public boolean isAllowedToManageReferenceExports() {
            return false;
        }

        @Override
        public boolean isAllowedToManageFunctions() {
            return true;
        }

        @Override
        public boolean isAllowedToImportReview() {
            return true;
        }

        @Override
        public boolean isSVAPilot() {
            return false;
        }

        @Override
        public boolean hasServiceAccess() {
            return true;
        }
    }

    /**
     * Shared instance that passes every access check except reference-export management and the
     * SVA pilot test; it has no database row behind it.
     */
    public static final UserAsRole ADMINISTRATOR = new AdministratorUser();

    public static final String SVA_PILOT = "SVAPilot";

    /**
     * Login identity. It alone defines equals and hashCode, and it marks the SVA pilot.
     */
    @Column(name = "DBUSER")
    private String dbUserName = "";

    @Column(name = "FIRSTNAME")
    private String firstName = "";

    @Column(name = "DEPARTMENT")
    private String department = "";

    @Column(name = "KUERZEL")
    private String initials = "";

    @Column(name = "XML_IMPORTER")
    @org.eclipse.persistence.annotations.Convert("BooleanConverter")
    private boolean xmlImporterRole = false;

    @Column(name = "REVIEW_IMPORTER")
    @org.eclipse.persistence.annotations.Convert("BooleanConverter")
    private boolean reviewImporterRole = false;

    @Column(name = "USER_MANAGER_ROLE")
    @org.eclipse.persistence.annotations.Convert("BooleanConverter")
    private boolean userManagerRole = false;

    @Column(name = "BASELINE_MANAGER_ROLE")
    @org.eclipse.persistence.annotations.Convert("BooleanConverter")
    private boolean baselineManagerRole = false;

    @Column(name = "REFERENCE_EXPORT_MANAGER_ROLE")
    @org.eclipse.persistence.annotations.Convert("BooleanConverter")
    private boolean referenceExportManagerRole = false;

    @Column(name = "CONST_COORDINATOR")
    @org.eclipse.persistence.annotations.Convert("BooleanConverter")
    private boolean constCoordinator = false;

    @Column(name = "FUNCTION_ROLE")
    @org.eclipse.persistence.annotations.Convert("BooleanConverter")
    private boolean functionRole = false;

    @Column(name = "LAST_CHANGED")
    private Timestamp lastChanged;

    /**
     * Removing a user cascades to these modifications. Release clears their user link instead.
     */
    @OneToMany(targetEntity = Modification.class, mappedBy = "user", cascade = CascadeType.REMOVE)
    // The back relation for release purposes.
    private Set<Modification> backModifications = new HashSet<Modification>();

    @Column(name = "DEFAULT_PATH")
    private String defaultPath = "";

    @OneToMany(targetEntity = de.evrirel.eedb.network.accessmanagement.UserExportPath.class, mappedBy = "user", cascade = CascadeType.ALL, orphanRemoval = true)
    private Set<UserExportPath> userExportPaths = new HashSet<UserExportPath>();

    public static enum Right {
        NONE, READ, WRITE
    };

    /**
     * The per-bus rights are transient fields. They are stored through the property-access
     * *AccessTL getters and setters, which map each Right to its enum name in a string column.
     */
    @Transient
    private Right canRole = Right.NONE;

    @Transient
    private Right mostRole = Right.NONE;

    @Transient
    private Right gwRole = Right.NONE;

    @Transient
    private Right linRole = Right.NONE;

    @Transient
    private Right flexrayRole = Right.NONE;

    @Transient
    private Right ethernetRole = Right.NONE;

    @Transient
    private Right bapRole = Right.NONE;

    @Transient
    private Right reviewRole = Right.NONE;

    @Transient
    private Right sbtRole = Right.NONE;

    @Transient
    private Right wusRole = Right.NONE;

    @Transient
    private Right serviceRole = Right.NONE;

    @Column(name = "INTERN")
    @org.eclipse.persistence.annotations.Convert("BooleanConverter")
    private boolean internal = false;

    /**
     * Attribute names used for sorting: the name, which is stored in LASTNAME, then the first
     * name.
     */
    private static final String[] SORT_ATTRIBUTES = { "name", "firstName" };

    /**
     * Constructs a new User object.
     */
    public User() {
        super();
    }

    /**
     * Constructs a new User object and initializes the name property.
     *
     * @param pName
     */
    public User(String pName) {
        setName(pName);
    }

    /**
     * @param pUser
     * @return result of standard lexicographical compare to
     */
    public int compareTo(User pUser) {
        // Orders by name, then first name, while equals uses dbUserName. Two different users with
        // the same name and first name therefore compare as 0.
        return CompareTo.lexCompareTo(getName(), pUser.getName(),
                getFirstName(), pUser.getFirstName());
    }

    /**
     * Returns the hash code.
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Hashes only dbUserName, matching equals. Changing the db user name while the user sits
        // in a hash set makes it unreachable there.
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((dbUserName == null) ? 0 : dbUserName.hashCode());
        return result;
    }

    /**
     * Checks equality via the db user name.
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        // Identity is the db user name alone. Two users with the same db user name are equal
        // whatever their other fields hold, and two users that both have a null db user name are
        // also equal.
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        User other = (User) obj;
        if (dbUserName == null) {
            if (other.dbUserName != null) {
                return false;
            }
        } else if (!dbUserName.equals(other.dbUserName)) {
            return false;
        }
        return true;
    }

    /**
     * Compares the object with another element of class User by name and
     * first name.
     *
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(Object pObject) {
        return this.compareTo((User) pObject);
    }

    /**
     * @see UserAsRole#getCompleteName()
     */
    public String getCompleteName() {
        // The pilot shows only its fixed name. Other users render as "Name, First (Dept)", and
        // each part is skipped when it is null or empty. For example, an empty department gives
        // "Name, First".
        if (isSVAPilot()) {
            return getName();
        } else {
            StringBuffer completeName = new StringBuffer();
            if (getName() != null) {
                completeName.append(getName());
            }
            if (getFirstName() != null && getFirstName().length() > 0) {
                completeName.append(", ").append(getFirstName());
            }
            if (getDepartment() != null && getDepartment().length() > 0) {
                completeName.append(" (").append(getDepartment()).append(")");
            }
            return completeName.toString();
        }
    }

    /**
     * Returns the db user name of this user.
     *
     * @return db user name of this user
     */
    public String getDbUserName() {
        return dbUserName;
    }

    /**
     * Returns the department of this user.
     *
     * @return department of this user
     */
    public String getDepartment() {
        return department;
    }

    /**
     * Returns the first name of this user.
     *
     * @return first name of this user
     */
    public String getFirstName() {
        return firstName;
    }

    /**
     * Returns whether this user has the role of an administrator. Always
     * false for a regular user.
     *
     * @see UserAsRole#isAdministrator()
     */
    public boolean isAdministrator() {
        return false;
    }

    /**
     * Checks whether this user is allowed to create a DBObject of the given
     * class.
     *
     * @see UserAsRole#isAllowedToCreate(Class)
     */
    public boolean isAllowedToCreate(Class pClass) {
        boolean result = false;
        // Creation, modification and deletion all require WRITE on the class. READ grants viewing
        // only.
        if (UserRole.hasRightFor(this, pClass, User.Right.WRITE)) {
            return true;
        }
        return result;
    }

    /**
     * Checks whether this user is allowed to view objects of the given class.
     *
     * @see UserAsRole#isAllowedToView(Class)
     */
    public boolean isAllowedToView(Class cls) {
        return UserRole.isAllowedToView(this, cls);
    }

    /**
     *
     * @see UserAsRole#isAllowedToDelete(UserAsRole)
     */
    public boolean isAllowedToDelete(UserAsRole pUser) {
        // This checks the rights of the acting user passed in, not of this user. Only an
        // administrator or a user manager may delete users.
        return pUser.isAdministrator() || pUser.isAllowedToManageRoles();
    }

    /**
     * Checks whether this user is allowed to delete a DBObject of the given
     * class.
     *
     * @see UserAsRole#isAllowedToDelete(Class)
     */
    public boolean isAllowedToDelete(Class pClass) {
        boolean result = false;
        if (UserRole.hasRightFor(this, pClass, User.Right.WRITE)) {
            return true;
        }
        return result;
    }

    /**
     * @see UserAsRole#isAllowedToImportXML()
     */
    public boolean isAllowedToImportXML() {
        return isXmlImporterRole();
    }

    /**
     * @see UserAsRole#isAllowedToManageRoles()
     */
    public boolean isAllowedToManageRoles() {
        return isUserManagerRole();
    }

    /**
     * @return true if this user is allowed to manage baselines
     */
    public boolean isAllowedToManageBaselines() {
        return isBaselineManagerRole();
    }

    /**
     * @return true if this user is allowed to manage reference exports
     */
    public boolean isAllowedToManageReferenceExports() {
        return isReferenceExportManagerRole();
    }

    /**
     * @return true if this user is allowed to manage functions
     */
    public boolean isAllowedToManageFunctions() {
        return isFunctionRole();
    }

    /**
     * @see UserAsRole#isAllowedToModify(UserAsRole)
     */
    public boolean isAllowedToModify(UserAsRole pUser) {
        // This checks the rights of the acting user passed in. Only a user manager may modify
        // users.
        return pUser.isAllowedToManageRoles();
    }

    /**
     * Checks whether this user is allowed to modify a DBObject of the given
     * class.
     *
     * @see UserAsRole#isAllowedToModify(Class)
     */
    public boolean isAllowedToModify(Class pClass) {
        boolean result = false;
        if (UserRole.hasRightFor(this, pClass, User.Right.WRITE)) {
            return true;
        }
        return result;
    }

    public boolean hasCanRole() {
        return getCanRole() != Right.NONE;
    }

    /**
     * Returns the can access for this user.
     *
     * @return can access for this user
     */
    public Right getCanRole() {
        return canRole;
    }

    /**
     * Returns the can access for this user.
     *
     * @return can access for this user
     */
    @Column(name = "CAN_ROLE_ACCESS")
    @Access(AccessType.PROPERTY)
    public String getCanRoleAccessTL() {
        return canRole.toString();
    }

    public void setCanRole(Right pCanRole) {
        this.canRole = pCanRole;
    }

    /**
     * Right.valueOf accepts only the exact names NONE, READ or WRITE. Any other stored text throws
     * IllegalArgumentException, and null throws NullPointerException. The same holds for every
     * *AccessTL setter.
     */
    public void setCanRoleAccessTL(String pCanRole) {
        this.canRole = Right.valueOf(pCanRole);
    }

    public boolean hasLinRole() {
        return getLinRole() != Right.NONE;
    }

    public boolean hasMostRole() {
        return getMostRole() != Right.NONE;
    }

    public boolean hasBapRole() {
        return getBapRole() != Right.NONE;
    }

    public boolean hasReviewRole() {
        return getReviewRole() != Right.NONE;
    }

    public boolean hasFlexRayRole() {
        return getFlexrayRole() != Right.NONE;
    }

    public boolean hasSbtRole() {
        return getSbtRole() != Right.NONE;
    }

    public boolean hasServiceRole() {
        return getServiceRole() != Right.NONE;
    }

    /**
     * Collects a role for each bus field whose right is not NONE. An empty set means no bus
     * access.
     */
    public Set<UserRole> getAllRoles() {
        Set<UserRole> roles = new HashSet<UserRole>();
        if (hasCanRole()) {
            roles.add(UserRole.CAN);
        }
        if (hasLinRole()) {
            roles.add(UserRole.LIN);
        }
        if (hasMostRole()) {
            roles.add(UserRole.MOST);
        }
        if (hasBapRole()) {
            roles.add(UserRole.BAP);
        }
        if (hasReviewRole()) {
            roles.add(UserRole.REVIEW);
        }
        if (hasFlexRayRole()) {
            roles.add(UserRole.FLEXRAY);
        }
        if (hasSbtRole()) {
            roles.add(UserRole.SBT);
        }
        if (hasServiceRole()) {
            roles.add(UserRole.SERVICE);
        }
        if (hasEthernetAccess()) {
            roles.add(UserRole.ETHERNET);
        }
        return roles;
    }

    /**
     * Indicates whether this user is a xml importer for the project.
     *
     * @return true iff the user is a xml importer for the project
     */
    public boolean isXmlImporterRole() {
        return xmlImporterRole;
    }

    /**
     * Indicates whether this user is a user manager for the current project.
     *
     * @return true iff the user is a user manager
     */
    public boolean isUserManagerRole() {
        return userManagerRole;
    }

    /**
     * Indicates whether this user is a baseline manager for the current project.
     *
     * @return true iff the user is a baseline manager
     */
    public boolean isBaselineManagerRole() {
        return baselineManagerRole;
    }

    /**
     * Indicates whether this user is a reference export manager for the current project.
     *
     * @return true iff the user is a reference export manager
     */
    public boolean isReferenceExportManagerRole() {
        return referenceExportManagerRole;
    }

    /**
     * Indicates whether this user is a function manager for the current project.
     *
     * @return true iff the user is a function manager
     */
    public boolean isFunctionRole() {
        return functionRole;
    }

    /**
     * Detaches this user from all modifications referring to it.
     */
    @Override
    public void release(Factory fct) {
        // Set the user of modification to null
        Iterator<Modification> iter = backModifications.iterator();
        while (iter.hasNext()) {
            Modification mod = iter.next();
            mod.setUser(null);
        }
    }

    /**
     * Checks whether this user may be released by the given user and is not
     * referenced by any other object.
     */
    @Override
    public void releaseCheck(UserAsRole pUser, Factory pReg) throws ReleaseException {
        // The pilot account can never be released, even by a user manager.
        if (!isAllowedToDelete(pUser) || isSVAPilot()) {
            throw new UnsufficientRightsToReleaseException(this);
        }
        // Check whether a needed attribute is referenced by another object.
        Object refObject = pReg.hasAnyReferenceTo(this);
        // Any remaining reference blocks release, and the first referencing object found is
        // reported.
        if (refObject != null) {
            throw new ExistingReferencesException2(this, refObject);
        }
    }

    /**
     * Sets the dbUserName of this user.
     *
     * @param pNewDbUserName
     *            new dbUserName
     */
    public void setDbUserName(String pNewDbUserName) {
        this.dbUserName = pNewDbUserName;
    }

    /**
     * Sets the department of this user.
     *
     * @param pNewDepartment
     *            new department
     */
    public void setDepartment(String pNewDepartment) {
        this.department = pNewDepartment;
    }

    /**
     * Sets the first name of this user.
     *
     * @param pNewFirstName
     *            new first name
     */
    public void setFirstName(String pNewFirstName) {
        this.firstName = pNewFirstName;
    }

    /**
     * Sets the state mostDeveloper of this user.
     *
     * @param pMostRole
     *            new state mostDeveloper
     */
    public void setMostDeveloper(boolean pMostRole) {
        // The MOST developer flag maps to WRITE or NONE. READ cannot be set through this method.
        if (pMostRole) {
            setMostRole(Right.WRITE);
        } else {
            setMostRole(Right.NONE);
        }
        // Remove XML importer role if most role is removed.
        if (getMostRole() != Right.WRITE) {
            setXmlImporterRole(false);
        }
    }

    /**
     * Sets the state of xmlImporterRole of this user.
     *
     * @param pNewXmlImporter
     *            new state xmlImporterRole
     */
    public void setXmlImporterRole(boolean pNewXmlImporter) {
        this.xmlImporterRole = pNewXmlImporter;
    }

    public void setUserManagerRole(boolean pNewUserManager) {
        this.userManagerRole = pNewUserManager;
    }

    public void setBaselineManagerRole(boolean pBaselineManager) {
        this.baselineManagerRole = pBaselineManager;
    }

    public void setFunctionRole(boolean pFunctionManager) {
        this.functionRole = pFunctionManager;
    }

    public static String[] sortBy() {
        return SORT_ATTRIBUTES;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return getCompleteName();
    }

    /**
     * Sets the state bapDeveloper of this user.
     *
     * @param pBapRole
     *            new state bapDeveloper
     */
    public void setBapDeveloper(boolean pBapRole) {
        if (pBapRole) {
            setBapRole(Right.WRITE);
        } else {
            setBapRole(Right.NONE);
        }
    }

    public boolean isInternalUser() {
        return internal;
    }

    public void setInternalUser(boolean pInternal) {
        this.internal = pInternal;
        // An external user loses MOST and review access. Making a user internal again does not
        // restore them.
        if (!pInternal) {
            setMostRole(Right.NONE);
            setReviewRole(Right.NONE);
        }
    }

    /**
     * Returns the most access for this user.
     *
     * @return most access for this user
     */
    public Right getMostRole() {
        return mostRole;
    }

    /**
     * Returns the most access for this user.
     *
     * @return most access for this user
     */
    @Column(name = "MOST_ROLE_ACCESS")
    @Access(AccessType.PROPERTY)
    public String getMostRoleAccessTL() {
        return mostRole.toString();
    }

    /**
     * Sets the most access for this user.
     *
     * @param pMostRole
     *            most access to be set for this user
     */
    public void setMostRole(Right pMostRole) {
        this.mostRole = pMostRole;
    }

    /**
     * Sets the most access for this user.
     *
     * @param pMostRole
     *            most access to be set for this user
     */
    public void setMostRoleAccessTL(String pMostRole) {
        this.mostRole = Right.valueOf(pMostRole);
    }

    /**
     * Returns the lin access for this user.
     *
     * @return lin access for this user
     */
    public Right getLinRole() {
        return linRole;
    }

    /**
     * Returns the lin access for this user.
     *
     * @return lin access for this user
     */
    @Column(name = "LIN_ROLE_ACCESS")
    @Access(AccessType.PROPERTY)
    public String getLinRoleAccessTL() {
        return linRole.toString();
    }

    /**
     * Sets the lin access for this user.
     *
     * @param pLinRole
     *            lin access to be set for this user
     */
    public void setLinRole(Right pLinRole) {
        this.linRole = pLinRole;
    }

    /**
     * Sets the lin access for this user.
     *
     * @param pLinRole
     *            lin access to be set for this user
     */
    public void setLinRoleAccessTL(String pLinRole) {
        this.linRole = Right.valueOf(pLinRole);
    }

    /**
     * Returns the flexray access for this user.
     *
     * @return flexray access for this user
     */
    public Right getFlexrayRole() {
        return flexrayRole;
    }

    public Right getEthernetRole() {
        return ethernetRole;
    }

    public void setEthernetRole(Right pEthernetRole) {
        this.ethernetRole = pEthernetRole;
    }

    /**
     *
     * Sets the flexray access for this user.
     *
     * @param pFlexrayRole
     *            flexray access to be set for this user
     */
    public void setFlexrayRole(Right pFlexrayRole) {
        this.flexrayRole = pFlexrayRole;
    }

    /**
     * Returns the bap access for this user.
     *
     * @return bap access for this user
     */
    public Right getBapRole() {
        return bapRole;
    }

    /**
     * Returns the bap access for this user.
     *
     * @return bap access for this user
     */
    @Column(name = "BAP_ROLE_ACCESS")
    @Access(AccessType.PROPERTY)
    public String getBapRoleAccessTL() {
        return bapRole.toString();
    }

    /**
     * Sets the bap access for this user.
     *
     * @param pBapRole
     *            bap access to be set for this user
     */
    public void setBapRole(Right pBapRole) {
        this.bapRole = pBapRole;
    }

    /**
     * Sets the bap access for this user.
     *
     * @param pBapRole
     *            bap access to be set for this user
     */
    public void setBapRoleAccessTL(String pBapRole) {
        this.bapRole = Right.valueOf(pBapRole);
    }

    /**
     * Returns the review access for this user.
     *
     * @return review access for this user
     */
    public Right getReviewRole() {
        return this.reviewRole;
    }

    /**
     * Returns the review access for this user.
     *
     * @return review access for this user
     */
    @Column(name = "REVIEW_ROLE_ACCESS")
    @Access(AccessType.PROPERTY)
    public String getReviewRoleAccessTL() {
        return this.reviewRole.toString();
    }

    /**
     * Sets the review access for this user.
     *
     * @param pReviewRole
     *            review access to be set for this user
     */
    public void setReviewRole(Right pReviewRole) {
        this.reviewRole = pReviewRole;
    }

    /**
     * Sets the review access for this user.
     *
     * @param pReviewRole
     *            review access to be set for this user
     */
    public void setReviewRoleAccessTL(String pReviewRole) {
        this.reviewRole = Right.valueOf(pReviewRole);
    }

    /**
     * Returns the flexray access for this user.
     *
     * @return flexray access for this user
     */
    @Column(name = "FLEXRAY_ROLE_ACCESS")
    @Access(AccessType.PROPERTY)
    public String getFlexrayRoleAccessTL() {
        return flexrayRole.toString();
    }

    /**
     *
     * Sets the flexray access for this user.
     *
     * @param pFlexrayRole
     *            flexray access to be set for this user
     */
    public void setFlexrayRoleAccessTL(String pFlexrayRole) {
        this.flexrayRole = Right.valueOf(pFlexrayRole);
    }

    /**
     * Returns the ethernet access for this user.
     *
     * @return ethernet access for this user
     */
    @Column(name = "ETHERNET_ROLE_ACCESS")
    @Access(AccessType.PROPERTY)
    public String getEthernetRoleAccessTL() {
        return ethernetRole.toString();
    }

    /**
     *
     * Sets the ethernet access for this user.
     *
     * @param pEthernetRole
     *            ethernet access to be set for this user
     */
    public void setEthernetRoleAccessTL(String pEthernetRole) {
        this.ethernetRole = Right.valueOf(pEthernetRole);
    }

    /**
     * Returns the sbt access for this user.
     *
     * @return sbt access for this user
     */
    public Right getSbtRole() {
        return sbtRole;
    }

    /**
     * Returns the sbt access for this user.
     *
     * @return sbt access for this user
     */
    @Column(name = "SBT_ROLE_ACCESS")
    @Access(AccessType.PROPERTY)
    public String getSbtRoleAccessTL() {
        return sbtRole.toString();
    }

    /**
     * Sets the sbt access for this user.
     *
     * @param pSbtRole
     *            sbt access to be set for this user
     */
    public void setSbtRole(Right pSbtRole) {
        this.sbtRole = pSbtRole;
    }

    /**
     * Sets the sbt access for this user.
     *
     * @param pSbtRole
     *            sbt access to be set for this user
     */
    public void setSbtRoleAccessTL(String pSbtRole) {
        this.sbtRole = Right.valueOf(pSbtRole);
    }

    /**
     * Returns the service access for this user.
     *
     * @return service access for this user
     */
    public Right getServiceRole() {
        return serviceRole;
    }

    /**
     * Returns the service access for this user.
     *
     * @return service access for this user
     */
    @Column(name = "SERVICE_ROLE_ACCESS")
    @Access(AccessType.PROPERTY)
    public String getServiceRoleAccessTL() {
        return serviceRole.toString();
    }

    /**
     * Sets the service access for this user.
     *
     * @param pServiceRole
     *            service access to be set for this user
     */
    public void setServiceRole(Right pServiceRole) {
        this.serviceRole = pServiceRole;
    }

    /**
     * Sets the service access for this user.
     *
     * @param pServiceRole
     *            service access to be set for this user
     */
    public void setServiceRoleAccessTL(String pServiceRole) {
        this.serviceRole = Right.valueOf(pServiceRole);
    }

    /**
     * @see UserAsRole#hasCanAccess()
     */
    public boolean hasCanAccess() {
        return getCanRole() != Right.NONE;
    }

    /**
     * @see UserAsRole#hasBapAccess()
     */
    public boolean hasBapAccess() {
        return getBapRole() != Right.NONE;
    }

    /**
     * @see UserAsRole#hasFlexRayAccess()
     */
    public boolean hasFlexRayAccess() {
        return getFlexrayRole() != Right.NONE;
    }

    /**
     * @see UserAsRole#hasEthernetAccess()
     */
    public boolean hasEthernetAccess() {
        return getEthernetRole() != Right.NONE;
    }

    /**
     * @see UserAsRole#hasLinAccess()
     */
    public boolean hasLinAccess() {
        return getLinRole() != Right.NONE;
    }

    /**
     * @see UserAsRole#hasServiceAccess()
     */
    public boolean hasServiceAccess() {
        return getServiceRole() != Right.NONE;
    }

    /**
     * @see UserAsRole#hasMostAccess()
     */
    public boolean hasMostAccess() {
        return getMostRole() != Right.NONE;
    }

    /**
     * @see UserAsRole#hasReviewAccess()
     */
    public boolean hasReviewAccess() {
        return getReviewRole() != Right.NONE;
    }

    /**
     * Returns the classes this user may write, depending on the assigned
     * roles.
     */
    public Collection<Class<? extends DBObject>> getUserClasses() {
        // Configuration and ExportSchedule are always writable. The other classes come only from
        // roles held with WRITE, so READ adds nothing here. The list may contain duplicates when
        // roles share classes.
        Collection<Class<? extends DBObject>> classes = new ArrayList<Class<? extends DBObject>>(50);
        classes.add(Configuration.class);
        if ((hasCanAccess() && getCanRole() == Right.WRITE)) {
            classes.addAll(UserRole.CAN.getResponsibleClasses());
        }
        if ((hasFlexRayAccess() && getFlexrayRole() == Right.WRITE)) {
            classes.addAll(UserRole.FLEXRAY.getResponsibleClasses());
        }
        if ((hasEthernetAccess() && getEthernetRole() == Right.WRITE)) {
            classes.addAll(UserRole.ETHERNET.getResponsibleClasses());
        }
        if ((hasLinAccess() && getLinRole() == Right.WRITE)) {
            classes.addAll(UserRole.LIN.getResponsibleClasses());
        }
        if ((hasMostAccess() && getMostRole() == Right.WRITE)) {
            classes.addAll(UserRole.MOST.getResponsibleClasses());
        }
        if ((hasReviewAccess() && getReviewRole() == Right.WRITE)) {
            classes.addAll(UserRole.REVIEW.getResponsibleClasses());
        }
        if ((hasSbtAccess() && getSbtRole() == Right.WRITE)) {
            classes.addAll(UserRole.SBT.getResponsibleClasses());
        }
        if ((hasServiceAccess() && getServiceRole() == Right.WRITE)) {
            classes.addAll(UserRole.SERVICE.getResponsibleClasses());
        }
        // Reference export classes depend on the manager flag, not on a bus role.
        if (isAllowedToManageReferenceExports()) {
            classes.add(ReferenceExport.class);
        }
        classes.add(ExportSchedule.class);
        return classes;
    }

    /**
     * @see UserAsRole#isManager(Version)
     */
    public boolean isManager(Version element) {
        // A null version means not a manager. Otherwise the version decides.
        return (element == null) ? false : element.isManager(this);
    }

    /**
     * @see UserAsRole#getShortcut()
     */
    public String getShortcut() {
        // Stored initials win, reduced to letters only. Otherwise the shortcut is the first letter
        // of the first name plus the first letter of the name, upper-cased; for example "jan" and
        // "berg" give "JB". A missing part contributes nothing.
        if (StringUtilities.notEmpty(getInitials())) {
            return StringUtilities.onlyLetters(getInitials());
        }
        return (((StringUtilities.notEmpty(firstName)) ? StringUtilities
                .onlyLetters(firstName).substring(0, 1) : "")
                + ((StringUtilities.notEmpty(getName())) ? StringUtilities
                        .onlyLetters(getName()).substring(0, 1) : ""))
                .toUpperCase();
    }

    /**
     * Returns the initials of the user.
     *
     * @return the initials of the user
     */
    public String getInitials() {
        return initials;
    }

    /**
     * Sets the initials of the user.
     *
     * @param shortcut
     *            the initials of the user
     */
    public void setInitials(String shortcut) {
        this.initials = shortcut;
    }

    /**
     * @see UserAsRole#hasSbtAccess()
     */
    public boolean hasSbtAccess() {
        return getSbtRole() != Right.NONE;
    }

    /**
     * @see UserAsRole#isConstCoordinator()
     */
    public boolean isConstCoordinator() {
        return constCoordinator;
    }

    /**
     * Sets the user to be a const coordinator or not.
     *
     * @param pConstCoordinator
     *            Parameter indicating whether the user is a const coordinator
     *            or not.
     */
    public void setConstCoordinator(boolean pConstCoordinator) {
        this.constCoordinator = pConstCoordinator;
    }

    /**
     * @see UserAsRole#getLastChanged()
     */
    public Timestamp getLastChanged() {
        return lastChanged;
    }

    /**
     * Sets the time of last modification.
     *
     * @param lastChanged
     *            Time of last modification.
     */
    public void setLastChanged(Timestamp lastChanged) {
        this.lastChanged = lastChanged;
    }

    public Right getRole(ROLE role) {
        // Maps each role key to its field. A key without a case throws IllegalArgumentException,
        // and setRole below must list the same keys.
        switch (role) {
        case CAN:
            return getCanRole();
        case LIN:
            return getLinRole();
        case FlexRay:
            return getFlexrayRole();
        case Ethernet:
            return getEthernetRole();
        case MOST:
            return getMostRole();
        case BAP:
            return getBapRole();
        case Review:
            return getReviewRole();
        case SBT:
            return getSbtRole();
        case Services:
            return getServiceRole();
        default:
            throw new IllegalArgumentException("Role=" + role
                    + " not registered.");
        }
    }

    public void setRole(ROLE role, Right right) {
        // Must stay in step with getRole. A key without a case throws, and any unknown key is
        // rejected rather than ignored.
        switch (role) {
        case CAN:
            setCanRole(right);
            break;
        case LIN:
            setLinRole(right);
            break;
        case FlexRay:
            setFlexrayRole(right);
            break;
        case Ethernet:
            setEthernetRole(right);
            break;
        case MOST:
            setMostRole(right);
            break;
        case BAP:
            setBapRole(right);
            break;
        case Review:
            setReviewRole(right);
            break;
        case SBT:
            setSbtRole(right);
            break;
        case Services:
            setServiceRole(right);
            break;
        default:
            throw new IllegalArgumentException("Role=" + role
                    + " not registered.");
        }
    }

    /**
     * @see UserAsRole#hasAccess(UserAsRole.ROLE)
     */
    public boolean hasAccess(ROLE role) {
        // Any right other than NONE counts as access, so READ is enough. A role key that getRole
        // does not handle throws.
        return Right.NONE != getRole(role);
    }

    public String getDefaultPath() {
        return defaultPath;
    }

    public void setDefaultPath(String defaultPath) {
        this.defaultPath = defaultPath;
    }

    public boolean isDefaultPathValid() {
        // Checks the file system at call time, so the result can change between calls. A null path
        // is invalid.
        return defaultPath != null && new File(defaultPath).exists();
    }

    public final Set<UserExportPath> getUserExportPaths() {
        // Callers get a read-only view. Changes go through addUserExportPath or the setter.
        return Collections.unmodifiableSet(userExportPaths);
    }

    public void addUserExportPath(UserExportPath exportPath) {
        // Also sets the back reference, because the relation is mapped by the user field on
        // UserExportPath. Paths later removed from the set are deleted as orphans.
        this.userExportPaths.add(exportPath);
        exportPath.setUser(this);
    }

    public final void setUserExportPaths(Set<UserExportPath> userExportPaths) {
        this.userExportPaths = userExportPaths;
    }

    public void setReferenceExportManagerRole(boolean selected) {
        this.referenceExportManagerRole = selected;
    }

    @Override
    public boolean isAllowedToImportReview() {
        return isReviewImporterRole();
    }

    public boolean isReviewImporterRole() {
        return this.reviewImporterRole;
    }

    public void setReviewImporterRole(boolean reviewImporterRole) {
        this.reviewImporterRole = reviewImporterRole;
    }

    /**
     * Pilot status comes only from the db user name equalling "SVAPilot". It changes how the name,
     * the complete name and release checks behave.
     */
    @Override
    public boolean isSVAPilot() {
        return SVA_PILOT.equals(getDbUserName());
    }

    /**
     * The pilot always reports the constant as its name, whatever is stored in the name column.
     */
    @Override
    public String getName() {
        return (isSVAPilot()) ? SVA_PILOT : super.getName();
    }
}
