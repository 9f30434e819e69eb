package de.evrirel.eedb.network.exchange.autosarcommons.interfaces;

/** Interface used for generic AUTOSAR containers with methods to identify processing module name
 * and unique signal name.
 */
public interface IAutosarProcessingModuleAndSignalName {
	
	/** Matching method, matches given processing module and signal name
	 * with internally stored processing module and signal name.
	 * 
	 * @param procModName Processing module name to be matched
	 * @param signalName Signal name to be matched
	 * @return True if all names are comparable and matching, else false.
	 */
	public boolean matches(String procModName, String signalName);
	
	/** Getter for processing module name.
	 * 
	 * @return Name of processing module.
	 */
	public String getProcessingModuleName();
	
	/** Getter for unique signal name.
	 * 
	 * @return Name of signal.
	 */
	public String getSignalName();

}
