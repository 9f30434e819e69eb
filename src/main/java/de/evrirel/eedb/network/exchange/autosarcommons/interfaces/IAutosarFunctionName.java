package de.evrirel.eedb.network.exchange.autosarcommons.interfaces;

/** Interface used for generic AUTOSAR containers used to identify function name
 */
public interface IAutosarFunctionName {
	
	/**
	 * Matching method, matches given function name with internally stored
	 * function name.
	 * 
	 * @param functionName
	 *            Function name to be matched
	 * @return True if all names are comparable and matching, else false.
	 */
	public boolean matches(String functionName);
	
	/**
	 * Get name of function.
	 * 
	 * @return Name of function
	 */
	public String getFunctionName();


}
