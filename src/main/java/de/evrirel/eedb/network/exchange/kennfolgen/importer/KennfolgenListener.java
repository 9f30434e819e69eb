package de.evrirel.eedb.network.exchange.kennfolgen.importer;

/**
 * Diese Listener überwachen die die Istzustand des Ladevorganges, damit es
 * einfacher fuer der Benutzer wird zu sehen, dass das Programm nicht haengt.
 *
 */
public interface KennfolgenListener {
	/**
	 * Called once per step or row so the user can see that loading is still in progress.
	 */
	public void notify(String currentState);
}
