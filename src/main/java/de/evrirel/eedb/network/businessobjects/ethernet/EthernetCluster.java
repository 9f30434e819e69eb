/*
 * Models an Ethernet cluster that owns EthernetBusInstance records, each tying it to one
 * EthernetBus. The buses are derived from these records and can be filtered to those active in a
 * configuration. addBus is the public path for new links: it creates a record, sets its bus and
 * adopts it. The cluster sits at the top of the version graph with no parents and its buses as
 * children, and as a TP network element it reports the Ethernet technology.
 */
package de.evrirel.eedb.network.businessobjects.ethernet;

import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.ITPNetElement;
import de.evrirel.eedb.network.businessobjects.StandardElement;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "E_CLST")
@DiscriminatorValue("EthernetCluster")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class EthernetCluster extends StandardElement implements ITPNetElement {
	public static final String[] DIFF_COMPONENTS = { "busses" };
	private final static Class<?>[] PARENT_VERSION_CLASSES = new Class<?>[] {};
	private final static Class<?>[] CHILDREN_VERSION_CLASSES = new Class<?>[] { EthernetBus.class };

	/**
	 * Owned memberships: cascade ALL with orphanRemoval, so a record removed here is deleted.
	 */
	@OneToMany(targetEntity = EthernetBusInstance.class, mappedBy = "owner", cascade = CascadeType.ALL, orphanRemoval = true)
	private Set<EthernetBusInstance> busInstances;

	public EthernetCluster(String name) {
		super(name);
	}

	public EthernetCluster() {
		super();
	}

	@Override
	protected EthernetCluster copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
		final EthernetCluster copy = (EthernetCluster) super.copy(reg, copyMap);
		// Deep-copies each membership and adopts the copy, so it is owned by the new cluster yet
		// still points at the original bus.
		for (final EthernetBusInstance i : getBusInstances()) {
			final EthernetBusInstance iCopy = i.copy(reg, copyMap);
			copy.addBusInstance(iCopy);
		}
		return copy;
	}

	public Collection<EthernetBusInstance> getBusInstances() {
		return Collections.unmodifiableCollection(busInstances);
	}

	public Collection<EthernetBusInstance> getBusInstances(Configuration cfg) {
		// Filters a fresh list, leaving busInstances unchanged.
		final Collection<EthernetBusInstance> res = new ArrayList<EthernetBusInstance>(busInstances);
		ConfigurationAssignment.filterActive(cfg, res);
		return res;
	}

	public Collection<EthernetBus> getBusses() {
		return getBusses(null);
	}

	public Collection<EthernetBus> getBusses(Configuration cfg) {
		HashSet<EthernetBus> res = new HashSet<EthernetBus>();
		// Without a configuration every bus is returned; with one, only buses of active
		// memberships, and a bus reached twice appears once.
		for (EthernetBusInstance i : getBusInstances()) {
			if ((cfg != null) && !i.isActive(cfg)) {
				continue;
			}
			res.add(i.getBus());
		}
		return res;
	}

	public EthernetBusInstance findBusInstance(final EthernetBus bus) {
		for (final EthernetBusInstance i : getBusInstances()) {
			// Compares by reference and returns the first match, or null when the bus is not in
			// this cluster.
			if (i.getBus() == bus) {
				return i;
			}
		}

		return null;
	}

	/**
	 * Private, so outside code links buses only through addBus.
	 */
	private void addBusInstance(final EthernetBusInstance instance) {
		busInstances.add(instance);
		instance.primSetOwner(this);
	}

	public void removeBusInstance(final EthernetBusInstance instance) {
		// Releasing also removes the record from its bus's membership set.
		busInstances.remove(instance);
		instance.release();
	}

	public EthernetBusInstance addBus(final EthernetBus bus) {
		// Setting the bus before adoption registers the record with the bus; adoption then sets
		// this cluster as owner.
		EthernetBusInstance i = new EthernetBusInstance();
		i.setBus(bus);
		addBusInstance(i);
		return i;
	}

	// VersionedElementsMethods --->

	@Override
	public Collection<? extends Element> getChildrenVersions() {
		// Children are all buses, ignoring configurations.
		return getBusses();
	}

	@Override
	public Collection<Element> getParentVersions() {
		// No parents, in step with the empty PARENT_VERSION_CLASSES.
		return Collections.emptySet();
	}

	// <--- VersionedElementsMethods

	// Initialization Methods --->
	@Override
	public void initializeAssociations() {
		super.initializeAssociations();
		busInstances = new HashSet<EthernetBusInstance>();
	}

	// <--- Initialization Methods

	public static Class<?>[] getChildrenVersionClasses() {
		return CHILDREN_VERSION_CLASSES;
	}

	public static Class<?>[] getParentVersionClasses() {
		return PARENT_VERSION_CLASSES;
	}

	public boolean supportsInheritedVersion() {
		return true;
	}

	@Override
	public Collection<? extends Bus> getTpBusses(Configuration cfg) {
		// TP buses are those active in cfg; a null configuration returns them all.
		return getBusses(cfg);
	}

	@Override
	public ECU.TPType getTpTechnology() {
		return ECU.TPType.ETHERNET;
	}

}
