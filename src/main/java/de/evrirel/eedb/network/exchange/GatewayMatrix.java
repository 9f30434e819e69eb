/*
 * Builds the rows of one gateway's routing table during construction.
 * calculateGatewayMatrixEntries walks the gateway's module instances for the configuration, keeps
 * those whose module is in the given set, and turns each transfer or transformation into an entry
 * with a communication node per bus side. Entries call back into this object for message and
 * signal names, which are mapped through a per-bus NameMapping, with every change recorded in
 * renamedElements. They also call back for senders and receivers, which come from per-bus signal
 * matrices that are computed on first use and then cached.
 */
package de.evrirel.eedb.network.exchange;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.can.AbstractProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.AbstractTransfer;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.communication.AbstractSubInfo;
import de.evrirel.eedb.network.businessobjects.communication.CommNode;
import de.evrirel.eedb.network.businessobjects.communication.EthernetTriggeringCommNode;
import de.evrirel.eedb.network.businessobjects.communication.MOSTCommNode;
import de.evrirel.eedb.network.businessobjects.communication.MessageCommNode;
import de.evrirel.eedb.network.businessobjects.gateway.SubTransformation;
import de.evrirel.eedb.network.businessobjects.gateway.Transformation;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.businessobjects.gateway.Zu1Transformation;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.evrirel.eedb.network.businessobjects.global.ModuleInstance;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrix;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Manages the gateway matrix of a gateway. A gateway matrix consists of {@link AbstractGatewayMatrixEntry entries}.
 */
public class GatewayMatrix {

	/**
	 * Fragments joined into the lines stored in renamedElements, e.g. mapping message A to B
	 * yields "INFO - Renaming message A to B".
	 */
	private static final String IN_MESSAGE = " in message "; //$NON-NLS-1$
	private static final String INFO_RENAMING_SIGNAL = "INFO - Renaming signal "; //$NON-NLS-1$
	private static final String TO = " to "; //$NON-NLS-1$
	private static final String INFO_RENAMING_MESSAGE = "INFO - Renaming message "; //$NON-NLS-1$

	/**
	 * The ECU whose module instances are analysed; it is also the ECU used for nodes made by the
	 * three-argument createCommNode.
	 */
	private final ECU gateway;
	/**
	 * Passed to every SignalMatrix built in getSignalMatrix.
	 */
	protected final Factory filterFct;
	protected final Configuration configuration;
	private final Map<Bus, SignalMatrix> bus2SignalMatrix;
	/**
	 * Copied into a HashSet so each membership check in calculateGatewayMatrixEntries is a hash
	 * lookup and later changes to the caller's list have no effect.
	 */
	protected final Set<Module> modules;
	/**
	 * May lack buses; getBusNameMapping falls back to the identity mapping for them.
	 */
	private final Map<? extends Bus, NameMapping> bus2NameMapping;
	/**
	 * A TreeSet keeps the rename report sorted and collapses the identical lines produced when the
	 * same name is looked up for several entries.
	 */
	private final SortedSet<String> renamedElements;
	/**
	 * Filled once during construction; getEntries hands out this list itself, so callers that
	 * modify it modify the matrix.
	 */
	protected final List<AbstractGatewayMatrixEntry> entries;

	/**
	 * Constructs a Gateway Matrix for the given gateway containing one matrix entry
	 * per gateway function instance
	 * @param gw The gateway to be analyzed
	 * @param ff Filter function for signal matrix calculation
	 * @param cfg configuration for view and architecture specification
	 * @param pModules
	 * @param pBus2NameMapping a map of bus names, signal names as set in the source bus to the names
	 * 			in the destination bus 
	 */
	public GatewayMatrix(final ECU gw, final Factory ff, final Configuration cfg, final List<? extends Module> pModules, final Map<? extends Bus, NameMapping> pBus2NameMapping) {
		this.bus2SignalMatrix = new HashMap<Bus, SignalMatrix>();
		this.renamedElements = new TreeSet<String>();
		this.entries = new ArrayList<>();
		this.gateway = gw;
		this.filterFct = ff;
		this.configuration = cfg;
		this.bus2NameMapping = pBus2NameMapping;
		this.modules = new HashSet<Module>(pModules);
		// Called last because the calculation, including the GatewayMatrixEthernet override, reads
		// modules, configuration and gateway and appends to entries; a subclass's own fields are
		// not yet assigned at this point.
		calculateGatewayMatrixEntries();
	}

	/**
	 * @return the gateway that is on view
	 */
	public final ECU getGateway() {
		return gateway;
	}

	public final Configuration getConfiguration() {
		return configuration;
	}
	
	/** @return all gateway matrix entries */
	public final List<AbstractGatewayMatrixEntry> getEntries() {
		return entries;
	}

	/**
	 * @return the renamedSignals
	 */
	public final SortedSet<String> getRenamedElements() {
		return renamedElements;
	}

	/**
	 * @param bus
	 * @return a name mapping of the signals and messages in the given <code>bus</code>.
	 */
	final NameMapping getBusNameMapping(final Bus bus) {
		// A null bus or a bus absent from the map both fall back to the identity mapping rather
		// than returning null.
		if (bus != null) {
			final NameMapping map = bus2NameMapping.get(bus);
			if (map != null) {
				return map;
			}
		}
		return NameMapping.getIdentityNameMapping();
	}

	/**
	 * Picks the name by node kind: the MOST function name, the Ethernet PDU-and-frame name, or the
	 * message name; it returns null for other kinds or when the needed part is missing.
	 */
	final String getNodeName(final CommNode node) {
		if (node instanceof MOSTCommNode) {
			if (node.getInfo() != null && ((MOSTCommNode) node).getInfo().getFunction() != null) {
				return ((MOSTCommNode) node).getInfo().getFunction().getName();
			}
		} else if (node instanceof EthernetTriggeringCommNode) {
			return ((EthernetTriggeringCommNode) node).getPDUAndFrameName();
		} else if (node instanceof MessageCommNode) {
			final MessageCommNode mcn = (MessageCommNode) node;
			if(mcn.getMessage() != null) {
				return mcn.getMessage().getName();
			}
		}
		return null;
	}

	final String getMessageName(final Bus bus, final CommNode node) {
		// Maps the node's name through the bus mapping; e.g. node name "A" mapped to "B" records a
		// rename line and returns "B", while a null or equal mapping keeps "A".
		final NameMapping nameMapping = getBusNameMapping(bus);
		String name = getNodeName(node);
		if (name != null) {
			final String messageName = nameMapping.getMessage(name);
			if (messageName != null && !messageName.equals(name)) {
				renamedElements.add(INFO_RENAMING_MESSAGE + name + TO + messageName);
				name = messageName;
			}
		}
		return name;
	}

	/**
	 * Tries three names in turn: a mapping keyed by message name plus signal start byte and bit,
	 * then one keyed by message and signal name, then the unmapped sub-info name.
	 */
	final String getSignalName(final Bus bus, final CommNode node) {
		final String infoName = getNodeName(node);
		final AbstractSubInfo subInfo = (node == null) ? null : node.getSubInfo();
		final String subInfoName = (subInfo == null) ? null : subInfo.getName();
		final SignalPosition signalPosition = (subInfo == null) ? null : subInfo.getSignalPosition();
		// Without both a message name and a sub-info name no lookup is possible, so the raw
		// sub-info name, possibly null, is returned.
		if (infoName != null && subInfoName != null) {
			final NameMapping nameMapping = getBusNameMapping(bus);
			String signalName = null;
			if (signalPosition != null) {
				signalName = nameMapping.getSignal(infoName, signalPosition.getStartByte(), signalPosition.getStartBit());
			}
			if (signalName == null) {
				signalName = nameMapping.getSignal(infoName, subInfoName);
			}
			if (signalName == null) {
				signalName = subInfoName;
			} else if (!signalName.equals(subInfoName)) {
				renamedElements.add(
						INFO_RENAMING_SIGNAL + subInfoName + IN_MESSAGE + infoName + TO + signalName);
			}
			return signalName;
		}
		return subInfoName;
	}

	/**
	 * @param bus
	 * @return signal matrix for the given bus. A signal matrix is calculated
	 * 			lazily. Once calculated, a signal matrix is held for re-use.
	 */
	final SignalMatrix getSignalMatrix(final Bus bus) {
		// calculate runs before put, so a matrix whose calculation throws is not cached and is
		// rebuilt on the next request.
		SignalMatrix res = bus2SignalMatrix.get(bus);
		if (res == null) {
			res = new SignalMatrix(filterFct, getConfiguration(), bus);
			res.calculate(getConfiguration());
			bus2SignalMatrix.put(bus, res);
		}
		return res;
	}

	/**
	 * Creates all entries of this gateway matrix for the gateway represented by
	 * this object.
	 */
	protected void calculateGatewayMatrixEntries() {
		// Processing modules yield one entry per transfer on each bus of the instance;
		// transformation modules yield one per source bus and destination bus pair. Module
		// instances of other kinds, or whose module is outside the selected set, add nothing.
		for (final ModuleInstance i : getGateway().getModuleInstances(configuration)) {
			if (modules.contains(i.getModule())) {
				if (i.getModule() instanceof AbstractProcessingModule) {
					final AbstractProcessingModule<AbstractTransfer> processingModule = 
							(AbstractProcessingModule<AbstractTransfer>) i.getModule();
					for (final Bus bus : i.getBusses(configuration)) {
						for (final AbstractTransfer signalTransfer : processingModule.getTransfers(configuration, bus)) {
							// The node is created for the gateway on this bus; the entry decides
							// from the transfer's direction whether it is the source or the
							// destination side.
							final CommNode node = createCommNode(bus, signalTransfer.getInfo(), signalTransfer.getSubInfo());
							entries.add(new GatewayMatrixSignalTransferEntry(this, bus, node, signalTransfer));
						}
					}
				} else if (i.getModule() instanceof TransformationModule) {
					final TransformationModule transformationModule = (TransformationModule) i.getModule();
					for (final Transformation tr : transformationModule.getTransformations(configuration)) {

						// Zu1 transformations map a whole info without sub-info, so their nodes
						// get a null sub-info and no sub-transformations are visited.
						if (tr instanceof Zu1Transformation) {
							final Zu1Transformation zu1tr = (Zu1Transformation) tr;
							// getSrcBusses returns a single null bus when the port is null or
							// unconnected, so even an unconnected transformation produces an
							// entry, built on DummyNode nodes.
							for (final Bus srcBus : getSrcBusses(zu1tr.getSourcePort())) {
								final CommNode srcNode = createCommNode(srcBus, zu1tr.getSourceInfo(), null);
								for (final Bus dstBus : getDstBusses(tr)) {									
									final CommNode dstNode = createCommNode(dstBus, zu1tr.getDestinationInfo(), null);				
									entries.add(new GatewayMatrixTransformationEntry(
											this,
											zu1tr, 
											srcBus, 
											srcNode,
											dstBus, 
											dstNode));
								}
							}
						} else {

							// Entries multiply per sub-transformation: 2 source buses and 3
							// destination buses give 6 entries for each sub-transformation.
							for (final SubTransformation st : tr.getSubTransformations(configuration)) {						
								for (final Bus srcBus : getSrcBusses(st.getSourcePort())) {
									final CommNode srcNode = createCommNode(srcBus, st.getSourceInfo(), st.getSourceSubInfo());
									for (final Bus dstBus : getDstBusses(tr)) {									
										final CommNode dstNode = createCommNode(dstBus, st.getDestinationInfo(), st.getDestinationSubInfo());				
										entries.add(new GatewayMatrixTransformationEntry(
												this,
												tr, 
												st, 
												srcBus, 
												srcNode,
												dstBus, 
												dstNode));
									}
								}
							}
						}
					}
				}
			}
		}
	}

	protected Collection<? extends Bus> getSrcBusses(final Transformation tr) {
		return getSrcBusses(gateway, tr.getSourcePort());
	}

	protected Collection<? extends Bus> getSrcBusses(final Port p) {
		return getSrcBusses(gateway, p);
	}

	/**
	 * The result is never empty: a null port or a port without buses on the ECU gives a
	 * one-element collection holding null, so callers' loops run once.
	 */
	protected Collection<? extends Bus> getSrcBusses(final ECU ecu, final Port p) {
		final Collection<Bus> single = Collections.singleton((Bus) null);
		if (p == null) {
			return single;
		}
		final Collection<? extends Bus> res = p.getBusses(configuration, ecu);
		if (res.isEmpty()) {
			return single;
		}
		return res;
	}

	protected Collection<? extends Bus> getDstBusses(final Transformation tr) {
		return getDstBusses(gateway, tr.getDestinationPorts());
	}

	/**
	 * Unions the buses of all destination ports, with the HashSet dropping a bus reached through
	 * several ports; no buses at all gives the single-null collection.
	 */
	protected Collection<? extends Bus> getDstBusses(final ECU ecu, final Collection<Port> ports) {
		final Collection<Bus> single = Collections.singleton((Bus) null);
		final Collection<Bus> res = new HashSet<Bus>();
		for (final Port p : ports) {
			res.addAll(p.getBusses(configuration, ecu));
		}
		return res.isEmpty() ? single : res;
	}

	/**
	 * Placeholder node used when there is no bus or the bus creates no node; each argument is
	 * passed through DBObject.getOriginal and the second constructor argument is null.
	 */
	static class DummyNode extends CommNode {
		/**
		 * @param ecu
		 * @param info
		 * @param subInfo
		 * @param bus
		 */
		public DummyNode(final ECU ecu, final AbstractInfo info, final AbstractSubInfo subInfo, final Bus bus) {
			super((ECU) DBObject.getOriginal(ecu),
					null,
					(AbstractInfo) DBObject.getOriginal(info),
					(AbstractSubInfo) DBObject.getOriginal(subInfo),
					(Bus) DBObject.getOriginal(bus)
					);
		}
	}

	protected CommNode createCommNode(final Bus bus, final AbstractInfo info, final AbstractSubInfo subInfo) {
		return createCommNode(gateway, bus, info, subInfo);
	}

	protected CommNode createCommNode(final ECU ecu, final Bus bus, final AbstractInfo info, final AbstractSubInfo subInfo) {
		// A null bus cannot create a node, so a DummyNode with a null bus is returned instead.
		if (bus == null) {
			return new DummyNode(ecu, info, subInfo, bus);
		}
		final CommNode node = bus.createCommNode(configuration, ecu, null, info, subInfo);
		if (node != null) {
			return node;
		}
		return new DummyNode(ecu, info, subInfo, bus);
	}

	
	/**
	 * @param bus
	 * @return ECUs that receive a signal from the given info and subInfo on the given bus
	 */
	public final Collection<ECU> getReceivers(final Bus bus, final AbstractInfo info, final AbstractSubInfo subInfo) {
		// No bus means no signal matrix, so the result is an empty set; otherwise the query is per
		// info alone or per info and sub-info, and the first query for a bus triggers its matrix
		// calculation.
		if (bus != null) {
			final SignalMatrix sigMatrix = getSignalMatrix(bus);
			if (subInfo == null) {
				return sigMatrix.getReceivers(info);
			} else {
				return sigMatrix.getReceivers(info, subInfo);
			}
		}
		return Collections.emptySet();
	}

	/**
	 * @param bus
	 * @return ECUs that send the given subInfo on the given bus
	 */
	public final Collection<ECU> getSenders(final Bus bus, final AbstractInfo info, final AbstractSubInfo subInfo) {
		// Mirrors getReceivers: an empty set for a null bus, otherwise a lookup in the bus's
		// lazily built signal matrix.
		if (bus != null) {
			final SignalMatrix sigMatrix = getSignalMatrix(bus);
			if (subInfo == null) {
				return sigMatrix.getSenders(info);
			} else {
				return sigMatrix.getSenders(info, subInfo);
			}
		}
		return Collections.emptySet();
	}
}
