package de.evrirel.eedb.network.sessionmanagement;

import de.evrirel.eedb.network.businessobjects.VersionPart;

/**
 * @brief Basisklasse aller Objekte, deren Versionierung über eine Konfiguration
 *        ({@link Configuration}) geregelt wird
 * 
 *        Der Owner eines {@link VersionPart}s ist die Konfiguration.
 * 
 */
public abstract class ConfigPart extends VersionPart {

	/**
	 * The owner of every config part is its configuration, so ownership checks inherited from
	 * VersionPart resolve through getConfiguration().
	 */
	@Override
	public Configuration getOwner() {
		return this.getConfiguration();
	}

	/**
	 * @brief Liefert die Konfiguration, in welcher sich der Configpart befindet
	 * @return Konfiguration, verknüpft mit der Version an der sich der Configpart
	 *         befindet
	 */
	public abstract Configuration getConfiguration();

	/**
	 * @brief Entfernt den Configpart aus der ihm zugeordneten Konfiguration
	 * 
	 *        Auch bei Plugin-Objekten müssen die korrekten Primitives aufgerufen
	 *        werden -> keine höheren Methoden wie zum Beispiel Signal.release() wg.
	 *        Rekursionen
	 */
	public abstract void release();
}
