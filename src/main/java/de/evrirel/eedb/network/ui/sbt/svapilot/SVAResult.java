/*
 * Outcome codes of a run; SVADialog sets ERROR when its checks fail.
 */
package de.evrirel.eedb.network.ui.sbt.svapilot;

public enum SVAResult {
	// OK
	OK, 
	USER_INTERACTION_NEEDED,
	NO_PERMISSION,
	//Fehler
	ERROR_EXPORT_FAILED, 
	ERROR_ENDLESS_LOOP, 
	ERROR_EXCEPTION, 
	ERROR,
	
}
