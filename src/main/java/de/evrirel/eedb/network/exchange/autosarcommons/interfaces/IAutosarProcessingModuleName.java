package de.evrirel.eedb.network.exchange.autosarcommons.interfaces;

/** Interface used for generic AUTOSAR containers with methods to identify unique
 * processing module name.
 */
public interface IAutosarProcessingModuleName {
	
	/** Get name of processing module.
	 * 
	 * @return Name of processing module.
	 */
	public String getProcessingModuleName();
	
	/** Matching method, matches given processing module name
	 * with internally stored processing module name.
	 * 
	 * @param procModName Processing module name to be matched
	 * @return True if name is comparable and and same as processing module name, else false.
	 */
	public boolean matches(String procModName);

}
