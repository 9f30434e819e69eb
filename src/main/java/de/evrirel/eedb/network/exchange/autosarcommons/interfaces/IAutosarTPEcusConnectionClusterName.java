package de.evrirel.eedb.network.exchange.autosarcommons.interfaces;

import java.util.Collection;
import java.util.List;

/** Interface used for generic AUTOSAR containers with methods to identify a
 * TP ecus connection by its cluster name, connection name and ecu names.
 */
public interface IAutosarTPEcusConnectionClusterName extends IAutosarClusterName {
	
	/** Get EcuNames that belong to the corresponding TPEcusConnection.
	 * 
	 * @return EcuNames belons to this TPEcusConnection as a list.
	 */
	public List<String> getEcuNames();

	/** Get name of the TPEcusConnection.
	 * 
	 * @return Connection name as a string.
	 */
	public String getConnectionName();
	
	/** Matching method, matches given cluster name, connection name and ecu names
	 * with internally stored ones.
	 * 
	 * @param clusterName Cluster name to be matched
	 * @param connectionName Connection name to be matched
	 * @param ecuNames Ecu names to be matched
	 * @return True if all names are comparable and matching, else false.
	 */
	public boolean matches(String clusterName, String connectionName, Collection<String> ecuNames );


}
