package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.IElement;

import java.util.Collection;

public interface ISharedReferencesOwner extends IElement
{
	public Collection<? extends SharedReference> getSharedReferences();
	
	/**
	 * Creates a reference to the given target.
	 */
	public SharedReference createSharedReference(ISharedReferenceTarget refT);
	
	public SharedReference addSharedReference(SharedReference sharedRef);

	public void removeSharedReference(SharedReference sharedRef);

	/**
	 * Removes by target instead of by the reference itself.
	 */
	public void removeSharedReference(ISharedReferenceTarget refT);
	
	/**
	 * Ermittelt die Ziele der gemeinsam genutzten Referenzen.
	 *
	 */
	public Collection<ISharedReferenceTarget> computeTargets();
	
	/**
	 * Method to check if your self or any sub object is shared
	 * 
	 * @return true, if any sub object is shared
	 */
	public boolean isShared();
	
	/**
	 * Method to check if your self is shared
	 * 
	 * @return true if you are shared
	 */
	public boolean isDirectlyShared();
	
	/**
	 * Method to set whether your self is shared
	 * 
	 * @param isDirectlyShared true if you are shared
	 */
	public void setDirectlyShared(boolean isDirectlyShared);
	
}
