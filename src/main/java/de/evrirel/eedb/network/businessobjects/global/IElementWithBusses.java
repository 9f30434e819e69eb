package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.Collection;

/**
 * Interface for elements having references to busses.
 */
public interface IElementWithBusses {

	/**
	 * Get busses this element is referring to.
	 * 
	 * @param cfg - Configuration which is used to filter the busses.
	 * 
	 * @return <code>Collection<Bus></code> - busses this element is referring to
	 * 
	 */
	Collection<? extends Bus> getBusses(Configuration cfg);

}
