package de.evrirel.eedb.network.exchange.autosarcommons.interfaces;

/** Interface used for generic AUTOSAR containers with methods to identify service name
 * and unique function block name.
 */
public interface IAutosarFunctionServiceName {
	
	/** Get name of service.
	 * 
	 * @return Name of service
	 */
	public String getServiceName();
	
	/** Get name of function block.
	 * 
	 * @return Name of function block
	 */
	public String getFunctionBlockName();
	
	/** Matching method, matches given service name and function block name
	 * with internally stored service name and function block name.
	 * 
	 * @param serviceName Service name to be matched
	 * @param functionBlockName Function block to be matched
	 * @return True if all names are comparable and matching, else false.
	 */
	public boolean matches(String serviceName, String functionBlockName);
}
