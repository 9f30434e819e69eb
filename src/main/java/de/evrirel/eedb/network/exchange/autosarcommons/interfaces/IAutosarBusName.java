package de.evrirel.eedb.network.exchange.autosarcommons.interfaces;

/** Interface used for generic AUTOSAR containers with methods to identify given bus name.
 */
public interface IAutosarBusName {
	
	/** Get name of bus. In case of LIN get name of channel, in case of ethernet name
	 * of network and in all other cases get name of bus.
	 * 
	 * @return Name of bus
	 */
	public String getBusName();
	
	/** Matching method, matches given bus name
	 * with internally stored bus name.
	 * @param busName Bus name to be matched
	 * @return True if all names are comparable and matching, else false.
	 */
	public boolean matches(String busName);

}
