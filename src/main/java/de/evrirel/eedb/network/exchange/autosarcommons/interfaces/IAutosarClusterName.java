package de.evrirel.eedb.network.exchange.autosarcommons.interfaces;

/** Interface used for generic AUTOSAR containers with methods to identify bus
 * cluster name. Could be for example LIN cluster name or other unique cluster
 * names.
 */
public interface IAutosarClusterName {
	
	/** Get string of unique cluster name.
	 * 
	 * @return Unique cluster name as a string.
	 */
	public String getClusterName();
	
	/** Matching method, matches given cluster name
	 * with internally stored cluster name.
	 * 
	 * @param clusterName Cluster name to be matched
	 * @return True if all names are comparable and matching, else false.
	 */
	public boolean matches(String clusterName);


}
