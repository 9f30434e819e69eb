/*
 * Models an ECU as a persisted, versioned network element. It owns module instances, MOST
 * function-block instances, TP channel instances, LIN bus master entries and per-configuration
 * attribute assignments, and it is linked from WUS assignments, bus assignments and config table
 * entries. Most queries take a Configuration, reduce the owned instances to the active ones
 * through ConfigurationAssignment.filterActive or isActive, and then gather modules, busses,
 * messages or TP objects from them into fresh sets. The DBC network-management classification is
 * derived from the NM and NMHigh CAN messages that the processing modules on one CAN bus send or
 * receive. initializeAssociations must run before any add or remove method, because those methods
 * write to the collection fields it creates.
 */
package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.AbstractComparisonContext;
import de.evrirel.eedb.network.businessobjects.ApplicationProtocolable;
import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.IVisibilityFlag;
import de.evrirel.eedb.network.businessobjects.ReleaseActiveECUException;
import de.evrirel.eedb.network.businessobjects.ReleaseException;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.can.AbstractProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.InheritableLinDiagnosticClass;
import de.evrirel.eedb.network.businessobjects.can.InheritableLinDiagnosticClass.LinDiagnosticClass;
import de.evrirel.eedb.network.businessobjects.can.MappedRxAttribute;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalTransfer;
import de.evrirel.eedb.network.businessobjects.can.TriggeredMessage;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetModule;
import de.evrirel.eedb.network.businessobjects.gateway.Transformation;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.businessobjects.global.ECUBusAssignment.GatewayMarker;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlockInstance;
import de.evrirel.eedb.network.businessobjects.most.MOSTProcessingModule;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelInstance;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelInstance.Side;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelParameter;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelType;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tp.TPNodeInstance;
import de.evrirel.eedb.network.businessobjects.tp.TPNodeParameter;
import de.evrirel.eedb.network.businessobjects.tp.TPSoftwareType;
import de.evrirel.eedb.network.businessobjects.tp.can.TPCANChannelParameter;
import de.evrirel.eedb.network.businessobjects.tp.can.TPCANNodeParameter;
import de.evrirel.eedb.network.businessobjects.tp.fr.TPFRChannelParameter;
import de.evrirel.eedb.network.businessobjects.tp.fr.TPFRNodeParameter;
import de.evrirel.eedb.network.businessobjects.tp.lin.TPLINChannelParameter;
import de.evrirel.eedb.network.businessobjects.tp.lin.TPLINNodeParameter;
import de.evrirel.eedb.network.businessobjects.wus.WUSEcuAssignment;
import de.evrirel.eedb.network.businessobjects.wus.WUSFunctionCluster;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.ConfigPart;
import de.evrirel.eedb.network.sessionmanagement.ConfigTableEntry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.attributeRefs.ConfigurableGetterAttributeRef;
import de.tellevo.inheritable.InheritableBoolean;
import de.tellevo.inheritable.InheritablePositiveInteger;
import de.tellevo.inheritable.InheritableString;
import de.tellevo.inheritable.InheritableToOneRelation;
import de.tellevo.inheritable.InheritedValue;
import de.tellevo.util.NumberOps;

import java.awt.Rectangle;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.BatchFetch;
import org.eclipse.persistence.annotations.BatchFetchType;
import org.eclipse.persistence.annotations.Convert;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Stored in table ECU as an Element subtype with discriminator ECU; persistence tuning comes from
 * the shared DBObject customizer.
 */
@Entity
@Table(name = "ECU")
@DiscriminatorValue("ECU")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class ECU extends Element implements ApplicationProtocolable, IVisibilityFlag, IElementWithBusses {

	/**
	 * Transport-protocol kinds used to filter TP channel and node instances; the filtering methods
	 * below treat a null TPType as matching every instance.
	 */
	public enum TPType {
		CAN, FR, LIN, ETHERNET, UNDEFINED
	}

	// DBC-Klassifikation : Geht zunächst von einem Modul bei ECU.DBCNodeLayerModules (Standard für Feld wenn AutoSARNmType = OSEK) 
	// VAGNM01.DLL bzw. für CAN HIGH (NMHigh.DLL). EMPTY für ECUs ohne NM
	public static final int TYPE_DBC_NODE_LAYER_EMPTY = 0;
	/**
	 * Numeric codes returned by getDBCNodeLayerModules; the switch in
	 * getDBCNodeLayerModulesAsString maps each code to the string constant of the same suffix.
	 */
	public static final int TYPE_DBC_NODE_LAYER_VAGNM01 = 1;
	public static final int TYPE_DBC_NODE_LAYER_NMHigh = 2;

	/**
	 * String forms that getDBCNodeLayerModulesAsString returns for each code, exported as the
	 * node-layer value.
	 */
	public static final String TYPE_DBC_NODE_LAYER_EMPTY_STRING = "";
	public static final String TYPE_DBC_ECU_VARIANT_GROUP_EMPTY_STRING = "";
	public static final String TYPE_DBC_NODE_LAYER_VAGNM01_STRING = "VAGNM01.DLL";
	public static final String TYPE_DBC_NODE_LAYER_NMHIGH_STRING = "NMHigh.DLL";
	// A value which is not a valid NM/NMHigh which forces the exported value to be filled with the default value
	public static final String TYPE_DBC_NODE_LAYER_DEFAULT_STRING = "";
	
	// Fall VAGNM01 ( NM CAN Low ) und NMHigh (CAN High)
	public static final String TYPE_DBC_NODE_LAYER_NM_NMHIGH_STRING = TYPE_DBC_NODE_LAYER_VAGNM01_STRING + "," + TYPE_DBC_NODE_LAYER_NMHIGH_STRING;
	/**
	 * Code for an ECU that sends both NM and NMHigh messages on the bus; its string form joins
	 * both layer strings with a comma.
	 */
	public static final int TYPE_DBC_NODE_LAYER_NM_NMHIGH = 3;

	/**
	 * Property names of this class written as plain strings (linMaster matches isLinMaster,
	 * FBlocks matches getFBlocks, and so on); nothing checks them at compile time, so renaming the
	 * accessors silently breaks the match.
	 */
	public static final String[] DIFF_ATTRIBUTES = {"linMaster", "DBCECUVariantGroup", "DBCECUVariantDefault"};
	public static final String[] DIFF_COMPONENTS = {"modules", "FBlocks", "mappedRxAttributes", "linSlaveParameter"};

	/**
	 * Attribute references are built from property-name strings, so each name must keep matching
	 * an accessor pair of this class, here getActiveAtClmap15offPrim and
	 * setActiveAtClmap15offPrim, including its spelling.
	 */
	public static final ConfigurableAttributeRef<Boolean, InheritableBoolean> CLAMP15_REF
			= ConfigurableAttributeRef.create(
					ECU.class, "activeAtClmap15offPrim", Boolean.class, InheritableBoolean.class);
	public static final ConfigurableAttributeRef<Boolean, InheritableBoolean> COMPUTE_UNSPECIFIED_REF
			= ConfigurableAttributeRef.create(
					ECU.class, "computeUnspecifiedTimeOutsPrim", Boolean.class, InheritableBoolean.class);
	/**
	 * The only reference in this block that the shown methods use themselves: getLokFRParameter
	 * resolves its target through it, while the other accessors use the references held by
	 * ConfigurationAssignment4ECU.
	 */
	public static final ConfigurableAttributeRef<FlexRayControllerParameter, InheritableToOneRelation<FlexRayControllerParameter>> LOKFRPARAMETER_PRIM_REF
			= ConfigurableAttributeRef.create(
					ECU.class, "lokFRParameterPrim", FlexRayControllerParameter.class, InheritableToOneRelation.class);
	/**
	 * Getter-only reference for the resolved FlexRay controller parameter, matching
	 * getLokFRParameter(Configuration).
	 */
	public static final ConfigurableGetterAttributeRef<FlexRayControllerParameter> LOKFRPARAMETER_REF
			= ConfigurableGetterAttributeRef.create(
					ECU.class, "lokFRParameter", FlexRayControllerParameter.class);
	public static final ConfigurableAttributeRef<Boolean, InheritableBoolean> WUS_REF
			= ConfigurableAttributeRef.create(
					ECU.class, "linWUSFlagPrim", Boolean.class, InheritableBoolean.class);
	public static final ConfigurableAttributeRef<String, InheritableString> WUS_TEXT_REF
			= ConfigurableAttributeRef.create(
					ECU.class, "linWUSTextPrim", String.class, InheritableString.class);
	public static final ConfigurableAttributeRef<LinDiagnosticClass, InheritableLinDiagnosticClass> DIAGNOSTIC_CLASS_PRIM_REF
			= ConfigurableAttributeRef.create(
					ECU.class, "diagnosticClassPrim", LinDiagnosticClass.class, InheritableLinDiagnosticClass.class);
	
	/**
	 * Reference to the DoIP address, stored as an InheritablePositiveInteger.
	 */
	public static final ConfigurableAttributeRef<Integer, InheritablePositiveInteger> DO_IP_ADDRESS
			= ConfigurableAttributeRef.create(
					ECU.class, "doIPAddressPrim", Integer.class, InheritablePositiveInteger.class);
										
	/**
	 * An ECU has no parent version classes; getParentVersionClasses returns this empty array.
	 */
	private static final Class<?>[] PARENT_VERSION_CLASSES = new Class<?>[] {};

	/**
	 * Element classes treated as child versions of an ECU; getChildrenVersionClasses hands out
	 * this shared array itself, so any change a caller makes to it affects every later caller.
	 */
	private static final Class<?>[] CHILDREN_VERSION_CLASSES =
			new Class<?>[] {
				ProcessingModule.class, TransformationModule.class, MOSTProcessingModule.class, MOSTFBlock.class,
				LINSlaveParameter.class, FlexRayControllerParameter.class, Bus.class,
				TPFRChannelParameter.class, TPCANChannelParameter.class,
				TPFRNodeParameter.class, TPLINNodeParameter.class,
				TPCANNodeParameter.class, TPLINChannelParameter.class,
				TPConnection.class,
				EthernetModule.class, Function.class
			};

	/**
	 * Nullable protocol id; when set, getExtendedName appends its hex form to the name.
	 */
	@Column(name = "PROTOCOL_ID")
	private Integer protocolId = null;

	/**
	 * Owned module instances; with cascade ALL and orphanRemoval, removing an instance from this
	 * set also deletes it when the change is persisted.
	 */
	@OneToMany(targetEntity = ModuleInstance.class, mappedBy = "owner", cascade = CascadeType.ALL, orphanRemoval = true)
	private Set<ModuleInstance> moduleInstances;

	@OneToMany(targetEntity = MOSTFBlockInstance.class, mappedBy = "owner", cascade = CascadeType.ALL, orphanRemoval = true)
	private Set<MOSTFBlockInstance> fBlockInstances;

	/**
	 * Lazy many-to-one holder for a LINSlaveParameter that several ECUs may share; the parameter
	 * keeps its own list of ECUs, which setLinSlaveParameter keeps in step.
	 */
	@ManyToOne(targetEntity = LINSlaveParameter.class)
	@JoinColumn(name = "LIN_SLAVE_PARAM_ID")
	private ValueHolderInterface linSlaveParameter; // Value:LINSlaveParameter

	/**
	 * DBC variant group and default flag start at the empty-group constant and true.
	 */
	@Column(name = "DBC_ECU_VAR_GROUP")
	private String dbcECUVariantGroup = TYPE_DBC_ECU_VARIANT_GROUP_EMPTY_STRING;

	@Column(name = "DBC_ECU_VAR_DEFAULT")
	@Convert("BooleanConverter")
	private boolean dbcECUVariantDefault = true;

	/**
	 * Stored in column TP_CYCLE_TIME and starts at 0 rather than null.
	 */
	@Column(name = "TP_CYCLE_TIME")
	private Integer cycleTimeMainFunction = 0;

	/**
	 * Defaults to master; isLinSlave is simply the negation, so there is no third state.
	 */
	@Column(name = "LIN_MASTER")
	@Convert("BooleanConverter")
	private boolean linMaster = true;

	@Column(name = "TP_NAME")
	private String tpName;

	// Eingehende Verweise

	@OneToMany(targetEntity = ConfigTableEntry.class, mappedBy = "gateway")
	private Set<ConfigTableEntry> backConfigTableEntries;

	/**
	 * TP channel instances owned through their backECU field; removing one from this set deletes
	 * it on persist, and removeTpChannelInst guards removal.
	 */
	@OneToMany(targetEntity = TPChannelInstance.class, mappedBy = "backECU",
	cascade = CascadeType.ALL, orphanRemoval = true)
	private Set<TPChannelInstance> tpChannelInstances;

	/**
	 * Per-configuration attribute values for this ECU, fetched in a join batch; every get...Prim
	 * method below reads from this set.
	 */
	@OneToMany(
			targetEntity = ConfigurationAssignment4ECU.class, mappedBy = "owner",
			cascade=CascadeType.ALL, orphanRemoval = true
	)
	@BatchFetch(BatchFetchType.JOIN)
	private Set<ConfigurationAssignment4ECU> configAssignments;

	/**
	 * WUS assignments that point to this ECU; their function clusters are this ECU's parent
	 * versions.
	 */
	@OneToMany(mappedBy = "backEcu", cascade=CascadeType.ALL, orphanRemoval = true)
	private Set<WUSEcuAssignment> wusEcuAssignments;
	
	/**
	 * Per-bus assignments that carry the gateway marker read by getGatewayBehaviour.
	 */
	@OneToMany(mappedBy = "ecu", cascade=CascadeType.ALL, orphanRemoval = true)
	private Set<ECUBusAssignment> busAssignments;
	
	/**
	 * Source node identifier (column PNC_SNI), nullable; getSourceNodeIdentifierAsHexString
	 * returns null while it is unset.
	 */
	@Column(name = "PNC_SNI")
	private Integer sourceNodeIdentifier = null;

	/**
	 * One entry per connected LIN bus while this ECU is LIN master; updateLinBusMasterEntries
	 * rebuilds the set.
	 */
	@OneToMany(targetEntity = LINBusMasterEntry.class, mappedBy = "ecu", cascade=CascadeType.ALL, orphanRemoval = true)
	private Set<LINBusMasterEntry> linBusMasterEntries;

	
	/**
	 * No-argument constructor that JPA requires for creating entities reflectively; it leaves
	 * every association field unset.
	 */
	@SuppressWarnings("unused")
	public ECU() {
	}

	/**
	 * Creates a named ECU; the Element superclass handles the name.
	 */
	public ECU(String name) {
		super(name);
	}

	/**
	 * Returns the shared static array itself, not a copy.
	 */
	public static Class<?>[] getChildrenVersionClasses() {
		return CHILDREN_VERSION_CLASSES;
	}

	public static Class<?>[] getParentVersionClasses() {
		return PARENT_VERSION_CLASSES;
	}

	// Association-Management:
	
	@Override
	public void initializeAssociations() {
		// Each collection starts as an empty HashSet and the LIN slave holder as an empty
		// ValueHolder; the superclass runs first so its associations exist as well.
		super.initializeAssociations();
		backConfigTableEntries = new HashSet<ConfigTableEntry>();
		moduleInstances = new HashSet<ModuleInstance>();
		fBlockInstances = new HashSet<MOSTFBlockInstance>();
		linSlaveParameter = new ValueHolder();
		tpChannelInstances = new HashSet<TPChannelInstance>();
		configAssignments = new HashSet<ConfigurationAssignment4ECU>();
		wusEcuAssignments = new HashSet<WUSEcuAssignment>();
		busAssignments = new HashSet<ECUBusAssignment>();
		linBusMasterEntries = new HashSet<LINBusMasterEntry>();
	}

	/**
	 * Builds a deep copy: each module, FBlock and TP channel instance is copied with the same
	 * registry and copy map and attached to the new ECU. The LIN slave parameter is shared rather
	 * than copied, and setLinSlaveParameter registers the copy with it as a second ECU.
	 */
	protected ECU copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
		ECU copy = (ECU)super.copy(reg, copyMap);
		for (ModuleInstance i : getModuleInstances()) {
			ModuleInstance iCopy = i.copy(reg, copyMap);
			copy.addModuleInstance(iCopy);
		}
		for (MOSTFBlockInstance i : getFBlockInstances()) {
			MOSTFBlockInstance fCopy = i.copy(reg, copyMap);
			copy.addFBlockInstance(fCopy);
		}
		if (getLinSlaveParameter() != null) {
			copy.setLinSlaveParameter(getLinSlaveParameter());
		}
		for (TPChannelInstance i : getTpChannelInstances()) {
			// primAddTpChannelInstance is used instead of addTpChannelInstance so that the copied
			// instance is attached as it is and no new channel instance is created.
			copy.primAddTpChannelInstance((TPChannelInstance)i.copy(reg, copyMap));
		}
		return copy;
	}

	@Override
	public void release(Factory reg) {
		// The superclass release runs first, then every owned instance is released; TP node
		// instances are reached through the channel instances, and the LIN slave parameter is
		// detached so it no longer lists this ECU.
		super.release(reg);
		for (ModuleInstance i : getModuleInstances()) {
			i.release();
		}
		for (MOSTFBlockInstance i : getFBlockInstances()) {
			i.release();
		}
		setLinSlaveParameter(null);
		for (TPChannelInstance i : getTpChannelInstances()) {
			i.release();
		}
		for (TPNodeInstance i : getTPNodeInstances()) {
			i.release();
		}
	}

	@Override
	public void releaseCheck(UserAsRole user, Factory reg) throws ReleaseException {
		// An ECU whose module instances still reach any bus, in any configuration, cannot be
		// released; the check happens before the superclass checks run.
		if (!getBusses().isEmpty()) {
			throw new ReleaseActiveECUException(this);
		}
		super.releaseCheck(user, reg);
	}

	/**
	 * Returns an unattached assignment; it only becomes part of this ECU once
	 * addConfigurationAssignment is called with it.
	 */
	public ConfigurationAssignment4ECU createNewConfigurationAssignment() {
		return new ConfigurationAssignment4ECU();
	}

	public Collection<ConfigurationAssignment4ECU> getConfigurationAssignments() {
		// Read-only view over the live set, so it reflects later additions and removals.
		return Collections.unmodifiableCollection(configAssignments);
	}

	public void removeConfigurationAssignment(ConfigurationAssignment cfgAss) {
		// The assignment is released before it is dropped from the set; orphanRemoval then deletes
		// it when the change is persisted.
		cfgAss.release();
		configAssignments.remove(cfgAss);
	}

	protected void addConfigurationAssignment(ConfigurationAssignment ca) {
		// Accepts only ConfigurationAssignment4ECU; any other subtype fails the cast with
		// ClassCastException before anything is added.
		ConfigurationAssignment4ECU tca = (ConfigurationAssignment4ECU)ca;
		configAssignments.add(tca);
		tca.primSetOwner(this);
	}

	public Collection<LINBusMasterEntry> getLinBusMasterEntries() {
		return Collections.unmodifiableCollection(linBusMasterEntries);
	}

	/**
	 * Removes only this side; the entry keeps its ECU reference.
	 */
	private void removeLinBusMasterEntry(LINBusMasterEntry linBusMEntry) {
		linBusMasterEntries.remove(linBusMEntry);
	}

	private void addLinBusMasterEntry(LINBusMasterEntry linBME) {
		// Adds the entry and points it back at this ECU so that both sides agree.
		linBusMasterEntries.add(linBME);
		linBME.setECU(this);
	}

	@Override
	public Collection<ConfigurationAssignment> getAllConfigurationAssignments() {
		// Extends the superclass result, in place, with the assignments of every module instance
		// and its mapped Rx attributes, every FBlock instance, every TP channel instance and every
		// TP node instance, without filtering by configuration.
		Collection<ConfigurationAssignment> res = super.getAllConfigurationAssignments();
		for (ModuleInstance inst : getModuleInstances()) {
			res.addAll(inst.getConfigurationAssignments());
			for (MappedRxAttribute mra : inst.getMappedRxAttributes()) {
				res.addAll(mra.getConfigurationAssignments());
			}
		}
		for (MOSTFBlockInstance inst : getFBlockInstances()) {
			res.addAll(inst.getConfigurationAssignments());
		}
		for (TPChannelInstance i : getTpChannelInstances()) {
			res.addAll(i.getConfigurationAssignments());
		}
		for (TPNodeInstance i : getTPNodeInstances()) {
			res.addAll(i.getConfigurationAssignments());
		}
		return res;
	}

	// Graph-Source-Funktionen:

	public Collection<? extends Element> getParentVersions() {
		// Each WUS assignment contributes its function cluster; a list is used, so a cluster
		// assigned twice appears twice.
		List<Element> parents = new ArrayList<Element>();
		for (WUSEcuAssignment ecuAss : getWusEcuAssignments()) {
			parents.add(ecuAss.getFunctionCluster());
		}
		return parents;
	}

	public Collection<Element> getChildrenVersions() {
		// Starts from the inheriting children (the LIN slave parameter), then adds busses,
		// modules, FlexRay controller parameters, TP parameters and TP connections from all
		// configurations; the base collection is a HashSet, so duplicates collapse.
		Collection<Element> children = getInheritingChildrenVersions();
		children.addAll(getBusses());
		children.addAll(getModules());
		children.addAll(getLokFRParameters());
		children.addAll(getTpChannelParameters());
		children.addAll(getTpNodeParameters());
		children.addAll(getAllTpConnections());
		return children;
	}

	public Collection<Element> getInheritingChildrenVersions() {
		// Only the LIN slave parameter counts as an inheriting child, and only when one is set.
		Collection<Element> children = new HashSet<Element>();
		if (getLinSlaveParameter() != null) {
			children.add(getLinSlaveParameter());
		}
		return children;
	}


	public Integer getProtocolId() {
		return protocolId;
	}

	@Override
	public String getExtendedName() {
		// With a protocol id the result is the plain name followed by the id's hex form in square
		// brackets; without one the superclass form is used.
		if (getProtocolId() != null) {
			StringBuffer s = new StringBuffer(getName());
			s.append(" [");
			s.append(getProtocolIdAsHexString());
			s.append("]");
			return s.toString();
		}
		return super.getExtendedName();
	}

	public String getProtocolIdAsHexString() {
		// Formatting, and any handling of a null id, is left to NumberOps.
		return NumberOps.convertToHexString(protocolId);
	}

	public void setProtocolId(Integer pId){
		protocolId = pId;
	}

	public void setProtocolIdAsHexString(String pId){
		// Parses the hex text through NumberOps and replaces the stored id.
		protocolId = NumberOps.convertToInteger(pId);
	}

	// LIN-Eigenschaften:
	
	public final LINSlaveParameter getLinSlaveParameter() {
		// Unwraps the lazy holder; null when no slave parameter is attached.
		return (LINSlaveParameter)linSlaveParameter.getValue();
	}

	public void setLinSlaveParameter(LINSlaveParameter pParameter){
		// The old parameter is detached first and the new one attached before the holder changes,
		// so both sides stay consistent; passing the current parameter removes this ECU from it
		// and then adds it back.
		if (getLinSlaveParameter() != null) {
			getLinSlaveParameter().primRemoveECU(this);
		}
		if (pParameter != null) {
			pParameter.primAddECU(this);
		}
		linSlaveParameter.setValue(pParameter);
	}

	public Collection<LINBus> getConnectedLinBusses(Configuration cfg) {
		// Keeps only the LIN busses among those reached by module instances active in cfg.
		Set<LINBus> linBusses = new HashSet<LINBus>();
		for (Bus bus : getBusses(cfg)) {
			if (bus instanceof LINBus) {
				linBusses.add((LINBus)bus);
			}
		}
		return linBusses;
	}

	public Collection<FlexRayChannel> getConnectedFlexRayChannels(Configuration cfg) {
		// Keeps only the FlexRay channels among the busses that are active in cfg.
		Set<FlexRayChannel> flexRayChannels = new HashSet<FlexRayChannel>();
		for (Bus bus : getBusses(cfg)) {
			if (bus instanceof FlexRayChannel) {
				flexRayChannels.add((FlexRayChannel)bus);
			} 
		}
		return flexRayChannels;
	}

	public Integer getDBCNmStationAddress(Configuration cfg, CANBus pBus) {
		// An address is derived only when exactly one NM message is sent on the bus: the message's
		// protocol id minus 0x400, so 0x41A gives 0x1A (26). An id below 0x400, a missing id, or
		// zero or several messages all give null.
		Collection<CANMessage> nmMessages = getSentNetworkManagementCANMessages(cfg, pBus);
		if (nmMessages.size() == 1) {
			CANMessage nmMessage = nmMessages.iterator().next();
			if (nmMessage.getProtocolId() != null) {
				int address = nmMessage.getProtocolId() - 0x400;
				if (address >= 0) {
					return address;
				}
			}
		}
		return null;
	}

	public Collection<CANMessage> getSentNetworkManagementHighCANMessages(Configuration cfg, CANBus pBus) {
		// The direction is passed on as the literal "SEND", or "RECV" in the next method, and the
		// processing modules interpret it.
		return getNetworkManagementHighCANMessages(cfg, pBus, "SEND");
	}

	public Collection<CANMessage> getReceivedNetworkManagementHighCANMessages(Configuration cfg, CANBus pBus) {
		return getNetworkManagementHighCANMessages(cfg, pBus, "RECV");
	}

	public Collection<CANMessage> getNetworkManagementHighCANMessages(Configuration cfg, CANBus pBus, String pDir) {
		// Union over the processing modules that are active in cfg and attached to pBus; the
		// HashSet merges a message reported by several modules.
		Collection<CANMessage> sentNmhMessages = new HashSet<CANMessage>();
		for (ProcessingModule m : getProcessingModules(cfg, pBus)) {
			sentNmhMessages.addAll(m.getNetworkManagementHighCANMessages(cfg, pBus, pDir));
		}
		return sentNmhMessages;
	}

	// NM - Klassifikation : Liefert die vom Projekt verschickten NM-Nachrichten
	public Collection<? extends TriggeredMessage> getSentNetworkManagementMessages(Configuration cfg, BusWithMessageTriggerings pBus) {
		// Like the NMHigh variant, but for any bus with message triggerings and without a
		// direction argument.
		Collection<TriggeredMessage> sentNmhMessages = new HashSet<TriggeredMessage>();
		for (ProcessingModule m : getProcessingModules(cfg, pBus)) {
			sentNmhMessages.addAll(m.getSentNetworkManagementMessages(cfg, pBus));
		}
		return sentNmhMessages;
	}

	public final int getDBCNodeLayerModules(Configuration cfg, CANBus pBus) {
		// Combines the two send checks: both give NM_NMHIGH (3), NMHigh only gives NMHigh (2), NM
		// only gives VAGNM01 (1), neither gives EMPTY (0). Each check gathers its messages again,
		// so the NMHigh check may run twice.
		int ret = TYPE_DBC_NODE_LAYER_EMPTY;
		if (isDBCNmhSendNode(cfg, pBus) && isDBCNmSendNode(cfg, pBus)) {
			ret = TYPE_DBC_NODE_LAYER_NM_NMHIGH;
		} else if (isDBCNmhSendNode(cfg, pBus)) {
			// Wenn die ECU NMHigh-Nachrichten sendet, wird der Typ für "NMHigh.DLL" zurückgegeben
			ret = TYPE_DBC_NODE_LAYER_NMHigh;
		} else if (isDBCNmSendNode(cfg, pBus)){
			// Wenn die ECU NM-Nachrichten sendet, wird der Typ für "VAGNM01.DLL" zurückgegeben
			ret = TYPE_DBC_NODE_LAYER_VAGNM01;
		} 
		return ret;
	}

	public final String getDBCNodeLayerModulesAsString(Configuration cfg, CANBus pBus) {
		// Every code getDBCNodeLayerModules can return has a case; the default branch throws
		// IllegalArgumentException and recomputes the code for its message.
		switch (getDBCNodeLayerModules(cfg, pBus)) {
		case TYPE_DBC_NODE_LAYER_EMPTY: return TYPE_DBC_NODE_LAYER_EMPTY_STRING;
		case TYPE_DBC_NODE_LAYER_VAGNM01: return TYPE_DBC_NODE_LAYER_VAGNM01_STRING;
		case TYPE_DBC_NODE_LAYER_NMHigh: return TYPE_DBC_NODE_LAYER_NMHIGH_STRING;
		case TYPE_DBC_NODE_LAYER_NM_NMHIGH : return TYPE_DBC_NODE_LAYER_NM_NMHIGH_STRING;
		default : throw new IllegalArgumentException("Unzulässiger Wert für das Attribut ECU.DBCNodeLayerModules:" + getDBCNodeLayerModules(cfg, pBus));
		}
	}

	/**
	 * A single layer is exported as its own string. When both layers are sent, the bus decides: an
	 * OSEK bus gives the VAGNM01 string, a High bus gives the NMHigh string, and any other bus
	 * gives the default constant. An ECU with no NM messages also gets the default constant. The
	 * layer code is recomputed for each comparison.
	 */
	public String getDBCNodeLayerModulesForDBC(Configuration cfg, CANBus pBus) {
		// Check which Element in the ECU has NM messages, if set
		String ret = TYPE_DBC_NODE_LAYER_DEFAULT_STRING;
		if (getDBCNodeLayerModules(cfg, pBus) == TYPE_DBC_NODE_LAYER_VAGNM01 || getDBCNodeLayerModules(cfg, pBus) == ECU.TYPE_DBC_NODE_LAYER_NMHigh) {
			ret = getDBCNodeLayerModulesAsString(cfg, pBus);
		} else if (getDBCNodeLayerModules(cfg, pBus) == TYPE_DBC_NODE_LAYER_NM_NMHIGH) {
			// Fall bus.isNmTypeHigh: Beide Module erlaubt --> Wenn Bus NMHigh exportiert wird, dann wird auch bei zwei Modulen NMHigh exportiert 
			if (pBus.isNmTypeOsek(cfg)) {
				ret = TYPE_DBC_NODE_LAYER_VAGNM01_STRING;
			} else if (pBus.isNmTypeHigh(cfg)) {
				ret = TYPE_DBC_NODE_LAYER_NMHIGH_STRING;
			}
		}
		return ret;
	}

	public boolean getDBCNmNodeForDBC(Configuration cfg, CANBus pBus) {

		// True when the ECU sends NM but no NMHigh messages; when it sends both, true only if the
		// bus uses OSEK NM. Example: both are sent on a High bus, so the result is false.
		boolean ret = false;
		// Set Node, if the ECU sends only OSEK messages
		if (isDBCNmSendNode(cfg, pBus) && !isDBCNmhSendNode(cfg, pBus)) {
			ret = true;
		// Set node, if the ECU sends NMHigh and OSEK messages, but the bus handles OSEK NM
		} else if (isDBCNmSendNode(cfg, pBus) && isDBCNmhSendNode(cfg, pBus)) {
			if (pBus.isNmTypeOsek(cfg)) {
				ret = true;
			}
		}

		return ret;
	}

	public boolean getDBCNmhNodeForDBC(Configuration cfg, CANBus pBus) {

		// First set when the ECU sends or receives NMHigh, then overridden to false if it also
		// sends NM and the bus is not NMHigh. Example: the ECU receives NMHigh and sends NM on an
		// OSEK bus, so the result is false.
		boolean ret = false;
		// Set Node, if it sends or receives messages
		if (isDBCNmhSendNode(cfg, pBus) || isDBCNmhReceiveNode(cfg, pBus)) {
			ret = true;
		}
		// Set node, if the ECU sends another layer messages, but the bus is not NMHigh the node won't be set even if it receives them
		// Nimmt ECUs aus der NMHIGH-Zeile wenn ECU EIN Paket vom anderen Layer schickt
		if (isDBCNmSendNode(cfg, pBus) && !pBus.isNmTypeHigh(cfg)) {
			ret = false;
		}

		return ret;
	}

	public Integer getDBCVAGTP20_TargetAddress(Configuration cfg, Bus bus) {
		// Same scheme as the NM station address, but taken from the single opening TP message and
		// offset by 0x200: 0x215 gives 0x15 (21); a result below zero, a missing id or a message
		// count other than one gives null.
		Collection<CANMessage> tpMessages = getSentOpeningTransportProtocolMessages(cfg, bus);
		if (tpMessages.size() == 1) {
			CANMessage tpMessage = tpMessages.iterator().next();
			if (tpMessage.getProtocolId() != null) {
				int address = tpMessage.getProtocolId() - 0x200;
				if (address >= 0) {
					return address;
				}
			}
		}
		return null;
	}

	// Module-Eigenschaften:

	public Collection<MOSTFBlock> getFBlocks() {
		// A null configuration makes the overload skip the activity check, so FBlocks from every
		// instance are returned.
		return getFBlocks(null);
	}

	public Collection<MOSTFBlock> getFBlocks(Configuration cfg) {
		// With a null cfg every instance counts; otherwise only those active in cfg. Two instances
		// of the same FBlock collapse into one entry.
		HashSet<MOSTFBlock> res = new HashSet<MOSTFBlock>();
		for (MOSTFBlockInstance i : getFBlockInstances()) {
			if (cfg == null || i.isActive(cfg)) {
				res.add(i.getFBlock());
			}
		}
		return res;
	}

	public Collection<MOSTFBlock> getFBlocksOrderByName() {
		// Sorting is delegated to Configuration.orderByClassAndName over the unfiltered FBlocks.
		return Configuration.orderByClassAndName(getFBlocks());
	}

	public Collection<Module> getModules() {
		// Passes null on to getModuleInstances(Configuration), which hands it to
		// ConfigurationAssignment.filterActive.
		return getModules(null);
	}

	public Collection<Module> getModules(Configuration cfg) {
		// Modules of the module instances active in cfg; a module used by two instances appears
		// once.
		HashSet<Module> res = new HashSet<Module>();
		for (ModuleInstance i : getModuleInstances(cfg)) {
			res.add(i.getModule());
		}
		return res;
	}

	public Collection<Module> getModulesOrderByClassAndName() {
		return Configuration.orderByClassAndName(getModules());
	}

	public Collection<ProcessingModule> getProcessingModules(Configuration cfg) {
		// Active modules narrowed to ProcessingModule; used by the message and service lookups
		// that are not tied to a bus.
		Collection<ProcessingModule> processingModules = new HashSet<ProcessingModule>();
		for (Module module : getModules(cfg)) {
			if (module instanceof ProcessingModule) {
				processingModules.add((ProcessingModule)module);
			}
		}
		return processingModules;
	}

	public Collection<CANMessage> getSentNetworkManagementCANMessages(Configuration cfg, CANBus pBus) {
		// Sent and received NM messages differ only in the direction string passed to the
		// processing modules.
		return getNetworkManagementCANMessages(cfg, pBus, "SEND");
	}

	public Collection<CANMessage> getReceivedNetworkManagementCANMessages(Configuration cfg, CANBus pBus) {
		return getNetworkManagementCANMessages(cfg, pBus, "RECV");
	}

	public Collection<CANMessage> getNetworkManagementCANMessages(Configuration cfg, CANBus pBus, String pDirection) {
		// Only processing modules active in cfg and attached to pBus are asked; their results are
		// merged into one set.
		Collection<CANMessage> sentNmhMessages = new HashSet<CANMessage>();
		for (ProcessingModule m : getProcessingModules(cfg, pBus)) {
			sentNmhMessages.addAll(m.getNetworkManagementCANMessages(cfg, pBus, pDirection));
		}
		return sentNmhMessages;
	}

	public Collection<CANMessage> getSentOpeningTransportProtocolMessages(Configuration cfg, Bus bus) {
		// Merges the opening TP messages that the bus-attached processing modules send;
		// getDBCVAGTP20_TargetAddress needs this set to hold exactly one message.
		Collection<CANMessage> tpMessages = new HashSet<CANMessage>();
		for (ProcessingModule m : getProcessingModules(cfg, bus)) {
			tpMessages.addAll(m.getSentOpeningTransportProtocolMessages(cfg, bus));
		}
		return tpMessages;
	}

	public Collection<TransformationModule> getTransformationModules(Configuration cfg) {
		// Active modules narrowed to TransformationModule; a non-empty result is what makes
		// isGateway true.
		Collection<TransformationModule> trafoModules = new HashSet<TransformationModule>();
		for (Module module : getModules(cfg)) {
			if (module instanceof TransformationModule) {
				trafoModules.add((TransformationModule)module);
			}
		}
		return trafoModules;
	}

	public Set<TransformationModule> getTransformationModules(Configuration cfg, Bus bus) {
		// Delegates to the generic lookup, which also requires the module instance to reach the
		// given bus.
		return getModules(cfg, bus, TransformationModule.class);
	}

	@SuppressWarnings("unchecked")
	public Collection<AbstractProcessingModule<?>> getAbstractProcessingModules(Configuration cfg) {
		Collection<AbstractProcessingModule<?>> trafoModules = new HashSet<AbstractProcessingModule<?>>();
		for (Module module : getModules(cfg)) {
			if (module instanceof AbstractProcessingModule) {
				trafoModules.add((AbstractProcessingModule)module);
			}
		}
		return trafoModules;
	}

	// NM - Klassifikation : Gibt an, ob das Projekt Nachrichten zum NM verschickt
	public boolean isDBCNmSendNode(Configuration cfg, CANBus pBus) {
		// An ECU counts as an NM send node as soon as it sends at least one NM CAN message on the
		// bus.
		return !getSentNetworkManagementCANMessages(cfg, pBus).isEmpty();
	}

	public boolean isRwuf(Configuration cfg, WUSFunctionCluster wus) {
		// Only assignments whose function cluster is active in cfg are checked; a null wus accepts
		// any cluster, otherwise the cluster must be that same object.
		for (WUSEcuAssignment wusAss : getEcuAssignments(cfg)) {
			if(wusAss.isRwuf() && (wus == null || wusAss.getFunctionCluster() == wus)) {
				return true;
			}
		}
		return false;
	}

	public boolean isEqualTo(Object obj,
			AbstractComparisonContext pComparisonContext) {
		// Always throws UnsupportedOperationException.
		throw new java.lang.UnsupportedOperationException(); // implementieren durch navigieren
	}

	// Gibt true zurück wenn eine ECU ein Transformationsmodul enthält
	public boolean isGateway(Configuration cfg) {
		// True as soon as any transformation module is active in cfg.
		return !getTransformationModules(cfg).isEmpty();
	}
	
	public final boolean isLinMaster() {
		return linMaster;
	}

	public final void setLinMaster(boolean linMaster) {
		// Changes only the flag; unlike setLinSlave it neither drops the slave parameter nor
		// refreshes the LIN bus master entries.
		this.linMaster = linMaster;
	}

	public final boolean isLinSlave() {
		return !isLinMaster();
	}
	
	
	public final void setLinSlave(boolean linSlave) {
		// setLinSlave(false) makes the ECU master and drops its slave parameter; in either case
		// the master entries are refreshed afterwards, so a new slave loses all its entries and a
		// new master gets one entry per connected LIN bus.
		setLinMaster(!linSlave);
		if (!linSlave) {
			setLinSlaveParameter(null);
		}
		updateLinBusMasterEntries();
	}
	
	public final Integer getLinFunctionId(Configuration cfg) {
		// This getter and the LIN getters that follow return null when no slave parameter is
		// attached, and otherwise ask the parameter, passing cfg where it is taken.
		return getLinSlaveParameter() != null ? getLinSlaveParameter().getFunctionId(cfg) : null;
	}
	
	public final BigDecimal getLinP2Min(Configuration cfg) {
		return  getLinSlaveParameter() != null ? getLinSlaveParameter().getP2Min(cfg) : null;
	}

	public final int getLinProtocolVersion() {
		// Without a slave parameter the protocol falls back to PROTOCOL_VERSION_20; keep this in
		// step with the "2.0" text in the string variant.
		if (getLinSlaveParameter() == null) {
			return LINSlaveParameter.PROTOCOL_VERSION_20;
		} else {
			return getLinSlaveParameter().getProtocolVersion();
		}
	}
	
	public String getLinProtocolVersionAsString() {
		// The fallback text must match the numeric fallback used by getLinProtocolVersion.
		if (getLinSlaveParameter() == null) {
			return "2.0";
		} else {
			return getLinSlaveParameter().getProtocolVersionAsString();
		}
	}
	
	public final Signal getLinResponseError() {
		if (getLinSlaveParameter() == null) {
			return null;
		} else {
			return getLinSlaveParameter().getResponseError();
		}
	}

	public final BigDecimal getLinSTMin(Configuration cfg) {
		return  getLinSlaveParameter() != null ? getLinSlaveParameter().getStMin(cfg) : null;
	}
	
	public final Integer getLinSupplierId(Configuration cfg) {
		return  getLinSlaveParameter() != null ? getLinSlaveParameter().getSupplierId(cfg) : null;
	}
	
	public final Integer getLinVariant(Configuration cfg) {
		return  getLinSlaveParameter() != null ? getLinSlaveParameter().getVariantId(cfg) : null;
	}
	
	public final Integer getLinConfiguredNAD() {
		return getLinSlaveParameter() == null ? null : getLinSlaveParameter().getConfiguredNAD();
	}

	@SuppressWarnings("unchecked")
	public Collection<ConfigurableFrameItem> getLinConfigurableFrameItems(Configuration cfg) {
		// The raw Collections.EMPTY_SET is the reason for the unchecked suppression.
		return getLinSlaveParameter() == null ? Collections.EMPTY_SET : getLinSlaveParameter().getConfigurableFrameItems(cfg);
	}
	
	public Collection<ConfigurableFrame> getLinConfigurableFrames() {
		// Typed empty set when there is no slave parameter.
		return getLinSlaveParameter() == null ? Collections.<ConfigurableFrame>emptySet() : getLinSlaveParameter().getConfigurableFrames();
	}
	
	public boolean isDBCNmhSendNode(Configuration cfg, CANBus pBus) {
		// An ECU is an NMHigh send node when at least one NMHigh message is sent on the bus.
		return !getSentNetworkManagementHighCANMessages(cfg, pBus).isEmpty();
	}

	public boolean isDBCNmhReceiveNode(Configuration cfg, CANBus pBus) {
		// An ECU is an NMHigh receive node when at least one NMHigh message is received on the
		// bus; getDBCNmhNodeForDBC uses this.
		return !getReceivedNetworkManagementHighCANMessages(cfg, pBus).isEmpty();
	}

	public Collection<MappedRxAttribute> getMappedRxAttributes() {
		// Collects from every module instance in every configuration; the overload below filters
		// by cfg and passes cfg down.
		Collection<MappedRxAttribute> res = new HashSet<MappedRxAttribute>();
		for (ModuleInstance mod : getModuleInstances()) {
			res.addAll(mod.getMappedRxAttributes());
		}
		return res;
	}

	public Collection<MappedRxAttribute> getMappedRxAttributes(Configuration cfg) {
		Collection<MappedRxAttribute> res = new HashSet<MappedRxAttribute>();
		for (ModuleInstance mod : getModuleInstances(cfg)) {
			res.addAll(mod.getMappedRxAttributes(cfg));
		}
		return res;
	}

	public Collection<CANMessage> findFrTpRequests(Configuration cfg, Bus bus) {
		// Asks every processing module active in cfg, whatever bus it is on; the bus is passed
		// down for the module to use.
		Collection<CANMessage> res = new HashSet<CANMessage>();
		for (ProcessingModule m : getProcessingModules(cfg)) {
			res.addAll(m.findFrTpRequests(cfg,bus));
		}
		return res;
	}
	
	public Collection<CANMessage> findTp20Dynamic(Configuration cfg, Bus bus) {
		// Unlike findFrTpRequests, this ECU itself is passed to each module as well.
		Collection<CANMessage> res = new HashSet<CANMessage>();
		for (ProcessingModule m : getProcessingModules(cfg)) {
			res.addAll(m.findTp20Dynamic(this, cfg, bus));
		}
		return res;
	}

	public Collection<ConfigTableEntry> getConfigTableEntries() {
		// Entries of config tables that name this ECU as their gateway, as a live read-only view.
		return Collections.unmodifiableCollection(backConfigTableEntries);
	}

	public Collection<ConfigTableEntry> getConfigTableEntriesInConfigaration(Configuration cfg) {
		// cfg must not be null because covers is called on it; entries keep the iteration order of
		// the backing set.
		ArrayList<ConfigTableEntry> res = new ArrayList<ConfigTableEntry>();
		for (ConfigTableEntry e : getConfigTableEntries()) {
			if (cfg.covers(e.getConfiguration())) {
				res.add(e);
			}
		}
		return res;
	}


	@Override
	public Collection<ConfigPart> getConfigParts() {
		// Adds the config table entries that point to this ECU to the superclass's config parts.
		Collection<ConfigPart> res = super.getConfigParts();
		res.addAll(getConfigTableEntries());
		return res;
	}

	public void primAddConfigTableEntry(ConfigTableEntry e) {
		// Updates only this side of the gateway relation; the entry's own gateway field is set
		// elsewhere.
		backConfigTableEntries.add(e);
	}

	public void primRemoveConfigTableEntry(ConfigTableEntry e) {
		backConfigTableEntries.remove(e);
	}

	public String getDBCECUVariantGroup() {
		return dbcECUVariantGroup;
	}

	public void setDBCECUVariantGroup(String pDbcECUVariantGroup) {
		dbcECUVariantGroup = pDbcECUVariantGroup;
	}

	public boolean isDBCECUVariantDefault() {
		return dbcECUVariantDefault;
	}

	public void setDBCECUVariantDefault(boolean pDbcECUVariantDefault) {
		dbcECUVariantDefault = pDbcECUVariantDefault;
	}

	public Rectangle getLayoutLocation(Configuration cfg) {
		// Only x is checked: a missing x means no layout, and y, w and h are then expected to have
		// been stored together with x, as setLayoutLocation does. intValue drops fractions, so
		// 10.7 becomes 10.
		BigDecimal x = getLayoutValue(cfg, "x");
		if (x == null) {
			return null;
		} else {
			BigDecimal y = getLayoutValue(cfg, "y");
			BigDecimal w = getLayoutValue(cfg, "w");
			BigDecimal h = getLayoutValue(cfg, "h");
			return new Rectangle(x.intValue(), y.intValue(), w.intValue(), h.intValue());
		}
	}

	public void setLayoutLocation(Configuration cfg, Rectangle r) {
		// A null rectangle clears all four layout keys, which makes getLayoutLocation return null
		// again.
		if (r == null) {
			setLayoutValue(cfg, "x", null);
			setLayoutValue(cfg, "y", null);
			setLayoutValue(cfg, "w", null);
			setLayoutValue(cfg, "h", null);
		} else {
			setLayoutValue(cfg, "x", BigDecimal.valueOf(r.x));
			setLayoutValue(cfg, "y", BigDecimal.valueOf(r.y));
			setLayoutValue(cfg, "w", BigDecimal.valueOf(r.width));
			setLayoutValue(cfg, "h", BigDecimal.valueOf(r.height));
		}
	}

	protected void computeRequiredSelectedSubconfigurations(Configuration cfg,
			Collection<Configuration> res) {
		// Recurses until it reaches configurations where this ECU has busses. Example: the root
		// has no busses and sub-configurations A and B inherit the selection; A has busses, so A
		// is added, and B is searched further down. Sub-configurations whose selection is not
		// inherited are skipped.
		if (getBusses(cfg).isEmpty()) {
			for (Configuration subCfg : cfg.getSubConfigurations()) {
				if (getSelected(subCfg).isInherited()) {
					computeRequiredSelectedSubconfigurations(subCfg, res);
				}
			}
		} else {
			res.add(cfg);
		}
	}

	// Associations-Management:

	public Collection<ModuleInstance> getModuleInstances() {
		// Read-only live view over all owned module instances, active or not.
		return Collections.unmodifiableCollection(moduleInstances);
	}

	public Collection<ModuleInstance> getModuleInstances(Configuration cfg) {
		// Filters a copy, so the owned set is never changed by the filtering.
		Collection<ModuleInstance> res = new ArrayList<ModuleInstance>(moduleInstances);
		ConfigurationAssignment.filterActive(cfg, res);
		return res;
	}

	public ModuleInstance findModuleInstance(Module mod) {
		// Matches the module by identity and returns the first hit; the iteration order of the
		// backing set is unspecified.
		for (ModuleInstance i : getModuleInstances()) {
			if (i.getModule() == mod) {
				return i;
			}
		}
		return null;
	}

	private void addModuleInstance(ModuleInstance instance) {
		// Sets the owner back-reference so that the mappedBy side agrees.
		moduleInstances.add(instance);
		instance.primSetOwner(this);
	}

	public void removeModuleInstance(ModuleInstance instance) {
		// Port connections are removed first, while the instance still knows its module; then the
		// instance leaves this ECU and its module, and only then is it released.
		removeReferencingECUPortConnections(instance);
		primRemoveModuleInstance(instance);
		instance.release();
	}

	private void primRemoveModuleInstance(ModuleInstance instance) {
		moduleInstances.remove(instance); // notwendig ?
		if (instance.getModule() != null) {
			instance.getModule().primRemoveModuleInstance(instance); // System-sichere Assoziation der Werte
		}
	}

	private void removeReferencingECUPortConnections(ModuleInstance instance) {
		// The back connections are copied before looping because removeECUPort changes the live
		// collection; a connection left with no ECU ports is released by its owner.
		for (NewConnection c : instance.getModule().getECUPortConnections(this)) {
			HashSet<NewConnection> backConnections = new HashSet<NewConnection>(c.getPort().getBackECUPortConnections(this));
			for (NewConnection bc : backConnections) {
				bc.removeECUPort(c.getPort());
				if (bc.getEcuPorts().isEmpty()) {
					bc.getOwner().releaseConnection(bc);
				}
			}
		}
	}

	public ModuleInstance addModule(Module mod) {
		// The instance is attached to this ECU before addMappedRx runs, so that method already
		// sees the owner.
		ModuleInstance i = new ModuleInstance();
		i.setModule(mod);
		addModuleInstance(i);
		i.addMappedRx();
		return i;
	}

	public void removeModule(Module mod) {
		// Does nothing when this ECU has no instance of the module.
		ModuleInstance i = findModuleInstance(mod);
		if (i != null) {
			removeModuleInstance(i);
			mod.primRemoveModuleInstance(i);
		}
	}

	public Collection<Bus> getBusses() {
		// Busses over all configurations; releaseCheck and updateLinBusMasterEntries rely on this
		// unfiltered view.
		Collection<Bus> res = new HashSet<Bus>();
		for (ModuleInstance i : getModuleInstances()) {
			res.addAll(i.getBusses());
		}
		return res;
	}

	public Collection<Bus> getBusses(Configuration cfg) {
		// Only instances active in cfg count, and each reports its busses for cfg.
		Collection<Bus> res = new HashSet<Bus>();
		for (ModuleInstance i : getModuleInstances(cfg)) {
			res.addAll(i.getBusses(cfg));
		}
		return res;
	}

	public Collection<EthernetBus> getEthernetBusses(Configuration cfg) {
		// Active busses narrowed to EthernetBus; getServices makes the same test per port.
		Collection<EthernetBus> res = new HashSet<EthernetBus>();
		for (Bus bus : getBusses(cfg)) {
			if (bus instanceof EthernetBus) {
				res.add((EthernetBus)bus);
			}
		}
		return res;
	}

	public Collection<NewConnection> getECUPortConnections() {
		// Port connections of every module for this ECU, not filtered by configuration.
		Collection<NewConnection> coll = new HashSet<NewConnection>();
		for (Module module : getModules()) {
			coll.addAll(module.getECUPortConnections(this));
		}
		return coll;
	}

	public Collection<MOSTFBlockInstance> getFBlockInstances() {
		return Collections.unmodifiableCollection(fBlockInstances);
	}

	public Collection<MOSTFBlockInstance> getFBlockInstances(Configuration cfg) {
		// Same copy-then-filter approach as for module instances.
		Collection<MOSTFBlockInstance> res = new ArrayList<MOSTFBlockInstance>(fBlockInstances);
		ConfigurationAssignment.filterActive(cfg, res);
		return res;
	}

	public MOSTFBlockInstance findFBlockInstance(MOSTFBlock fBlock) {
		// Identity match on the FBlock; returns the first hit or null.
		for (MOSTFBlockInstance i : getFBlockInstances()) {
			if (i.getFBlock() == fBlock) {
				return i;
			}
		}
		return null;
	}

	private void addFBlockInstance(MOSTFBlockInstance instance) {
		fBlockInstances.add(instance);
		instance.primSetOwner(this);
	}

	public void removeFBlockInstance(MOSTFBlockInstance instance) {
		// Unlike module removal, there is no connection cleanup; the instance is dropped and
		// released.
		fBlockInstances.remove(instance);
		instance.release();
	}

	public MOSTFBlockInstance addFBlock(MOSTFBlock fBlock) {
		// The new instance points to the FBlock before it is attached to this ECU.
		MOSTFBlockInstance i = new MOSTFBlockInstance();
		i.setFBlock(fBlock);
		addFBlockInstance(i);
		return i;
	}

	// Attribute:

	public InheritedValue<Boolean> getActiveAtClmap15offPrim(Configuration cfg) {
		// Reads from this ECU's own assignments through ConfigurationAssignment4ECU.CLAMP15_REF
		// with true as the fallback; the plain getter below unboxes the result.
		return ConfigurationAssignment.getValueFor(getConfigurationAssignments(), ConfigurationAssignment4ECU.CLAMP15_REF, true, cfg);
	}

	public void setActiveAtClmap15offPrim(Configuration cfg, InheritableBoolean v) {
		// Stores v for cfg through the shared helper, which receives this ECU as owner.
		ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4ECU.CLAMP15_REF, v, cfg);
	}

	public boolean getActiveAtClmap15off(Configuration cfg) {
		return getActiveAtClmap15offPrim(cfg).getValue();
	}

	public InheritedValue<Boolean> getLinWUSFlagPrim(Configuration cfg) {
		// Same pattern with false as the fallback for the WUS flag.
		return ConfigurationAssignment.getValueFor(getConfigurationAssignments(), ConfigurationAssignment4ECU.WUS_REF, false, cfg);
	}

	public void setLinWUSFlagPrim(Configuration cfg, InheritableBoolean v) {
		ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4ECU.WUS_REF, v, cfg);
	}

	public boolean getLinWUSFlag(Configuration cfg) {
		return getLinWUSFlagPrim(cfg).getValue();
	}

	public InheritedValue<LinDiagnosticClass> getDiagnosticClassPrim(Configuration cfg) {
		// Null fallback, so getDiagnosticClass can return null when nothing is set.
		return ConfigurationAssignment.getValueFor(getConfigurationAssignments(), ConfigurationAssignment4ECU.DIAGNOSTIC_CLASS_REF, null, cfg);
	}

	public void setDiagnosticClassPrim(Configuration cfg, InheritableLinDiagnosticClass v) {
		ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4ECU.DIAGNOSTIC_CLASS_REF, v, cfg);
	}

	public LinDiagnosticClass getDiagnosticClass(Configuration cfg) {
		return getDiagnosticClassPrim(cfg).getValue();
	}

	
	public InheritedValue<Integer> getDoIPAddressPrim(Configuration cfg) {
		// Null fallback; getDoIpAddress returns the boxed Integer, which may be null.
		return ConfigurationAssignment.getValueFor(getConfigurationAssignments(), ConfigurationAssignment4ECU.DOIP_ADDRESS_REF, null, cfg);
	}

	public void setDoIPAddressPrim(Configuration cfg, InheritablePositiveInteger v) {
		ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4ECU.DOIP_ADDRESS_REF, v, cfg);
	}

	public Integer getDoIpAddress(Configuration cfg) {
		return getDoIPAddressPrim(cfg).getValue();
	}

	
	public InheritedValue<String> getLinWUSTextPrim(Configuration cfg) {
		// Null fallback for the WUS text.
		return ConfigurationAssignment.getValueFor(getConfigurationAssignments(), ConfigurationAssignment4ECU.WUS_TEXT_REF, null, cfg);
	}

	public void setLinWUSTextPrim(Configuration cfg, InheritableString v) {
		ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4ECU.WUS_TEXT_REF, v, cfg);
	}

	public String getLinWUSText(Configuration cfg) {
		return getLinWUSTextPrim(cfg).getValue();
	}

	public InheritedValue<Boolean> getComputeUnspecifiedTimeOutsPrim(Configuration cfg) {
		// true is the fallback for computing unspecified timeouts.
		return ConfigurationAssignment.getValueFor(getConfigurationAssignments(), ConfigurationAssignment4ECU.COMPUTE_UNSPECIFIED_REF, true, cfg);
	}

	public void setComputeUnspecifiedTimeOutsPrim(Configuration cfg, InheritableBoolean v) {
		ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4ECU.COMPUTE_UNSPECIFIED_REF, v, cfg);
	}

	public boolean getComputeUnspecifiedTimeOuts(Configuration cfg) {
		return getComputeUnspecifiedTimeOutsPrim(cfg).getValue();
	}

	public InheritedValue<FlexRayControllerParameter> getLokFRParameterPrim(Configuration cfg) {
		// Returns the inherited wrapper; getLokFRParameter resolves the actual target instead.
		return ConfigurationAssignment.getValueFor(getConfigurationAssignments(), ConfigurationAssignment4ECU.LOKFRPARAMETER_REF, null, cfg);
	}

	public void setLokFRParameterPrim(Configuration cfg, InheritableToOneRelation<FlexRayControllerParameter> value) {
		ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4ECU.LOKFRPARAMETER_REF, value, cfg);
	}

	public FlexRayControllerParameter getLokFRParameter(Configuration cfg) {
		// Resolves through this class's own LOKFRPARAMETER_PRIM_REF rather than the reference on
		// ConfigurationAssignment4ECU that the Prim accessors use.
		return ConfigurationAssignment.getToOneTarget(this, LOKFRPARAMETER_PRIM_REF, cfg);
	}

	public void setLokFRParameter(Configuration cfg, FlexRayControllerParameter value) {
		// The value, null included, is wrapped in a new InheritableToOneRelation before it is
		// stored.
		InheritableToOneRelation<FlexRayControllerParameter> val = new InheritableToOneRelation<FlexRayControllerParameter>(value);
		setLokFRParameterPrim(cfg, val);
	}

	public Collection<FlexRayControllerParameter> getLokFRParameters() {
		// Targets across all configurations; getChildrenVersions lists these as children.
		return ConfigurationAssignment.getToOneTargets(this, ConfigurationAssignment4ECU.LOKFRPARAMETER_REF);
	}

	// TP-Eigenschaften:

	public Collection<TPChannelInstance> getTpChannelInstances() {
		// Live read-only view of every TP channel instance, active or not.
		return Collections.unmodifiableCollection(tpChannelInstances);
	}

	public Collection<? extends TPChannelInstance> getTpChannelInstances(Configuration cfg, TPType tpType) {
		// The type is tested per configuration, because getTpType takes cfg; a null tpType keeps
		// every active instance.
		Collection<TPChannelInstance> res = new ArrayList<TPChannelInstance>();
		for (TPChannelInstance tpChannelInstance : getTpChannelInstances(cfg)) {
			if (tpType != null && tpChannelInstance.getTpType(cfg) != tpType) {
				continue;
			}
			res.add(tpChannelInstance);
		}
		return res;
	}

	public Collection<? extends TPChannelInstance> getTpChannelInstances(TPType tpType) {
		// A null configuration is passed on, so activity filtering is left to filterActive.
		return getTpChannelInstances(null, tpType);
	}

	public Collection<TPChannelInstance> getTpChannelInstances(Configuration cfg) {
		// Copies the instances and filters the copy for cfg.
		Collection<TPChannelInstance> res = new ArrayList<TPChannelInstance>(getTpChannelInstances());
		ConfigurationAssignment.filterActive(cfg, res);
		return res;
	}

	public Collection<? extends TPChannelInstance> getTpCanChannelInstances(Configuration cfg) {
		return getTpChannelInstances(cfg, TPType.CAN);
	}

	public Collection<? extends TPChannelInstance> getTpFrChannelInstances(Configuration cfg) {
		return getTpChannelInstances(cfg, TPType.FR);
	}

	public TPChannelInstance findTpChannelInstance(TPChannelType tpChannelType, TPType tpType) {
		// Uses equals on the channel type, where most lookups below use isSame, and returns the
		// first match.
		for (TPChannelInstance inst : getTpChannelInstances(tpType)) {
			if (inst.getTPChannelType().equals(tpChannelType)) {
				return inst;
			}
		}
		return null;
	}

	public TPChannelInstance findTpFrChannelInstance(TPChannelType tpChannelType) {
		return findTpChannelInstance(tpChannelType, TPType.FR);
	}

	public TPChannelInstance findTpCanChannelInstance(TPChannelType tpChannelType) {
		return findTpChannelInstance(tpChannelType, TPType.CAN);
	}

	private void primAddTpChannelInstance(TPChannelInstance inst) {
		// Attaches without resetting transient TP data; copy relies on this.
		tpChannelInstances.add(inst);
		inst.primSetOwner(this);
	}

	public TPChannelInstance addTpChannelInstance(TPChannelType tpChannelType) {
		// After the new channel is attached, cached data on every reachable TP connection is reset
		// so it is recomputed with the new channel.
		TPChannelInstance inst = new TPChannelInstance();
		inst.setTPChannelType(tpChannelType);
		primAddTpChannelInstance(inst);
		resetTransientTPTypes();
		return inst;
	}

	public void removeTpChannelInst(TPChannelInstance inst) throws IllegalRemoveTPChannelInstanceException {
		// A channel instance that still has node instances cannot be removed and throws instead;
		// after removal the TP connection caches are reset.
		if (!inst.getTPNodeInstances().isEmpty()) {
			throw new IllegalRemoveTPChannelInstanceException(inst);
		}
		tpChannelInstances.remove(inst);
		inst.release();
		resetTransientTPTypes();
	}

	private Collection<TPChannelParameter> getTpChannelParameters() {
		// Parameters of every channel instance, unfiltered, listed as child versions.
		Collection<TPChannelParameter> res = new HashSet<TPChannelParameter>();
		for (TPChannelInstance i : getTpChannelInstances()) {
			res.addAll(i.getParameters());
		}
		return res;
	}

	public Collection<TPNodeInstance> getTPNodeInstances() {
		// Node instances exist only under channel instances and are gathered from all of them,
		// unfiltered.
		Collection<TPNodeInstance> res = new HashSet<TPNodeInstance>();
		for (TPChannelInstance tpChannelInstance : getTpChannelInstances()) {
			res.addAll(tpChannelInstance.getTPNodeInstances());
		}
		return res;
	}

	public Collection<TPNodeInstance> getTPNodeInstances(Configuration cfg) {
		// Copies the node instances and filters the copy by activity in cfg.
		Collection<TPNodeInstance> res = new ArrayList<TPNodeInstance>(getTPNodeInstances());
		ConfigurationAssignment.filterActive(cfg, res);
		return res;
	}

	public Collection<TPNodeInstance> getTPNodeInstances(Configuration cfg, TPType type) {
		// Type is tested first, then activity in cfg; an instance of a different type is never
		// checked for activity.
		Collection<TPNodeInstance> res = new ArrayList<TPNodeInstance>();
		for (TPNodeInstance tpNodeInstance : getTPNodeInstances()) {
			if (tpNodeInstance.getTPType(cfg) == type) {
				if (tpNodeInstance.isActive(cfg)) {
					res.add(tpNodeInstance);
				}
			}
		}
		return res;

	}

	public Collection<TPNodeInstance> getFrTPNodeInstances(Configuration cfg) {
		return getTPNodeInstances(cfg, TPType.FR);
	}

	public TPNodeInstance findTPNodeInstance(TPConnection c, Configuration  cfg, TPType type) {
		// Returns the first active node whose connection of the given type is c itself, compared
		// by identity.
		for (TPNodeInstance inst : getTPNodeInstances(cfg)) {
			if (inst.getTPConnection(cfg, type) == c) {
				return inst;
			}
		}
		return null;
	}

	public TPNodeInstance findTPNodeInstance(TPConnection c, Configuration cfg, TPType type, Side side) {
		// Also requires the owning channel instance to have the same channel type as c and the
		// node's side in cfg to equal side; any mismatch gives null.
		TPNodeInstance inst = findTPNodeInstance(c, cfg, type);
		if (inst != null) {
			if (inst.getOwner().getTPChannelType().isSame(c.getTPChannelType())) {
				return inst.getTPSide(cfg) == side ? inst : null;
			} else {
				return null;
			}
		}
		return null;
	}

	private Collection<TPConnection> getAllTpConnections() {
		HashSet<TPConnection> res = new HashSet<TPConnection>();
		// Connections of all node instances, without a type, passed through filterActive with a
		// null configuration.
		for (TPNodeInstance i : getTPNodeInstances(null)) {
			if (i.getTPConnection() != null) {
				res.add(i.getTPConnection());
			}
		}
		return res;
	}

	public Collection<TPConnection> getTpFrConnections(Configuration cfg) {
		HashSet<TPConnection> res = new HashSet<TPConnection>();
		// Only connections that are not null are kept.
		for (TPNodeInstance i : getTPNodeInstances(cfg)) {
			TPConnection tpFrConnection = i.getTpFrConnection(cfg);
			if (tpFrConnection != null) {
				res.add(tpFrConnection);
			}
		}
		return res;
	}
	
	public Collection<TPConnection> getTpCanConnections(Configuration cfg) {
		HashSet<TPConnection> res = new HashSet<TPConnection>();
		for (TPNodeInstance i : getTPNodeInstances(cfg)) {
			TPConnection tpCanConnection = i.getTpCanConnection(cfg);
			if (tpCanConnection != null) {
				res.add(tpCanConnection);
			}
		}
		return res;
	}

	private Collection<TPNodeParameter> getTpNodeParameters() {
		// Parameters of every node instance, unfiltered, listed as child versions.
		Collection<TPNodeParameter> res = new HashSet<TPNodeParameter>();
		for (TPNodeInstance i : getTPNodeInstances()) {
			res.addAll(i.getParameters());
		}
		return res;
	}

	public Integer getCycleTimeMainFunction() {
		return cycleTimeMainFunction;
	}

	public void setCycleTimeMainFunction(Integer cycleTimeMainFunction) {
		this.cycleTimeMainFunction = cycleTimeMainFunction;
	}

	public TPChannelInstance.Side getTpFrSide(Configuration cfg, TPChannelType type) {
		return getTpSide(cfg, type, TPType.FR);
	}

	public TPChannelInstance.Side getTpCanSide(Configuration cfg, TPChannelType type) {
		return getTpSide(cfg, type, TPType.CAN);
	}
	
	public TPChannelInstance.Side getTpDoIPSide(Configuration cfg, TPChannelType type) {
		return getTpSide(cfg, type, TPType.ETHERNET);
	}
	
	public TPChannelInstance.Side getTpSide(Configuration cfg, TPChannelType type, TPType tpType) {
		// Side of the first matching channel instance in cfg, or null when there is none.
		TPChannelInstance result = getTpChannelInstance(cfg, type, tpType);
		return result == null ? null : result.getTPSide(cfg);
	}

	public Collection<TPChannelInstance> getTpFrChannelInstances(Configuration cfg, TPChannelType type) {
		return getTpChannelInstances(cfg, type, TPType.FR);
	}

	public Collection<TPChannelInstance> getTpCanChannelInstances(Configuration cfg, TPChannelType type) {
		return getTpChannelInstances(cfg, type, TPType.CAN);
	}
	
	public Collection<TPChannelInstance> getTpDoIpChannelInstances(Configuration cfg, TPChannelType type) {
		return getTpChannelInstances(cfg, type, TPType.ETHERNET);
	}
	
	public Collection<TPChannelInstance> getTpLinChannelInstances(Configuration cfg, TPChannelType type) {
		return getTpChannelInstances(cfg, type, TPType.LIN);
	}

	public Collection<TPChannelInstance> getTpChannelInstances(Configuration cfg, TPChannelType type, TPType tpType) {
		// All active channel instances of tpType whose channel type isSame as type.
		Set<TPChannelInstance> result = new HashSet<>();
		for (TPChannelInstance tpInst : getTpChannelInstances(cfg, tpType)) {
			if (type.isSame(tpInst.getTPChannelType())) {
				result.add(tpInst);
			}
		}
		return result;
	}

	public TPChannelInstance getTpChannelInstance(Configuration cfg, TPChannelType type, TPType tpType) {
		// First match only; since the candidates come from a filtered HashSet copy, which match is
		// picked is not fixed when several exist.
		for (TPChannelInstance tpInst : getTpChannelInstances(cfg, tpType)) {
			if (type.isSame(tpInst.getTPChannelType())) {
				return tpInst;
			}
		}
		return null;
	}

	public Set<TPConnection> getTpFrConnections(Configuration cfg, TPChannelType type) {
		return getTpConnections(cfg, type, TPType.FR);
	}

	private Set<TPConnection> getUnsortedTpFrConnections(Configuration cfg, TPChannelType type) {
		// FR connections of active node instances whose channel type isSame as type.
		Set<TPConnection> result = new HashSet<TPConnection>();
		for(TPNodeInstance tpInst : getTPNodeInstances(cfg)) {
			TPConnection tpCon = tpInst.getTpFrConnection(cfg);
			if(tpCon != null && type.isSame(tpCon.getTPChannelType())) {
				result.add(tpCon);
			}
		}
		return result;
	}

	public Set<TPConnection> getTpCanConnections(Configuration cfg, TPChannelType type) {
		return getTpConnections(cfg, type, TPType.CAN);
	}

	private Set<TPConnection> getUnsortedTpCanConnections(Configuration cfg, TPChannelType type) {
		Set<TPConnection> result = new HashSet<TPConnection>();
		for(TPNodeInstance tpInst : getTPNodeInstances(cfg)) {
			TPConnection tpCon = tpInst.getTpCanConnection(cfg);
			if(tpCon != null && type.isSame(tpCon.getTPChannelType())) {
				result.add(tpCon);
			}
		}
		return result;
	}
	
	public Set<TPConnection> getTpConnections(Configuration cfg, TPChannelType type, TPType tpType) {
		// The TreeSet sorts by TPConnection's natural ordering and also drops entries that compare
		// as equal.
		return new TreeSet<TPConnection>(getUnsortedTpConnections(cfg, type, tpType));
	}
	
	public Set<TPConnection> getUnsortedTpConnections(Configuration cfg, TPChannelType type, TPType tpType) {
		// Connections are looked up per cfg and tpType, then filtered by channel type.
		Set<TPConnection> result = new HashSet<TPConnection>();
		for(TPNodeInstance tpInst : getTPNodeInstances(cfg)) {
			TPConnection tpCon = tpInst.getTPConnection(cfg, tpType);
			if(tpCon != null && type.isSame(tpCon.getTPChannelType())) {
				result.add(tpCon);
			}
		}
		return result;
	}
	
	private Set<TPConnection> getAllTpConnections(Configuration cfg, TPChannelType type) {
		// Uses each node's connection without a type argument, unlike the typed lookup above.
		Set<TPConnection> result = new HashSet<TPConnection>();
		for(TPNodeInstance tpInst : getTPNodeInstances(cfg)) {
			TPConnection tpCon = tpInst.getTPConnection();
			if(tpCon != null && type.isSame(tpCon.getTPChannelType())) {
				result.add(tpCon);
			}
		}
		return result;
	}

	public boolean hasTPConnection(Configuration cfg, TPConnection tpCon) {
		// Checks membership in the set of connections whose channel type matches tpCon's.
		return getAllTpConnections(cfg, tpCon.getTPChannelType()).contains(tpCon);
	}


	public Collection<TPChannelInstance> getTpChannelInstances(Configuration cfg, TPConnection tpCon, TPType tpType) {
		// A channel instance is kept only if its node has type tpType, the node's connection
		// isSame tpCon, and the channel has the same TP type and a channel type that isSame
		// tpCon's.
		Collection<TPChannelInstance> result = new HashSet<>();
		for (TPNodeInstance tpNodeInst : getTPNodeInstances(cfg)) {
			if (tpNodeInst.getTPType(cfg) != tpType) {
				continue;
			}
			TPConnection conn = tpNodeInst.getTPConnection();
			TPChannelInstance tpChannelInst = tpNodeInst.getTPChannelInstance();
			if (conn != null && conn.isSame(tpCon)
					&& (tpChannelInst != null)
					&& (tpChannelInst.getTpType(cfg) == tpType)
					&& (tpChannelInst.getTPChannelType().isSame(tpCon.getTPChannelType()))) {
				result.add(tpChannelInst);
			}
		}
		return result;
	}

	public Collection<TPChannelInstance> getTpFrChannelInstances(Configuration cfg, TPConnection tpCon) {
		return getTpChannelInstances(cfg, tpCon, TPType.FR);
	}

	public Collection<TPChannelInstance> getTpDoIpChannelInstances(Configuration cfg, TPConnection tpCon) {
		return getTpChannelInstances(cfg, tpCon, TPType.ETHERNET);
	}


	public Set<TPNodeInstance> getTPNodeInstances(TPChannelType type, TPType tpType, Configuration cfg) {
		// Not filtered by activity; cfg only decides each node's TP type, and a null tpType
		// accepts every type.
		Set<TPNodeInstance> res = new HashSet<>();
		for (TPNodeInstance i : getTPNodeInstances()) {
			if (type.isSame(i.getTPChannelType())) {
				if (tpType == null || i.getTPType(cfg) == tpType) {
					res.add(i);
				}
			}
		}
		return res;
	}

	public Set<TPNodeInstance> getTPNodeInstancesWithChannelType(TPChannelType type, Configuration cfg) {
		// Active node instances whose channel type isSame as type.
		Set<TPNodeInstance> res = new HashSet<>();
		for (TPNodeInstance i : getTPNodeInstances(cfg)) {
			if (type.isSame(i.getTPChannelType())) {
				res.add(i);
			}
		}
		return res;
	}

	public Set<Integer> getFRTPAddresses(Configuration cfg, Bus bus) {
		Set<Integer> ids = new HashSet<Integer>();
		// Only a FlexRay channel yields addresses, and then from every active node instance,
		// whatever bus it is on; null addresses are skipped.
		if (bus instanceof FlexRayChannel) {
			for (TPNodeInstance node : getTPNodeInstances(cfg)) {
				if (node.getPhysicalAddress(cfg) != null) {
					ids.add(node.getPhysicalAddress(cfg));
				}
			}
		}
		return ids;
	}

	/**
	 * @return the wusAssignments
	 */
	public Set<WUSEcuAssignment> getWusEcuAssignments() {
		// Returns the live mutable set, not a read-only view.
		return wusEcuAssignments;
	}

	/**
	 * @return the Assignments from the WUSFunctionCluster, which are active for a given Configuration
	 */
	public Set<WUSEcuAssignment> getEcuAssignments(Configuration configuration) {
		Set<WUSEcuAssignment> configAssList = new HashSet<WUSEcuAssignment>();
		// An assignment counts as active when its function cluster is active in the configuration.
		for (WUSEcuAssignment ecuAss : getWusEcuAssignments()) {
			if (ecuAss.getFunctionCluster().isActive(configuration)) {
				configAssList.add(ecuAss);
			}
		}
		return configAssList;
	}

	public void primAddClusterAssignment(WUSEcuAssignment _ecuAss){
		// Adds only on this side; the assignment's backEcu is set elsewhere.
		wusEcuAssignments.add(_ecuAss);
	}

	/**
	 * @return the busAssignments
	 */
	public Set<ECUBusAssignment> getBusAssignments() {
		// Returns the live mutable set of bus assignments.
		return busAssignments;
	}
	
	public ECUBusAssignment getBusAssignment(Bus _bus) {
		// Finds the first assignment whose bus equals the given bus, or null.
		for(ECUBusAssignment busAssignment : busAssignments) {
			if(busAssignment.getBus().equals(_bus)) {
				return busAssignment;
			}
		}
		return null;
	}
	
	public GatewayMarker getGatewayBehaviour(Bus _bus) {
		ECUBusAssignment busAssignment = getBusAssignment(_bus);
		// An ECU without an assignment for the bus behaves as GatewayMarker.NONE.
		return busAssignment != null ? busAssignment.getGateway() : GatewayMarker.NONE;
	}
	
	public void setSourceNodeIdentifier(Integer sourceNodeIdentifier) {
		this.sourceNodeIdentifier = sourceNodeIdentifier;
	}

	public Integer getSourceNodeIdentifier() {
		return sourceNodeIdentifier;
	}

	public String getSourceNodeIdentifierAsHexString() {
		if (sourceNodeIdentifier != null) {
			return NumberOps.convertToHexString(sourceNodeIdentifier);
		} else {
			return null;
		}
	}
	
	/**
	 * @return all function clusters whose assignments to this ECU are active within the given Configuration
	 */
	public Set<WUSFunctionCluster> getContainingFunctionClusters(Configuration configuration) {
		// Function clusters of the assignments that are active in the configuration, each listed
		// once.
		Set<WUSFunctionCluster> configAssList = new HashSet<WUSFunctionCluster>();
		for (WUSEcuAssignment ecuAss : getEcuAssignments(configuration)) {
			configAssList.add(ecuAss.getFunctionCluster());
		}
		return configAssList;
	}

	
	public <T extends Module> Set<T> getModules(Configuration cfg, Bus bus, Class<? extends T> clazz) {
		// A null bus or null class drops that condition. The raw Set cast is needed because the
		// module is not statically a T; class matching uses isAssignableFrom on the runtime class.
		Set<T> result = new HashSet<>();
		for (ModuleInstance m : getModuleInstances(cfg)) {
			if ((bus == null || m.getBusses(cfg).contains(bus))
					&& (clazz == null || clazz.isAssignableFrom(m.getModule().getClass()))) {
				((Set) result).add(m.getModule());
			}
		}
		return result;
	}

	public Set<ProcessingModule> getProcessingModules(Configuration cfg, Bus bus) {
		// The generic lookup fixed to ProcessingModule; the NM and TP message methods use it.
		return this.<ProcessingModule>getModules(cfg, bus, ProcessingModule.class);
	}

	public Set<ModuleInstance> getModuleInstances(Configuration cfg, Bus bus, Class<? extends Module> clazz) {
		// Same filter as the generic module lookup, but it returns the instances rather than their
		// modules.
		Set<ModuleInstance> result = new HashSet<>();
		for (ModuleInstance m : getModuleInstances(cfg)) {
			if ((bus == null || m.getBusses(cfg).contains(bus))
					&& (clazz == null || clazz.isAssignableFrom(m.getModule().getClass()))) {
				result.add(m);
			}
		}
		return result;
	}

	public Set<ModuleInstance> getExportModuleInstances(Configuration cfg, Bus bus, Class<? extends Module> clazz) {
		// Among the matching instances, keeps those flagged as export modules in cfg.
		Set<ModuleInstance> result = new HashSet<>();
		for (ModuleInstance m : getModuleInstances(cfg, bus, clazz)) {
			if (m.isExportModule(cfg)) {
				result.add(m);
			}
		}
		return result;
	}

	public Set<ModuleInstance> getModuleInstances(Configuration cfg, Class<? extends Module> clazz, GatewayMatrixType gwType) {
		// The bus filter is off; a null gwType keeps every instance of the class.
		Set<ModuleInstance> result = new HashSet<>();
		for (ModuleInstance m : getModuleInstances(cfg, null, clazz)) {
			if (gwType == null || m.hasExportGatewayType(cfg, gwType)) {
				result.add(m);
			}
		}
		return result;
	}

	public boolean hasSendingTransfer(Configuration cfg, Bus bus) {
		// True as soon as one bus-attached processing module has a transfer in the "SEND"
		// direction on the bus.
		for (ModuleInstance m : getModuleInstances(cfg, bus, ProcessingModule.class)) {
			if (!m.getSignalTransfers(cfg, bus, "SEND").isEmpty()) {
				return true;
			}
		}
		return false;
	}

	public boolean hasReceivingTransfer(Configuration cfg, Bus bus) {
		// Mirror of the sending check for the "RECV" direction.
		for (ModuleInstance m : getModuleInstances(cfg, bus, ProcessingModule.class)) {
			if (!m.getSignalTransfers(cfg, bus, "RECV").isEmpty()) {
				return true;
			}
		}
		return false;
	}

	public Collection<SignalTransfer> getAllSignalTransfers(Configuration cfg, Bus bus) {
		// Transfers from bus-attached processing modules in a list, so duplicates are kept.
		List<SignalTransfer> transfers = new ArrayList<>();
		for (ModuleInstance module : getModuleInstances(cfg, bus, ProcessingModule.class)) {
			transfers.addAll(module.getSignalTransfers(cfg, bus));
		}
		return transfers;
	}

	public Collection<SignalTransfer> getAllSignalTransfers(Configuration cfg, Bus bus, String dir) {
		// Asks every active instance, with no bus or class filter at this level; bus and direction
		// are passed on to each instance.
		List<SignalTransfer> transfers = new ArrayList<>();
		for (ModuleInstance module : getModuleInstances(cfg)) {
			transfers.addAll(module.getSignalTransfers(cfg, bus, dir));
		}
		return transfers;
	}

	public boolean hasDestinationTransformation(Bus bus, Configuration cfg) {
		// True when some active transformation has the bus among its destination busses as seen
		// from this ECU.
		for (TransformationModule transfModule : getTransformationModules(cfg)) {
			for (Transformation transf : transfModule.getTransformations(cfg)) {
				if (transf.getDestinationBusses(cfg, this).contains(bus)) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean hasSourceTransformation(Bus bus, Configuration cfg) {
		// Mirror check on the source busses.
		for (TransformationModule transfModule : getTransformationModules(cfg)) {
			for (Transformation transf : transfModule.getTransformations(cfg)) {
				if (transf.getSourceBusses(cfg, this).contains(bus)) {
					return true;
				}
			}
		}
		return false;
	}

	public Collection<EthernetModule> getEthernetModules(Configuration cfg) {
		// Active modules narrowed to EthernetModule.
		Collection<EthernetModule> ethModules = new HashSet<EthernetModule>();
		for (Module module : getModules(cfg)) {
			if (module instanceof EthernetModule) {
				ethModules.add((EthernetModule)module);
			}
		}
		return ethModules;
	}
	
	public final String getTpName() {
		return tpName;
	}
	
	public final void setTpName(String tpName) {
		this.tpName = tpName;
	}

	public void updateLinBusMasterEntries() {
		// A slave clears every entry and returns without marking itself dirty. A master adds an
		// entry for each connected LIN bus that lacks one, removes entries whose bus is no longer
		// connected, and is then marked dirty. Example: busses L1 and L2 with an old entry for L3
		// give entries L1 and L2.
		if (isLinSlave()) {
			linBusMasterEntries.clear();
			return;
		}
		for (Bus bus : getBusses()) {
			if (bus instanceof LINBus && findLinBusMasterEntry((LINBus) bus) == null) {
				addLinBusMasterEntry((LINBus) bus);
			}
		}
		for (LINBusMasterEntry obsoleteEntry : getInvalidLinBusMasterEntries(getBusses())) {
			removeLinBusMasterEntry(obsoleteEntry);
		}

		markAsDirty();
	}

	private void addLinBusMasterEntry(LINBus bus) {
		// New entries start with export turned off.
		LINBusMasterEntry e = new LINBusMasterEntry();
		e.setBus(bus);
		e.setECU(this);
		e.setExportAktiv(false);
		addLinBusMasterEntry(e);
	}

	private HashSet<LINBusMasterEntry> getInvalidLinBusMasterEntries(
			Collection<Bus> busses) {
		// An entry is invalid when its bus is not isSame as any of the given busses.
		HashSet<LINBusMasterEntry> invalidEntries = new HashSet<LINBusMasterEntry>();
		for (LINBusMasterEntry entry : getLinBusMasterEntries()) {
			boolean found = false;
			for (Bus bus : busses) {
				if (entry.getBus().isSame(bus)) {
					found = true;
					break;
				}
			}
			if (!found) {
				invalidEntries.add(entry);
			}
		}
		return invalidEntries;
	}

	public LINBusMasterEntry findLinBusMasterEntry(LINBus bus) {
		// A null bus matches no entry; the match uses isSame, not identity.
		for (LINBusMasterEntry entry : getLinBusMasterEntries()) {
			if (bus != null && bus.isSame(entry.getBus())) {
				return entry;
			}
		}
		return null;
	}

	@Override
	public boolean supportsInheritedVersion() {
		// Always true for ECUs.
		return true;
	}

	public void resetTransientTPTypes() {
		// Resets cached data on every TP connection reachable from this ECU's node instances.
		for (TPConnection inst : getAllTpConnections()) {
			inst.resetTransientData();
		}
	}

	public boolean validTPValues(TPChannelInstance inst, Configuration config, TPChannelParameter param, TPChannelType type, Side side, TPSoftwareType swType) {
		// Any null argument makes the values count as valid. Otherwise they are invalid when
		// another channel instance has, in some configuration returned by
		// getAllSubConfigurations(true), a parameter of the same TP type together with the same
		// channel type, side and software type. Example: two CAN channels of one type, both on the
		// same side and software type, collide.
		if (param == null  || type == null || side == null || config == null || swType == null) {
			return true;
		}
		for (TPChannelInstance i : getTpChannelInstances()) {
			if (i == inst) {
				continue;
			}
			for (Configuration cfg : config.getAllSubConfigurations(true)) {
				TPChannelParameter p = i.getParameterPrim(cfg).getValue();
				if (p != null && p.getTPType() == param.getTPType()) {
					if (type.equals(i.getTPChannelType())) { 
						if (side.equals(i.getTPSide(cfg))) {
							if (swType.equals(i.getSoftwareType(cfg))){
								return false;
							}
						}
					}
				}
			}
		}
		return true;
	}

	public Collection<Service> getServices(Configuration cfg) {
		// For each signal transfer of an active processing module that has a port, the signal's
		// services are added when some Ethernet bus of that port has a message triggering for the
		// transfer in cfg; transfers without a port are skipped.
		HashSet<Service> services = new HashSet<Service>();
		for (ProcessingModule m : getProcessingModules(cfg)) {
			for (SignalTransfer t : m.getSignalTransfers(cfg)) {
				if (t.getPort() == null) {
					continue;
				}
				for (Bus bus : t.getPort().getBusses(cfg)) {
					if (bus instanceof EthernetBus) {
						if (t.getMessageTriggering(cfg, bus) != null) {
							services.addAll(t.getSignal().getServices());
						}
					}
				}
			}
		}
		return services;
	}
}
