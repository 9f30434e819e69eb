package de.evrirel.eedb.network.businessobjects;

import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.Collection;

/**
 * An object whose membership and data vary per configuration.
 */
public interface IConfigurable extends IOwner, Activatable {
	
	/**
	 * Liefert die Konfigurationsdaten dieses Objekts.
	 */
	public Collection<? extends ConfigurationAssignment> getConfigurationAssignments();
	
	/**
	 * Checks if this element is part of the given configuration.
	 */
	public boolean isInConfiguration(Configuration config);
	
	/**
	 * @return die Liste der Konfigurationen, in denen dieses Element sichtbar ist
	 */
	public Collection<? extends Configuration> getConfigurations();
}
