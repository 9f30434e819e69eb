/*
 * Analyses the communication graph of the base class for one transport-protocol routing through a
 * gateway ECU. The constructor runs init(). It gathers the modules and ECUs at the routing's
 * source and target TP connections. When both connections exist, it chases each accepted signal
 * transfer of the source modules whose signal also reaches the target modules, and remembers those
 * transfers. acceptNode limits nodes to active TP messages with the routing's source or target
 * channel type. getSenderReceiver maps filtered sending nodes to their filtered downstream nodes,
 * and getTPNodes pairs the gateway's matching transformation nodes into TPCommNode entries that
 * resolve ECUs, channels and connection names per side.
 */
package de.evrirel.eedb.network.businessobjects.communication;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalTransfer;
import de.evrirel.eedb.network.businessobjects.gateway.AusNTransformation;
import de.evrirel.eedb.network.businessobjects.gateway.SubTransformation;
import de.evrirel.eedb.network.businessobjects.gateway.TPRouting;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelInstance;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelType;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.collection.CollectionsOps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class CommunicationAnalyzerTP extends CommunicationAnalyzer {

	/**
	 * Gateway ECU; findTNodes keeps only transformation nodes on this ECU.
	 */
	private ECU gw;
	/**
	 * Routing whose TP connections, channel types, busses and owner module decide every filter
	 * here; init() dereferences it, so it must not be null.
	 */
	private TPRouting routing;

	/**
	 * Pairs a sending and a receiving graph node for the routing and collects the ECUs on each
	 * side; either node may be null, which leaves that side's ECU set empty and makes its getters
	 * return null.
	 */
	public class TPCommNode {

		public TPRouting r;
		public CommNode srcNode;
		public CommNode dstNode;

		public Collection<ECU> sender = new HashSet<ECU>();
		public Collection<ECU> receiver = new HashSet<ECU>();

		/**
		 * Reads the outer tpECUs, which the outer constructor fills through init() before any
		 * TPCommNode can be built.
		 */
		public TPCommNode(CommNode srcNode, CommNode dstNode, TPRouting routing) {
			r = routing;
			this.srcNode = srcNode;
			this.dstNode = dstNode;

			if (srcNode != null) {
				contributeECUs(getGraph().getSenders(srcNode), sender, true);
			}
			if (dstNode != null) {
				contributeECUs(getGraph().getReceivers(dstNode), receiver, false);
			}
		}

		/**
		 * src selects the routing's source TP connection, otherwise the target one. Nodes without
		 * ECU are skipped. A processing node counts when its ECU is a TP ECU. A transforming node
		 * counts when some routing attached to that connection is owned by the node's module and
		 * lists the node's bus on the matching side.
		 */
		private void contributeECUs(Collection<CommNode> nodes, Collection<ECU> ecus, boolean src) {

			for (CommNode n : nodes) {
				if (n.getECU() == null) {
					continue;
				}

				if (n.isProcessing() && tpECUs.contains(n.getECU())) { // Falls ein
																		// Signal im
																		// Basisbild
																		// vom TP-ECU
																		// kommt
					ecus.add(n.getECU());
				} else if (n.isTransforming()) { // Falls es eine N-Transformation im
													// TP-ECU ist (keine
													// G-Transformation)
					TPConnection tpConn = src ? r.getSourceTPConnection() : r
							.getTargetTPConnection();
					// Es koennen mehrere Routings an dem TPConnection haengen.
					// Wir brauchen innerhalb all dieser Routings jene, die dem
					// entsprechenden Routing dieser Verbindung entsprechen. Wir
					// vergleichen daher Module und Busses
					for (TPRouting tpRouting : tpConn.getBackSourceTpRoutings()) {
						Collection<Bus> routingBusses = tpRouting
								.getSourceBusses(myCfg);
						if (n.getModule().isSame(tpRouting.getOwner())
								&& routingBusses.contains(n.getBus())) {
							ecus.add(n.getECU());
							break;
						}
					}
					// Runs even when the loop above already added the ECU; break only leaves the
					// inner loop, and the callers pass sets, so a second add changes nothing.
					for (TPRouting tpRouting : tpConn.getBackTargetTpRoutings()) {
						Collection<Bus> routingBusses = tpRouting
								.getTargetBusses(myCfg);
						if (n.getModule().isSame(tpRouting.getOwner())
								&& routingBusses.contains(n.getBus())) { // routingBusses
																			// kann
																			// leer
																			// sein
							ecus.add(n.getECU());
							break;
						}
					}
				}
			}
		}

		public Message getMsg(boolean src) {
			return getNode(src) != null ? getNode(src).getMessage() : null;
		}

		public Bus getBus(boolean src) {
			return getNode(src) != null ? getNode(src).getBus() : null;
		}

		/**
		 * With several ECUs the returned one is whichever the HashSet yields first; null when none
		 * were collected.
		 */
		public ECU getECU(boolean src) {
			Collection<ECU> ecus = src ? sender : receiver;
			return !ecus.isEmpty() ? ecus.iterator().next() : null;
		}

		/**
		 * Uses the TP name of the first TP ECU the set yields, or null if that side has no ECUs.
		 */
		private String getTpEcuName(boolean src) {
			Collection<ECU> ecus = getTpECUs(src);
			return ecus.isEmpty() ? null : ecus.iterator().next().getTpName();
		}

		/**
		 * The source side reads the connection's sources, otherwise all targets of the target
		 * connection, merging their ECUs for the current configuration.
		 */
		private Collection<ECU> getTpECUs(boolean src) {
			TPConnection conn = src ? r.getSourceTPConnection() : r
					.getTargetTPConnection();
			Collection<ECU> ecus = new HashSet<ECU>();
			for (ProcessingModule mod : src ? conn.getSources() : conn
					.getAllTargets()) {
				ecus.addAll(mod.getECUs(myCfg));
			}
			return ecus;
		}

		/**
		 * Returns null when this side has no node, even if the routing defines a channel.
		 */
		public String getChannel(boolean src) {
			if (getNode(src) == null) {
				return null;
			}
			TPChannelType channel = src ? r.getSourceChannel() : r
					.getTargetChannel();

			return channel != null ? channel.getName() : null;
		}

		public String getConnection(boolean src) {
			if (getNode(src) == null) {
				return null;
			}
			TPConnection conn = src ? r.getSourceTPConnection() : r
					.getTargetTPConnection();
			return conn != null ? conn.getName() : null;
		}

		private CommNode getNode(boolean src) {
			return src ? srcNode : dstNode;
		}

		/**
		 * Needs both nodes. Parts, in order and skipping nulls: source connection, source channel,
		 * source TP ECU name, target channel, target bus, target TP ECU name, joined with an
		 * underscore separator. For example, with no source TP ECU name only five parts remain.
		 */
		public String getChannelName(boolean src) {
			if (srcNode == null || dstNode == null) {
				return null;
			}
			List<Object> coll = new ArrayList<Object>();
			addIfNotNull(coll, getConnection(true));
			addIfNotNull(coll, getChannel(true));
			addIfNotNull(coll, getTpEcuName(true));
			addIfNotNull(coll, getChannel(false));
			addIfNotNull(coll, getBus(false));
			addIfNotNull(coll, getTpEcuName(false));
			return CollectionsOps.insertSeparator(coll, "_");
		}

		private void addIfNotNull(Collection<Object> coll, Object o) {
			if (o != null) {
				coll.add(o);
			}
		}

		/**
		 * False only when both nodes are null.
		 */
		public boolean prepareEntry() {
			return srcNode != null || dstNode != null;
		}
	}

	/**
	 * ECUs on either TP connection, filled by init(); a processing node contributes to a
	 * TPCommNode side only if its ECU is listed here.
	 */
	private Collection<ECU> tpECUs = new HashSet<ECU>();
	/**
	 * Modules at the source connection's sources and the target connection's targets; filterNodes
	 * keeps only nodes of these modules.
	 */
	private Collection<ProcessingModule> tpModules = new HashSet<ProcessingModule>();
	/**
	 * Transfers chased by init(); filterNodes matches node info owners against them.
	 */
	private Collection<SignalTransfer> tpTransfers = new HashSet<SignalTransfer>();
	private Collection<CommNode> tpEndPoints = new HashSet<CommNode>();

	public CommunicationAnalyzerTP(Configuration cfg, ECU gw, TPRouting routing) {
		super(cfg);
		this.gw = gw;
		this.routing = routing;
		// Must come last, since init() reads routing and the configuration set by the superclass.
		init();
	}

	private void init() {
		if (routing.getSourceTPConnection() != null) {
			tpModules.addAll(routing.getSourceTPConnection().getSources());
			tpECUs.addAll(routing.getSourceTPConnection().getECUs(myCfg));
		}

		if (routing.getTargetTPConnection() != null) {
			tpModules.addAll(routing.getTargetTPConnection().getAllTargets());
			tpECUs.addAll(routing.getTargetTPConnection().getECUs(myCfg));
		}

		// With only one connection the module and ECU sets are still filled, but nothing is
		// chased, so tpTransfers stays empty and getSenderReceiver returns an empty map.
		if (routing.getSourceTPConnection() == null || routing.getTargetTPConnection() == null) {
			return;
		}
		// A source transfer is chased only when its signal is also carried by an accepted transfer
		// at the target side.
		Collection<Signal> dstSignals = getSignals(routing.getTargetTPConnection()
				.getAllTargets());
		for (ProcessingModule m : routing.getSourceTPConnection().getSources()) {
			for (SignalTransfer t : m.getSignalTransfers(myCfg)) {
				if (accept(t) && dstSignals.contains(t.getSignal())) {
					// The key node carries only the transfer's info and sub-info; the other
					// arguments are null.
					CommNode node = new CommGraph.KeyNode(null, null, t.getInfo(),
							t.getSubInfo(), null);
					chase(node);
					tpTransfers.add(t);
				}
			}
		}

	}

	private Collection<Signal> getSignals(Collection<ProcessingModule> modules) {
		Collection<Signal> signals = new HashSet<Signal>();
		for (ProcessingModule m : modules) {
			for (SignalTransfer t : m.getSignalTransfers(myCfg)) {
				if (accept(t)) {
					signals.add(t.getSignal());
				}
			}
		}
		return signals;
	}

	/**
	 * Keeps nodes that have info owned by the same object as one of infoOwners, belong to
	 * tpModules and pass filterNode. The inner loop stops at the first matching owner, so a
	 * rejected node is not retried against later owners.
	 */
	private Collection<CommNode> filterNodes(Collection<CommNode> nodes,
			Collection<? extends InfoOwner> infoOwners) {
		Collection<CommNode> filtered = new HashSet<CommNode>();

		for (CommNode n : nodes) {
			if (n.getInfo() == null) {
				continue;
			}

			for (InfoOwner t : infoOwners) {
				if (((DBObject) t).isSame((DBObject) n.getInfo().getOwner())
						&& tpModules.contains(n.getModule())) {
					if (filterNode(n)) {
						filtered.add(n);
					}
					break;
				}
			}
		}

		return filtered;
	}

	/**
	 * The node's ECU is dereferenced without a check, so it must be non-null. The node passes only
	 * if that ECU has the routing's source or target TP connection and some node reachable from
	 * it, downstream for a sender and upstream otherwise, has info owned by the routing's owner.
	 */
	private boolean filterNode(CommNode n) {
		if (n.getInfo() == null
				|| (!n.getECU().hasTPConnection(myCfg, routing.getSourceTPConnection()) && !n
						.getECU().hasTPConnection(myCfg, routing.getTargetTPConnection()))) {
			return false;
		}
		if (routing != null) {
			List<CommNode> connectedNodes = n.isSender() ? n.getDeepChildren() : n
					.getDeepParents();

			boolean found = false;
			for (CommNode connNode : connectedNodes) {
				if (connNode.getInfo() != null
						&& routing.getOwner().isSame((DBObject) connNode.getInfo().getOwner())) {
					found = true;
					break;
				}
			}

			if (!found) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Leaves gw and routing unset and does not call init().
	 */
	private CommunicationAnalyzerTP(Configuration cfg) {
		super(cfg);
	}

	/**
	 * Collects accepted transfers whose direction equals dir, from the sources for the SRC side
	 * and otherwise from all targets; the result is also appended to allTransfers so calls can
	 * accumulate.
	 */
	private Collection<SignalTransfer> getTransfers(TPConnection conn,
			TPChannelInstance.Side side, String dir,
			Collection<SignalTransfer> allTransfers) {
		Collection<SignalTransfer> coll = new HashSet<SignalTransfer>();
		for (ProcessingModule m : side == TPChannelInstance.Side.SRC ? conn
				.getSources() : conn.getAllTargets()) {
			for (SignalTransfer t : m.getSignalTransfers(myCfg)) {
				if (accept(t) && t.getDirection().equals(dir)) {
					coll.add(t);
				}
			}
		}
		allTransfers.addAll(coll);
		return coll;
	}

	@Override
	// Diese Methode wird vom Chase ausgewertet
	protected boolean acceptNode(CommNode node) {
		return accept(node.getMessage());
	}

	/**
	 * Accepted if active in the configuration and at least one message of its info is accepted; an
	 * empty message list means rejection.
	 */
	private boolean accept(SignalTransfer t) {
		if (!t.isActive(myCfg)) {
			return false;
		}
		for (Message msg : t.getInfo().getMessages()) {
			if (accept(msg)) {
				return true;
			}
		}

		return false;

	}

	/**
	 * A null configuration skips the activity check but not the TP and channel-type checks.
	 */
	private boolean accept(Message msg) {
		return msg != null
				&& msg.isTp()
				&& (myCfg == null || msg.isActive(myCfg))
				&& (msg.hasTpChannelType(this.routing.getSourceChannelType(), myCfg)
						||  msg.hasTpChannelType(this.routing.getTargetChannelType(), myCfg));
	}

	/**
	 * Keys are filtered nodes that both send and process; values are their filtered deep children,
	 * possibly empty. The map is rebuilt from the graph on each call.
	 */
	public HashMap<CommNode, Collection<CommNode>> getSenderReceiver(TPChannelInstance.Side side) {
		HashMap<CommNode, Collection<CommNode>> map = new HashMap<CommNode, Collection<CommNode>>();

		for (CommNode n : filterNodes(graph.getNodes(), tpTransfers)) {
			if (n.isSender() && n.isProcessing()) {
				map.put(n, filterNodes(n.getDeepChildren(), tpTransfers));
			}
		}

		return map;
	}

	/**
	 * Selects transforming nodes on the gateway whose info owner belongs to the routing's owner
	 * module and whose busses fit the routing as request or response.
	 */
	private Collection<CommNode> findTNodes() {
		Collection<CommNode> tNodes = new HashSet<CommNode>();

		for (CommNode n : graph.getNodes()) {
			if (n.getInfo() == null || n.getInfo().getOwner() == null
					|| !n.isTransforming()) {
				continue;
			}

			InfoOwner io = n.getInfo().getOwner();

			if (io.getOwningModule().isSame(routing.getOwner())
					&& gw.isSame(n.getECU())) {
				// Subtrafos muessen fuer AusNs beruecksichtigt werden, da die
				// Info ja dann am Subtrafo haengt
				AbstractSubInfo subInfo = n.getSubInfo();
				// For an AusN transformation with sub-info, the sub-transformation holding the
				// info supplies the source busses; otherwise the transformation does.
				Collection<Bus> srcTrafoBusses = subInfo != null
						&& io.getTransformation() instanceof AusNTransformation ? ((SubTransformation) subInfo
						.getOwner()).getSourceBusses(myCfg) : io.getTransformation()
						.getSourceBusses(myCfg);

				// Incoming: on a routing source bus and the transformation reaches all routing
				// target busses. Outgoing: on a routing target bus and its source busses cover all
				// routing source busses. An empty routing bus set makes containsAll true.
				boolean isRequestCondition = (n.getDir() == CommNode.Direction.IN ? routing
						.getSourceBusses(myCfg).contains(n.getBus()) : routing
						.getTargetBusses(myCfg).contains(n.getBus()))
						&& (n.getDir() == CommNode.Direction.IN ? io.getTransformation()
								.getDestinationBusses(myCfg).containsAll(
										routing.getTargetBusses(myCfg)) : srcTrafoBusses
								.containsAll(routing.getSourceBusses(myCfg)));
				
				// Mirrors the request test with the routing's source and target busses swapped.
				boolean isResponseCondition = (n.getDir() == CommNode.Direction.IN ? routing
						.getTargetBusses(myCfg).contains(n.getBus()) : routing
						.getSourceBusses(myCfg).contains(n.getBus()))
						&& (n.getDir() == CommNode.Direction.IN ? io.getTransformation()
								.getDestinationBusses(myCfg).containsAll(
										routing.getSourceBusses(myCfg)) : srcTrafoBusses
								.containsAll(routing.getTargetBusses(myCfg)));

				if (isRequestCondition || isResponseCondition) {
					tNodes.add(n);
				}
			}
		}
		
		return tNodes;
	}

	/**
	 * Returns the first other node whose info owner is the same object, null if none; with several
	 * candidates the choice follows set order. Nodes from findTNodes always have info.
	 */
	private CommNode findPartnerNode(CommNode node, Collection<CommNode> tNodes) {
		for (CommNode n : tNodes) {
			if (n != node && ((DBObject) node.getInfo().getOwner()).isSame((DBObject) n.getInfo().getOwner())) { // n
																							// ist
																							// Partnerknoten
																							// von
																							// node
				return n;
			}
		}
		return null;
	}

	/**
	 * Each partner pair yields one entry; a node without partner still yields one, with the other
	 * side null.
	 */
	public Collection<TPCommNode> getTPNodes() {
		Collection<TPCommNode> tpNodes = new HashSet<TPCommNode>();

		Collection<CommNode> tNodes = findTNodes();

		Collection<CommNode> handledNodes = new HashSet<CommNode>();

		for (CommNode n : tNodes) {
			if (handledNodes.contains(n)) {
				continue;
			}

			CommNode n2 = findPartnerNode(n, tNodes);
			// If n does not send, n becomes the receiving side and its partner, possibly null, the
			// sending side.
			CommNode src = n.isSender() ? n : n2;
			CommNode dst = n.isSender() ? n2 : n;

			TPCommNode tpNode = new TPCommNode(dst, src, routing);
			tpNodes.add(tpNode);

			handledNodes.add(n);
			if (n2 != null) {
				handledNodes.add(n2);
			}
		}

		return tpNodes;
	}

}
