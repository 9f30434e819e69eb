/*
 * Base for version parts whose attributes, notably a selected flag, are stored per configuration
 * in ConfigurationAssignment objects that subclasses create and hold. Reads and writes of the flag
 * go through static helpers on ConfigurationAssignment. isInConfiguration caches each
 * configuration's resolved flag in a transient map, which setSelected and resetTransientData
 * clear. Copying duplicates every assignment into the copy, and release releases each one.
 */
package de.evrirel.eedb.network.businessobjects;

import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.inheritable.InheritableBoolean;
import de.tellevo.inheritable.InheritableValue;
import de.tellevo.inheritable.InheritedValue;
import de.tellevo.inheritable.InheritedValueChangeException;
import de.tellevo.util.Assert;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.Transient;

public abstract class ConfigurableVersionPart extends VersionPart implements
		Configurable, IConfigurableVersionPart, ITransientData {
	public static final ConfigurableAttributeRef<Boolean, InheritableBoolean> SELECTED_REF = ConfigurableAttributeRef
			.create(ConfigurableVersionPart.class, "Selected", Boolean.class,
					InheritableBoolean.class);

	@Transient
	protected ConcurrentHashMap<Configuration, Boolean> selectedMap = new ConcurrentHashMap<Configuration, Boolean>(1);

	public void release() {
		for (ConfigurationAssignment ca : getConfigurationAssignments()) {
			ca.release();
		}
	}

	@Override
	public ConfigurableVersionPart copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
		// The superclass copy supplies the new instance, which is cast to this class; each
		// assignment is then copied with the same registry and copy map and attached to it.
		ConfigurableVersionPart copy = (ConfigurableVersionPart) super
				.copy(reg, copyMap);
		for (ConfigurationAssignment ca : getConfigurationAssignments()) {
			copy.addConfigurationAssignment(ca.copy(reg, copyMap));
		}
		return copy;
	}

	public ConfigurationAssignment findConfigurationAssignment(Configuration cfg) {
		return ConfigurationAssignment.find(getConfigurationAssignments(), cfg);
	}
	
	@Override
	abstract public Collection<? extends ConfigurationAssignment> getConfigurationAssignments();

	abstract protected ConfigurationAssignment createNewConfigurationAssignment();

	abstract protected void addConfigurationAssignment(
			ConfigurationAssignment ass);

	@Override
	abstract public void removeConfigurationAssignment(
			ConfigurationAssignment ca);

	@Override
	public ConfigurationAssignment addConfigurationAssignment(Configuration cfg) {
		// Precondition: no assignment exists yet for cfg, checked with Assert.isIdentical against
		// null; the subclass creates the new one, which is bound to cfg with primSetConfiguration
		// and then stored.
		Assert.isIdentical(null,
				ConfigurationAssignment.find(getConfigurationAssignments(), cfg));
		ConfigurationAssignment ass = createNewConfigurationAssignment();
		ass.primSetConfiguration(cfg);
		addConfigurationAssignment(ass);
		return ass;
	}

	@Override
	abstract public String getName();

	public InheritedValue<Boolean> getSelected(Configuration cfg) {
		return ConfigurationAssignment.getValueFor(getConfigurationAssignments(), ConfigurationAssignment.SELECTED_REF,
				true, cfg);
	}

	@Override
	public void setSelected(Configuration cfg, InheritableBoolean val) {
		ConfigurationAssignment.setValueFor(this, ConfigurationAssignment.SELECTED_REF, val, cfg);
		// The whole cache is cleared, not just the entry for cfg, so no configuration keeps a
		// stale resolved flag after a write.
		resetTransientData();
	}

	@Override
	public boolean isInConfiguration(Configuration cfg) {
		// A null configuration is resolved fresh on every call; any other configuration is
		// resolved once and then read from selectedMap until the map is cleared.
		if (cfg == null) {
			return getSelected(cfg).getValue();
		} else {
			Boolean selected = selectedMap.get(cfg);
			if (selected == null) {
				selected = getSelected(cfg).getValue();
				selectedMap.put(cfg, selected);
			}
			return selected;
		}
	}

	@Override
	public Collection<Configuration> getConfigurations() {
		return ConfigurationAssignment.getConfigurations(getConfigurationAssignments());
	}

	@Override
	public boolean isActive(Configuration cfg) {
		return isInConfiguration(cfg);
	}

	@Override
	public int compareTo(IConfigurableVersionPart o) {
		// Compares names without regard to case, so "esp_02" and "ESP_02" compare as equal.
		return getName().compareToIgnoreCase(o.getName());
	}

	@Override
	public void resetTransientData() {
		if (selectedMap != null) {
			selectedMap.clear();
		}
	}

	@Override
	public boolean isAllowedToChangeInheritedValue(ConfigurableAttributeRef<?, ?> ref, Configuration cfg,
			InheritableValue<?> val) throws InheritedValueChangeException {
		// Every inherited value change is allowed at this level, whatever the reference,
		// configuration or value.
		return true;
	}

}
