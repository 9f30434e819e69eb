package de.evrirel.eedb.network.exchange.autosarcommons.interfaces;

/** Interface used for generic AUTOSAR containers with methods to identify unique
 * message name.
 */
public interface IAutosarMessageName {
	
	/** Get name of message.
	 * 
	 * @return Name of message.
	 */
	public String getMessageName();
	
	/** Matching method, matches given message name
	 * with internally stored message name.
	 * 
	 * @param msgName Message name to be matched.
	 * @return True if name is comparable and and same as message name, else false.
	 */
	public boolean matches(String msgName);

}
