package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.IOwner;
import de.evrirel.eedb.network.businessobjects.Modification;

import java.util.Collection;

/**
 * Objects that keep a list of modifications made by users.
 */
public interface HistoryOfChanges extends IOwner {

	/**
	 * Fuegt dem aktuellen HistoryOfChanges-Objekt eine Modification-Beschreibung hinzu.
	 */
	public Modification<? extends HistoryOfChanges> addModification(UserAsRole modifier);

	/**
	 * Entfernt eine Modification aus dem aktuellen Versionsobjekt.
	 */
	public void removeModification(Modification<? extends HistoryOfChanges> pModification);

	/**
	 * Entfernt alle Modifications aus diesem Versionsobjekt.
	 */
	public void removeAllModifications();

	/**
	 * Liefert die Liste der fuer das Objekt eingetragenen Modification-Objekte.
	 * 
	 * @return Liste der Modification-Objekte (nicht null,nicht modifizierbar)
	 */
	public Collection<? extends Modification<? extends HistoryOfChanges>> getModifications();
}
