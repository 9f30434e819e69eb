/*
 * A persisted processing module that owns signal transfers, both regular ones tied to a port and
 * internal ones without a port, and answers queries on them filtered by configuration, bus,
 * direction or signal. It also holds the inverse sides of its links to TP connections (as source
 * or target), FBlock instances and WUS FBlock assignments, and reports these as parent versions.
 * Adding a transfer through the six-argument addTransfer picks a port when none is given, drops a
 * matching internal transfer, then resets transient data on every linked TP connection. Removing a
 * transfer also clears mapped Rx data on module instances and resets those TP connections.
 */
package de.evrirel.eedb.network.businessobjects.can;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.communication.AbstractSubInfo;
import de.evrirel.eedb.network.businessobjects.communication.InternalSignalInfo;
import de.evrirel.eedb.network.businessobjects.communication.InternalSignalSubInfo;
import de.evrirel.eedb.network.businessobjects.communication.MessageSubInfo;
import de.evrirel.eedb.network.businessobjects.communication.StructureInfo;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrame;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetPDU;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.DefaultPortNotRemovableException;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FBlockInstance;
import de.evrirel.eedb.network.businessobjects.global.FlexRayFrame;
import de.evrirel.eedb.network.businessobjects.global.Function;
import de.evrirel.eedb.network.businessobjects.global.IElementWithUniqueName;
import de.evrirel.eedb.network.businessobjects.global.IManualFunction;
import de.evrirel.eedb.network.businessobjects.global.IllegalRemoveConnectedPortException;
import de.evrirel.eedb.network.businessobjects.global.IllegalRemovePortFromFBlockException;
import de.evrirel.eedb.network.businessobjects.global.ModuleInstance;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.wus.WUSFBlockAssignment;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.Assert;
import de.tellevo.util.CompareTo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "MOD")
@DiscriminatorValue("ProcessingModule")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class ProcessingModule extends AbstractProcessingModule<SignalTransfer> implements IManualFunction, IElementWithUniqueName {

	private static final Class<?>[] PARENT_VERSION_CLASSES = new Class<?>[] { ECU.class, TPConnection.class, Function.class };
	private static final Class<?>[] CHILDREN_VERSION_CLASSES = new Class<?>[] { CANMessage.class, LINFrame.class, MessageStructure.class, PDU.class, EthernetPDU.class, CANFrame.class, EthernetFrame.class, FlexRayFrame.class };

	public static final String[] DIFF_COMPONENTS = new String[] { "allTransfers" };

	/**
	 * Inverse side of TPConnection.sourceModules; because of mappedBy, JPA stores this link from
	 * the TPConnection side, and primAddSource/primRemoveSource only keep this in-memory view in
	 * step.
	 */
	@ManyToMany(targetEntity = TPConnection.class, mappedBy = "sourceModules")
	private Set<TPConnection> backSrcTPConnections;

	/**
	 * Inverse side of TPConnection.targetModules, kept in step through primAddTarget and
	 * primRemoveTarget.
	 */
	@ManyToMany(targetEntity = TPConnection.class, mappedBy = "targetModules")
	private Set<TPConnection> backTgrTPConnections;

	/**
	 * Inverse side of FBlockInstance.fBlock; getFunctions derives the owning functions from these
	 * instances.
	 */
	@OneToMany(targetEntity = FBlockInstance.class, mappedBy = "fBlock")
	private Set<FBlockInstance> backFBlockInstances;
	
	//BIDIRECTIONAL
	@OneToMany(mappedBy="backFBlock", cascade=CascadeType.ALL, orphanRemoval = true)
	private Set<WUSFBlockAssignment> wusFblockAssignments; 

	@SuppressWarnings("unused")
	public ProcessingModule() {
	}

	/**
	 * Passes the name to the superclass; initializeAssociations must still have run before any
	 * getter here is used, since the getters wrap the sets it creates.
	 */
	public ProcessingModule(String name) {
		super(name);
	}

	@Override
	public void initializeAssociations() {
		// Super runs first so inherited associations exist before this class adds its own empty
		// sets.
		super.initializeAssociations();
		backSrcTPConnections = new HashSet<TPConnection>();
		backTgrTPConnections = new HashSet<TPConnection>();
		backFBlockInstances = new HashSet<FBlockInstance>();
		// Bidirectional
		wusFblockAssignments = new HashSet<WUSFBlockAssignment>();
	}

	@Override
	public ProcessingModule copy(ObjectRegistry reg,
			Map<VersionPart, VersionPart> copyMap) {
		ProcessingModule copy = (ProcessingModule) super.copy(reg, copyMap);
		// Copies count as manually created, so canBeDeletedByUser lets any user delete them
		// without checking rights.
		copy.setManuallyCreated(true);
		return copy;
	}

	@Override
	public Collection<Element> getBequeathingParentVersions() {
		// Adds to the collection returned by super, so that collection must accept addAll; both TP
		// connection directions count as bequeathing parents.
		Collection<Element> res = super.getBequeathingParentVersions();

		res.addAll(getAllTargets());
		res.addAll(getSources());

		return res;
	}

	@Override
	public Collection<? extends Element> getParentVersions() {
		// Copied into a HashSet so that elements reached by several paths appear once and the
		// collection from super is left untouched.
		Collection<Element> res = new HashSet<Element>(super.getParentVersions());

		res.addAll(getAllTargets());
		res.addAll(getSources());
		res.addAll(getFunctions());
		res.addAll(getFunctionClusters());

		return res;
	}

	@Override
	public Collection<? extends Element> getUsingParentVersionsInConfiguration(Configuration config) {
		// Unlike getParentVersions, functions and function clusters are not added here, only TP
		// connections that the configuration contains.
		Collection<Element> res = new HashSet<Element>(super.getUsingParentVersionsInConfiguration(config));

		res.addAll(getAllTargets(config));
		res.addAll(getSources(config));

		return res;
	}

	@SuppressWarnings({"unchecked","rawtypes"})
	public Collection<SignalTransfer> getSignalTransfers() {
		// The raw cast only retypes the filtered result; internal transfers are removed by
		// filterNonInternals.
		return (Collection)filterNonInternals(super.getTransfers());
	}

	@SuppressWarnings({"unchecked","rawtypes"})
	public Collection<SignalTransfer> getSignalTransfers(Configuration cfg) {
		return (Collection)filterNonInternals(super.getTransfers(cfg));
	}

	@SuppressWarnings({"unchecked","rawtypes"})
	public Collection<SignalTransfer> getSignalTransfers(Configuration cfg, String direction) {
		return (Collection)filterNonInternals(super.getTransfers(cfg, direction));
	}

	public Collection<SignalTransfer> getSignalTransfers(Configuration cfg, String direction, MessageStructure str) {
		return (Collection)filterNonInternals(super.getTransfers(cfg, direction, str));
	}

	/**
	 * A transfer is kept if its port lies on at least one of the given buses; with ecu set, only
	 * the port's buses seen from that ECU count, and dir null means both directions. Example: a
	 * port on buses {A, B} and busses {B, C} adds the transfer once, because the inner loop breaks
	 * on B.
	 */
	public Collection<SignalTransfer> getSignalTransfers(Configuration cfg, Collection<Bus> busses, ECU ecu, String dir){
		Collection<SignalTransfer> res = new ArrayList<SignalTransfer>();
		Collection<SignalTransfer> transfers = dir==null ? getSignalTransfers(cfg) : getSignalTransfers(cfg, dir);
		for(SignalTransfer st:transfers) {
			// Transfers without a port cannot be matched to a bus, so they never appear in the
			// result.
			if(st.getPort() == null) continue;
			for(Bus bus:busses) {
				Set<Bus> portBusses = ecu==null ? st.getPort().getBusses(cfg) : st.getPort().getBusses(cfg, ecu);
				if (portBusses.contains(bus)) {
					res.add(st);
					break;
				}
			}
		}
		return res;
	}

	public Collection<SignalTransfer> getSignalTransfers(Configuration cfg, Bus bus, String direction){
		return getSignalTransfers(cfg, Collections.singleton(bus), null, direction);
	}

	public Collection<SignalTransfer> getSignalTransfers(Configuration cfg, Bus bus){
		return getSignalTransfers(cfg, Collections.singleton(bus), null, null);
	}

	@Override
	public Collection<SignalTransfer> getTransfers(Configuration cfg, Bus bus) {
		return getSignalTransfers(cfg, bus);
	}

	@Override
	public Collection<SignalTransfer> getTransfers() {
		// The flag false yields the transfers without the internal ones; getAllTransfers passes
		// true, which is the list getInternalTransfer scans for internal transfers.
		return super.getTransfers(false);
	}

	public Collection<SignalTransfer> getAllTransfers() {
		return super.getTransfers(true);
	}

	public Collection<InternalSignalTransfer> getInternalTransfers() {
		return getInternalTransfer(null);
	}

	/**
	 * A null configuration keeps every internal transfer; otherwise only those active in cfg are
	 * kept.
	 */
	public Collection<InternalSignalTransfer> getInternalTransfer(Configuration cfg) {
		Collection<InternalSignalTransfer> internalTransfers = new HashSet<InternalSignalTransfer>();
		for(SignalTransfer st:super.getTransfers(true)) {
			if(st.isInternal() && (cfg==null || st.isActive(cfg))) {
				internalTransfers.add((InternalSignalTransfer)st);
			}
		}
		return internalTransfers;
	}

	/**
	 * Matches with isSame instead of identity; the scan covers internal transfers of all
	 * configurations.
	 */
	public Collection<InternalSignalTransfer> findInternalTransfers(Signal signal) {
		Collection<InternalSignalTransfer> foundInternals = new HashSet<InternalSignalTransfer>();
		for(InternalSignalTransfer st : getInternalTransfers()) {
			if(st.getSignal().isSame(signal)) {
				foundInternals.add(st);
			}
		}
		return foundInternals;
	}

	/**
	 * Returns the first internal transfer for the signal with the given direction, or null; if
	 * several match, HashSet order decides which one is returned.
	 */
	public InternalSignalTransfer findInternalTransfer(Signal signal, String direction) {
		for(InternalSignalTransfer st : findInternalTransfers(signal)) {
			if(st.getDirection().equals(direction)) return st;
		}
		return null;
	}

	@Override
	protected SignalTransfer createNewTransfer(AbstractInfo newInfo) {
		return newInfo instanceof InternalSignalInfo?
				new InternalSignalTransfer():new SignalTransfer();
		}

	public SignalTransfer addSignalTransfer(Message message, SignalPosition signalPosition, Port port) {
		// Defaults the direction to "SEND".
		return addSignalTransfer(message, signalPosition, "SEND", port);
	}

	@Deprecated
	public SignalTransfer addSignalTransfer(final Message message,
			final SignalPosition signalPosition, final String direction,
			final Port port) {
		// The message argument is ignored; the structure is taken from the signal position's owner
		// instead.
		return addSignalTransfer(signalPosition, direction, port);
	}

	public SignalTransfer addSignalTransfer(final SignalPosition signalPosition,
			final String direction, final Port port) {
		// The info names the structure that owns the position, and the sub info names the position
		// inside it.
		StructureInfo newInfo = new StructureInfo(signalPosition.getOwner());
		MessageSubInfo newSubInfo = new MessageSubInfo(signalPosition);
		return addTransfer(newInfo, newSubInfo, direction, port);
	}

	public InternalSignalTransfer addInternalSignalTransfer(Signal signal, String direction) {
		InternalSignalInfo newInfo = new InternalSignalInfo(signal);
		InternalSignalSubInfo newSubInfo = new InternalSignalSubInfo(signal);
		// No port is given, because internal transfers are not bound to a port.
		return (InternalSignalTransfer)addTransfer(newInfo, newSubInfo, direction, null);
	}

	@Override
	public void removeTransfer(AbstractTransfer signalTransfer) {
		// Super removes the transfer first, then mapped Rx entries that point at it are dropped,
		// and finally the TP connections reset their transient data.
		super.removeTransfer(signalTransfer);
		removeMappedRxAttributes((SignalTransfer)signalTransfer);
		transfersChanged();
	}

	private void removeMappedRxAttributes(final SignalTransfer pSignalTransfer) {
		// Every module instance of this module drops its Rx mapping to the removed transfer.
		for (final ModuleInstance inst : getModuleInstances()) {
			inst.removeMappedRx(pSignalTransfer);
		}
	}

	public static Class<?>[] getChildrenVersionClasses() {
		return CHILDREN_VERSION_CLASSES;
	}

	public static Class<?>[] getParentVersionClasses() {
		return PARENT_VERSION_CLASSES;
	}

	public Collection<CANMessage> getSentNetworkManagementCANMessages(final Configuration cfg, final Bus bus) {
		// Wraps getNetworkManagementCANMessages with direction "SEND"; the companion below uses
		// "RECV".
		return getNetworkManagementCANMessages(cfg, bus, "SEND");
	}

	public Collection<CANMessage> getReceivedNetworkManagementCANMessages(final Configuration cfg, final Bus bus) {
		return getNetworkManagementCANMessages(cfg, bus, "RECV");
	}

	public Collection<CANMessage> getNetworkManagementCANMessages(final Configuration cfg, final Bus bus, final String dir) {
		// A set, so several signals carried by the same NM message add it once; transfers whose
		// message on this bus is not a CAN message are skipped.
		Collection<CANMessage> nmMessages = new HashSet<CANMessage>();

		for (SignalTransfer signalTransfer : getSignalTransfers(cfg, bus, dir)) {
			CANMessage msg = getMessage(signalTransfer, cfg, bus);

			if (msg != null && msg.isTypeNetworkManagement()) {
				nmMessages.add(msg);
			}
		}
		return nmMessages;
	}


	public Collection<CANMessage> getSentOpeningTransportProtocolMessages(final Configuration cfg, final Bus bus) {
		// Only sent transfers on the bus are scanned; their CAN messages are kept when typed as
		// transport protocol opening.
		final Collection<CANMessage> tpMessages = new HashSet<>();

		for (final SignalTransfer signalTransfer : getSignalTransfers(cfg, bus, "SEND")) {
			CANMessage cMsg = getMessage(signalTransfer, cfg, bus);
			if (cMsg != null && cMsg.isTypeTransportProtocolOpening()) {
				tpMessages.add(cMsg);
			}
		}
		return tpMessages;
	}

	public Collection<CANMessage> getSentNetworkManagementHighCANMessages(final Configuration cfg, final Bus bus) {
		return getNetworkManagementHighCANMessages(cfg, bus, "SEND");
	}

	public Collection<CANMessage> getReceivedNetworkManagementHighCANMessages(final Configuration cfg, final Bus bus) {
		return getNetworkManagementHighCANMessages(cfg, bus, "RECV");
	}

	public Collection<CANMessage> getNetworkManagementHighCANMessages(final Configuration cfg, final Bus bus, final String dir) {
		// Same scan as getNetworkManagementCANMessages but keeps messages typed as NM High.
		final Collection<CANMessage> nmhMessages = new HashSet<CANMessage>();
		for (SignalTransfer signalTransfer : getSignalTransfers(cfg, bus, dir)) {

			CANMessage msg = getMessage(signalTransfer, cfg, bus);

			if (msg != null && msg.isTypeNetworkManagementHigh()) {
				nmhMessages.add(msg);
			}
		}
		return nmhMessages;
	}

	public Collection<? extends TriggeredMessage> getSentNetworkManagementMessages(final Configuration cfg, final BusWithMessageTriggerings bus) {
		// Works on triggered messages of any bus type, not only CAN, and keeps those typed as
		// gateway NM.
		final Collection<TriggeredMessage> sentNmhMessages = new HashSet<TriggeredMessage>();

		for (SignalTransfer signalTransfer : getSignalTransfers(cfg, bus, "SEND")) {
			TriggeredMessage msg = getTriggeredMessage(signalTransfer, cfg, bus);

			// get all sent NM-High-Messages
			if (msg != null && msg.isGatewayNMType()) {
				sentNmhMessages.add(msg);
			}
		}
		return sentNmhMessages;
	}

	public Collection<CANMessage> findFrTpRequests(final Configuration cfg, final Bus bus) {
		// Scans received transfers and keeps ISO-TP typed CAN messages that have a protocol id
		// other than 0x0700; a missing protocol id excludes the message.
		Collection<CANMessage> res = new HashSet<CANMessage>();

		for (SignalTransfer signalTransfer : getSignalTransfers(cfg, bus, "RECV")) {
			CANMessage msg = getMessage(signalTransfer, cfg, bus);

			if (msg != null && msg.getProtocolId() != null && msg.getProtocolId() != 0x0700 && msg.isTypeTransportProtocolIsoTp()) {
				res.add(msg);
			}
		}
		return res;
	}

	public CANMessage getMessage(SignalTransfer t, Configuration cfg, Bus bus) {
		// Non-CAN messages map to null, which every caller here treats as no match.
		Message m = (Message)t.getMessage(cfg, bus);
		return m instanceof CANMessage ? (CANMessage)m : null;
	}

	public TriggeredMessage getTriggeredMessage(SignalTransfer t, Configuration cfg, Bus bus) {
		return t.getMessage(cfg, bus);
	}

	public Collection<CANMessage> findTp20Dynamic(ECU ecu, final Configuration cfg, final Bus bus) {
		// Collects received CAN messages typed as dynamic transport protocol on the bus.
		Collection<CANMessage> res = new HashSet<CANMessage>();

		for (SignalTransfer signalTransfer : getSignalTransfers(cfg, bus, "RECV")) {
			CANMessage msg = getMessage(signalTransfer, cfg, bus);

			if (msg != null && msg.isTypeTransportProtocolDynamic()) {
				res.add(msg);
			}
		}
		return res;
	}

	public Collection<TPConnection> getAllTargets() {
		// A read-only view of the live set, so it reflects later primAddTarget and
		// primRemoveTarget calls.
		return Collections.unmodifiableCollection(backTgrTPConnections);
	}

	public Collection<TPConnection> getAllTargets(Configuration cfg) {
		// Only targets the configuration contains; cfg must not be null here.
		return cfg.getIntersectionOfElements(getAllTargets());
	}

	public void primAddTarget(final TPConnection c) {
		// Updates only this side of the link; the TPConnection side must be changed as well for
		// the link to be stored.
		backTgrTPConnections.add(c);
	}

	public void primRemoveTarget(final TPConnection c) {
		backTgrTPConnections.remove(c);
	}

	public Collection<TPConnection> getSources() {
		return Collections.unmodifiableCollection(backSrcTPConnections);
	}

	public Collection<TPConnection> getSources(Configuration cfg) {
		// Same rule as getAllTargets(cfg): cfg must not be null.
		return cfg.getIntersectionOfElements(backSrcTPConnections);
	}

	public void primAddSource(final TPConnection c) {
		backSrcTPConnections.add(c);
	}

	public void primRemoveSource(final TPConnection c) {
		backSrcTPConnections.remove(c);
	}

	public Collection<FBlockInstance> getFBlockInstances() {
		return Collections.unmodifiableCollection(backFBlockInstances);
	}

	public Collection<FBlockInstance> getFBlockInstances(Configuration cfg) {
		// A null configuration keeps every instance; the result is a read-only snapshot, not a
		// live view.
		final Collection<FBlockInstance> res = new HashSet<FBlockInstance>();
		for (final FBlockInstance f : backFBlockInstances) {
			if (cfg == null || f.isActive(cfg)) {
				res.add(f);
			}
		}
		return Collections.unmodifiableCollection(res);
	}

	public Collection<Function> getFunctions() {
		// Owners of all FBlock instances, so several instances of one function give one entry.
		final Collection<Function> res = new HashSet<Function>();
		for (final FBlockInstance f : getFBlockInstances()) {
			res.add(f.getOwner());
		}
		return res;
	}

	public Collection<Function> getFunctions(Configuration cfg) {
		final Collection<Function> res = new HashSet<Function>();
		for (final FBlockInstance f : getFBlockInstances(cfg)) {
			res.add(f.getOwner());
		}
		return res;
	}

	public void primAddFBlockInstance(final FBlockInstance instance) {
		backFBlockInstances.add(instance);
	}

	public void primRemoveFBlockInstance(final FBlockInstance instance) {
		backFBlockInstances.remove(instance);
	}

	public SignalTransfer findTransfer(MessageStructure str, Signal sig, String direction, Port port) {
		// Returns the first non-internal transfer for which CompareTo.lexCompareTo over structure,
		// signal, direction and port gives 0, or null if none does.
		for(SignalTransfer t:getSignalTransfers()) {
			if(CompareTo.lexCompareTo(
					t.getInfo().getStructure(), str,
					t.getSignal(), sig,
					t.getDirection(), direction,
					t.getPort(), port
					)==0) return t;
		}
		return null;
	}

	public Collection<SignalTransfer> findTransfers(Signal signal) {
		Collection<SignalTransfer> found = new HashSet<SignalTransfer>();
		// Only non-internal transfers are searched; internal ones are found with
		// findInternalTransfers.
		for(SignalTransfer st : getSignalTransfers()) {
			if(st.getSignal().isSame(signal)) {
				found.add(st);
			}
		}
		return found;
	}

	public void removePort(Port p) throws IllegalRemovePortFromFBlockException, IllegalRemoveConnectedPortException, DefaultPortNotRemovableException {
		// The port must belong to this module before any of the checks below are made.
		Assert.isTrue(getPorts().contains(p));
		Assert.isIdentical(p.getModule(), this);
		// Refusal order: a connected port first, then a port with new connections, then the last
		// remaining port; only if all pass is it removed.
		if(getConnectedPorts().contains(p)) {
			throw new IllegalRemovePortFromFBlockException(this);
		}
		if(!p.getNewConnections().isEmpty()) {
			throw new IllegalRemoveConnectedPortException(this);
		}
		// At least one port must stay, so the last one can never be removed.
		if(getPorts().size()==1) {
			throw new DefaultPortNotRemovableException(this);
		}
		primRemovePort(p);
	}

	public Port addPort() {
		return privAddPort();
	}

	/**
	 * Returns the backing set itself, so changes made by callers go straight into the association.
	 */
	public Set<WUSFBlockAssignment> getWusFblockAssignments() {
		return wusFblockAssignments;
	}

	public Set<WUSFBlockAssignment> getFblockAssignments(Configuration configuration) {
		Set<WUSFBlockAssignment> configAssList = new HashSet<WUSFBlockAssignment>();
		for(WUSFBlockAssignment fblockAss : getWusFblockAssignments()) {
			// Keeps an assignment only if its function cluster is active in the configuration.
			if(fblockAss.getFunctionCluster().isActive(configuration))
				configAssList.add(fblockAss);
		}
		return configAssList;
	}

	public void primAddClusterAssignment(WUSFBlockAssignment _fblockAss) {
		wusFblockAssignments.add(_fblockAss);
	}

	public List<Element> getFunctionClusters(){
		// A list, so a cluster assigned several times appears several times; getParentVersions
		// folds these into a set.
		List<Element> parents = new ArrayList<Element>();
		for(WUSFBlockAssignment fblockAss : getWusFblockAssignments()) {
			parents.add(fblockAss.getFunctionCluster());
		}
		return parents;
	}

	@Override
	public SignalTransfer addTransfer(AbstractInfo newInfo,
			AbstractSubInfo newSubInfo, String direction, Port port,
			Configuration cfg, Bus bus) {
		// Port choice for a non-internal transfer with no port given: the only port if there is
		// just one, else with cfg and bus set the first port on that bus not yet carrying the same
		// transfer, which may be null.
		SignalTransfer t = super.addTransfer(
				newInfo, newSubInfo, direction, port, cfg, bus);
		// Example: with ports P1 and P2 both on bus B and P1 already carrying the same info, sub
		// info and direction, the second branch sets P2.
		if(t!=null && !t.isInternal() && port==null && getPorts().size()==1) {
			t.setPort(getPorts().iterator().next());
		} else if(t!=null && !t.isInternal() && port==null && cfg!=null && bus!=null) {
			t.setPort(getAvailablePortFromBus(cfg, bus, newInfo, newSubInfo, direction));
		}
		// A regular transfer replaces an internal transfer for the same signal and direction,
		// which is removed here.
		if (t!=null && !t.isInternal()) {
			removeInternalTransfer(t);
		}
		// Runs also when super returned null, so TP connection data is reset on every call.
		transfersChanged();
		return t;
	}

	private Port getAvailablePortFromBus(Configuration cfg, Bus bus,
			AbstractInfo newInfo, AbstractSubInfo newSubInfo, String direction) {
		// Ports are sorted so the choice is stable: the lowest port by natural order that lies on
		// the bus and has no transfer with the same attributes wins; null if none.
		List<Port> ports = new ArrayList<Port>(getPorts());
		Collections.sort(ports);
		for (Port port : ports) {
			Set<Bus> busses = port.getBusses(cfg);
			for (Bus bus2 : busses) {
				if (bus2 == bus){
					if (getTransferWithAttributes(newInfo, newSubInfo, direction, port) == null) {
						return port;
					}
				}
			}
		}
		return null;
	}

	private void removeInternalTransfer(SignalTransfer t) {
		// Calling removeTransfer here also clears mapped Rx data and resets the TP connections
		// once more.
		InternalSignalTransfer internalTransfer = findInternalTransfer(t.getSignal(), t.getDirection());
		if(internalTransfer!=null) {
			removeTransfer(internalTransfer);
		}
	}

	@Override
	protected Port addDefaultPort() {
		// The default port created by super is named "Port 1".
		Port p = super.addDefaultPort();
		p.setName("Port 1");
		return p;
	}

	@Override
	public boolean canBeDeletedByUser(Factory fct, HashSet<String> reasons) {
		// Manually created modules, including every copy, may always be deleted; imported ones
		// need the right to manage functions, and the missing right is reported through reasons.
		if(isManuallyCreated()) return true;
		if(!fct.getUser().isAllowedToManageFunctions()) {
			reasons.add("Sie benötigen das Recht 'darf Funktionen editieren' um importierte F-Blöcke zu löschen");
		}
		return fct.getUser().isAllowedToManageFunctions();
	}

	@Override
	public Port findFreePort(AbstractInfo info, AbstractSubInfo subInfo,
			String direction) {
		// Ports stay in getPorts order, with no sorting and no bus check, unlike
		// getAvailablePortFromBus.
		List<Port> availablePorts = new ArrayList<>(getPorts());
		Collection<Port> usedPorts = new HashSet<>();
		for (AbstractTransfer t : getTransfers()) {
			// A port counts as used if a non-internal transfer with the same info, direction and
			// sub info already sits on it; the first unused port is returned, or null.
			if (CompareTo.lexCompareTo(t.getInfo(),  info,  t.getDirection(), direction, t.getSubInfo(), subInfo) == 0 && t.getPort()!=null){
				usedPorts.add(t.getPort());
			}
		}
		availablePorts.removeAll(usedPorts);
		return availablePorts.isEmpty() ? null : availablePorts.get(0);
	}

    public Collection<TPConnection> getTPConnections(){
        // A set, so a connection that is both source and target of this module appears once.
        Collection<TPConnection> coll = new HashSet<>();
        coll.addAll(getSources());
        coll.addAll(getAllTargets());
        return coll;
    }

    /**
     * Every linked TP connection discards its transient data after the transfers of this module
     * change.
     */
    private void transfersChanged(){
    	for (TPConnection tpConnection : getTPConnections()) {
    		tpConnection.resetTransientData();
    	}
    }

}
