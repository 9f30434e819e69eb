package de.evrirel.eedb.network.exchange.autosarcommons.interfaces;

/** Interface used for AUTOSAR containers with methods to identify:
 * locating in DoIP- and TP-context.
 */
public interface IAutosarTPContext {
	
	/** Returns true if this object resides in a DoIpChannelAddressTable, else false.
	 * 
	 * @return True if we are in a DoIpChannelAddressTable, else false
	 */
	public boolean isInAutosarDoIpContext();

	/** Returns true if this object resides in a TPChannelAddressTable, else false.
	 * 
	 * @return True if we are in a TPChannelAddressTable, else false
	 */
	public boolean isInAutosarTpContext();
	
	/** Returns true if this object resides in a TPChannelAddressTable, but also is
	 * relevant for other tables, else false.
	 * 
	 * @return True if we are in a TPChannelAddressTable, but also is
	 * relevant for other tables, else false.
	 */
	public boolean isInAutosarTpContextButAlsoRelevantForOthers();

}
