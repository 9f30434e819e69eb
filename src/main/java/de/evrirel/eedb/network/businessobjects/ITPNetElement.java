/*
 * Contract for elements that report their buses under a configuration and their ECU.TPType
 * technology.
 */
package de.evrirel.eedb.network.businessobjects;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.Collection;

public interface ITPNetElement
{
	Collection<? extends Bus> getTpBusses(Configuration config);
	ECU.TPType getTpTechnology();
}
