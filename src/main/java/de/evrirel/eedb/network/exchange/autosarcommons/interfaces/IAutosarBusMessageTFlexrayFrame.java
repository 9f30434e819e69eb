package de.evrirel.eedb.network.exchange.autosarcommons.interfaces;

/**
 * Interface used for generic AUTOSAR containers with methods to identify bus
 * name and message name and unique frame name.
 */
public interface IAutosarBusMessageTFlexrayFrame extends IAutosarBusMessageName {
	
	/** Get name of frame.
	 * 
	 * @return Name of Flexray frame.
	 */
	public String getTransientFlexrayFrameName();
	
	/** Matching method, matches given bus name, message name, frame name
	 * with internally stored bus name, message name, frame name.
	 * 
	 * @param busName Bus name to be matched
	 * @param msgName Message name to be matched
	 * @param frameName Frame name to be matched
	 * @return True if all names are comparable and matching, else false.
	 */
	public boolean matches(String busName, String msgName, String frameName);

}
