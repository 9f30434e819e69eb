package de.evrirel.eedb.network.exchange.autosarcommons.interfaces;

import java.util.Collection;

/**
 * Interface for identifying Autosar elements via their to-be-used bussse and their
 * destination address.
 */
public interface IAutosarBusNamesAddress {

	/**
	 * Getter for a collection of bus names that this element "resides" on.
	 * @return	collection of non-null bus names
	 */
	public Collection<String> getBusses();

	/** Getter for destination (network) address of this AUTOSAR element.
	 * @return	Non-null String of network address.
	 */
	public String getAddress();

	/** Matching method, matches given address
	 * with internally stored address.
	 * @param address Address to be matched
	 * @return True if address is comparable and matching, else false.
	 */
	public boolean matches(String address);
	
	/** Test if given bus name is within collection of locally stored bus names
	 * @param busName Bus name to be checked if it is contained in
	 * collection
	 * @return True if busName is in local bus name collection, else false.
	 */
	public boolean containsBus(String busName);
}
