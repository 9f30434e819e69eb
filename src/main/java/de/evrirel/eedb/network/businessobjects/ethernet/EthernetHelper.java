/*
 * Static helpers for an Ethernet network model. Most of them check whether the source IP addresses
 * reachable from a signal's senders or receivers on a bus agree, find a routed frame instance, and
 * find the address used for a frame. The common walk goes from signal matrix entries to modules,
 * then to the port that module has on the bus, then to the bus connections of that port, to the
 * ECU ports behind them, and to the source IP addresses of those ports' connections. Nearly every
 * collection is put in id order by sort, so results come out the same on every run. The rest
 * converts colon-hex addresses between full and compressed form, and sizes Swing table columns
 * using widths kept per table name in static state.
 */
package de.evrirel.eedb.network.businessobjects.ethernet;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.can.AbstractTransfer;
import de.evrirel.eedb.network.businessobjects.can.CANSignalTriggering;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.communication.CommGraph;
import de.evrirel.eedb.network.businessobjects.communication.CommNode;
import de.evrirel.eedb.network.businessobjects.communication.CommunicationAnalyzerStructure;
import de.evrirel.eedb.network.businessobjects.gateway.SubTransformation;
import de.evrirel.eedb.network.businessobjects.gateway.Transformation;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.businessobjects.gateway.Zu1Transformation;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FrameInstance;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.evrirel.eedb.network.businessobjects.global.ModuleInstance;
import de.evrirel.eedb.network.businessobjects.global.NewConnection;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrix;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixEntry;
import de.evrirel.eedb.network.businessobjects.most.MOSTProcessingModule;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.inheritable.InheritableBoolean;
import de.tellevo.util.CompareTo;
import de.tellevo.util.StringUtilities;

import java.awt.Component;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class EthernetHelper {

	/**
	 * Matches only the fully expanded form: exactly eight groups of exactly four hex digits, in
	 * either case. Compressed input must pass through decompressIPaddress before it is matched.
	 */
	public static final Pattern IP_PATTERN = Pattern.compile("^([0-9A-Fa-f]{4}:){7}[0-9A-Fa-f]{4}$");

	/**
	 * Returns true when the entries together have more than one served sender ECU (sourceCheck) or
	 * more than one receiver ECU. It also returns true when two source IP addresses reached from
	 * their modules differ. The first non-null address found becomes the reference for all entries
	 * and is compared with exact String equals, so a case difference counts. Null addresses are
	 * skipped, and finding no addresses gives false.
	 */
	public static boolean isNonUniqueIPAddress(Configuration cfg, EthernetBus ethBus, Collection<SignalMatrixEntry> entries, boolean sourceCheck) {
		String address = null;

		if (multipleSendersOrReceivers(entries, sourceCheck))
			return true;

		for (SignalMatrixEntry e : entries) {
			// sourceCheck chooses the sending side or the receiving side. Id order makes the
			// reference address the same on every run.
			for (Module m : (sourceCheck) ? sort(e.getSendersServedModules()) : sort(e.getReceiverModules())) {
				// For a module that is neither a processing nor a transformation module, the port
				// is null, getFilteredConnections then returns an empty set, and the module
				// contributes nothing.
				Port connPort = findConnectedPort(cfg, ethBus, m);
				for (NewConnection c : getFilteredConnections(cfg, ethBus, m, connPort)) {
					for (Port ecuPort : sort(c.getEcuPorts())) {
						// A null module keeps connections of every module instance on the ECU
						// port.
						for (NewConnection ecuPortConn : getFilteredConnections(cfg, ethBus, null, ecuPort)) {
							String auxAddress = ecuPortConn.getSourceIPAddress();
							if (auxAddress == null)
								continue;
							if (address == null) {
								address = auxAddress;
							} else if (!address.equals(auxAddress)) {
								return true;
							}
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * Follows the same port, connection and ECU port walk as isNonUniqueIPAddress, but for one
	 * module. Returns true at the first reached source address that differs from the expected one,
	 * ignoring case. Reaching no connections gives false.
	 */
	private static boolean hasNonMatchingSourceIPAddress(Configuration cfg, EthernetBus ethBus, Module m, String sourceIPAdress) {
		Port connPort = findConnectedPort(cfg, ethBus, m);
		for (NewConnection c : getFilteredConnections(cfg, ethBus, m, connPort)) {
			for (Port ecuPort : sort(c.getEcuPorts())) {
				for (NewConnection ecuPortConn : getFilteredConnections(cfg, ethBus, null, ecuPort)) {
					if (CompareTo.compareToIgnoreCase(ecuPortConn.getSourceIPAddress(), sourceIPAdress) != 0)
						return true;
				}
			}
		}

		return false;
	}

	/**
	 * Collects the matrix entries for every signal triggering of every message triggering in the
	 * frame instance. The set drops duplicates and lookups that find nothing, and a null matrix
	 * gives an empty set.
	 */
	public static Collection<SignalMatrixEntry> findEntries(Factory fct, SignalMatrix signalMatrix, FrameInstance t) {
		Collection<SignalMatrixEntry> entries = new HashSet<SignalMatrixEntry>();
		if (signalMatrix == null)
			return entries;

		for (MessageTriggering ethT : t.getTriggerings()) {
			for (CANSignalTriggering sigT : ethT.getSignalTriggerings()) {
				// The lookup uses the factory's original versions of the message and the signal
				// position, not the objects held by the triggering.
				SignalMatrixEntry e = signalMatrix.findEntry(fct.getOriginalVersionOfObject(ethT.getMessage()), fct.getOriginalVersionOfObject(sigT.getSignalPosition()));
				if (e != null)
					entries.add(e);
			}
		}

		return entries;
	}

	/**
	 * Runs one pool task per signal triggering of the frame instance. Each task traces the
	 * communication graph back from this bus to the signal's sending nodes and tests every served
	 * Ethernet sender against the expected address with the private overload. The result is true
	 * if any task finds a mismatch.
	 */
	public static boolean hasNonMatchingSourceIPAddress(final Factory fct, final Configuration cfg, final EthernetBus ethBus, String sourceIPAdress, EthernetFrameInstance fi,
			final ConcurrentHashMap<String, CommunicationAnalyzerStructure> analyzerMap) {
		// Pool size equals the number of available processors, so tasks beyond that wait in the
		// queue.
		ExecutorService es = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
		// The holder is shared by all tasks and is only ever set to true, so the order in which
		// tasks finish does not change the result.
		final InheritableBoolean result = new InheritableBoolean(false);
		for (EthernetTriggering trigg : fi.getTriggerings(cfg)) {
			for (final CANSignalTriggering sigTrig : trigg.getSignalTriggerings(cfg)) {
				final SignalPosition sigPos = sigTrig.getSignalPosition();

				es.execute(new Runnable() {

					@Override
					public void run() {
						// Signal id 12 with structure id 7 gives the key "12_7". The map comes
						// from the caller, so analyzers built here are reused by later calls that
						// pass the same map.
						String key = String.format("%d_%d", sigPos.getSignal().getId(), sigPos.getMessageStructure().getId());
						CommunicationAnalyzerStructure analyzer = analyzerMap.get(key);
						if (analyzer == null) {
							Signal sig = fct.readObjectWithID(Signal.class, sigPos.getSignal().getId());
							analyzer = new CommunicationAnalyzerStructure(cfg, Collections.singleton(sig), sigPos.getMessageStructure());
							analyzerMap.put(key, analyzer);
						}

						CommGraph graph = analyzer.getGraph();
						Collection<CommNode> senderNodes = new HashSet<CommNode>();
						Collection<CommNode> visitedNodes = new HashSet<CommNode>();
						// Tracing starts at nodes on ethBus whose info is null or carries the same
						// structure. visitedNodes is shared across all start nodes of this task,
						// so each node is expanded at most once.
						for (CommNode node : graph.getNodes()) {
							if (ethBus.isSame(node.getBus())) {
								if (node.getInfo() == null || sigPos.getMessageStructure().isSame(node.getInfo().getStructure())) {
									senderNodes.addAll(getSenders(sigPos.getMessageStructure(), graph, visitedNodes, node));
								}
							}
						}

						for (CommNode node : senderNodes) {
							// The check uses the sender node's own bus and module, which need not
							// be ethBus.
							if (node.getBus() instanceof EthernetBus && node.isServed()) {
								if (hasNonMatchingSourceIPAddress(cfg, (EthernetBus) node.getBus(), node.getModule(), sourceIPAdress)) {
									result.setValue(true);
									// Once a mismatch is known, remaining queued tasks are dropped
									// and running ones are interrupted.
									es.shutdownNow();
								}
							}
						}
					}
				});
			}
		}
		// No further tasks are accepted. The wait ends when all tasks are done or after two hours;
		// on interruption the stack trace is printed and the flag is returned as it stands.
		es.shutdown();
		try {
			es.awaitTermination(2, TimeUnit.HOURS);
			es.shutdownNow();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return result.getValue();
	}

	/**
	 * Depth-first search that returns the sending nodes reachable backwards from node for the
	 * given structure. A processing node that sends is a result itself. A non-sending processing
	 * node recurses into its graph senders that carry the structure. A transforming node moves to
	 * its parents if it sends, or to its children otherwise, and then recurses into their matching
	 * graph senders. Nodes of any other kind yield nothing.
	 */
	private static Collection<CommNode> getSenders(MessageStructure struct, CommGraph graph, Collection<CommNode> visitedNodes, CommNode node) {
		Collection<CommNode> senderNodes = new HashSet<CommNode>();

		// visitedNodes belongs to the caller and keeps a cycle in the graph from recursing
		// forever.
		if (visitedNodes.contains(node))
			return senderNodes;

		visitedNodes.add(node);

		if (node.isProcessing()) {
			if (node.isSender()) {
				senderNodes.add(node);
			} else {
				for (CommNode commNode : graph.getSenders(node)) {
					if (commNode.getInfo() != null && struct.isSame(commNode.getInfo().getStructure())) {
						senderNodes.addAll(getSenders(struct, graph, visitedNodes, commNode));
					}
				}
			}
		} else if (node.isTransforming()) {
			Collection<CommNode> nextNodes = (node.isSender()) ? node.getParents() : node.getChildren();

			for (CommNode commNode : nextNodes) {
				for (CommNode commNode2 : graph.getSenders(commNode)) {
					if (commNode2.getInfo() != null && struct.isSame(commNode2.getInfo().getStructure())) {
						senderNodes.addAll(getSenders(struct, graph, visitedNodes, commNode2));
					}
				}
			}
		}

		return senderNodes;
	}

	/**
	 * Counts distinct ECUs over the union of all entries, so the same ECU appearing in two entries
	 * counts once. Only the side chosen by sourceCheck is compared against one.
	 */
	private static boolean multipleSendersOrReceivers(Collection<SignalMatrixEntry> entries, boolean sourceCheck) {
		Set<ECU> sendersServed = new HashSet<>();
		Set<ECU> receivers = new HashSet<>();
		for (SignalMatrixEntry entry : entries) {
			sendersServed.addAll(entry.getSendersServed());
			receivers.addAll(entry.getReceivers());
		}

		if (sourceCheck && sendersServed.size() > 1)
			return true;
		if (!sourceCheck && receivers.size() > 1)
			return true;

		return false;
	}

	/**
	 * Looks for an instance of the same frame on another Ethernet bus from which a self-routing
	 * transformation feeds this frame. Transformations are read in id order, and the first
	 * instance found that is not the original is returned. Null means nothing was found.
	 */
	public static EthernetFrameInstance calculateTriggeringsForExistingRouting(Configuration cfg, EthernetBus bus, EthernetFrameInstance originalInstance) {
		EthernetFrame frame = originalInstance.getFrame();
		Set<Long> visitedFrameGroups = new HashSet<>();
		for (Zu1Transformation trafo : sort(frame.getZu1Transformations(cfg))) {
			Long frameGroup = trafo.getFrameGroup();
			if (frameGroup == null || visitedFrameGroups.contains(frameGroup))
				continue;

			// The group is marked before the filter below, so only the lowest-id transformation of
			// each frame group is looked at; if that one fails the filter, the whole group is
			// skipped.
			visitedFrameGroups.add(frameGroup);
			// Only baf transformations whose source and destination frame are both this frame
			// pass.
			if (!trafo.isBaf() || !frame.isSame(trafo.getSourceFrame()) || !frame.isSame(trafo.getDestinationFrame()))
				continue;
			for (Port port : sort(trafo.getDestinationPorts()))
				for (ECU ecu : sort(port.getECUs(cfg, bus))) {
					if (CollectionsOps.equals(trafo.getDestinationBusses(cfg, ecu), trafo.getSourceBusses(cfg, ecu)))
						continue; // destinations coincide with sources -> no update required

					EthernetFrameInstance inst = findTriggeringForSrcSide(cfg, trafo, ecu, originalInstance);
					if (inst != null) {
						if (!inst.isSame(originalInstance))
							return inst;
					}
				}
		}
		return null;
	}

	/**
	 * Returns the first instance of the frame, in id order, on an Ethernet source bus of the
	 * transformation for this ECU that is not the original instance, or null.
	 */
	private static EthernetFrameInstance findTriggeringForSrcSide(Configuration cfg, Zu1Transformation trafo, ECU ecu, EthernetFrameInstance originalInstance) {
		EthernetFrame frame = originalInstance.getFrame();

		for (Bus srcBus : sort(trafo.getSourceBusses(cfg, ecu))) {
			if (!(srcBus instanceof EthernetBus))
				continue;

			FrameInstance inst = ((EthernetBus) srcBus).findFrameInstanceFor(frame);
			if (inst != null) {
				if (!inst.isSame(originalInstance))
					return (EthernetFrameInstance) inst;
			}
		}

		return null;
	}

	/**
	 * Returns the source IP address of the first ECU port connection, in id order, on the bus
	 * whose ECU uses one of the frame's active structures in the wanted direction. Use is
	 * recognised through an active transfer, an active transformation, or on the receiver side an
	 * active sub transformation. Returns null if none is found.
	 */
	public static String calculateIpAddress(Configuration cfg, EthernetBus bus, EthernetFrame frame, boolean senderSideAddress) {
		Collection<MessageStructure> frameStructures = initStructures(cfg, frame);

		for (ModuleInstance i : sort(bus.getModuleInstances(cfg))) {
			if (!(i.getModule() instanceof EthernetModule))
				continue;

			EthernetModule ethModule = (EthernetModule) i.getModule();
			ECU ecu = i.getOwner();

			for (NewConnection conn : sort(ethModule.getECUPortConnections(cfg, ecu, bus))) {
				if (conn.getSourceIPAddress() == null)
					continue;

				String address = conn.getSourceIPAddress();

				// Only back connections of the same ECU and the same bus are followed; those with
				// no port are skipped.
				for (NewConnection backConn : sort(conn.getPort().getBackECUPortConnections())) {
					Port port = backConn.getPort();
					if (port == null)
						continue;

					if (!ecu.isSame(backConn.getECU()) || !bus.isSame(backConn.getBus()))
						continue;
					for (AbstractTransfer transfer : sort(port.getTransfers())) {
						// Transfers of MOST processing modules never select an address.
						if (transfer.getProcessingModule() instanceof MOSTProcessingModule)
							continue;
						// senderSideAddress true matches sending transfers and false matches
						// receiving ones. The transfer's port must also reach this bus for this
						// ECU.
						if (senderSideAddress == transfer.isDirectionSend() && transfer.getStructure() != null) {
							if (frameStructures.contains(transfer.getStructure())) {
								if (transfer.getPort() != null && transfer.getPort().getBusses(cfg, ecu).contains(bus) && transfer.isActive(cfg))
									return address;
							}
						}
					}

					// The sender side looks at transformations for which this port is the
					// destination and checks their destination side; the receiver side checks the
					// source side of source transformations.
					Collection<Transformation> trafos = senderSideAddress ? port.getDestTransformations() : new HashSet<Transformation>(port.getSrcTransformations());
					for (Transformation trafo : sort(trafos)) {
						MessageStructure struct = senderSideAddress ? trafo.getDestinationStructure() : trafo.getSourceStructure();
						Collection<Bus> busses = senderSideAddress ? trafo.getDestinationBusses(cfg, ecu) : trafo.getSourceBusses(cfg, ecu);
						if (struct != null && frameStructures.contains(struct) && busses.contains(bus) && trafo.isActive(cfg))
							return address;
					}

					// on the receiver side the SubTransformations are checked as well
					if (!senderSideAddress) {
						for (SubTransformation subTrafo : sort(port.getSrcSubTransformations())) {
							MessageStructure struct = subTrafo.getSourceStructure();
							Collection<Bus> busses = subTrafo.getSourceBusses(cfg, ecu);
							if (struct != null && frameStructures.contains(struct) && busses.contains(bus) && subTrafo.isActive(cfg))
								return address;
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * Returns the active message structures of the frame's PDUs as a duplicate-free list in id
	 * order; PDUs with no structure, or with an inactive one, are left out.
	 */
	public static Collection<MessageStructure> initStructures(Configuration cfg, EthernetFrame frame) {
		Collection<MessageStructure> structures = new HashSet<MessageStructure>();
		for (EthernetPDU ethPdu : frame.getPDUs(cfg))
			if (ethPdu.getMessageStructure() != null && ethPdu.getMessageStructure().isActive(cfg)) {
				structures.add(ethPdu.getMessageStructure());
			}
		return sort(structures);
	}

	/**
	 * Same walk as the mismatch checks, but returns the first non-null address, read from the
	 * reached port for this bus rather than from the connection. Returns null if no address is
	 * found.
	 */
	public static String findAddress(Configuration cfg, EthernetBus bus, Module module, Port connPort) {
		for (NewConnection conn : getFilteredConnections(cfg, bus, module, connPort)) {
			for (Port ecuPort : sort(conn.getEcuPorts())) {
				for (NewConnection ecuPortConn : getFilteredConnections(cfg, bus, null, ecuPort)) {
					if (ecuPortConn.getPort().getSourceIPAddress(bus) != null)
						return ecuPortConn.getPort().getSourceIPAddress(bus);
				}
			}
		}

		return null;
	}

	/**
	 * Returns, in id order, the connections of the port's module instances that lie on the given
	 * bus, keeping only instances of the given module when it is not null.
	 */
	public static Collection<NewConnection> getFilteredConnections(Configuration cfg, EthernetBus bus, Module module, Port port) {
		// A null port or a switch port yields an empty set.
		if (port != null && !port.isSwitchPort()) {
			Collection<NewConnection> res = new HashSet<>();
			for (ModuleInstance mInst : port.getModuleInstances(cfg)) {
				if (module != null && !mInst.getModule().isSame(module))
					continue;

				// getValue is cast unchecked to connections, and connections with no bus are
				// dropped.
				for (NewConnection conn : (Collection<NewConnection>) (Collection) mInst.getConnections(cfg, port).getValue()) {
					if (conn.getBus() != null && conn.getBus().isSame(bus)) {
						res.add(conn);
					}
				}
			}
			return sort(res);
		}

		return Collections.emptySet();
	}

	/**
	 * Only processing and transformation modules are looked up; any other module gives null.
	 */
	public static Port findConnectedPort(Configuration cfg, EthernetBus bus, Module m) {
		if (m instanceof ProcessingModule || m instanceof TransformationModule)
			return findPortWithBusConnection(cfg, bus, m.getConnectedPorts());

		return null;
	}

	/**
	 * Returns the lowest-id port whose busses contain the bus, or null.
	 */
	public static Port findPortWithBusConnection(Configuration cfg, EthernetBus bus, Collection<Port> ports) {
		for (Port port : sort(ports)) {
			if (port.getBusses(cfg).contains(bus)) {
				return port;
			}
		}

		return null;
	}

	/**
	 * True if any Ethernet module of the ECU has a bus-connected port that is an ECU port; a null
	 * ECU gives false.
	 */
	public static boolean hasConnectedCPUPorts(Configuration cfg, ECU e) {
		if (e != null) {
			for (EthernetModule ethModule : e.getEthernetModules(cfg)) {
				for (Port p : ethModule.getPortsWithBusConnection(cfg, e)) {
					if (p.isECUPort())
						return true;
				}
			}
		}

		return false;
	}

	/**
	 * A List argument is sorted in place and returned, so the caller's list is reordered. Any
	 * other collection is copied first. The order is by id through CompareTo.lexCompareTo.
	 */
	public static <T extends IDBObject> List<T> sort(Collection<T> elements) {
		List<T> sortedList = (List<T>) ((elements instanceof List) ? elements : new ArrayList<>(elements));
		Collections.sort(sortedList, new Comparator<T>() {

			@Override
			public int compare(T lhs, T rhs) {
				return CompareTo.lexCompareTo(lhs.getId(), rhs.getId());
			}
		});
		return sortedList;
	}

	/**
	 * Converts the full form to compressed form. For 1234:0000:0000:0000:00AB:0000:0000:0001,
	 * dropping leading zeros gives 1234:0:0:0:AB:0:0:1. The zero runs are at indexes 1;2;3 and
	 * 5;6, the longer run becomes ::, and the result is 1234::AB:0:0:1. Input not in full form
	 * gives an empty string.
	 */
	public static String compressIPaddress(String fieldValue) {
		if (fieldValue != null && IP_PATTERN.matcher(fieldValue).matches()) {
			// The trailing colon left by reduceZeros produces an empty last part, which the later
			// split discards.
			String[] parts = fieldValue.split(":");
			String newValue = reduceZeros(parts);
			List<String> consecutiveZeroIndexes = getConsecutiveZeroIndexes(newValue);
			newValue = replaceConsecutiveZerosWithDoubleColon(consecutiveZeroIndexes, newValue.split(":"));
			return newValue;
		} else {
			return "";
		}
	}

	/**
	 * Converts compressed form back to full form; 1234::AB:0:0:1 becomes
	 * 1234:0000:0000:0000:00AB:0000:0000:0001. A leading or trailing colon is accepted only as
	 * part of a leading or trailing ::, and input that is rejected gives an empty string.
	 */
	public static String decompressIPaddress(String fieldValue) {
		if (fieldValue != null && (areTwoDoubleColonsOnBeginOrEnd(fieldValue) || (!fieldValue.startsWith(":") && !fieldValue.endsWith(":")))) {
			String newValue = fieldValue;
			if (fieldValue.contains("::")) {
				newValue = replaceDoubleColonWithZeros(newValue);
				if (newValue == null)
					return "";
			}

			// Each group is padded to four digits; a group longer than four is kept as is and
			// later fails IP_PATTERN.
			newValue = addZeros(newValue.split(":"));
			return newValue;
		} else {
			return "";
		}
	}

	/**
	 * Only hex digits and colons are allowed before expansion; anything that decompressIPaddress
	 * rejects does not match the pattern.
	 */
	public static boolean isIPaddressValid(String fieldValue) {
		if (fieldValue != null && fieldValue.matches("[0-9a-fA-F:]+")) {
			return IP_PATTERN.matcher(decompressIPaddress(fieldValue)).matches();
		} else {
			return false;
		}
	}

	/**
	 * True when the value starts with :: and does not also end with it, or when it ends with ::.
	 * Any ::: sequence, or a value shorter than two characters (substring throws), gives false.
	 */
	private static boolean areTwoDoubleColonsOnBeginOrEnd(String value) {
		String firstTwoLetters;
		String lastTwoLetters;
		try {
			firstTwoLetters = value.substring(0, 2);
			lastTwoLetters = value.substring(value.length() - 2);
		} catch (IndexOutOfBoundsException ioe) {
			return false;
		}

		if (value.contains(":::")) {
			return false;
		} else if (firstTwoLetters.equals("::") && !firstTwoLetters.equals(lastTwoLetters)) {
			return true;
		} else if (!lastTwoLetters.equals("::")) {
			return false;
		}

		return true;
	}

	/**
	 * Strips leading zeros from each group but keeps a single 0 for an all-zero group: 00AB gives
	 * AB, 0000 gives 0, and 0001 gives 1. Every group is followed by a colon.
	 */
	private static String reduceZeros(String[] parts) {
		StringBuffer sb = new StringBuffer();
		for (String part : parts) {
			if (part.startsWith("0")) {
				String newPart = part.replaceFirst("0*", "0");
				sb.append(newPart.length() > 1 ? part.replaceFirst("0*", "") : part.replaceFirst("0*", "0"));
				sb.append(":");
			} else {
				sb.append(part + ":");
			}
		}

		return sb.toString();
	}

	/**
	 * Finds runs of adjacent "0" groups and writes each run as indexes joined by ";". A run ends
	 * when the next zero index is not adjacent, and an empty string marks a run boundary with no
	 * run. Zeros at 1,2,3,5,6 give "1;2;3" and "5;6". A lone zero never starts a run, so it stays
	 * as "0".
	 */
	private static List<String> getConsecutiveZeroIndexes(String value) {
		List<Integer> zeroIndexes = new ArrayList<Integer>();
		String[] parts = value.split(":");
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].equals("0")) {
				zeroIndexes.add(i);
			}
		}

		List<String> consecutiveZeroIndexes = new ArrayList<String>();
		String str = "";

		for (int i = 0; i < zeroIndexes.size() - 1; i++) {
			if (zeroIndexes.get(i) + 1 == zeroIndexes.get(i + 1)) {
				if (str.isEmpty()) {
					str += zeroIndexes.get(i);
				}
				str += ";" + zeroIndexes.get(i + 1);
			} else {
				consecutiveZeroIndexes.add(str);
				str = "";
			}
		}
		consecutiveZeroIndexes.add(str);

		return consecutiveZeroIndexes;
	}

	/**
	 * Picks the longest run by string length, which works because every index is a single digit;
	 * on a tie the earlier run wins because the comparison is strictly greater.
	 */
	private static String replaceConsecutiveZerosWithDoubleColon(List<String> consecutiveZeroIndexes, String[] parts) {
		int maxZeroCountIndex = 0;
		for (int i = 1; i < consecutiveZeroIndexes.size(); i++) {
			if (consecutiveZeroIndexes.get(i).length() > consecutiveZeroIndexes.get(maxZeroCountIndex).length()) {
				maxZeroCountIndex = i;
			}
		}

		if (!consecutiveZeroIndexes.get(maxZeroCountIndex).isEmpty()) {
			for (String index : consecutiveZeroIndexes.get(maxZeroCountIndex).split(";")) {
				try {
					// Marked groups become empty strings below, which leaves a row of adjacent
					// colons where the run was.
					parts[Integer.parseInt(index)] = "{0}";
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		StringBuffer sb = new StringBuffer();
		for (String part : parts) {
			sb.append(":" + part);
		}

		String value = sb.substring(1).replace("{0}", "");
		// Repeated collapsing shrinks the colon row to exactly ::. An address made entirely of
		// zeros collapses to :: alone, which is written as 0::.
		while (value.contains(":::")) {
			value = value.replace(":::", "::");
		}

		if (value.equals("::")) {
			value = "0::";
		}

		return value;
	}

	/**
	 * Replaces the single :: with as many 0 groups as are needed to make eight groups. Returns
	 * null when a colon sits at an edge other than as ::, when there is more than one ::, or when
	 * more than six explicit groups are present.
	 */
	private static String replaceDoubleColonWithZeros(String value) {
		if (!areTwoDoubleColonsOnBeginOrEnd(value) && (value.startsWith(":") || value.endsWith(":"))) {
			return null;
		}

		// For a leading ::, the string is reversed so that the empty parts come last, where split
		// discards them and they are not counted as further :: occurrences.
		String[] parts = (value.startsWith(":")) ? new StringBuilder(value).reverse().toString().split(":") : value.split(":");
		int partCounter = 0;
		int doubleColonCounter = 0;
		for (String part : parts) {
			if (!part.isEmpty()) {
				partCounter++;
			} else {
				doubleColonCounter++;
			}

			if (doubleColonCounter > 1 || partCounter > 6) {
				return null;
			}
		}

		// With a leading ::, the replacement itself starts with a colon, which adds an empty first
		// group that addZeros pads; so one zero fewer is inserted. ::1 has one group, gets six
		// zeros, becomes :0:0:0:0:0:0:1, and pads to eight groups.
		int zerosToAdd = (areTwoDoubleColonsOnBeginOrEnd(value) && value.startsWith(":") && !value.endsWith(":")) ? 7 - partCounter : 8 - partCounter;
		String replaceStr = "";
		for (int i = 0; i < zerosToAdd; i++) {
			replaceStr += ":0";
		}
		replaceStr += ":";

		return value.replaceFirst("::", replaceStr);
	}

	/**
	 * Left-pads every group with zeros to four characters and joins the groups with colons.
	 */
	private static String addZeros(String[] parts) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < parts.length; i++) {
			String zeros = (parts[i].length() > 4) ? "" : StringUtilities.createString('0', 4 - parts[i].length());
			sb.append(zeros).append(parts[i]);
			if (i != parts.length - 1) {
				sb.append(":");
			}
		}

		return sb.toString();
	}

	/**
	 * Last known parent width for each table, found by table name, so tables that share a name
	 * share one entry. The entry is kept for the lifetime of the class.
	 */
	private static List<TableWidths> tableWidths = new ArrayList<TableWidths>();

	private static class TableWidths {
		String tableName;
		int parentWidth;
	}

	/**
	 * Sizes every column except the last to fit its content, and lets the last column take the
	 * remaining parent width. It also registers listeners that redo this on model changes and on
	 * parent resizes, so each call adds another pair of listeners.
	 */
	public static void autoResizeColumnWidths(JTable table) {
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		rememberParentWidths(table);

		calculateColumnWidths(table, -1);

		resizeAfterModelChange(table, -1);
		resizeAfterTableResize(table, -1);
	}

	/**
	 * Like the single-argument form, but the given columns share the remaining width and all other
	 * columns fit their content. Any index out of range prints a message and sizes nothing, though
	 * auto resizing has already been switched off.
	 */
	public static void autoResizeColumnWidths(JTable table, int... colIndexes) {
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		boolean indexesAreInvalid = false;
		for (int ci : colIndexes) {
			if (ci < 0 || ci >= table.getColumnModel().getColumnCount())
				indexesAreInvalid = true;
		}

		if (!indexesAreInvalid) {
			rememberParentWidths(table);

			calculateColumnWidths(table, colIndexes);
			resizeAfterModelChange(table, colIndexes);
			resizeAfterTableResize(table, colIndexes);
		} else {
			System.out.println("Provided column index (Method: autoResizeColumnWidths) is out of range!");
		}
	}

	/**
	 * One-off sizing with the last column filling; no listeners are added.
	 */
	public static void recalculateColumnWidths(JTable table) {
		rememberParentWidths(table);
		calculateColumnWidths(table, -1);
	}

	/**
	 * One-off sizing in which the single given column fills the remaining width.
	 */
	public static void recalculateColumnWidths(JTable table, int colIndexes) {
		rememberParentWidths(table);
		calculateColumnWidths(table, colIndexes);
	}

	/**
	 * Updates the stored width for the table's name, or adds a new entry on first use.
	 */
	private static void setParentWidths(JTable table, int width) {
		boolean parentFound = false;
		for (TableWidths tableComp : tableWidths) {
			if (StringUtilities.equals(table.getName(), tableComp.tableName)) {
				tableComp.parentWidth = width;
				parentFound = true;
				break;
			}
		}

		if (!parentFound) {
			TableWidths tw = new TableWidths();
			tw.tableName = table.getName();
			tw.parentWidth = width;
			tableWidths.add(tw);
		}
	}

	/**
	 * Uses the parent's width when the parent is wider than zero. Without a parent, it uses the
	 * preferred viewport width; otherwise the stored width stays unchanged.
	 */
	private static void rememberParentWidths(JTable table) {
		if (table.getParent() != null && table.getParent().getWidth() > 0) {
			setParentWidths(table, table.getParent().getWidth());
		} else if (table.getParent() == null && table.getPreferredScrollableViewportSize().getWidth() > 0) {
			setParentWidths(table, (int) table.getPreferredScrollableViewportSize().getWidth());
		}
	}

	/**
	 * First pass gives each non-filling column its content width and sums these widths. Second
	 * pass splits what remains of the stored parent width evenly among the filling columns, but
	 * never below their own content width. A parent of 600 with fixed columns of 100, 120 and 80
	 * leaves 300, so two filling columns get 150 each. With no stored entry, the filling columns
	 * keep their previous width.
	 */
	private static void calculateColumnWidths(JTable table, int... colIndexes) {
		int totalWidth = 0;
		for (int c = 0; c < table.getColumnModel().getColumnCount(); c++) {
			TableColumn col = table.getColumnModel().getColumn(c);
			int width = calculateMaxColumnWidth(table, c);

			// A first index of -1 means the last column fills.
			if (colIndexes[0] != -1) {
				if (!isInArray(c, colIndexes)) {
					col.setPreferredWidth(width);
					totalWidth += width;
				}
			} else {
				if (c < table.getColumnModel().getColumnCount() - 1) {
					col.setPreferredWidth(width);
					totalWidth += width;
				}
			}
		}

		for (TableWidths tableComp : tableWidths) {
			if (!StringUtilities.equals(table.getName(), tableComp.tableName)) {
				continue;
			} else {
				for (int ci : colIndexes) {
					int c = (ci > -1) ? ci : table.getColumnModel().getColumnCount() - 1;
					int width = calculateMaxColumnWidth(table, c);
					int remainingWidth = (tableComp.parentWidth - totalWidth) / colIndexes.length;
					int finalWidth = (remainingWidth > width) ? remainingWidth : width;

					TableColumn col = table.getColumnModel().getColumn(c);
					col.setPreferredWidth(finalWidth);
				}
			}
			// Only the first entry with a matching name is used.
			break;
		}
	}

	private static boolean isInArray(int number, int... array) {
		for (int i : array) {
			if (i == number)
				return true;
		}
		return false;
	}

	/**
	 * The listener is attached to the model the table has at this moment, so a model set on the
	 * table later is not listened to.
	 */
	private static void resizeAfterModelChange(JTable table, int... colIndexes) {
		final JTable finalTable = table;
		final int[] columnIndexes = colIndexes;
		table.getModel().addTableModelListener(new TableModelListener() {

			@Override
			public void tableChanged(TableModelEvent e) {
				rememberParentWidths(finalTable);
				calculateColumnWidths(finalTable, columnIndexes);
			}
		});
	}

	/**
	 * Listens only if the table already has a parent; only resize events trigger recalculation.
	 */
	private static void resizeAfterTableResize(JTable table, int... colIndexes) {
		final JTable finalTable = table;
		final int[] columnIndexes = colIndexes;
		if (table.getParent() != null) {
			table.getParent().addComponentListener(new ComponentListener() {

				@Override
				public void componentResized(ComponentEvent e) {
					rememberParentWidths(finalTable);
					calculateColumnWidths(finalTable, columnIndexes);
				}

				@Override
				public void componentMoved(ComponentEvent e) {
				}

				@Override
				public void componentShown(ComponentEvent e) {
				}

				@Override
				public void componentHidden(ComponentEvent e) {
				}
			});
		}
	}

	/**
	 * Takes the larger of the header's preferred width and each cell's preferred width plus
	 * padding; the header gets no padding.
	 */
	private static int calculateMaxColumnWidth(JTable table, int column) {
		TableColumn tColumn = table.getColumnModel().getColumn(column);
		TableCellRenderer headerRenderer = tColumn.getHeaderRenderer();
		if (headerRenderer == null) {
			headerRenderer = table.getTableHeader().getDefaultRenderer();
		}

		Component component = headerRenderer.getTableCellRendererComponent(table, tColumn.getHeaderValue(), false, false, -1, column);

		int width = component.getPreferredSize().width;
		int padding = 10;

		for (int row = 0; row < table.getRowCount(); row++) {
			try {
				TableCellRenderer renderer = table.getCellRenderer(row, column);
				Component comp = table.prepareRenderer(renderer, row, column);
				width = Math.max(comp.getPreferredSize().width + padding, width);
			} catch (NullPointerException npe) {
				continue;
			}
		}

		return width;
	}
}
