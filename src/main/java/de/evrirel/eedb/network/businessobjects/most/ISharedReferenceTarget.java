package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.Version;

/**
 * Interface zur Markierung von Zielen von {@link SharedReference}.
 * 
 * 
 */
public interface ISharedReferenceTarget extends IDBObject, FlexibleUserOfParameter
{
	/**
	 * Setzt die eigene SharedReference dieses Targets zurueck.
	 */
	public void unsetSharedReference();
	
	/**
	 * Links this target to a shared reference; unsetSharedReference removes the link again.
	 */
	public void setSharedReference(SharedReference val);
	
	public String getTargetName();
	
	public Version getTargetVersion();
	
	public SharedReference getSharedReference();
	
	/**
	 * Creates a new reference for this target.
	 */
	public SharedReference createNewSharedReference();
	
	public ISharedReferencesOwner getSharedReferenceOwner();
	
}
