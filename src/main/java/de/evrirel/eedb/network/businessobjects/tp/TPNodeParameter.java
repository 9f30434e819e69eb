/*
 * Abstract persisted TP parameter that node instances share through their configuration
 * assignments. backECUs holds the assignments that refer to it and is changed only through the
 * package-private primAddECU and primRemoveECU. The ECUs using the parameter are found by walking
 * assignment to node instance, to channel instance, to ECU, optionally narrowed to one
 * configuration. Subclasses supply the TP type and the parameter info string.
 */
package de.evrirel.eedb.network.businessobjects.tp;

import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.StandardElement;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.IElementWithUniqueName;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "TP_NODE_PAR")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public abstract class TPNodeParameter extends StandardElement implements IElementWithUniqueName {

	public static final String[] DIFF_ATTRIBUTES = {};

	public static final String[] DIFF_COMPONENTS = {};

	private static final Class<?>[] PARENT_VERSION_CLASSES = {ECU.class};
	private static final Class<?>[] CHILDREN_VERSION_CLASSES = {};

	/**
	 * Inverse side of the assignments' "parameter" mapping, with no cascade, so changing this set
	 * deletes no assignment.
	 */
	@OneToMany(targetEntity = ConfigurationAssignment4TPNodeInstance.class, mappedBy = "parameter")
	private Set<ConfigurationAssignment4TPNodeInstance> backECUs;

	public static Class<?>[] getChildrenVersionClasses() {
		return CHILDREN_VERSION_CLASSES;
	}

	public static Class<?>[] getParentVersionClasses() {
		return PARENT_VERSION_CLASSES;
	}

	public TPNodeParameter() {
	}

	public TPNodeParameter(String name) {
		super(name);
	}

	@Override
	public Collection<Element> getBequeathingParentVersions() {
		// No bequeathing parents; parent ECUs are computed from usage instead.
		return Collections.emptySet();
	}

	@Override
	public void initializeAssociations() {
		super.initializeAssociations();
		backECUs = new HashSet<ConfigurationAssignment4TPNodeInstance>();
	}

	@Override
	public Collection<ECU> getParentVersions() {
		// Parent ECUs are derived from the current assignments, so the result follows changes to
		// backECUs.
		return getECUs();
	}

	@Override
	public Collection<ECU> getUsingParentVersionsInConfiguration(Configuration cfg) {
		return getECUs(cfg);
	}

	@Override
	public Collection<? extends Element> getChildrenVersions() {
		return Collections.emptySet();
	}

	/**
	 * Updates only this side of the link.
	 */
	void primAddECU(ConfigurationAssignment4TPNodeInstance inst) {
		backECUs.add(inst);
	}

	void primRemoveECU(ConfigurationAssignment4TPNodeInstance inst) {
		backECUs.remove(inst);
	}

    private Set<TPNodeInstance> getTPNodeInstances(Configuration cfg) {
        // Keeps those owning node instances whose parameter for cfg is this object.
        return ConfigurationAssignment.filterToOneSourcesFor(getTPNodeInstances(), TPNodeInstance.PARAMETER_REF, this, cfg);
    }
	private Set<TPNodeInstance> getTPNodeInstances() {
		// A set, so a node with several assignments pointing here appears once.
		return VersionPart.collectOwners(TPNodeInstance.class, backECUs);
	}

	public Set<ECU> getECUs(Configuration cfg) {
		return VersionPart.collectOwners(ECU.class, getTPChannelInstances(cfg));
	}

	public Set<ECU> getECUs() {
		return VersionPart.collectOwners(ECU.class, getTPChannelInstances(null));
	}

	private Set<TPChannelInstance> getTPChannelInstances(Configuration cfg) {
		Set<TPChannelInstance> coll = new HashSet<TPChannelInstance>();

		// A null cfg skips the configuration filter; the HashSet merges node instances that share
		// a channel instance.
		for (TPNodeInstance tpNodeInstance : (cfg == null ? getTPNodeInstances() : getTPNodeInstances(cfg))) {
			coll.add(tpNodeInstance.getOwner());
		}
		return coll;
	}

	public abstract String getParamInfo();

	public abstract ECU.TPType getTPType();
}
