/*
 * Models one Ethernet bus (a VLAN) as a persisted entity that holds a VLAN id and tagging flag,
 * its configuration assignments and two inverse sets: cluster memberships (EthernetBusInstance)
 * and port parameters. The clusters a bus belongs to are not stored on the bus but derived from
 * the membership set, which EthernetBusInstance.setBus keeps current through primAddBusInstance
 * and primRemoveBusInstance. In the version graph the clusters are parents and the frames plus
 * port parameters are children. Communication nodes are built only when a matching
 * EthernetTriggering is found for the given info. initializeAssociations must run before any
 * collection is touched.
 */
package de.evrirel.eedb.network.businessobjects.ethernet;

import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment4Element;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.communication.AbstractSubInfo;
import de.evrirel.eedb.network.businessobjects.communication.CommNode;
import de.evrirel.eedb.network.businessobjects.communication.EthernetTriggeringCommNode;
import de.evrirel.eedb.network.businessobjects.communication.MessageSubInfo;
import de.evrirel.eedb.network.businessobjects.communication.StructureInfo;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.Frame;
import de.evrirel.eedb.network.businessobjects.global.FrameInstance;
import de.evrirel.eedb.network.businessobjects.global.ModuleInstance;
import de.evrirel.eedb.network.businessobjects.global.NewConnection;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.BatchFetch;
import org.eclipse.persistence.annotations.BatchFetchType;
import org.eclipse.persistence.annotations.Convert;

@Entity
@Table(name = "C_BUS")
@DiscriminatorValue("EthernetBus")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class EthernetBus extends BusWithMessageTriggerings {
	/**
	 * Holds the names of the two VLAN fields as plain strings, which the compiler does not check
	 * against the actual field names.
	 */
	public final static String[] DIFF_ATTRIBUTES = { "vlanId", "vlanTagged" };
	/**
	 * Matches what getParentVersions adds on top of the superclass: the owning clusters.
	 */
	private final static Class<?>[] PARENT_VERSION_CLASSES = { EthernetCluster.class };
	/**
	 * Matches what getChildrenVersions adds: frames and port parameters.
	 */
	private final static Class<?>[] CHILDREN_VERSION_CLASSES = { EthernetFrame.class, AbstractPortParameter.class };

	/**
	 * Nullable, so null means no VLAN id is set rather than an id of zero.
	 */
	@Column(name = "VLAN_ID")
	private Integer vlanId = null;

	/**
	 * New buses start as tagged; the boolean is stored through the BooleanConverter.
	 */
	@Column(name = "VLAN_TAGGED")
	@Convert("BooleanConverter")
	private boolean vlanTagged = true;

	/**
	 * Inverse side of EthernetBusInstance.bus, with no cascade; in memory it is kept current only
	 * by setBus on the instance.
	 */
	@OneToMany(targetEntity = EthernetBusInstance.class, mappedBy = "bus")
	private Set<EthernetBusInstance> backBusInstances;

	/**
	 * Inverse side of AbstractPortParameter.vlan, updated in memory through primAddPortParameter
	 * and primRemovePortParameter.
	 */
	@OneToMany(targetEntity = AbstractPortParameter.class, mappedBy = "vlan")
	private Set<AbstractPortParameter> backPortParameters;
	
	/**
	 * Owned by this bus: cascade ALL with orphanRemoval means an assignment dropped from this set
	 * is deleted when persisted.
	 */
	@OneToMany(mappedBy = "owner", cascade = CascadeType.ALL, orphanRemoval = true)
	@BatchFetch(BatchFetchType.JOIN)
	private Set<ConfigurationAssignment4Element> configAssignments;

	@Override
	public void initializeAssociations() {
		// The superclass runs first, then the three sets start empty; without this step every add
		// or get on them throws NullPointerException.
		super.initializeAssociations();
		configAssignments = new HashSet<ConfigurationAssignment4Element>();
		backBusInstances = new HashSet<EthernetBusInstance>();
		backPortParameters = new HashSet<AbstractPortParameter>();
	}

	@Override
	public Collection<Element> getParentVersions() {
		// Copies into a new HashSet so the superclass result is left unchanged and a cluster
		// reached twice appears once.
		Collection<Element> parents = new HashSet<Element>(super.getParentVersions());
		parents.addAll(getCluster());
		return parents;
	}

	@Override
	public Collection<Element> getChildrenVersions() {
		// Children are the superclass children plus every frame and port parameter, with
		// duplicates collapsed by the set.
		Collection<Element> res = new HashSet<Element>(super.getChildrenVersions());
		res.addAll(getFrames());
		res.addAll(getPortParams());
		return res;
	}

	@Override
	public Collection<? extends Element> getBequeathingParentVersions() {
		// Clusters count as bequeathing parents too, taken without any configuration filter.
		Collection<Element> res = new HashSet<Element>(super.getBequeathingParentVersions());
		res.addAll(getCluster());
		return res;
	}

	@Override
	public ConfigurationAssignment4Element createNewConfigurationAssignment() {
		return new ConfigurationAssignment4Element();
	}

	@Override
	public Collection<ConfigurationAssignment4Element> getConfigurationAssignments() {
		// Read-only view; changes must go through addConfigurationAssignment and
		// removeConfigurationAssignment so the owner link stays set.
		return Collections.unmodifiableCollection(configAssignments);
	}

	@Override
	public void removeConfigurationAssignment(final ConfigurationAssignment cfgAss) {
		// Releases the assignment before dropping it; with orphanRemoval the removal then also
		// deletes it.
		cfgAss.release();
		configAssignments.remove(cfgAss);
	}

	@Override
	protected void addConfigurationAssignment(ConfigurationAssignment ca) {
		// Any other assignment type throws ClassCastException; createNewConfigurationAssignment
		// supplies the expected type.
		ConfigurationAssignment4Element tca = (ConfigurationAssignment4Element) ca;
		configAssignments.add(tca);
		// Sets the owning side so the assignment points back to this bus.
		tca.primSetOwner(this);
	}

	/**
	 * Read-only view of the membership records that point at this bus.
	 */
	public Collection<EthernetBusInstance> getFBlockInstances() {
		return Collections.unmodifiableCollection(backBusInstances);
	}

	/**
	 * Updates only this side of the link; EthernetBusInstance.setBus calls it after setting its
	 * own reference.
	 */
	public void primAddBusInstance(final EthernetBusInstance instance) {
		backBusInstances.add(instance);
	}

	public void primRemoveBusInstance(final EthernetBusInstance instance) {
		backBusInstances.remove(instance);
	}

	public Collection<EthernetCluster> getCluster() {
		// A null configuration turns off the activity filter, so every cluster holding this bus is
		// returned.
		return getCluster(null);
	}

	@Override
	public Collection<EthernetFrameInstance> getFrameInstances(Configuration cfg) {
		// Narrowing cast that holds because createNewFrameInstance always makes
		// EthernetFrameInstance objects.
		return (Collection<EthernetFrameInstance>) super.getFrameInstances(cfg);
	}

	public Collection<EthernetFrameInstance> getFrameInstances(final Configuration cfg,
			final EthernetAddressType adressType) {
		final Collection<EthernetFrameInstance> res = new ArrayList<EthernetFrameInstance>();
		for (EthernetFrameInstance efi : getFrameInstances(cfg)) {
			// A null address type matches every instance; otherwise the type is compared by
			// reference for the given configuration, so three instances of which one has the
			// requested type yield a list of one.
			if ((adressType == null) || (adressType == efi.getIpAddressType(cfg))) {
				res.add(efi);
			}
		}
		return res;
	}

	public Collection<EthernetCluster> getCluster(Configuration cfg) {
		HashSet<EthernetCluster> res = new HashSet<EthernetCluster>();
		for (EthernetBusInstance i : backBusInstances) {
			// Skips inactive memberships only when a configuration is given; for example two
			// memberships with one inactive in cfg yield one cluster.
			if ((cfg != null) && !i.isActive(cfg)) {
				continue;
			}
			// The set keeps a cluster once even if it holds this bus through two memberships.
			res.add(i.getOwner());
		}
		return res;
	}

	@Override
	protected MessageTriggering createNewTriggering() {
		return new EthernetTriggering();
	}

	@Override
	public CommNode createCommNode(Configuration cfg, ECU ecu, CommNode.Direction dir, AbstractInfo info, AbstractSubInfo subInfo) {
		// No triggering means no node: null is returned. The info and sub-info are cast, so other
		// types throw ClassCastException.
		EthernetTriggering trg = findTriggeringFor(cfg, info);
		return trg != null ? new EthernetTriggeringCommNode(ecu, dir, trg, (StructureInfo) info, (MessageSubInfo) subInfo, this) : null;
	}

	@Override
	public CommNode createCommNode(Configuration cfg, ModuleInstance i, CommNode.Direction dir, AbstractInfo info, AbstractSubInfo subInfo) {
		// Same lookup as the ECU variant, but the node is anchored to a module instance.
		EthernetTriggering trg = findTriggeringFor(cfg, info);
		return trg != null ? new EthernetTriggeringCommNode(i, dir, trg, (StructureInfo) info, (MessageSubInfo) subInfo, this) : null;
	}

	private EthernetTriggering findTriggeringFor(Configuration cfg, AbstractInfo info) {
		// Structure info that carries a PDU position locates the triggering itself; all other info
		// falls back to a lookup by its structure on this bus.
		if (info instanceof StructureInfo && info.getPduPosition() != null) {
			return (EthernetTriggering) info.findTriggeringFor(cfg, this);
		} else {
			return findTriggeringFor(cfg, info.getStructure());
		}
	}

	@Override
	public EthernetTriggering findTriggeringFor(Message msg) {
		return (EthernetTriggering) super.findTriggeringFor(msg);
	}

	@Override
	public EthernetTriggering findTriggeringFor(Configuration cfg, MessageStructure str) {
		return (EthernetTriggering) super.findTriggeringFor(cfg, str);
	}

	public static Class<?>[] getParentVersionClasses() {
		return PARENT_VERSION_CLASSES;
	}

	public final Integer getVlanId() {
		return vlanId;
	}

	public final void setVlanId(Integer vlanId) {
		this.vlanId = vlanId;
	}
	
	public final boolean getVlanTagged() {
		return vlanTagged;
	}
	
	public final void setVlanTagged(boolean vlanTagged) {
		this.vlanTagged = vlanTagged;
	}

	/**
	 * liefert alle ECU an die dieser Kanal angeschlossen ist
	 */
	public Collection<ECU> getConnectedEthernetECUs(final Configuration cfg) {
		// Collects the owning ECU of each module instance in cfg whose module is an
		// EthernetModule; the set removes ECUs with several such modules.
		Collection<ECU> res = new HashSet<ECU>();
		for (ModuleInstance i : getModuleInstances(cfg)) {
			if (i.getModule() instanceof EthernetModule) {
				res.add(i.getOwner());
			}
		}
		return res;
	}

	/**
	 * liefert, ob die übergebene ECU an diesen EthernetBus angeschlossen ist
	 * und dabei ausschließlich Switch-Ports verwendet
	 */
	public boolean isOnlySwitchPortConnected(ECU ecu) {
		// found records whether any connection belongs to the ECU at all; for example one switch
		// port and one non-switch port give false, two switch ports give true and no connection
		// gives false.
		boolean found = false;
		for (NewConnection c : getNewConnections()) {
			if (c.getECU().isSame(ecu)) {
				if (!c.getPort().isSwitchPort()) {
					return false;
				}
				found = true;
			}
		}
		return found;
	}
	
	public static Class<?>[] getChildrenVersionClasses() {
		return CHILDREN_VERSION_CLASSES;
	}

	public Collection<AbstractPortParameter> getPortParams() {
		// Returns the backing set itself, not a read-only view, so callers see later additions and
		// removals.
		return backPortParameters;
	}

	protected void primAddPortParameter(AbstractPortParameter portParameter) {
		// One-sided update, called from the port parameter side of the link.
		backPortParameters.add(portParameter);
	}

	protected void primRemovePortParameter(AbstractPortParameter portParamater) {
		backPortParameters.remove(portParamater);
	}

	public Collection<ECU> getECUsWithCompleteConnection(Configuration cfg) {
		// Counts an ECU only when one of its module instances in cfg has a processing or
		// transformation module.
		Collection<ECU> res = new HashSet<ECU>();
		for (ModuleInstance i : getModuleInstances(cfg)) {
			if ((i.getModule() instanceof ProcessingModule) || (i.getModule() instanceof TransformationModule)) {
				res.add(i.getOwner());
			}
		}
		return res;
	}

	@Override
	public boolean isEthernetBus() {
		return true;
	}

	@Override
	public ECU.TPType getTpType() {
		return ECU.TPType.ETHERNET;
	}

	@Override
	protected FrameInstance createNewFrameInstance() {
		// Factory used by the superclass; the frame instance casts in this class depend on it.
		return new EthernetFrameInstance();
	}

	@Override
	public Collection<EthernetFrame> getFrames() {
		// Narrowing casts of superclass results, which hold because frame instances here are
		// created by createNewFrameInstance.
		return (Collection<EthernetFrame>) super.getFrames();
	}

	@Override
	public EthernetFrameInstance findFrameInstanceFor(Frame frame) {
		return (EthernetFrameInstance) super.findFrameInstanceFor(frame);
	}

	@Override
	public EthernetFrameInstance addFrame(Frame frame) {
		return (EthernetFrameInstance) super.addFrame(frame);
	}

	@Override
	public Collection<EthernetFrameInstance> getFrameInstances() {
		return (Collection<EthernetFrameInstance>) super.getFrameInstances();
	}

}
