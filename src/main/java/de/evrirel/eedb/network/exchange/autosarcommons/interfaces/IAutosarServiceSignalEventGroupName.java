package de.evrirel.eedb.network.exchange.autosarcommons.interfaces;

/** Interface used for generic AUTOSAR containers with methods to identify service name,
 * unique signal name and unique event group name.
 */
public interface IAutosarServiceSignalEventGroupName extends IAutosarServiceSignalName {
	
	/** Get name of event group.
	 * 
	 * @return Name of event group
	 */
	public String getEventGroupName();
	
	/** Matching method, matches given service name and signal name and event group name
	 * with internally stored service name and signal name and event group name.
	 * 
	 * @param serviceName Service name to be matched
	 * @param signalName Signal name to be matched
	 * @param eventGroupName Event group name to be matched
	 * @return True if all names are comparable and matching, else false.
	 */
	public boolean matches(String serviceName, String signalName, String eventGroupName);
}
