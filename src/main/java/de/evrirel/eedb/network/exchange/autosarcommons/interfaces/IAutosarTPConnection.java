package de.evrirel.eedb.network.exchange.autosarcommons.interfaces;

/** Interface used for container with methods to identify transport protocol connection
 */
public interface IAutosarTPConnection {
	
	/** Get name of bus.
	 * 
	 * @return Name of bus
	 */
	public String getBusName();
	
	/** get TP channel type e.g. CAN, FlexRay
	 * 
	 * @return	TP channel type
	 */
	public String getTPChannelType();

	/** get TP source address
	 * 
	 * @return	TP source address
	 */
	public Long getSrcAddress();

	/** get TP target address
	 *
	 * @return	Tp target address
	 */
	public Long getTrgAddress();

	/** @return <code>true</code> if flow control direction is via BUSNET source ECU else false
	 */
	public boolean isFlowControlDirection();

	/**
	 * @return <code>true</code> if transport protocol channel is intended for multicast else false
	 */
	public boolean isMulticast();


	/**
	 * Matching method, matches given connection properties with internally stored ones.
	 *
	 * @param busName to be matched
	 * @param tpChannelType to be matched
	 * @param srcAddress to be matched
	 * @param trgAddress to be matched
	 * @param flowControlViaSrcEcu to be matched
	 * @param multicast to be matched
	 * @return True if all names are comparable and matching, else false.
	 */
	public boolean matches(String busName,
						   String tpChannelType,
						   Long srcAddress,
						   Long trgAddress,
						   boolean flowControlViaSrcEcu,
						   boolean multicast);
	
	}
