/*
 * Maps one set of Ethernet switch-port settings to table E_PORT_PARAM: boolean and integer
 * options, a port type and arbiter type stored as display strings through property-access getters
 * and setters, a lazily loaded VLAN bus, and two owned sets of eight per-priority and per-queue
 * records. The collection fields and the VLAN holder stay null until initializeAssociations or JPA
 * fills them, so that call comes before any accessor is used. Both child sets are filled with
 * eight default entries the first time they are read while empty. copy rebuilds those children for
 * the new object and links it to the same VLAN bus, keeping the bus's back-reference set in step.
 */
package de.evrirel.eedb.network.businessobjects.ethernet;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.StandardElement;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.global.ConfigurationAssignment4Port;
import de.evrirel.eedb.network.businessobjects.global.EPortParamPacketsPriority;
import de.evrirel.eedb.network.businessobjects.global.EPortParamPriority;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.eclipse.persistence.annotations.Convert;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

@Entity
@Table(name = "E_PORT_PARAM")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@Access(AccessType.FIELD)
public abstract class AbstractPortParameter extends StandardElement {
	/**
	 * Strings that must match field names of this class, so keep them in step when a field is
	 * renamed.
	 */
	public static final String[] DIFF_ATTRIBUTES = new String[] {
		"portType", 
		"arbiterType", 
		"wakeable", 
		"macLearningOn", 
		"filteringOn", 
		"acceptIncomingUntaggedPackets", 
		"broadcastStormprotectionOn", 
		"retaggingOn",
		"ingressWindowSize", 
		"ingressMaxDataVolume",
		"tagAllPacketsWithGivenPriority"};
	
	
	/**
	 * Matches getParentVersions, which gathers modules and the VLAN bus as parents.
	 */
	private static final Class<?>[] PARENT_VERSION_CLASSES = new Class<?>[] { EthernetModule.class, EthernetBus.class };
	/**
	 * Empty, in line with getChildrenVersions returning an empty set.
	 */
	private static final Class<?>[] CHILDREN_VERSION_CLASSES = new Class<?>[] {};
	
	public static enum PortTypeSpeed {
		Mbps10,
		Mbps100,
		Gbps1;
		
		/**
		 * Returns the rate in bits per second, e.g. Mbps100 gives 100000000; the trailing return
		 * is there because Java does not treat a switch over an enum as covering every path.
		 */
		public int getBPS() {
			switch (this) {
			case Mbps10:
				return 10000000;
			case Mbps100:
				return 100000000;
			case Gbps1:
				return 1000000000;
			}
			return 0; // shouldn't happen
		}
	}
	
	public static enum PortTypeTechnology {
		INTERNAL,
		BASE_Tx,
		BASE_T1;
	}
	
	private static enum PortTypeRole {
		NONE, // e.g. for 100BASE-Tx and Internal
		MASTER,
		SLAVE,
		AUTONEGOTIATION;
	}
	
	/**
	 * Each constant bundles a speed, a technology and a master/slave role; NONE counts as 100 Mbps
	 * internal with no role, which makes it compatible with TYPE_INTERNAL_100M in isCompatible.
	 */
	public static enum PortType {
		NONE(PortTypeSpeed.Mbps100, PortTypeTechnology.INTERNAL, PortTypeRole.NONE),
		TYPE_INTERNAL_10M(PortTypeSpeed.Mbps10, PortTypeTechnology.INTERNAL, PortTypeRole.NONE),
		TYPE_INTERNAL_100M(PortTypeSpeed.Mbps100, PortTypeTechnology.INTERNAL, PortTypeRole.NONE),
		TYPE_INTERNAL_1G(PortTypeSpeed.Gbps1, PortTypeTechnology.INTERNAL, PortTypeRole.NONE),
		TYPE_100BASE_Tx(PortTypeSpeed.Mbps100, PortTypeTechnology.BASE_Tx, PortTypeRole.NONE),
		TYPE_100BASE_T1_MASTER(PortTypeSpeed.Mbps100, PortTypeTechnology.BASE_T1, PortTypeRole.MASTER),
		TYPE_100BASE_T1_SLAVE(PortTypeSpeed.Mbps100, PortTypeTechnology.BASE_T1, PortTypeRole.SLAVE),
		TYPE_1000BASE_T1_MASTER(PortTypeSpeed.Gbps1, PortTypeTechnology.BASE_T1, PortTypeRole.MASTER),
		TYPE_1000BASE_T1_SLAVE(PortTypeSpeed.Gbps1, PortTypeTechnology.BASE_T1, PortTypeRole.SLAVE);
		
		/**
		 * These texts are also what gets written to the PHY_TYPE column and matched exactly by
		 * setTLPortType, so changing one makes existing rows with the old text throw on load.
		 */
		private static final String NONE_NAME = " ";
		private static final String TYPE_INTERNAL_10M_NAME = "Internal_10Mbps";
		private static final String TYPE_INTERNAL_100M_NAME = "Internal_100Mbps";
		private static final String TYPE_INTERNAL_1G_NAME = "Internal_1Gbps";
		private static final String TYPE_100BASE_Tx_NAME = "100BASE-Tx";
		private static final String TYPE_100BASE_T1_MASTER_NAME = "100BASE-T1_Master";
		private static final String TYPE_100BASE_T1_SLAVE_NAME = "100BASE-T1_Slave";
		private static final String TYPE_1000BASE_T1_MASTER_NAME = "1000BASE-T1_Master";
		private static final String TYPE_1000BASE_T1_SLAVE_NAME = "1000BASE-T1_Slave";
		
		public String getDisplayString() {
			switch (this) {
			case NONE:
				return NONE_NAME;
			case TYPE_INTERNAL_10M:
				return TYPE_INTERNAL_10M_NAME;
			case TYPE_INTERNAL_100M:
				return TYPE_INTERNAL_100M_NAME;
			case TYPE_INTERNAL_1G:
				return TYPE_INTERNAL_1G_NAME;
			case TYPE_100BASE_Tx:
				return TYPE_100BASE_Tx_NAME;
			case TYPE_100BASE_T1_MASTER:
				return TYPE_100BASE_T1_MASTER_NAME;
			case TYPE_100BASE_T1_SLAVE:
				return TYPE_100BASE_T1_SLAVE_NAME;
			case TYPE_1000BASE_T1_MASTER:
				return TYPE_1000BASE_T1_MASTER_NAME;
			case TYPE_1000BASE_T1_SLAVE:
				return TYPE_1000BASE_T1_SLAVE_NAME;	
			default:
				return null; // shouldn't happen
			}
		}
		
		/**
		 * A null argument and the NONE/NONE pair are accepted outright; otherwise speed and
		 * technology must both match, then two role-less types match, and MASTER only pairs with
		 * SLAVE. Example: TYPE_100BASE_T1_MASTER with TYPE_100BASE_T1_SLAVE gives true, with
		 * TYPE_100BASE_T1_MASTER gives false (same role), and with TYPE_1000BASE_T1_SLAVE gives
		 * false at the speed check.
		 */
		public boolean isCompatible(final PortType p) {
			if ((p == null) || ((this == NONE) && (p == NONE))) {
				return true;
			}
			if (speed != p.speed) {
				return false;
			}
			if (technology != p.technology) {
				return false;
			}
			
			// Technology and speed are equal, check for mastership.
			if ((role == PortTypeRole.NONE) && (p.role == PortTypeRole.NONE)) {
				return true;
			}
			
			switch (role) {
			case MASTER:
				return p.role == PortTypeRole.SLAVE;
			case SLAVE:
				return p.role == PortTypeRole.MASTER;
			case AUTONEGOTIATION:
				return p.role == PortTypeRole.AUTONEGOTIATION;
			}
			
			return false; // shouldn't happen
		}
		
		public final PortTypeSpeed getSpeed() {
			return speed;
		}

		public final PortTypeTechnology getTechnology() {
			return technology;
		}

		/**
		 * Set only by the constructor, so each constant's attributes are fixed.
		 */
		private PortTypeSpeed speed;
		private PortTypeTechnology technology;
		private PortTypeRole role;
		
		PortType(PortTypeSpeed speed, PortTypeTechnology technology, PortTypeRole role) {
			this.speed = speed;
			this.technology = technology;
			this.role = role;
		}
	}

	/**
	 * Not mapped directly; it is stored as text in PHY_TYPE through getTLPortType and
	 * setTLPortType.
	 */
	@Transient
	private PortType portType;
	
	public static enum ArbiterType {
		NONE,
		TYPE_SP;
		
		private static final String NONE_NAME = " ";
		private static final String TYPE_SP_NAME = "SP Strict Priority";
		
		// func to transform corresponding code to string
		public String getDisplayString() {
			switch (this) {
			case NONE:
				return NONE_NAME;
			case TYPE_SP:
				return TYPE_SP_NAME;
			default:
				return null; // shouldn't happen
			}
		}
	}
	
	/**
	 * Stored as text in ARBITER_TYPE through getTLArbiterType and setTLArbiterType.
	 */
	@Transient
	private ArbiterType arbiterType;
	/**
	 * Inverse side of ConfigurationAssignment4Port.switchPortParameter; only primAddPort and
	 * primRemovePort change it in memory, and getPorts reads the owners of these assignments.
	 */
	@OneToMany(targetEntity = ConfigurationAssignment4Port.class, mappedBy = "switchPortParameter")
	private Set<ConfigurationAssignment4Port> backPorts;

	/**
	 * Booleans pass through the named BooleanConverter; wakeable and macLearningOn default to
	 * true, the other flags to false.
	 */
	@Column(name = "WAKEABLE")
	@Convert("BooleanConverter")
	private boolean wakeable = true;

	@Column(name = "MAC_LEARNING_ON")
	@Convert("BooleanConverter")
	private boolean macLearningOn = true;

	@Column(name = "FILTERING_ON")
	@Convert("BooleanConverter")
	private boolean filteringOn = false;

	@Column(name = "ACCEPT_UNTAG_PACK")
	@Convert("BooleanConverter")
	private boolean acceptIncomingUntaggedPackets = false;

	@Column(name = "BROAD_PROTECT_ON")
	@Convert("BooleanConverter")
	private boolean broadcastStormprotectionOn = false;

	@Column(name = "RETAGGING_ON")
	@Convert("BooleanConverter")
	private boolean retaggingOn = false;
	
	/**
	 * Integer rather than int so a row can leave the value null.
	 */
	@Column(name = "INGRESS_WIN_SIZE")
	private Integer ingressWindowSize;
	
	@Column(name = "INGRESS_MAX_DATA_VOL")
	private Integer ingressMaxDataVolume;
	
	@Column(name = "TAG_PACK_PRIO")
	private Integer tagAllPacketsWithGivenPriority;
	
	@Column(name = "REMOVE_TAG")
	@Convert("BooleanConverter")
	private boolean removeTag = false;
	
	/**
	 * Held in an EclipseLink ValueHolderInterface so the bus is loaded only when getValue is
	 * called in getVlan.
	 */
	@ManyToOne(targetEntity = EthernetBus.class)
	@JoinColumn(name = "E_PORT_PARAM_VLAN_ID")
	private ValueHolderInterface vlan;
	
	/**
	 * Cascade ALL with orphanRemoval means these child rows are saved with this object and deleted
	 * when dropped from the set; getPriorities expects exactly eight.
	 */
	@OneToMany(targetEntity = EPortParamPriority.class, mappedBy = "owner", cascade = CascadeType.ALL, orphanRemoval = true)
	private Set<EPortParamPriority> priorities;
	
	@OneToMany(targetEntity = EPortParamPacketsPriority.class, mappedBy = "owner", cascade = CascadeType.ALL, orphanRemoval = true)
	private Set<EPortParamPacketsPriority> packetsPriorities;

	public AbstractPortParameter() {
		super();
	}

	public AbstractPortParameter(String name) {
		super(name);
	}

	public static Class<?>[] getChildrenVersionClasses() {
		return CHILDREN_VERSION_CLASSES;
	}

	public static Class<?>[] getParentVersionClasses() {
		return PARENT_VERSION_CLASSES;
	}
	
	/**
	 * Creates empty sets and an empty VLAN holder; the two priority sets stay empty until first
	 * read, when the getters add eight defaults, hence the initial capacity of 8.
	 */
	@Override
	public void initializeAssociations() {
		super.initializeAssociations();
		
		this.backPorts = new HashSet<ConfigurationAssignment4Port>();
		this.priorities = new HashSet<EPortParamPriority>(8);
		this.packetsPriorities = new HashSet<EPortParamPacketsPriority>(8);
		
		this.vlan = new ValueHolder();
	}

	@Override
	public Collection<Element> getParentVersions() {
		// The HashSet removes duplicates; modules come from getModules, which is empty here unless
		// a subclass overrides it, and the VLAN bus is added when set.
		Collection<Element> coll = new HashSet<Element>(getModules());

		if (getVlan() != null) {
			coll.add(getVlan());
		}

		return coll;
	}

	@Override
	public Collection<Element> getBequeathingParentVersions() {
		return Collections.emptySet();
	}

	@Override
	public Collection<Module> getUsingParentVersionsInConfiguration(final Configuration cfg) {
		return getModules(cfg);
	}

	/**
	 * Changes only this side of the link; the assignment's own reference must be set by the
	 * caller.
	 */
	public void primAddPort(ConfigurationAssignment4Port ca) {
		backPorts.add(ca);
	}

	public void primRemovePort(ConfigurationAssignment4Port ca) {
		backPorts.remove(ca);
	}

	/**
	 * A null configuration stands for all assignments, as getModules() passes; this base version
	 * always answers empty.
	 */
	public Collection<Module> getModules(final Configuration cfg) {
		return Collections.emptySet(); // needs to be overridden
	}

	public Collection<Module> getModules() {
		return getModules(null/* all assignments */);
	}

	public Set<Port> getPorts() {
		return VersionPart.collectOwners(Port.class, backPorts);
	}

	@Override
	public Collection<Element> getChildrenVersions() {
		return Collections.emptySet();
	}

	public final PortType getPortType() {
		return portType;
	}

	public final void setPortType(PortType portType) {
		this.portType = portType;
	}
	
	/**
	 * Null maps to null; the default branch returns the enum name and is not reached by the
	 * current constants.
	 */
	public static String getPortTypeName(final PortType pType) {
		if (pType == null) {
			return null;
		}
		switch (pType) {
		case NONE:
			return PortType.NONE_NAME;
		case TYPE_INTERNAL_10M:
			return PortType.TYPE_INTERNAL_10M_NAME;
		case TYPE_INTERNAL_100M:
			return PortType.TYPE_INTERNAL_100M_NAME;
		case TYPE_INTERNAL_1G:
			return PortType.TYPE_INTERNAL_1G_NAME;
		case TYPE_100BASE_Tx:
			return PortType.TYPE_100BASE_Tx_NAME;
		case TYPE_100BASE_T1_MASTER:
			return PortType.TYPE_100BASE_T1_MASTER_NAME;
		case TYPE_100BASE_T1_SLAVE:
			return PortType.TYPE_100BASE_T1_SLAVE_NAME;
		case TYPE_1000BASE_T1_MASTER:
			return PortType.TYPE_1000BASE_T1_MASTER_NAME;
		case TYPE_1000BASE_T1_SLAVE:
			return PortType.TYPE_1000BASE_T1_SLAVE_NAME;
		default:
			return pType.name(); // shouldn't happen
		}
	}
	
	/**
	 * Property access makes JPA read the PHY_TYPE value through this getter and write it back
	 * through setTLPortType, the setter whose name matches.
	 */
	@Access(AccessType.PROPERTY)
	@Column(name = "PHY_TYPE")
	public String getTLPortType() {
		return getPortTypeName(portType);
	}
	
	/**
	 * Matches the stored text exactly and case-sensitively: "100BASE-T1_Slave" gives
	 * TYPE_100BASE_T1_SLAVE, "100base-t1_slave" throws UnsupportedOperationException, and null
	 * clears the type.
	 */
	protected void setTLPortType(final String pTypeName) {
		if (PortType.NONE_NAME.equals(pTypeName)) {
			this.portType = PortType.NONE;
		} else if (PortType.TYPE_INTERNAL_10M_NAME.equals(pTypeName)) {
			this.portType = PortType.TYPE_INTERNAL_10M;
		} else if (PortType.TYPE_INTERNAL_100M_NAME.equals(pTypeName)) {
			this.portType = PortType.TYPE_INTERNAL_100M;
		} else if (PortType.TYPE_INTERNAL_1G_NAME.equals(pTypeName)) {
			this.portType = PortType.TYPE_INTERNAL_1G;
		} else if (PortType.TYPE_100BASE_Tx_NAME.equals(pTypeName)) {
			this.portType = PortType.TYPE_100BASE_Tx;
		} else if (PortType.TYPE_100BASE_T1_MASTER_NAME.equals(pTypeName)) {
			this.portType = PortType.TYPE_100BASE_T1_MASTER;
		} else if (PortType.TYPE_100BASE_T1_SLAVE_NAME.equals(pTypeName)) {
			this.portType = PortType.TYPE_100BASE_T1_SLAVE;
		} else if (PortType.TYPE_1000BASE_T1_MASTER_NAME.equals(pTypeName)) {
			this.portType = PortType.TYPE_1000BASE_T1_MASTER;
		} else if (PortType.TYPE_1000BASE_T1_SLAVE_NAME.equals(pTypeName)) {
			this.portType = PortType.TYPE_1000BASE_T1_SLAVE;
		} else if (pTypeName != null) {
			throw new UnsupportedOperationException("wrong PortType supplied !" + pTypeName);
		} else {
			this.portType = null;
		}
	}
	
	public final ArbiterType getArbiterType() {
		return arbiterType;
	}

	public final void setArbiterType(ArbiterType arbiterType) {
		this.arbiterType = arbiterType;
	}

	/**
	 * Null maps to null; the default branch returns the enum name and is not reached by the
	 * current constants.
	 */
	public static String getArbiterTypeName(final ArbiterType aType) {
		if (aType == null) {
			return null;
		}
		switch (aType) {
		case NONE:
			return ArbiterType.NONE_NAME;
		case TYPE_SP:
			return ArbiterType.TYPE_SP_NAME;
		default:
			return aType.name(); // shouldn't happen
		}
	}
	
	@Access(AccessType.PROPERTY)
	@Column(name = "ARBITER_TYPE")
	public String getTLArbiterType() {
		return getArbiterTypeName(arbiterType);
	}
	
	/**
	 * Same scheme as setTLPortType: exact text selects NONE or TYPE_SP, null clears, and any other
	 * text throws UnsupportedOperationException.
	 */
	protected void setTLArbiterType(final String aTypeName) {
		if (ArbiterType.NONE_NAME.equals(aTypeName)) {
			this.arbiterType = ArbiterType.NONE;
		} else if (ArbiterType.TYPE_SP_NAME.equals(aTypeName)) {
			this.arbiterType = ArbiterType.TYPE_SP;
		} else if (aTypeName != null) {
			throw new UnsupportedOperationException("wrong ArbiterType supplied !");
		} else {
			this.arbiterType = null;
		}
	}

	public final boolean isWakeable() {
		return wakeable;
	}

	public final void setWakeable(boolean wakeable) {
		this.wakeable = wakeable;
	}

	public final boolean isMacLearningOn() {
		return macLearningOn;
	}

	public final boolean isFilteringOn() {
		return filteringOn;
	}

	public final void setFilteringOn(boolean filteringOn) {
		this.filteringOn = filteringOn;
	}

	public final boolean getAcceptIncomingUntaggedPackets() {
		return acceptIncomingUntaggedPackets;
	}

	public final void setAcceptIncomingUntaggedPackets(
			boolean acceptIncomingUntaggedPackets) {
		this.acceptIncomingUntaggedPackets = acceptIncomingUntaggedPackets;
	}

	public final boolean isBroadcastStormprotectionOn() {
		return broadcastStormprotectionOn;
	}

	public final void setBroadcastStormprotectionOn(
			boolean broadcastStormprotectionOn) {
		this.broadcastStormprotectionOn = broadcastStormprotectionOn;
	}

	public final boolean isRetaggingOn() {
		return retaggingOn;
	}

	public final void setRetaggingOn(boolean retaggingOn) {
		this.retaggingOn = retaggingOn;
	}
	
	public final boolean isRemoveTag() {
		return removeTag;
	}

	public final void setRemoveTag(boolean removeTag) {
		this.removeTag = removeTag;
	}

	public Integer getIngressWindowSize() {
		return ingressWindowSize;
	}

	public void setIngressWindowSize(Integer ingressWindowSize) {
		this.ingressWindowSize = ingressWindowSize;
	}

	public Integer getIngressMaxDataVolume() {
		return ingressMaxDataVolume;
	}

	public void setIngressMaxDataVolume(Integer ingressMaxDataVolume) {
		this.ingressMaxDataVolume = ingressMaxDataVolume;
	}

	public Integer getTagAllPacketsWithGivenPriority() {
		return tagAllPacketsWithGivenPriority;
	}

	public void setTagAllPacketsWithGivenPriority(Integer tagAllPacketsWithGivenPriority) {
		this.tagAllPacketsWithGivenPriority = tagAllPacketsWithGivenPriority;
	}

	/**
	 * Reading the holder value may trigger the lazy load; the result is null when no bus is
	 * linked.
	 */
	public EthernetBus getVlan() {
		return (EthernetBus) vlan.getValue();
	}
	
	private void primSetVlan(EthernetBus vlan) {
		this.vlan.setValue(vlan);
	}
	
	/**
	 * The old bus is read and unregistered before the holder changes, then the new bus is
	 * registered; reversing this would leave this object listed in the old bus. Passing null only
	 * unregisters, and passing the current bus removes and re-adds it.
	 */
	private void setVlanLocalUnchecked(EthernetBus vlan) {
		if (getVlan() != null) {
			getVlan().primRemovePortParameter(this);
		}
		primSetVlan(vlan);
		if (getVlan() != null) {
			getVlan().primAddPortParameter(this);
		}
	}
	
	public void setVlan(EthernetBus vlan) {
		setVlanLocalUnchecked(vlan);
	}
	
	/**
	 * An empty set is first filled with eight defaults, so merely reading can add new child
	 * objects to this entity. The assertion runs only with assertions enabled; the returned view
	 * blocks adding or removing, but its elements stay mutable.
	 */
	public final Set<EPortParamPriority> getPriorities() {
		if (priorities.isEmpty()) {
			priorities.addAll(initPrios());
		}
		assert priorities.size() == 8 : "There should be exactly 8 priorities.";
		return Collections.unmodifiableSet(priorities);
	}
	
	/**
	 * Builds priorities 0 to 7, each already owned by this object.
	 */
	private Set<EPortParamPriority> initPrios() {
		HashSet<EPortParamPriority> prios = new HashSet<EPortParamPriority>();
		for (int i = 0; i < 8; i++) {
			EPortParamPriority prio = new EPortParamPriority();
			prio.setPriority(i);
			prio.setOwner(this);
			prios.add(prio);
		}
		return prios;
	}
	
	/**
	 * Builds queue numbers 0 to 7, each already owned by this object.
	 */
	private Set<EPortParamPacketsPriority> initPacketPrios() {
		HashSet<EPortParamPacketsPriority> packetsPrios = new HashSet<EPortParamPacketsPriority>();
		for (int i = 0; i < 8; i++) {
			EPortParamPacketsPriority prio = new EPortParamPacketsPriority();
			prio.setQueueNr(i);
			prio.setOwner(this);
			packetsPrios.add(prio);
		}
		return packetsPrios;
	}
	
	/**
	 * A new list on each call, sorted by EPortParamPriority's natural ordering; changing the list
	 * does not affect the stored set.
	 */
	public List<EPortParamPriority> getSortedPriorities() {
		List<EPortParamPriority> sortedPrios = new ArrayList<EPortParamPriority>(getPriorities());
		Collections.sort(sortedPrios);
		return sortedPrios;
	}
	
	// 0..7
	public EPortParamPriority getPriority(int prio) {
		return getSortedPriorities().get(prio);
	}
	
	// 0..7
	public EPortParamPacketsPriority getPacketsPriority(int queueNr) {
		for (EPortParamPacketsPriority e : getPacketPriorities()) {
			if (e.getQueueNr() == queueNr) {
				return e;
			}
		}
		throw new UnsupportedOperationException("Invalid queue number supplied !");
	}
	
	@Override
	protected AbstractPortParameter copy(final ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
		// Reading through getPriorities and getPacketPriorities fills defaults on the source if it
		// is empty, so the copy always receives eight of each, rebuilt field by field as new
		// children owned by the copy.
		AbstractPortParameter copy = (AbstractPortParameter) super.copy(reg, copyMap);
		
		// priorities
		for (EPortParamPriority p : getPriorities()) {
			EPortParamPriority pCopy = new EPortParamPriority();
			pCopy.setMaxDataVolume(p.getMaxDataVolume());
			pCopy.setPriority(p.getPriority());
			pCopy.setWindowSize(p.getWindowSize());
			pCopy.setOwner(copy);
			copy.priorities.add(pCopy);
		}

		// packets priorities
		for (EPortParamPacketsPriority p : getPacketPriorities()) {
			EPortParamPacketsPriority pCopy = new EPortParamPacketsPriority();
			pCopy.setQueueNr(p.getQueueNr());
			pCopy.setPriority(p.getPriority());
			pCopy.setQueueSize(p.getQueueSize());
			pCopy.setShaperType(p.getShaperType());
			pCopy.setWindowSize(p.getWindowSize());
			pCopy.setMaxDataVolume(p.getMaxDataVolume());
			pCopy.setOwner(copy);
			copy.packetsPriorities.add(pCopy);
		}
		
		// The copy points to the same bus rather than a copy of it, and is added to that bus's
		// port-parameter set.
		if (getVlan() != null) {
			copy.setVlanLocalUnchecked(getVlan());
		}
		
		return copy;
	}

	/**
	 * Same lazy fill as getPriorities: an empty set gets eight default queues before the
	 * unmodifiable view is returned.
	 */
	public Collection<? extends EPortParamPacketsPriority> getPacketPriorities() {
		if (packetsPriorities.isEmpty()) {
			packetsPriorities.addAll(initPacketPrios());
		}
		assert packetsPriorities.size() == 8 : "There should be exactly 8 packet priorities.";
		return Collections.unmodifiableSet(packetsPriorities);
	}
}
