/*
 * Links one EthernetCluster (the owner) to one EthernetBus and carries its own configuration
 * assignments, so a bus can belong to a cluster only in some configurations. Both ends are lazy
 * value holders created in initializeAssociations. The owner is set by the cluster through
 * primSetOwner, while setBus also keeps the bus's inverse membership set current; release and copy
 * both go through setBus for that reason. A membership is active only if its assignments, the
 * cluster and the bus all agree for the configuration.
 */
package de.evrirel.eedb.network.businessobjects.ethernet;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.ConfigurableVersionPart;
import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.IVisibility;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.BatchFetch;
import org.eclipse.persistence.annotations.BatchFetchType;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

@Entity
@Table(name = "E_CLUSTER_BUS")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class EthernetBusInstance extends ConfigurableVersionPart implements IVisibility {
	/**
	 * Lazy reference; read through getValue and written only by primSetOwner.
	 */
	@ManyToOne(targetEntity = EthernetCluster.class)
	@JoinColumn(name = "E_CLUSTER_ID")
	private ValueHolderInterface owner;

	@ManyToOne(targetEntity = EthernetBus.class)
	@JoinColumn(name = "E_BUS_ID")
	private ValueHolderInterface bus;

	/**
	 * Owned assignments deciding in which configurations this membership exists; orphanRemoval
	 * deletes dropped ones.
	 */
	@OneToMany(targetEntity = ConfigurationAssignment4EthernetBusInstance.class, mappedBy = "owner", cascade = CascadeType.ALL, orphanRemoval = true)
	@BatchFetch(BatchFetchType.JOIN)
	private Set<ConfigurationAssignment4EthernetBusInstance> configAssignments;
	
	public void initializeAssociations() {
		// Creates empty holders; without them getOwner and getBus throw NullPointerException
		// instead of returning null.
		super.initializeAssociations();
		owner = new ValueHolder();
		bus = new ValueHolder();
		configAssignments = new HashSet<ConfigurationAssignment4EthernetBusInstance>();
	}
	
	public EthernetBusInstance copy(final ObjectRegistry reg, Map<VersionPart,VersionPart> copyMap) {
		// The copy points to the same bus, and setBus also registers it in that bus's membership
		// set. Its owner is left for the caller: EthernetCluster.copy adopts it.
		EthernetBusInstance copy = (EthernetBusInstance)super.copy(reg, copyMap);
		if (getBus() != null) {
			copy.setBus(getBus());
		}
		return copy;
	}
	
	public void release() {
		super.release();
		// Detaching from the bus removes this instance from the bus's membership set.
		setBus(null);
	}
	
	
	@Override
	public Collection<ConfigurationAssignment4EthernetBusInstance> getConfigurationAssignments() {
		return Collections.unmodifiableCollection(configAssignments);
	}

	@Override
	public ConfigurationAssignment4EthernetBusInstance createNewConfigurationAssignment() {
		return new ConfigurationAssignment4EthernetBusInstance();
	}

	@Override
	protected void addConfigurationAssignment(ConfigurationAssignment ca) {
		ConfigurationAssignment4EthernetBusInstance tca = (ConfigurationAssignment4EthernetBusInstance) ca;
		configAssignments.add(tca);
		tca.primSetOwner(this);
	}

	@Override
	public void removeConfigurationAssignment(final ConfigurationAssignment cfgAss) {
		cfgAss.release();
		configAssignments.remove(cfgAss);
	}
	
	@Override
	public boolean isActive(final Configuration cfg) {
		// All three conditions must hold: if the bus is not in cfg the membership is inactive even
		// with an active assignment.
		return super.isActive(cfg) && getOwner().isInConfiguration(cfg) && getBus().isInConfiguration(cfg);
	}

	public boolean isAllowedToView(UserAsRole role) {
		// Visibility needs both ends, so a hidden bus hides the membership.
		return getOwner().isAllowedToView(role) && getBus().isAllowedToView(role);
	}	

	public EthernetCluster getOwner() {
		return (EthernetCluster) owner.getValue();
	}

	/**
	 * One-sided; the cluster's own set is updated by EthernetCluster.addBusInstance.
	 */
	public void primSetOwner(final EthernetCluster cluster) {
		owner.setValue(cluster);
	}
	
	public EthernetBus getBus() {
		return (EthernetBus) bus.getValue();
	}

	public void setBus(EthernetBus pBus) {
		// Leaves the old bus's set first, then joins the new one, so a bus never keeps a stale
		// entry; passing null only detaches.
		if (getBus() != null) {
			getBus().primRemoveBusInstance(this);
		}
		bus.setValue(pBus);
		if (getBus() != null) {
			getBus().primAddBusInstance(this);
		}
	}

	@Override
	public String getName() {
		// Uses the bus name and number, so a membership without a bus throws NullPointerException
		// here.
		return getBus().getNameAndNumber();
	}

	@Override
	public String toString() {
		return getOwner().getName() + " - " + getBus().getName();
	}

}
