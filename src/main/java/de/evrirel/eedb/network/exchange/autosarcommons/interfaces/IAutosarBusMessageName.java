package de.evrirel.eedb.network.exchange.autosarcommons.interfaces;

/** Interface used for generic AUTOSAR containers with methods to identify:
 * bus name (via IAutosarBusName) and unique message name.
 */
public interface IAutosarBusMessageName extends IAutosarBusName  {
	
	/** Get name of message.
	 * 
	 * @return Name of message
	 */
	public String getMsgName();
	
	/** Matching method, matches given bus name and message name
	 * with internally stored bus name and message name.
	 * 
	 * @param busName Bus name to be matched
	 * @param msgName Message name to be matched
	 * @return True if all names are comparable and matching, else false.
	 */
	public boolean matches(String busName, String msgName);

}
