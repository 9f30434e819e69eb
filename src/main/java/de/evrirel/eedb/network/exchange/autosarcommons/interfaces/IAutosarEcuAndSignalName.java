package de.evrirel.eedb.network.exchange.autosarcommons.interfaces;

/** Interface used for generic AUTOSAR containers with methods to identify Ecu name
 * and unique signal name.
 */
public interface IAutosarEcuAndSignalName {
	
	/** Matching method, matches given ecu and signal name
	 * with internally stored ecu and signal name.
	 * 
	 * @param ecuName Ecu name to be matched
	 * @param signalName Signal name to be matched
	 * @return True if all names are comparable and matching, else false.
	 */
	public boolean matches(String ecuName, String signalName);
	
	/** Getter for ecu name.
	 * 
	 * @return Name of ecu.
	 */
	public String getEcuName();
	
	/** Getter for unique signal name.
	 * 
	 * @return Name of signal.
	 */
	public String getSignalName();

}
