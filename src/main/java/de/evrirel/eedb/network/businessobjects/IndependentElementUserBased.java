/*
 * Base for independent elements whose rights are held as per-user UserRight records, stored in a
 * collection that subclasses own and change through three abstract hooks. Having any record makes
 * a user a member, and having a record with role Manager makes the user a manager; administrators
 * count as both without any record. The delete and modify checks combine this membership with the
 * user's class-level permission, and releaseCheck tests only the delete right. Helpers add,
 * promote, demote, remove and transfer members, finding users by reference identity.
 */
package de.evrirel.eedb.network.businessobjects;

import de.evrirel.eedb.network.accessmanagement.Authorized;
import de.evrirel.eedb.network.accessmanagement.UnsufficientRightsToReleaseException;
import de.evrirel.eedb.network.accessmanagement.User;
import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.accessmanagement.UserRight;
import de.evrirel.eedb.network.accessmanagement.UserRight.Role;
import de.evrirel.eedb.network.factory.Factory;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public abstract class IndependentElementUserBased extends IndependentElement implements Authorized {
	

	/**
	 * Prueft, ob der aktuelle Benutzer berechtigt ist, das IndependentElement zu löschen
	 *
	 * @param pUser  Der aktuelle Benutzer
	 * @return  true, wenn der Benutzer berechtigt ist, das IndependentElement zu löschen.
	 * @return false sonst
	 */
	public final boolean isAllowedToDelete(UserAsRole pUser) {
		// Both conditions must hold, so a manager or administrator without the class-level delete
		// permission is still refused.
		return isManager(pUser) && pUser.isAllowedToDelete(getClass());
	}

	
	
	
	/**
	 * Prueft, ob der aktuelle Benutzer berechtigt ist, eine bestimmte Version des IndependentElement im Editor zu modifizieren.
	 *
	 * @param pUser  Der aktuelle Benutzer
	 * @return true, wenn der Benutzer berechtigt ist, die Version des IndependentElement zu modifizieren.
	 * @return false sonst
	 */
	public boolean isAllowedToModify(UserAsRole pUser) {
		// Any member, not only a manager, may modify when the class-level permission also allows
		// it.
		return isMember(pUser) && pUser.isAllowedToModify(getClass());
	}

    /**
     * {@inheritDoc}
     */
    public void release(Factory pRegistry) {
    }

	   /**
	    * Throws when isAllowedToDelete is false; release itself does nothing in this class.
	    */
	   public void releaseCheck(UserAsRole user, Factory reg) throws ReleaseException{
	        if(!isAllowedToDelete(user))
	            throw new UnsufficientRightsToReleaseException(this);
	    }
	
    /**
     * transferRight removes records from the returned collection directly, so this must return the
     * modifiable collection itself rather than a copy.
     */
    protected abstract Collection<? extends UserRight> getUserRights();
    protected abstract void removeUserRight(UserRight userRight);
	protected abstract UserRight addNewUserRight();
	
	/**
	 * Matches users by reference (==), not equals, and returns the first matching record, or null
	 * when none matches.
	 */
	public UserRight findUserRight(User pUser){
	    for (UserRight lUserRight : getUserRights())
	        if(lUserRight.getUser() == pUser)
	            return lUserRight;
	    return null;
	}
	
	/**
	 * Administrators get no record and the method returns null. The casts throw ClassCastException
	 * for a UserAsRole that is not a User. An existing record is returned unchanged, so repeated
	 * calls create no duplicates and keep the record's role.
	 */
	public UserRight addMember(UserAsRole pUser){
	    if(pUser.isAdministrator())
	        return null;
	    UserRight lResult = findUserRight((User) pUser);
	    if(lResult == null){
	    	lResult = addNewUserRight();
	    	lResult.setPrivilegedObject(this);
	    	lResult.setUser((User) pUser);
	    }
	    return lResult;
	}
	
	/**
	 * Built fresh on each call by scanning all records, so each isManager call scans the whole
	 * collection.
	 */
	public final Set<UserAsRole> getManagers(){
	    HashSet<UserAsRole> lManagers = new HashSet<UserAsRole>();
	    for (UserRight lUserRight : getUserRights()){
	        if(lUserRight.getRole() == Role.Manager)
	            lManagers.add(lUserRight.getUser());
	    }
	    return lManagers;
	}

	/**
	 * Collects every record's user regardless of role, so managers are members too.
	 */
	public final Set<User> getMembers() {
		Set<User> members = new HashSet<User>();
		
        for (UserRight lUserRight : getUserRights())
        	members.add(lUserRight.getUser());
        return members;
	}
    
    @Override
    public SortedSet<User> getMembersOrderByName() {
    	// Returns a read-only sorted copy; membership changes made later do not show in it.
    	return Collections.unmodifiableSortedSet(new TreeSet<User>(getMembers()));
    }
	
	/**
	 * Uses the set's contains (equals and hashCode), unlike the identity lookups in findUserRight
	 * and removeMember.
	 */
	public boolean isManager(UserAsRole pUser){
	    return getManagers().contains(pUser) || pUser.isAdministrator();
	}
	
	public boolean isMember(UserAsRole pUser){
	    return getMembers().contains(pUser) || pUser.isAdministrator();
	}
    
    /**
     * Removes only the first record found by identity through the removeUserRight hook. Throws
     * IllegalArgumentException when the user has no record, which includes administrators who were
     * never given one.
     */
    public void removeMember(UserAsRole pUser) {
        for (UserRight userRight : getUserRights()) {
            if (userRight.getUser() == pUser) {
                removeUserRight(userRight);
                return;
            }
        }
        throw new IllegalArgumentException("The user " + pUser + " is not a member of the privilege.");
    }

	/**
	 * Ensures a record exists, then sets its role to Manager. For an administrator, addMember
	 * creates nothing, so unless a record already exists the loop finds none and the method
	 * returns null.
	 */
	public UserRight addManager(UserAsRole pManager){
	    addMember(pManager);
	    for (UserRight lUserRight : getUserRights())
	        if(lUserRight.getUser() == pManager){
	            lUserRight.setRole(Role.Manager);
	            return lUserRight;
	        }
	    return null;
	}
    
    public void removeManager(UserAsRole pExManager) {
        // A null argument is ignored, and a user with no record is skipped without error; every
        // record of the user is set to Editor, not only the first.
        if (pExManager != null)
            for (UserRight userRight : getUserRights()) {
                if (userRight.getUser() == pExManager) {
                    // The user is not removed from the privilege. He is only
                    // not a manager anymore but still a member.
                    userRight.setRole(Role.Editor);
                }
            }
    }
	
	public boolean isAllowedToModifyManager(UserAsRole requestor){
	    return isManager(requestor) || requestor.isAllowedToManageRoles();
	}
	
	public boolean isAllowedToModifyMembers(UserAsRole requestor){
	    return isMember(requestor) || requestor.isAllowedToManageRoles(); 
	}
	
	/**
	 * Example: a member may transfer an editor's right, but transferring a manager's right also
	 * needs the modifier to be a manager or allowed to manage roles.
	 */
	public boolean isAllowedToTransferRight(UserAsRole modifier, User srcUsr){
	    return isAllowedToModifyMembers(modifier) && (!isManager(srcUsr) || isAllowedToModifyManager(modifier));
	}

    /**
     * Does nothing if srcUser has no record. A Manager role is copied to the destination, while an
     * Editor source leaves the destination's role as it was. When copy is false, the source record
     * is removed straight from the collection, bypassing removeUserRight.
     */
    public void transferRight(User srcUser, User dstUser, boolean copy) {
        UserRight srcRight = findUserRight(srcUser);
        if (srcRight != null) {
            UserRight dstRight = addMember(dstUser);
            // addMember returns no right for administrators
            if (dstRight != null && srcRight.getRole() == Role.Manager)
                dstRight.setRole(Role.Manager);
            if (!copy)
                getUserRights().remove(srcRight);
        }
    }
}
