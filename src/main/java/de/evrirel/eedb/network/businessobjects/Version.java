/*
 * Version is the abstract persistent base for named, numbered elements. It combines per-user
 * rights (members and managers), a modification history, document links, an optional visibility
 * flag and structural diffing. Constructors seed the associations, the creation date and the
 * default number "0.0.1". The static loggedInUser is shared by every instance and decides through
 * isAllowedToView whether getName returns the real name. getName in turn feeds compareTo, toString
 * and the diff names. Diff methods delegate to DiffCalculator, which reads the DIFF_* arrays
 * declared here.
 */
package de.evrirel.eedb.network.businessobjects;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.accessmanagement.AccessControlled;
import de.evrirel.eedb.network.accessmanagement.Authorized;
import de.evrirel.eedb.network.accessmanagement.UnsufficientRightsToReleaseException;
import de.evrirel.eedb.network.accessmanagement.User;
import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.accessmanagement.UserRight;
import de.evrirel.eedb.network.accessmanagement.VersionUserRight;
import de.evrirel.eedb.network.businessobjects.most.HistoryOfChanges;
import de.evrirel.eedb.network.diff.ChangeNode;
import de.evrirel.eedb.network.diff.DiffCalculator;
import de.evrirel.eedb.network.factory.Factorable;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.Assert;
import de.tellevo.util.CompareTo;
import de.tellevo.util.ObfuscatedObject;
import de.tellevo.util.StringUtilities;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Convert;
import org.eclipse.persistence.annotations.OptimisticLocking;
import org.eclipse.persistence.annotations.OptimisticLockingType;

/**
 * All subclasses share the ELEMENT table and are joined to their own tables. ELEMENT_TYPE tells
 * them apart, and the VERSION column drives optimistic locking.
 */
@Entity
@Table(name = "ELEMENT")
@Inheritance(strategy = InheritanceType.JOINED)
@OptimisticLocking(type = OptimisticLockingType.VERSION_COLUMN, cascade = true)
@DiscriminatorColumn(name = "ELEMENT_TYPE", discriminatorType = DiscriminatorType.STRING, length = 30)
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public abstract class Version extends DBObject
        implements IVersion, DeepComparable, HistoryOfChanges, AccessControlled, Authorized, Factorable, Nameable,
        Descriptive, Documented {
    /**
     * Name plus runtime class identify the same element in two trees, so the diff can pair them
     * before comparing the attributes and components listed below.
     */
    public final static String[] DIFF_KEY_ATTRIBUTES = new String[]{"name", "class"};
    public final static String[] DIFF_ATTRIBUTES = new String[]{"author", "company", "description"};
    public final static String[] DIFF_COMPONENTS = new String[]{"modifications", "documentLinks"};
    private final static String[] sortAttributes = new String[]{"name", "number"};
    /**
     * Angemeldeter Benutzer, gegen den getName() die Sichtbarkeit prüft
     */
    private static UserAsRole loggedInUser = User.ADMINISTRATOR;
    @OneToMany(targetEntity = VersionUserRight.class, mappedBy = "privilegedObject", cascade = CascadeType.ALL, orphanRemoval = true)
    private Set<VersionUserRight> rights;
    @Column(name = "V_NUMBER")
    private String number;
    @Column(name = "V_DATE")
    private Timestamp date;
    /**
     * The annotation is fully qualified because this class's own name shadows
     * javax.persistence.Version. The field is maintained by JPA for optimistic locking and is
     * never set here.
     */
    @Column(name = "VERSION")
    @javax.persistence.Version
    private Timestamp timeStamp;
    @Column(name = "AUTHOR")
    private String author;
    @Column(name = "COMPANY")
    private String company;
    @Column(name = "LAST_CHANGED")
    private Timestamp lastChanged;
    @OneToMany(mappedBy = "backHistoryOfChanges", cascade = CascadeType.ALL, orphanRemoval = true)
    private Set<Modification4Version> modifications;
    @Column(name = "NAME")
    private String name = "new Element";
    @Column(name = "DESCRIPTION")
    private String description;
    @OneToMany(targetEntity = ElementDocumentLink.class, mappedBy = "documented", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<ElementDocumentLink> documentLinks;
    /**
     * Nullable in the database. getVisibility treats null as hidden. Only types implementing
     * IVisibilityFlag read or write it.
     */
    @Column(name = "VISIBLE")
    @Convert("BooleanConverter")
    private Boolean visibility;

    /**
     * Default Konstruktor einer Version, setzt die Default Nummer auf 0.0.1 und baut die Assoziationen auf
     */
    public Version() {
        // Runs before the number and date are set, so the collections exist for anything those
        // calls or subclass overrides touch.
        initializeAssociations();
        setDate(getCurrentTimestamp());
        // Overridable, so a subclass can seed other version attributes than the default number.
        clearVersionAttributes();
        if (this instanceof IVisibilityFlag) {
            this.visibility = true;
        }
    }

    /**
     * Version haelt seinen Namen
     *
     * @param name Der Name des Versionables
     */
    public Version(String name) {
        this();
        // Overrides the "new Element" default that this() left in place.
        this.name = name;
    }

    @Override
    public String toString() {
        return getNameAndNumber();
    }


    public void initializeAssociations() {
        rights = new HashSet<>();
        modifications = new HashSet<>();
        documentLinks = new ArrayList<>();
    }

    protected void clearVersionAttributes() {
        setNumber("0.0.1");
    }

    /**
     * A null argument sorts after this (returns -1). Both branches first pass the DBObject
     * comparison result to lexCompareToWithFallBack. Elements of different classes additionally
     * compare the configured ordinal of their classes before name and number. The (Version) casts
     * require elem to be a Version. Names come from getName, so the order can change with the
     * logged-in user.
     */
    public int compareTo(IVersion elem) {
        if (elem == null) {
            return -1;
        } else if (this == elem) {
            return 0;
        } else {
            if (this.getClass() == elem.getClass()) {
                return CompareTo.lexCompareToWithFallBack((super.compareTo((Version) elem)), this.getName(),
                        elem.getName(), this.getNumber(), elem.getNumber());
            } else {
                return CompareTo.lexCompareToWithFallBack((super.compareTo((Version) elem)),
                        Configuration.getOrdinalNumberOf(this.getClass()),
                        Configuration.getOrdinalNumberOf(((Version) elem).getClass()), this.getName(), elem.getName(),
                        this.getNumber(), elem.getNumber());
            }
        }
    }

    /**
     * Non-version objects are compared by this name against their toString, so obj must not be
     * null.
     */
    public int compareTo(Object obj) {
        if (obj instanceof IVersion) {
            return this.compareTo((IVersion) obj);
        } else {
            return this.getName().compareTo(obj.toString());
        }
    }

    /**
     * Millisecond precision from the default-zone Calendar.
     */
    public static Timestamp getCurrentTimestamp() {
        return new Timestamp(Calendar.getInstance().getTimeInMillis());
    }

    public final Date getDate() {
        return this.date;
    }

    public final String getDateAsString() {
        return StringUtilities.getDateAsString(getDate());
    }

    public String getNumber() {
        return this.number;
    }

    /**
     * Resolves the number against a configuration, unlike getNumber(), which returns the stored
     * field.
     */
    public abstract String getNumber(Configuration cfg);

    public final Date getTimeStamp() {
        return this.timeStamp;
    }

    /**
     * Closing reuses the class-level modify permission, but only for managers of this element.
     */
    public boolean isAllowedToClose(UserAsRole user) {
        return isManager(user) && user.isAllowedToModify(this.getClass());
    }

    public boolean isAllowedToDelete(UserAsRole user) {
        return isManager(user) && user.isAllowedToDelete(this.getClass());
    }

    public boolean isAllowedToModify(UserAsRole user) {
        // An SVA pilot needs only the class-level modify permission. Everyone else must also be a
        // member; administrators count as members.
        return user.isSVAPilot() ? user.isAllowedToModify(this.getClass()) : isMember(user) && user.isAllowedToModify(this.getClass());
    }

    public void release(Factory reg) {
    }

    /**
     * Releasing requires the same rights as deleting. A subclass can extend the check with its own
     * conditions.
     */
    public void releaseCheck(UserAsRole user, Factory reg) throws ReleaseException {
        if (!this.isAllowedToDelete(user)) {
            throw new UnsufficientRightsToReleaseException(this);
        }
    }

    public List<ReleaseWarning> releaseWarn() {
        return Collections.emptyList();
    }

    public final void setDate(String pDateString) throws ParseException {
        // A parse failure propagates as ParseException. A null parse result clears the date.
        Date ldate = StringUtilities.parseDate(pDateString);
        this.date = ((ldate == null) ? null : new Timestamp(ldate.getTime()));
    }

    public final void setDate(Date date) {
        this.date = ((date == null) ? null : new Timestamp(date.getTime()));
    }

    /**
     * newNumber must not be null. An empty string resets to the default "0.0.1".
     */
    public final void setNumber(String newNumber) {
        if (newNumber.length() != 0) {
            this.number = newNumber;
        } else {
            this.number = "0.0.1";
        }
    }

    public String[] getDiffAttributes() {
        return DIFF_ATTRIBUTES;
    }

    /**
     * this is treated as the new side and differentiable as the old. When the runtime classes
     * differ, no attribute diff is attempted and the node records a removal of the old element
     * plus an addition of this one.
     */
    public ChangeNode getDiff(Differentiable differentiable) {
        ChangeNode changeNode = new ChangeNode(this, differentiable);

        if (this.getClass() == differentiable.getClass()) {
            Collection<String> diffAttributes = getDiffAttributes(differentiable);
            changeNode.addDiffAttributes(diffAttributes);
            diffSubnodes(differentiable, changeNode);
        } else {
            changeNode.addRemoveNode(differentiable);
            changeNode.addAddNode(this);
        }
        return changeNode;
    }

    public List<String> getDiffAttributes(Differentiable differentiable) {
        return DiffCalculator.getDiffAttributes(this, differentiable, this.getAllDiffAttributes());
    }

    public boolean areDiffKeyAttributesEqual(Differentiable differentiable) {
        return DiffCalculator.areDiffKeyAttributesEqual(this, differentiable);
    }

    public Set<String> getAllDiffAttributes() {
        return DiffCalculator.getAllDiffAttributes(this);
    }

    public Set<String> getAllDiffComponents() {
        return DiffCalculator.getAllDiffComponents(this);
    }

    public Set<String> getAllDiffKeyAttributes() {
        return DiffCalculator.getAllDiffKeyAttributes(this);
    }

    public void diffSubnodes(Differentiable differentiable, ChangeNode changeNode) {
        DiffCalculator.diffSubnodes(this, differentiable, changeNode);
    }

    public Map<String, Object> getAllDiffArguments() {
        return new HashMap<>();
    }

    /**
     * Each call creates a new entry and stamps lastChanged.
     */
    public Modification4Version addModification(UserAsRole modifier) {
        Modification4Version lModification = new Modification4Version(this, modifier);
        this.modifications.add(lModification);
        markAsDirty();
        return lModification;
    }

    public void removeModification(Modification<? extends HistoryOfChanges> pModification) {
        this.modifications.remove(pModification);
        markAsDirty();
    }

    public Collection<Modification4Version> getModifications() {
        // Returns a sorted snapshot: later additions are not reflected, and the elements must be
        // mutually comparable for the TreeSet.
        return Collections.unmodifiableCollection(new TreeSet<>(this.modifications));
    }

    public String getAuthor() {
        return this.author;
    }

    public void setAuthor(String pAuthor) {
        this.author = pAuthor;
    }

    public String getCompany() {
        return this.company;
    }

    public void setCompany(String pCompany) {
        this.company = pCompany;
    }

    public void removeAllModifications() {
        this.modifications.clear();
    }

    /**
     * Matches by reference identity, not equals, so the User must be the same instance held by the
     * right.
     */
    public VersionUserRight findUserRight(User user) {
        for (VersionUserRight right : this.rights) {
            if (right.getUser() == user) {
                return right;
            }
        }

        return null;
    }

    /**
     * Administrators get no stored right and null is returned; isMember and isManager grant them
     * access implicitly. Otherwise an existing right is reused, so repeated calls create no
     * duplicate. pUser must be a User, or the cast fails.
     */
    public VersionUserRight addMember(UserAsRole pUser) {
        if (pUser.isAdministrator()) {
            return null;
        }
        VersionUserRight right = findUserRight((User) pUser);
        if (right == null) {
            right = new VersionUserRight();
            right.setPrivilegedObject(this);
            right.setUser((User) pUser);
            this.rights.add(right);
        }
        return right;
    }

    public final Set<UserAsRole> getManagers() {
        Set<UserAsRole> managerRoles = new HashSet<>();
        for (UserRight right : this.rights) {
            if (right.getRole() == UserRight.Role.Manager) {
                // Each right's user is cast to UserAsRole.
                managerRoles.add((UserAsRole) right.getUser());
            }

        }

        return managerRoles;
    }

    public final Set<User> getMembers() {
        Set<User> users = new HashSet<>();
        for (UserRight right : this.rights) {
            users.add(right.getUser());
        }

        return users;
    }

    @Override
    public SortedSet<User> getMembersOrderByName() {
        return Collections.unmodifiableSortedSet(new TreeSet<>(getMembers()));
    }

    public boolean isManager(UserAsRole pUser) {
        // Administrators are managers without a stored right.
        return pUser.isAdministrator() || getManagers().contains(pUser);
    }

    public boolean isMember(UserAsRole pUser) {
        return getMembers().contains(pUser) || pUser.isAdministrator();
    }

    /**
     * Returning right after the removal ends the iteration, so the set is not iterated again after
     * being modified. A non-member, including an administrator without a right, raises
     * IllegalArgumentException.
     */
    public void removeMember(UserAsRole pUser) {
        for (UserRight right : this.rights) {
            if (right.getUser() == pUser) {
                this.rights.remove(right);
                return;
            }
        }
        throw new IllegalArgumentException("The user " + pUser + " is not a member of the privilege.");
    }

    /**
     * addMember guarantees a right for non-administrators, so the loop finds it and promotes it.
     * For an administrator no right exists and null is returned.
     */
    public UserRight addManager(UserAsRole pManager) {
        addMember(pManager);
        for (UserRight right : this.rights) {
            if (right.getUser() == pManager) {
                right.setRole(UserRight.Role.Manager);
                return right;
            }
        }
        return null;
    }

    /**
     * Demotes to Editor without removing membership. A null user or a non-member leaves the rights
     * unchanged.
     */
    public void removeManager(UserAsRole pExManager) {
        if (pExManager != null) {
            for (UserRight right : this.rights)
                if (right.getUser() == pExManager)
                    right.setRole(UserRight.Role.Editor);
        }
    }

    /**
     * Nothing happens when srcUser holds no right. The destination keeps its existing role, but is
     * promoted when the source was a manager. With copy=false the source loses its right, so the
     * right moves; with copy=true both keep one.
     */
    public void transferRight(User srcUser, User dstUser, boolean copy) {
        UserRight srcRight = findUserRight(srcUser);
        UserRight dstRight = null;
        if (srcRight != null) {
            dstRight = addMember(dstUser);
            if (srcRight.getRole() == UserRight.Role.Manager) {
                dstRight.setRole(UserRight.Role.Manager);
            }

            if (!copy) {
                this.rights.remove(srcRight);
            }
        }
    }

    public boolean isAllowedToTransferRight(UserAsRole modifier, User srcUsr) {
        // Moving a manager's right needs manager-level permission on top of the permission to
        // change members.
        return (isAllowedToModifyMembers(modifier)) && ((!isManager(srcUsr)) || (isAllowedToModifyManager(modifier)));
    }

    /**
     * An empty list means modifiable. At most one reason is added, and a non-editable registry
     * takes precedence over missing user rights.
     */
    public List<UnmodifiableReason> getUnmodifiableReasons(UserAsRole pUser, ObjectRegistry pReg) {
        List<UnmodifiableReason> lResultList = new ArrayList<>();
        if (!pReg.isEditable(getClass())) {
            lResultList.add(new UnmodifiableReason("Datenbank ist nicht editierbar"));
        } else if (!isAllowedToModify(pUser)) {
            lResultList.add(new UnmodifiableReason("Benutzer hat kein Recht, das Objekt zu ändern."));
        }
        return lResultList;
    }


    public static void setLoggedInUser(UserAsRole role) {
        loggedInUser = role;
    }

    public static UserAsRole getLoggedInUser() {
        return loggedInUser;
    }

    @Override
    public boolean isAllowedToView(UserAsRole role) {
        Assert.isNotNull(role);
        // Only external users on types with the visibility flag are restricted.
        if (role.isInternalUser() || !(this instanceof IVisibilityFlag)) {
            return true;
        }
        return getVisibility();
    }

    public boolean getVisibility() {
        if (!(this instanceof IVisibilityFlag)) {
            throw new UnsupportedOperationException("getVisibility");
        }
        if (this.visibility == null) {
            return false;
        } else {
            return this.visibility;
        }
    }

    public void setVisibility(boolean pVisibility) {
        if (!(this instanceof IVisibilityFlag)) {
            throw new UnsupportedOperationException("setVisibility");
        }
        this.visibility = pVisibility;
    }

    /**
     * Elements created by an internal user start hidden; all others, including a null role, start
     * visible.
     */
    public void initializeVisibility(UserAsRole role) {
        if (!(this instanceof IVisibilityFlag)) {
            throw new UnsupportedOperationException("initializeVisibility");
        }
        if ((role != null) && (role.isInternalUser())) {
            setVisibility(false);
        } else {
            setVisibility(true);
        }
    }

    public void modifyVisibilityCheck(UserAsRole user, boolean visible)
            throws ExistingReferencesException, UnsufficientRightsToModifyVisibilityException {
        if (!(this instanceof IVisibilityFlag)) {
            throw new UnsupportedOperationException("modifyVisibility");
        }
        // Only an internal user who manages this element may change visibility. A null user is
        // rejected rather than dereferenced.
        if ((user == null) || (!user.isInternalUser()) || (!isManager(user))) {
            throw new UnsufficientRightsToModifyVisibilityException((IVisibilityFlag) this);
        }
    }

    public void modifyVisibility(UserAsRole user, boolean visible)
            throws ExistingReferencesException, UnsufficientRightsToModifyVisibilityException {
        // Checks first, so visibility is left unchanged when the check throws.
        modifyVisibilityCheck(user, visible);
        setVisibility(visible);
    }

    public boolean isAllowedToModifyManager(UserAsRole requestor) {
        return isManager(requestor) || requestor.isAllowedToManageRoles();
    }

    public boolean isAllowedToModifyMembers(UserAsRole requestor) {
        return isMember(requestor) || requestor.isAllowedToManageRoles();
    }

    @Deprecated
    public final void addDocumentLink(ElementDocumentLink doc) {
        this.documentLinks.add(doc);
        // Sets the link's back reference; the link side owns the mappedBy="documented" mapping, so
        // without it the association would not be persisted.
        doc.primSetDocumented(this);
    }

    public final void addDocumentLink(String pName, String pPath) {
        ElementDocumentLink docLink = new ElementDocumentLink(pName, pPath);
        this.documentLinks.add(docLink);
        docLink.primSetDocumented(this);
    }

    public final String getDescription() {
        return (this.description != null) ? this.description : "";
    }

    public final Collection<ElementDocumentLink> getDocumentLinks() {
        // Returns the live list, so changes made by callers affect this element directly.
        return this.documentLinks;
    }

    public final String getName() {
        // When the logged-in user may not view this element, a masked form of the stored name is
        // returned. Otherwise a null name becomes "".
        return !(isAllowedToView(loggedInUser)) ? ObfuscatedObject.obfuscate(this.name) : (this.name != null) ? this.name : "";
    }

    public final void removeDocumentLink(DocumentLink doc) {
        this.documentLinks.remove(doc);
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public static String[] sortBy() {
        return sortAttributes;
    }

    public String getNameAndNumber() {
        // For types with inherited versions, the stored number may not be the effective one; the
        // development warning points callers to the configuration-aware overload.
        if (supportsInheritedVersion() && ApplicationContext.isDevelopment()) {
            logger.warn("!! Aufpassen !! Bitte auf getNameAndNumber(cfg) umstellen !!!");
        }
        // The number is placed in parentheses after the name part built by concatIfNotEmpty.
        return String.format("%s(%s)", StringUtilities.concatIfNotEmpty(getName(), " "), getNumber());
    }

    public String getNameAndNumber(Configuration cfg) {
        return String.format("%s(%s)", StringUtilities.concatIfNotEmpty(getName(), " "), getNumber(cfg));
    }

    public String getExtendedName() {
        return getName();
    }

    public String getDiffName() {
        // The {0} placeholder is left for the caller to fill; the name and number are inserted
        // here.
        return "{0} '" + getName() + "' (" + getNumber() + ")";
    }

    /**
     * Only stamps lastChanged; it does not trigger persistence by itself.
     */
    public void markAsDirty() {
        this.lastChanged = Version.getCurrentTimestamp();
    }

    protected final Timestamp getLastChanged() {
        return this.lastChanged;
    }

    /**
     * Default false; subclasses whose number depends on a Configuration return true.
     */
    public boolean supportsInheritedVersion() {
        return false;
    }
}
