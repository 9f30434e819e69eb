package de.evrirel.eedb.network.businessobjects;

import java.util.Collection;

/**
 * A version part that carries per-configuration data and can be named and ordered.
 */
public interface IConfigurableVersionPart extends IVersionPart, Comparable<IConfigurableVersionPart>, INameable{

	/**
	 * @return Die Konfigurationsdaten, die mit diesem IConfigurableVersionPart verknuepft sind
	 */
	public Collection<? extends ConfigurationAssignment> getConfigurationAssignments();
	
}
