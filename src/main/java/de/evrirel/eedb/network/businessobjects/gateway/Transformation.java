package de.evrirel.eedb.network.businessobjects.gateway;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.ConfigurableVersionPart;
import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment4Transformation;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Differentiable;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.Modification;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.can.CANSignalTriggering;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.communication.AbstractSubInfo;
import de.evrirel.eedb.network.businessobjects.communication.CommCollector;
import de.evrirel.eedb.network.businessobjects.communication.CommNode;
import de.evrirel.eedb.network.businessobjects.communication.InfoOwner;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.ModuleInstance;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.businessobjects.most.HistoryOfChanges;
import de.evrirel.eedb.network.businessobjects.most.OptypeCall;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.Assert;
import de.tellevo.util.Equal;
import de.tellevo.util.NumberOps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.persistence.CascadeType;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.BatchFetch;
import org.eclipse.persistence.annotations.BatchFetchType;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Super-Class for transformations.<br/>
 * <br/>
 * 
 * <b>Key/SVS/History:</b> <br/>
 * SVS-Owner is the module which contains the transformation.<br/>
 * IN attributes (sourceInfo) and OUT attributes (destinationInfo, destPorts).<br/>
 * 
 * <b>Inheritance:</b> VersionPart => ConfigurableVersionPart => Transformation<br/>
 * 
 * <b>Persistence:</b> joined inheritance<br/>
 * 
 * <b>ER:</b><br/>
 * - belongs-to TransformationModule<br/>
 * - has-many Sub-Transformations<br/>
 * - n:m relation to Ports<br/>
 * 
 * <b>Responsibility:</b><br/>
 * - Create sub-trafo<br/>
 * - Create communication<br/>
 * - Knows IN-/OUT-Infos<br/> 
 */
@Entity
@Table(name = "G_TRAFO")
@Inheritance(strategy = InheritanceType.JOINED)
@DiscriminatorColumn(name = "TRAFO_CLASS", discriminatorType = DiscriminatorType.STRING)
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public abstract class Transformation extends ConfigurableVersionPart implements IHistoryOfChanges, InfoOwner, HistoryOfChanges {

	/** This interface is used by enumerateActiveSubTrafos(), callee provides an instance to receive all active subtransformations for the configuration */
	public interface Receiver {
		void receive(Port srcPort, AbstractInfo srcInfo, AbstractSubInfo srcSubInfo, Collection<Port> dstPorts, AbstractInfo dstInfo, AbstractSubInfo dstSubInfo, Boolean baes, Boolean baf, SubTransformation.Type type);
	}
	
	/** Source Port of a transformation*/
	@ManyToOne
	@JoinColumn(name = "SRC_PORT_ID")
	private Port sourcePort;

	/** SubTransformations of a Transformation*/
	@OneToMany(mappedBy = "backTransformation", cascade = CascadeType.ALL, orphanRemoval = true)
	protected Set<SubTransformation> subTransformations;

	/** Source Information of a transformation*/
	@OneToOne(targetEntity = AbstractInfo.class, cascade = CascadeType.ALL, orphanRemoval = true)
	@JoinColumn(name = "SRC_INFO_ID")
	protected ValueHolderInterface sourceInfo;
	
	/** Module containing the Transformation*/
	@ManyToOne(targetEntity = TransformationModule.class)
	@JoinColumn(name = "MOD_ID")
	private ValueHolderInterface backTransformationModule;

	@OneToMany(mappedBy = "backHistoryOfChanges", cascade = CascadeType.ALL, orphanRemoval = true)
	private Set<Modification4Transformation> modifications;
	
	/** Ports on the Destination part of a transformation*/
	@ManyToMany(targetEntity = Port.class)
	@JoinTable(name = "G_TRAFO_PORT", joinColumns = { @JoinColumn(name = "G_TRAFO_ID") }, inverseJoinColumns = { @JoinColumn(name = "PORT_ID") })
	private Set<Port> destinationPorts;

	/** Gives the information that a specific Transformation leads to*/
	@OneToOne(targetEntity = AbstractInfo.class, cascade = CascadeType.ALL, orphanRemoval = true)
	@JoinColumn(name = "DST_INFO_ID")
	private ValueHolderInterface destinationInfo;

	/** Informs about the activity of a transformation in a configuration */
	@OneToMany(targetEntity = ConfigurationAssignment4Transformation.class, mappedBy = "owner", cascade = CascadeType.ALL, orphanRemoval = true)
	@BatchFetch(BatchFetchType.JOIN)
	private Set<ConfigurationAssignment4Transformation> configAssignments;

	/** Sub transformation ranges of a Transformation*/
	@OneToMany(mappedBy = "backTransformation", cascade = CascadeType.ALL, orphanRemoval = true)
	protected Set<SubTransformationRange> subTransformationRanges;
	
	/** components compared in diffs*/
	public static final String[] DIFF_COMPONENTS = { "destinationInfo", "destinationPorts" };

	/** attributes compared in diffs*/
	public static final String[] DIFF_ATTRIBUTES = new String[0];

	/**<em>JPA-Constructor</em>*/
	protected Transformation() {
		// see initializeAssociations
	}

	@Override
	public boolean isActive(Configuration cfg) {

		// A transformation is active only if it is in the configuration, has a module, and that
		// module is in the configuration. When a destination info exists, the info must be active
		// in the configuration as well.
		if (!isInConfiguration(cfg))			// isInConfiguration?
			return false;

		if (getTransformationModule() == null)	// Has-module?
			return false;
		if (!getTransformationModule().isInConfiguration(cfg))	// Isinconfiguration?
			return false;

		if (getDestinationInfo() != null)	// has destinationInfo?
			if (!getDestinationInfo().isActive(cfg))	// is destinationInfo active in configuration together with transformation
				return false;

		return true;
	}

	public Collection<Element> getChildrenVersions() {
		Set<Element> res = new HashSet<Element>();
		if (getDestinationInfo() != null)
			res.addAll(getDestinationInfo().getChildrenVersions());
		return res;
	}

	@Override
	public void initializeAssociations() {
		super.initializeAssociations();
		// Fresh holders and sets are set up for new objects, since the JPA constructor leaves
		// fields unset. subTransformations is not set up here.
		backTransformationModule = new ValueHolder();
		modifications = new HashSet<Modification4Transformation>();
		destinationPorts = new HashSet<Port>();
		destinationInfo = new ValueHolder();
		configAssignments = new HashSet<ConfigurationAssignment4Transformation>();
		subTransformationRanges= new HashSet<SubTransformationRange>();
		sourcePort=null;
	}

	/** Copies the transformation; destination ports are mapped via the copyMap and the destination info is copied, too.
	 * */
	@Override
	public Transformation copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
		// Destination ports are not copied. They must already have copies in copyMap, which means
		// the module ports were copied first; the assert enforces this.
		Transformation copy = (Transformation) super.copy(reg, copyMap);
		for (Port p : getDestinationPorts()) {
			Port pCopy = (Port) copyMap.get(p);
			Assert.isNotNull(pCopy);
			copy.addDestinationPort(pCopy);
		}
		if (getDestinationInfo() != null) {
			// The destination info is copied, not shared, because it is owned with cascade and
			// orphan removal.
			AbstractInfo infoCopy = (AbstractInfo) getDestinationInfo().copy(reg, copyMap);
			copy.setDestinationInfoLocal(infoCopy);
		}
		return copy;
	}

	@Override
	public void release() {
		super.release();
		
		// The ports are iterated over a copy because removeDestinationPort removes from
		// destinationPorts, and removing from the live set during iteration would fail.
		for (Port port : new HashSet<Port>(getDestinationPorts())){
			removeDestinationPort(port);
		}
		
		// Setting null detaches the destination info from this transformation. Orphan removal then
		// deletes it on persist.
		setDestinationInfo(null);
	}

	/***********************************************************************************************************************************
	 * CONFIGURATION ASSIGNMENT
	 **********************************************************************************************************************************/

	@Override
	public Collection<ConfigurationAssignment4Transformation> getConfigurationAssignments() {
		return Collections.unmodifiableCollection(configAssignments);
	}

	@Override
	protected ConfigurationAssignment4Transformation createNewConfigurationAssignment() {
		return new ConfigurationAssignment4Transformation();
	}

	@Override
	protected void addConfigurationAssignment(ConfigurationAssignment ca) {
		ConfigurationAssignment4Transformation tca = (ConfigurationAssignment4Transformation)ca;
		configAssignments.add(tca);
		// Owner is set on the assignment side so both ends of the mapped relation agree.
		tca.primSetOwner(this);
	}

	@Override
	public void removeConfigurationAssignment(ConfigurationAssignment cfgAss) {
		// The assignment is released before it is dropped from the set, and orphan removal deletes
		// it on persist.
		cfgAss.release();
		configAssignments.remove(cfgAss);
	}

	/***********************************************************************************************************************************
	 * PORTS
	 **********************************************************************************************************************************/

	/** returns the source port(s) of the transformation*/
	public abstract Collection<Port> getSourcePorts();

	/** Gets the ports of the owning transformation module
	 */
	public Collection<Port> getPorts(Configuration cfg){
		// The configuration is not used, and a missing module throws here.
		return getTransformationModule().getPorts();
	}
	
	/** get all ports of a trafo, source and destination*/
	@SuppressWarnings("unchecked")
	public Set<Port> getConnectedPortsInTransformations(){
		// The result is a new set, so a port that is both source and destination appears once.
		HashSet<Port> res = new HashSet<Port>(getSourcePorts());
		res.addAll(getDestinationPorts());
		return res;
	}

	/***********************************************************************************************************************************
	 * OWNING MODULE
	 **********************************************************************************************************************************/

	/** Returns the module containing the Transformation
	 */
	public TransformationModule getTransformationModule() {
		return (TransformationModule) backTransformationModule.getValue();
	}

	/** Control accessible for: TransformationModule*/
	void primSetTransformationModule(TransformationModule module) {
		backTransformationModule.setValue(module);
	}

	/** Returns owning module
	 * @see de.evrirel.eedb.network.businessobjects.communication.InfoOwner#getOwningModule()
	 */
	@Override
	public final TransformationModule getOwner() {
		return getTransformationModule();
	}

	/***********************************************************************************************************************************
	 * PROCESSING HISTORY
	 **********************************************************************************************************************************/

	/**
	 * sorted collection of entries in the process log
	 */
	@Override
	public Collection<Modification4Transformation> getModifications() {
		// A sorted copy is returned on every call, so ordering follows the natural order of the
		// modifications, and changes to the result never reach the entity.
		return Collections.unmodifiableCollection(new TreeSet<Modification4Transformation>(modifications));
	}

	/** Change history part for the transformation */
	@Override
	public Modification4Transformation addModification(UserAsRole modifier) {
		// The constructor receives this transformation, so the new modification is bound to it
		// before it is stored.
		Modification4Transformation lModification = new Modification4Transformation(this, modifier);
		modifications.add(lModification);
		return lModification;
	}

	@Override
	public void removeModification(Modification<? extends HistoryOfChanges> pModification) {
		modifications.remove(pModification);
	}

	@Override
	public void removeAllModifications() {
		modifications.clear();
	}

	/***********************************************************************************************************************************
	 * DESTINATION PORTS
	 **********************************************************************************************************************************/

	/** Adds a destination port. Creates the relationship to the port, too*/
	public void addDestinationPort(Port port) {
		// A destination port must belong to the owning module. A transformation without a module
		// yet accepts any port. Adding a port twice is a no-op, and the back reference on the port
		// is set only for new ports.
		Assert.isTrue(getTransformationModule()==null||getTransformationModule()==port.getModule());
		if (!getDestinationPorts().contains(port)) {
			destinationPorts.add(port);
			port.primAddDestTransformation(this);
		}
	}

	/** Returns the destination ports of this transformation*/
	@SuppressWarnings("unchecked")
	public Collection<Port> getDestinationPorts() {	
		return destinationPorts;
	}
	
	/** returns all DestinationPorts as comma separated List*/
	public String getDestinationPortsAsString(){
		// A missing port set is shown as an empty list. Sorting makes the string independent of
		// set iteration order, which is what the diff comparison relies on.
		return CollectionsOps.sortedCommaSeparatedList(getDestinationPorts() == null ? Collections.EMPTY_SET : getDestinationPorts());
	}

	/** removes a destination port. Does not remove the port from module!*/
	public void removeDestinationPort(Port port) {
		// Unlike add, removal always requires a module identical to the port's module, so this
		// fails on a transformation that has no module.
		Assert.isIdentical(getTransformationModule(), port.getModule());
		destinationPorts.remove(port);
		port.primRemoveDestTransformation(this);
	}
	
	/**sets the DestinationPorts for a Transformation*/
	@SuppressWarnings("unchecked")
	public void setDestinationPorts(Collection<Port> ports){
		// New ports must all be ports of the owning module. Back references on the old ports are
		// dropped before the set is replaced, and the new set is a copy of the argument.
		Assert.isTrue(getTransformationModule().getPorts().containsAll(ports));
		for (Port port : destinationPorts){
			port.primRemoveDestTransformation(this);
		}
		destinationPorts = new HashSet<Port>(ports);
		for (Port port : destinationPorts){
			port.primAddDestTransformation(this);
		}
	}

	/** Returns owning module
	 * @see de.evrirel.eedb.network.businessobjects.communication.InfoOwner#getOwningModule()
	 */
	@Override
	public TransformationModule getOwningModule() {
		return getTransformationModule();
	}

	/** get Structure of destination info*/
	public MessageStructure getDestinationStructure() {
		return getDestinationInfo() != null ? getDestinationInfo().getStructure() : null;
	}

	/**Returns the destination info AFTER the transformation*/
	public AbstractInfo getDestinationInfo() {
		return (AbstractInfo) destinationInfo.getValue();
	}

	/** sets the value for the destination data*/
	public void setDestinationInfo(AbstractInfo i) {
		setDestinationInfoLocal(i);
	}

	/** sets the destination info; the old info is detached from this transformation and the new one is attached*/
	public void setDestinationInfoLocal(AbstractInfo i) {
		// The old info is detached before the value changes, so it stops registering this
		// transformation. The new info is attached afterwards. Passing null only detaches.
		if (getDestinationInfo() != null) {
			getDestinationInfo().setTransformationAndFixRegistrationAtSlaves(null);
		}
		destinationInfo.setValue(i);
		if (getDestinationInfo() != null) {
			getDestinationInfo().setTransformationAndFixRegistrationAtSlaves(this);
		}
	}


	/***********************************************************************************************************************************
	 * SUB INFOS
	 **********************************************************************************************************************************/

	/** Returns a collection of subinfos which are involved in the transformation.
	 * @see de.evrirel.eedb.network.businessobjects.communication.InfoOwner#getSubInfos(de.evrirel.eedb.network.sessionmanagement.Configuration, de.evrirel.eedb.network.businessobjects.communication.AbstractInfo)*/
	@Override
	public abstract Collection<AbstractSubInfo> getSubInfos(Configuration cfg, AbstractInfo info);

	/** Get all SubTransformations in this transformation*/
	public abstract Collection<? extends SubTransformation> getSubTransformations();

	/** Get all SubTransformations in this transformation, which are active in the configuration*/
	public abstract Collection<? extends SubTransformation> getSubTransformations(Configuration cfg);

	/** Returns the active signal positions in the configuration*/
	public abstract Collection<SignalPosition> getActiveSignalPositions(Configuration cfg, boolean send);
	
	/** SubTransformationRange represents a Signal within a Source and/or Destination Info without being part of a SubTransformation */
	public Collection<SubTransformationRange> getSubTransformationRanges() {
		return Collections.unmodifiableCollection(subTransformationRanges);
	}

	public String getKind(){
		return "old";
	}

	/**Enumerates the active subtransformations in a given configuration*/
	public void enumerateActiveSubTrafos(Transformation.Receiver r, Configuration cfg) {
		// Every subtransformation reports the destination ports and destination info of this whole
		// transformation, because only the source side is held per subtransformation. The baf
		// argument is always null here.
		for (SubTransformation subTrafo : getSubTransformations(cfg))
			r.receive(subTrafo.getSourcePort(), subTrafo.getSourceInfo(), subTrafo.getSourceSubInfo(), getDestinationPorts(), getDestinationInfo(), subTrafo.getDestinationSubInfo(), subTrafo
					.isBaes(), null, subTrafo.getType());
	}
	
	public void addToCommCollector(CommCollector cc, Configuration cfg) {
		Transformation.Receiver r = new Transformation.Receiver() {

			@Override
			public void receive(Port srcPort, AbstractInfo srcInfo, AbstractSubInfo srcSubInfo, Collection<Port> dstPorts, AbstractInfo dstInfo, AbstractSubInfo dstSubInfo, Boolean baes, Boolean baf, SubTransformation.Type type) {
				// Only a complete KOP subtransformation, with source port, info and subinfo plus
				// destination ports, info and subinfo, links an IN node to an OUT node as a
				// transformation. A KOP entry without a full destination side is added as plain IN
				// communication on the source port. Every other type only adds the OUT side, and
				// only when destination info and subinfo are present.
				if (srcPort != null && srcInfo != null && srcSubInfo != null && type == SubTransformation.Type.KOP)
					if (!dstPorts.isEmpty() && dstInfo != null && dstSubInfo != null)
						for (Port dstPort : dstPorts) {
							for (ModuleInstance i : cc.getModuleInstances(cfg, dstPort)) {
								for (Bus dstBus : cc.getBusses(cfg, dstPort, i)) {
									CommNode outNode = dstBus.createCommNode(cfg, i, CommNode.Direction.OUT, dstInfo, dstSubInfo);								
									if (outNode != null) {
										// Source busses are looked up for the destination module
										// instance, so both nodes of a pair belong to the same
										// instance context. Each OUT node is
										// paired with every IN node it can get, one pair per
										// source bus.
										for (Bus srcBus : cc.getBusses(cfg, srcPort, i)) {
											CommNode inNode = srcBus.createCommNode(cfg, i, CommNode.Direction.IN, srcInfo, srcSubInfo);
											// createCommNode may return null, for example when the
											// bus does not carry the info. Such a pair is skipped,
											// leaving the OUT node without a transforming partner
											// on that bus.
											if(inNode != null) {
												inNode.setTransforming();
												outNode.setTransforming();
												cc.addTransformation(inNode, outNode);												
											}
										}
									}
								}
							}
						}
					else
						srcPort.addToCommCollector(cc, cfg, CommNode.Direction.IN, srcInfo, srcSubInfo, true);
				else
					if (dstInfo != null && dstSubInfo != null)
						for (Port dstPort : dstPorts)
							dstPort.addToCommCollector(cc, cfg, CommNode.Direction.OUT, dstInfo, dstSubInfo, true);

			}
			
		};
		enumerateActiveSubTrafos(r, cfg);
	}
	
	
	/***********************************************************************************************************************************
	 * COMPARISON
	 **********************************************************************************************************************************/
	
	/** compares destination info and destination ports*/
	@Override
	public boolean areDiffKeyAttributesEqual(Differentiable differentiable) {
		// Two transformations only match if they have the same concrete class and equal
		// destination info keys, where both null or the same instance counts as equal. Their
		// destination ports must also have the same sorted names.
		if (getClass() == differentiable.getClass()) {
			Transformation rhs = (Transformation) differentiable;
			return (getDestinationInfo() == rhs.getDestinationInfo()
					|| getDestinationInfo() != null && getDestinationInfo().areDiffKeyAttributesEqual(rhs.getDestinationInfo()))
					&& this.getDestinationPortsAsString().equals(rhs.getDestinationPortsAsString());
		}
		return false;
	}

	/** returns a String for comparison*/
	@Override
	public String getDiffName() {
		// This requires a module; without one it throws. The string also serves as toString and
		// getName.
		return  this.getTransformationModule().getName() + "." + this.getKind() + "->" + this.getDestinationPortsAsString() + ":" +this.getDestinationInfo();
	}

	/** from named interface */
	@Override
	public String toString(){
		return getDiffName();
	}
	
	/** also return toString*/
	@Override
	public String getName(){
		return toString();
	}
	
	/** adds the destination info if used port is one of destination port*/
	public void addCommunicatedInfos(Configuration cfg, Port p, CommNode.Direction dir, Collection<AbstractInfo> res) {
		// A null direction or OUT qualifies. A null configuration skips the activity check.
		if ((dir == null || dir == CommNode.Direction.OUT) && getDestinationPorts().contains(p) && getDestinationInfo() != null)
			if (cfg == null || isActive(cfg))
				res.add(getDestinationInfo());
	}

	/** return destination triggerings*/
	public Collection<MessageTriggering> getDestinationTriggerings(Configuration cfg, ECU ecu, Bus filter) {		
		Collection<MessageTriggering> res = new ArrayList<MessageTriggering>();
		if (getDestinationStructure() != null)
			for (Port p : getDestinationPorts())
				for (Bus bus : p.getBusses(cfg, ecu))
					if (bus instanceof BusWithMessageTriggerings && (filter == null || filter == bus)) {
						// Only busses that can hold message triggerings count. A null filter
						// accepts every bus; otherwise only the identical bus is accepted.
						MessageTriggering mtrg = ((BusWithMessageTriggerings) bus).findTriggeringFor(cfg, getDestinationStructure());
						if (mtrg != null)
							res.add(mtrg);
					}
		return res;
	}

	/** Returns destination triggering with this signal position
	 */
	public Collection<CANSignalTriggering> getDestinationTriggerings(Configuration cfg, ECU ecu, Bus filter, SignalPosition pos) {
		Collection<CANSignalTriggering> res = new ArrayList<CANSignalTriggering>();
		for (MessageTriggering mtrg : getDestinationTriggerings(cfg, ecu, filter)) {
			CANSignalTriggering strg = mtrg.findSignalTriggering(pos);
			if (strg != null)
				res.add(strg);
		}
		return res;
	}

	/** returns if destination info is a Most info */
	@SuppressWarnings("unchecked")
	public boolean isMOST() {
		return getDestinationInfo() != null && getDestinationInfo().isMOST();
	}

	/** returns the busses where the info is sent out / received by. Defined by IN or OUT, Also defined by Configuration and accordingly ecu<br>*/
	public Collection<Bus> getBusses(Configuration cfg, ECU ecu, CommNode.Direction dir) {
		Assert.isNotNull(dir, "comm direction expected");
		// IN selects source busses. Every other direction selects destination busses.
		return dir == CommNode.Direction.IN ? getSourceBusses(cfg, ecu) : getDestinationBusses(cfg, ecu);
	}
	
	/** returns the busses where the info is sent out / received by. Defined by IN. Also defined by Configuration and accordingly ecu*/
	public Collection<Bus> getSourceBusses(Configuration cfg, ECU ecu) {
		HashSet<Bus> busses = new HashSet<Bus>();
		for (Port port : getSourcePorts())
			busses.addAll(port.getBusses(cfg, ecu));
		return busses;
	}
	
	public Collection<Bus> getSourceBusses(Configuration cfg) {
		HashSet<Bus> busses = new HashSet<Bus>();
		for (Port port : getSourcePorts())
			busses.addAll(port.getBusses(cfg));
		return busses;
	}

	/** Returns the busses where the info is sent out / received by. Defined by OUT. Also defined by Configuration and accordingly ecu*/
	public Collection<Bus> getDestinationBusses(Configuration cfg, ECU ecu) {
		HashSet<Bus> busses = new HashSet<Bus>();
		for (Port port : getDestinationPorts())
			busses.addAll(port.getBusses(cfg, ecu));		
		return busses;
	}

	/** Returns the busses where the info is sent out / received by. Only defined by configuration*/
	public Collection<Bus> getDestinationBusses(Configuration cfg) {
		HashSet<Bus> busses = new HashSet<Bus>();
		for (Port port : getDestinationPorts())
			busses.addAll(port.getBusses(cfg));	
		return busses;
	}

	/** Returns the source info.*/
	public abstract AbstractInfo getSourceInfo();

	/** return structure of source info*/
	public MessageStructure getSourceStructure() {
		return getSourceInfo() != null ? getSourceInfo().getStructure() : null;
	}

	/** return optype of source info
	 */
	public OptypeCall getSourceOptype() {
		return getSourceInfo() != null ? getSourceInfo().getOptypeCall() : null;
	}

	/** return optype of destination info*/
	public OptypeCall getDestinationOptype() {
		return getDestinationInfo() != null ? getDestinationInfo().getOptypeCall() : null;
	}

	/***********************************************************************************************************************************
	 * SUBTRANSFORMATIONS
	 **********************************************************************************************************************************/
	
	/**adds a subtrafo*/
	public abstract SubTransformation addSubTransformation();
	
	/** Returns the first active subtransformation with the given signal on source (send) or destination side, or null */
	public SubTransformation findSubTransformation(Signal signal, Configuration cfg, boolean directionSend) {		
		for (SubTransformation sub : getSubTransformations(cfg)) {
			AbstractSubInfo info = directionSend ? sub.getSourceSubInfo() : sub.getDestinationSubInfo();
			// The first match in iteration order of the active subtransformations wins. Subinfos
			// without a signal never match, even for a null signal.
			if (info != null && info.getSignal() != null && Equal.areObjectsEqual(info.getSignal(), signal))
				return sub;
		}
		return null;
	}
	
	/** Returns whether the transformation has a frame information in its source or destination side.*/
	public boolean isFrameTrafo(){
		return (getSourceInfo() != null && getSourceInfo().isFrameInfo()) || (getDestinationInfo() != null && getDestinationInfo().isFrameInfo());
	}
	
	/**Add SubTransformationRange and bind to Transformation*/
	public  SubTransformationRange addSubTransformationRange(SubTransformationRange subTransformationRange){
		// The range is added first and then told its owner, so both ends of the mapped relation
		// agree.
		subTransformationRanges.add(subTransformationRange);
		subTransformationRange.primSetTransformation(this);
		return subTransformationRange;
	}

	public void createSubTransformations(Factory fct, SubTransformationRange range){	
	}
	
	public void removeSubTransformationRange(SubTransformationRange subTransformationRange){
	}
	
	/** Returns all positions overlapping with a given range
	 @param startPos	first bit of range 
	 @param endPos		last bit of range
	 @param direction 	direction of info where position should be found
	 */
	public Collection<SignalPosition> getOverlappingPositions(Configuration cfg, int startPos, int endPos, CommNode.Direction direction){
		MessageStructure str = direction == CommNode.Direction.IN ? getSourceStructure() : getDestinationStructure();
		if(str != null)
			return str.getOverlappingPositions(cfg, startPos, endPos);
		else
			return Collections.emptyList();
	}
	
	/** Returns if the given range has no (sub)trafo defined in within a given configuration.
	 @param startBit	first bit of range 
	 @param endBit		last bit of range
	 @param direction 	direction of info where position should be found
	 */
	public boolean isFreeSubTrafoRange(Configuration cfg, int startBit, int endBit, CommNode.Direction direction){
		
		// look in SubTrafoRanges
		for (SubTransformationRange trafoRange : getSubTransformationRanges()){
			// The loop walks each bit of the requested range, so a single shared bit marks the
			// range as occupied. Example: a range starting at bit 8 with length 4 covers bits 8 to
			// 11, so a request for bits 10 to 20 returns false. When startBit is greater than
			// endBit, nothing is checked and the range counts as free.
			for (int pos = startBit; pos <= endBit; ++pos){
				Integer start = direction == CommNode.Direction.IN ? trafoRange.getStartBitSrc() : trafoRange.getStartBitDst();
				// start + length - 1 gives the last covered bit. The start bit is unboxed here, so
				// a range with no start bit on the requested side throws.
				if (NumberOps.isBetween(pos, start, start + trafoRange.getLength() - 1))
					return false;
			}
		}

		// look in SubTrafos
		for (SubTransformation subTrafo : getSubTransformations(cfg)) {
			// Subtransformations with no signal position on the requested side cannot overlap and
			// are skipped.
			SignalPosition sigPos = direction == CommNode.Direction.IN ? subTrafo.getSourceSignalPosition() : subTrafo.getDestinationSignalPosition();
			if (sigPos==null)
				continue;
			
			for (int pos = startBit; pos <= endBit; ++pos){
				if (NumberOps.isBetween(pos, sigPos.getFirstBitPosition(), sigPos.getLastBitPosition()) ){
					return false;
				}
			}
		}
		return true;
	}

	/** Returns this transformation.
	 * @see de.evrirel.eedb.network.businessobjects.communication.InfoOwner#getTransformation()*/
	@Override
	public Transformation getTransformation() {
		return this;
	}
	
	public Port getSourcePort() {
		return sourcePort;
	}
	
	public void setSourcePort(Port p) {
		sourcePort= p;
	}
}
