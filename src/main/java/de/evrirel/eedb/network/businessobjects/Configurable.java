/*
 * Extends IConfigurable with adding and removing per-configuration assignments, setting the
 * inheritable selected flag for one configuration, and asking whether an inherited attribute value
 * may be changed.
 */
package de.evrirel.eedb.network.businessobjects;

import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.sessionmanagement.VersionHasParentsException;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.inheritable.InheritableBoolean;
import de.tellevo.inheritable.InheritableValue;
import de.tellevo.inheritable.InheritedValueChangeException;

public interface Configurable extends IConfigurable {

	public ConfigurationAssignment addConfigurationAssignment(Configuration configuration);

	public void removeConfigurationAssignment(ConfigurationAssignment configurationAssignment);

	/**
	 * Implementations may throw VersionHasParentsException to refuse the change; the override in
	 * ConfigurableVersionPart declares no exception.
	 */
	void setSelected(Configuration cfg, InheritableBoolean selected) throws VersionHasParentsException;

	boolean isAllowedToChangeInheritedValue(ConfigurableAttributeRef<?, ?> refConfigElement, Configuration cfg,
			InheritableValue<?> val) throws InheritedValueChangeException;
	
}
