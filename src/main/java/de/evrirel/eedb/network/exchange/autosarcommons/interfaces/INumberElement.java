package de.evrirel.eedb.network.exchange.autosarcommons.interfaces;

/** Interface used for generic AUTOSAR containers with methods to identify a number (Integer)
 */
public interface INumberElement {
	
	/** Get the number.
	 * 
	 * @return The number
	 */
	public Integer getNumber();
	
	/** Matching method, matches given number
	 * with internally stored number.
	 * @param number Number to be matched
	 * @return True if numbers are comparable and matching, else false.
	 */
	public boolean matches(Integer number);

}
