package de.evrirel.eedb.network.exchange.autosarcommons.interfaces;

/** Interface used for generic AUTOSAR containers with methods to identify service name
 * and unique signal name.
 */
public interface IAutosarServiceSignalName extends IAutosarSignalName {
	
	/** Get name of service.
	 * 
	 * @return Name of service
	 */
	public String getServiceName();
	
	/** Matching method, matches given service name and signal name
	 * with internally stored service name and signal name.
	 * 
	 * @param serviceName Service name to be matched
	 * @param signalName Signal name to be matched
	 * @return True if all names are comparable and matching, else false.
	 */
	public boolean matches(String serviceName, String signalName);
}
