/*
 * Contract for owners of sub-infos that also act as owners and can be activated, giving access to
 * their info owner, range membership and module.
 */
package de.evrirel.eedb.network.businessobjects.communication;

import de.evrirel.eedb.network.businessobjects.Activatable;
import de.evrirel.eedb.network.businessobjects.IOwner;
import de.evrirel.eedb.network.businessobjects.global.Module;

public interface SubInfoOwner extends IOwner, Activatable {
	InfoOwner getInfoOwner();

	boolean belongsToRange();

	Module getOwningModule();
}
