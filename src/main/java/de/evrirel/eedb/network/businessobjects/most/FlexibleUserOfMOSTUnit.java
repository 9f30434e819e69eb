package de.evrirel.eedb.network.businessobjects.most;

/**
 * Implemented by objects that can swap a MOST unit reference.
 */
public interface FlexibleUserOfMOSTUnit {
	/**
	 * Ersetzt in diesem Objekt eine Referenz auf oldMOSTUnit durch newMOSTUnit.
	 * 
	 * @param pOldMOSTUnit alte Referenz
	 * @param pNewMOSTUnit neue Referenz
	 */
	public void exchangeMOSTUnit(MOSTUnit pOldMOSTUnit, MOSTUnit pNewMOSTUnit);
}
