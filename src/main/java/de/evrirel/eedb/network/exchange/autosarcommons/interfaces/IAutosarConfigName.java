package de.evrirel.eedb.network.exchange.autosarcommons.interfaces;

/** Interface used for generic AUTOSAR containers with methods to identify
 * unique config name.
 */
public interface IAutosarConfigName {
	
	/** Get unique string of config name.
	 * 
	 * @return Unique string of config name.
	 */
	public String getConfigName();
	
	/** Matching method, matches given config name
	 * with internally stored config name.
	 * 
	 * @param configName Config name to be matched
	 * @return True if all names are comparable and matching, else false.
	 */
	public boolean matches(String configName);

}
