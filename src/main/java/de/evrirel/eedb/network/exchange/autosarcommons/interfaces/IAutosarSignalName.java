package de.evrirel.eedb.network.exchange.autosarcommons.interfaces;

/** Interface used for generic AUTOSAR containers with methods to identify signal name
 */
public interface IAutosarSignalName  {
	
	/** Get name of signal.
	 * 
	 * @return Name of signal
	 */
	public String getSignalName();
	
}
