package de.evrirel.eedb.network.businessobjects;

import de.evrirel.eedb.network.accessmanagement.UnsufficientRightsToReleaseException;
import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.factory.Factory;

/**
 * Rights depend only on the user's role for this class, not on membership of the object.
 */
public abstract class IndependentElementRoleBased extends IndependentElement {
	

	/**
	 * Prueft, ob der aktuelle Benutzer berechtigt ist, das IndependentElement zu löschen
	 *
	 * @param pUser  Der aktuelle Benutzer
	 * @return  true, wenn der Benutzer berechtigt ist, das IndependentElement zu löschen.
	 * @return false sonst
	 */
	public boolean isAllowedToDelete(UserAsRole pUser) {
		return pUser.isAllowedToDelete(getClass());
	}

	
	
	
	/**
	 * Prueft, ob der aktuelle Benutzer berechtigt ist, eine bestimmte Version des IndependentElement im Editor zu modifizieren.
	 *
	 * @param pUser  Der aktuelle Benutzer
	 * @return true, wenn der Benutzer berechtigt ist, die Version des IndependentElement zu modifizieren.
	 * @return false sonst
	 */
	public boolean isAllowedToModify(UserAsRole pUser) {
		return pUser.isAllowedToModify(getClass());
	}

	@Override
	public void releaseCheck(UserAsRole user, Factory reg) throws ReleaseException{
		// Releasing requires delete permission.
		if(!isAllowedToDelete(user))
			throw new UnsufficientRightsToReleaseException(this);
	}
}
