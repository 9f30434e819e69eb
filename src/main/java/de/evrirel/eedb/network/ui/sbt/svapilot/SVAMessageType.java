/*
 * Message kinds whose toString returns the German label shown, such as "Warnung!" for WARNING.
 */
package de.evrirel.eedb.network.ui.sbt.svapilot;

public enum SVAMessageType {
    	
	INFO("Info!"),
	WARNING("Warnung!"),
	ERROR("Fehler!"),
	QUESTION("Bestätigung");
	
	private final String text;

    SVAMessageType(String sTxt) {
        this.text = sTxt;
    }

    @Override
    public String toString() {
        return text;
    }

}
