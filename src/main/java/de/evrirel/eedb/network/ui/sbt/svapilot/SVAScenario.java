/*
 * Actions the dialog can run; toString returns the German display text that SVADialog shows in
 * quotes in its title, and proveElementsExist handles several scenarios specially.
 */
package de.evrirel.eedb.network.ui.sbt.svapilot;

public enum SVAScenario {
	PERFORM_ACTIVATION("Aktivierung hinzufügen"),
	PERFORM_DEACTIVATION("Deaktivierung hinzufügen"),
	REMOVE_ACTIVATION("Aktivierung entfernen"),
	REMOVE_DEACTIVATION("Deaktivierung entfernen"),
	SEARCH_STRUCTURE("Struktur suchen und Signal einbauen"),
	SET_TRIGGERING_FR("Triggering erstellen"),
	ADD_SIGNAL_TO_STRUCTURE("Signal zur Struktur hinzufügen");

	private final String text;

	SVAScenario(String sTxt) {
		this.text = sTxt;

	}

	@Override
	public String toString() {
		return text;
	}

}
