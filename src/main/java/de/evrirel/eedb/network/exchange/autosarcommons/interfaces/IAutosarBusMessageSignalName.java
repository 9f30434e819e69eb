package de.evrirel.eedb.network.exchange.autosarcommons.interfaces;

/** Interface used for generic AUTOSAR containers with methods to identify bus
 * name (via IAutosarBusName), unique message name (via
 * IAutosarBusMessageName) and unique signal name.
 */
public interface IAutosarBusMessageSignalName extends IAutosarBusMessageName {
	
	/** Get name of signal.
	 * 
	 * @return Name of signal
	 */
	public String getSignalName();
	
	/**
	 * Get unique name of bus-message-signal triple as string.
	 * 
	 * @return Unique name of bus-message-signal triple as string.
	 */
	public String getBusMsgSigName();

}
