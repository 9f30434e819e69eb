/*
 * Access to an object's list of configurations, a single configuration, adding one, and a names
 * string.
 */
package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.List;

public interface HavingConfigurations {
	List<Configuration> getConfigurations();

	Configuration getConfiguration();

	void addConfiguration(Configuration pConfig);

	String getConfigurationNames();
}
