package de.evrirel.eedb.network.exchange.autosarcommons.interfaces;

/** Interface used for generic AUTOSAR containers with methods to identify service name,
 * unique function block name and direction (IN/OUT e.g. Rx/Tx).
 */
public interface IAutosarFunctionServiceNameDir extends IAutosarFunctionServiceName {
	
	/** Direction enum defining direction of signal/service in regard to ecu. 
	 *  Enum also to distinguish between incoming or outgoing services/signals in BUSNET.
	 *  */
	public enum Direction {
		/**
		 * Rx is incoming and Tx is outgoing, seen from the ECU. The direction is part of matching,
		 * so the same service and block yield two distinct containers.
		 */
		Rx, Tx
	}
	
	/** Matching method, matches given service name, function block name and direction
	 * with internally stored service name, function block name and direction.
	 * 
	 * @param serviceName Service name to be matched
	 * @param functionBlockName Funktion Block name to be matched
	 * @param direction Direction to be matched
	 * @return True if all names are comparable and matching, else false.
	 */
	public boolean matches(String serviceName, String functionBlockName, Direction direction);
	
	/**
	 * Returns the direction that matches(serviceName, functionBlockName, direction) compares
	 * against.
	 */
	public Direction getDirection();

}
