package de.evrirel.eedb.network.exchange.autosarcommons.interfaces;

/** Interface used for generic AUTOSAR containers with methods to identify unique
 * Ecu name.
 */
public interface IAutosarEcuName {
	
	/** Get name of ecu.
	 * 
	 * @return Name of ecu
	 */
	public String getEcuName();
	
	/** Matching method, matches given ecu name
	 * with internally stored ecu name.
	 * 
	 * @param ecuName Ecu name to be matched
	 * @return True if all names are comparable and matching, else false.
	 */
	public boolean matches(String ecuName);

}
