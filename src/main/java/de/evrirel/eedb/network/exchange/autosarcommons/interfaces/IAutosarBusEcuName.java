package de.evrirel.eedb.network.exchange.autosarcommons.interfaces;

/** Interface used for generic AUTOSAR containers with methods to identify:
 * bus name (via IAutosarBusName) and unique ecu name.
 */
public interface IAutosarBusEcuName extends IAutosarBusName {
	
	/** Get name of ecu.
	 * 
	 * @return Name of ecu
	 */
	public String getEcuName();
	
	/** Matching method, matches given bus name and ecu name
	 * with internally stored bus name and ecu name.
	 * 
	 * @param busName Bus name to be matched
	 * @param ecuName Ecu name to be matched
	 * @return True if all names are comparable and matching, else false.
	 */
	public boolean matches(String busName, String ecuName);

}
