/*
 * Represents one row of a signal matrix. The row is a signal position, identified by an info and
 * sub-info pair and carried by one triggering and message, together with the ECU and
 * module-instance nodes that send or receive it. Callers create the entry with its triggering and
 * a configuration, then record each participant through addNode, which checks that the
 * participant's info pair matches the entry's. Every query filters the shared node list through
 * the private getNodes overloads, by ECU or module instances, direction and served flag. The hits
 * are then reduced to a boolean, a set of ECUs or a set of modules. Equality and hashing use only
 * info and sub-info, so two entries for the same signal with different nodes compare equal.
 */
package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.businessobjects.Nameable;
import de.evrirel.eedb.network.businessobjects.can.CANMessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.CANSignalTriggering;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.PDUTriggering;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.communication.AbstractSubInfo;
import de.evrirel.eedb.network.businessobjects.communication.CommNode.Direction;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetTriggering;
import de.evrirel.eedb.network.businessobjects.gateway.AusNSubTransformation;
import de.evrirel.eedb.network.businessobjects.most.FunctionIDTriggering;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.Assert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SignalMatrixEntry extends MultipleConfigEntry implements Nameable {
	/**
	 * Immutable record of one participant: its ECU and module instance (which may be null),
	 * whether it sends (OUT) or receives (IN), the info pair it was added under, and the
	 * processing and served flags that the queries filter on.
	 */
	static class ICommNode implements Serializable {
		final de.evrirel.eedb.network.businessobjects.global.ModuleInstance modInstance;
		final ECU ecu;
		final Direction dir;
		final AbstractInfo info;
		final AbstractSubInfo subInfo;
		final boolean processing;
		final boolean served;
		ICommNode(ECU ecu,
				de.evrirel.eedb.network.businessobjects.global.ModuleInstance modInstance,
				Direction dir,
				AbstractInfo info,
				AbstractSubInfo subInfo,
				boolean processing,
				boolean served) {
			this.ecu = ecu;
			this.modInstance = modInstance;
			this.info = info;
			this.subInfo = subInfo;
			this.dir = dir;
			this.processing = processing;
			this.served = served;
		}
	};
	
	private final AbstractInfo info;
	private final AbstractSubInfo subInfo;
	private final AbstractTriggering trg;
	private final Message msg;
	/**
	 * Participants in the order addNode added them; repeats are not filtered out, and every query
	 * in this class scans this list.
	 */
	protected final List<ICommNode> nodes = new ArrayList<ICommNode>();

	/**
	 * The entry starts with no nodes; the configuration is handed to the inherited
	 * addConfiguration.
	 */
	public SignalMatrixEntry(AbstractTriggering trg, Message msg, AbstractInfo info, AbstractSubInfo subInfo, Configuration configuration) {
		this.info = info;
		this.subInfo = subInfo;
		this.trg = trg;
		this.msg = msg;
		addConfiguration(configuration);		
	}

	public AbstractInfo getInfo() {
		return info;
	}

	public AbstractSubInfo getSubInfo() {
		return subInfo;
	}

	public void addNode(ECU ecu, de.evrirel.eedb.network.businessobjects.global.ModuleInstance modInstance, Direction dir, AbstractInfo info, AbstractSubInfo subInfo, boolean processing, boolean served) {
		// Both checks compare with isEqual rather than identity, so a node may carry a different
		// but equal info object, and the node keeps the passed objects rather than the entry's
		// own.
		Assert.isTrue(this.info.isEqual(info));
		Assert.isTrue(this.subInfo.isEqual(subInfo));
		nodes.add(new ICommNode(ecu, modInstance, dir, info, subInfo, processing, served));
	}

	public AbstractTriggering getTriggering() {
		return trg;		
	}

	public FunctionIDTriggering getFunctionIDTriggering() {
		// Each typed getter returns trg cast to its type when trg is an instance of it, and
		// otherwise null, so callers test for null instead of casting themselves.
		return (trg instanceof FunctionIDTriggering) ? (FunctionIDTriggering) trg : null;
	}
	
	public MessageTriggering getMessageTriggering() {
		return (trg instanceof MessageTriggering) ? (MessageTriggering) trg : null;
	}

	public CANMessageTriggering getCANMessageTriggering() {
		return (trg instanceof CANMessageTriggering) ? (CANMessageTriggering) trg : null;
	}

	public PDUTriggering getPDUTriggering() {
		return (trg instanceof PDUTriggering) ? (PDUTriggering) trg : null;
	}

	public EthernetTriggering getEthernetTriggering() {
		return (trg instanceof EthernetTriggering) ? (EthernetTriggering) trg : null;
	}

	public CANSignalTriggering getSignalTriggering() {
		// Only a message triggering is searched; positions are compared by identity, so an equal
		// but distinct SignalPosition object is not found, and the result is null when trg is of
		// another type or nothing matches.
		if (trg instanceof MessageTriggering) {
			MessageTriggering mtrg = (MessageTriggering) trg;
			for (CANSignalTriggering t: mtrg.getSignalTriggerings()) {
				if (t.getSignalPosition() == getSignalPosition()) {
					return t;
				}
			}
		}
		return null;
	}

	@Override
	public Message getMessage() {
		return msg;
	}
		
	public SignalPosition getSignalPosition() {
		// Null when the entry has no sub-info; getSignal depends on this.
		return (subInfo != null) ? subInfo.getSignalPosition() : null;
	}
	@Override
	public String toString() {
		// Sender and receiver ECU sets are recomputed by scanning all nodes on each call.
		return "Info: " + ((info != null) ? info.getName() : null) + ", SubInfo: " + ((subInfo != null) ? subInfo.getNameWithPosition() : null) + ", Snds: " + getSendersServedAndNotServed() + ", Rcvs: " + getReceivers();
	}

	@Override
	public String getName() {
		// A missing part is rendered as the text null, so an entry with info named X and no
		// sub-info is named "X.null".
		return ((info != null) ? info.getName() : null) + "." + ((subInfo != null) ? subInfo.getNameWithPosition() : null);
	}

	@Override
	public void setName(String name) {
		// nothing - read only
	}

	@Override
	public final int hashCode() {
		// XOR of the two hashCodeForIsEqual values, where a null part contributes 0; for example,
		// values 6 and 3 give 5, and two equal values cancel to 0. The method is final, so
		// subclasses cannot change it.
		int res = 0;
		if (info != null) {
			res ^= info.hashCodeForIsEqual();
		}
		if (subInfo != null) {
			res ^= subInfo.hashCodeForIsEqual();
		}
		return res;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof SignalMatrixEntry) {
			SignalMatrixEntry rhs = (SignalMatrixEntry) o;
			// Each part matches when both references are the same (including both null) or when
			// this side is non-null and isEqual holds; nodes, triggering and message are not
			// compared.
			return (info == rhs.info || (info != null && info.isEqual(rhs.info))) && (subInfo == rhs.subInfo || (subInfo != null && subInfo.isEqual(rhs.subInfo)));
		} else {
			return false;
		}
	}
	
	/**
	 * Keeps nodes in direction dir on the given ECU, compared by identity; a null ecu matches
	 * every node, which the has and all-ECU methods use by passing (ECU) null.
	 */
	private List<ICommNode> getNodes(ECU ecu, Direction dir) {
		List<ICommNode> res = new ArrayList<ICommNode>();
		for(ICommNode n: nodes) {
			if(ecu != null && n.ecu!=ecu) {
				continue;
			}
			if(n.dir!=dir) {
				continue;
			}
			res.add(n);
		}
		return res;
	}
	
	/**
	 * Every element of coll is tried against each node: a null element matches any node, otherwise
	 * the node's instance must be the same object. A node is added once per element it matches, so
	 * it can appear more than once, and an empty coll yields an empty list.
	 */
	private List<ICommNode> getNodes(Collection<de.evrirel.eedb.network.businessobjects.global.ModuleInstance> coll, Direction dir) {
		List<ICommNode> res = new ArrayList<ICommNode>();
		for(ICommNode n: nodes) {
			for (de.evrirel.eedb.network.businessobjects.global.ModuleInstance i: coll) {
				if (i != null && n.modInstance!=i) {
					continue;
				}
				if(n.dir!=dir) {
					continue;
				}
				res.add(n);
			}
		}
		return res;
	}
	
	/**
	 * Same filtering as the two-argument ECU overload, and in addition only nodes whose served
	 * flag equals served are kept.
	 */
	private List<ICommNode> getNodes(ECU ecu, Direction dir, boolean served) {
		List<ICommNode> res = new ArrayList<ICommNode>();
		for(ICommNode n: nodes) {
			if(ecu != null && n.ecu!=ecu) {
				continue;
			}
			if(n.dir!=dir) {
				continue;
			}
			if (n.served != served) {
				continue;
			}
			res.add(n);
		}
		return res;
	}
	
	/**
	 * Same per-element matching and possible repeats as the two-argument collection overload, plus
	 * the served filter.
	 */
	private List<ICommNode> getNodes(Collection<de.evrirel.eedb.network.businessobjects.global.ModuleInstance> coll, Direction dir, boolean served) {
		List<ICommNode> res = new ArrayList<ICommNode>();
		for(ICommNode n: nodes) {
			for (de.evrirel.eedb.network.businessobjects.global.ModuleInstance i: coll) {
				if (i != null && n.modInstance!=i) {
					continue;
				}
				if(n.dir!=dir) {
					continue;
				}
				if (n.served != served) {
					continue;
				}
				res.add(n);
			}
		}
		return res;
	}
	
	private static Set<ECU> getECUs(Collection<ICommNode> nodes) {
		// The HashSet collapses repeats, so two module instances on one ECU yield a single ECU.
		Set<ECU> res = new HashSet<ECU>();
		for (ICommNode n: nodes) {
			res.add(n.ecu);
		}
		return res;
	}

	/**
	 * Adds into the caller's collection without clearing it, so results accumulate across calls;
	 * whether repeats collapse depends on the collection passed.
	 */
	private static void addECUs(Collection<ICommNode> nodes, Collection<ECU> res) {
		for (ICommNode n: nodes) {
			res.add(n.ecu);
		}
	}

	/**
	 * True as soon as one node is processing; false for an empty collection, so no match and no
	 * processing node give the same answer.
	 */
	protected static boolean isProcessing(Collection<ICommNode> nodes) {
		for (ICommNode n: nodes) {
			if (n.processing) {
				return true;
			}
		}
		return false;
	}

	/** Return if signal is received from ecu */
	public boolean isReceiver(ECU m) {
		return !getNodes(m, Direction.IN).isEmpty();
	}
	
	/** Return if signal is received from one of the module instances */
	public boolean isReceiver(Collection<de.evrirel.eedb.network.businessobjects.global.ModuleInstance> m) {
		return !getNodes(m, Direction.IN).isEmpty();
	}
	
	/** Return if signal is sent from m on said ecu and does not receive any information */
	public boolean isSenderNotServed(ECU m) {
		return !getNodes(m, Direction.OUT, false).isEmpty();
	}

	/** Return if signal is sent from m on said ecu and does not receive any information */
	public boolean isSenderNotServed(Collection<de.evrirel.eedb.network.businessobjects.global.ModuleInstance> m) {
		return !getNodes(m, Direction.OUT, false).isEmpty();
	}

	/** Return if signal is sent by a processing sender on m that is not served */
	public boolean isProcessingSenderNotServed(ECU m) {
		return isProcessing(getNodes(m, Direction.OUT, false));
	}

	/** Return if signal is sent by a processing sender on m that is not served */
	public boolean isProcessingSenderNotServed(Collection<de.evrirel.eedb.network.businessobjects.global.ModuleInstance> m) {
		return isProcessing(getNodes(m, Direction.OUT, false));
	}

	/** Return if signal is sent from m by a served sender */
	public boolean isSenderServed(ECU m) {
		return !getNodes(m, Direction.OUT, true).isEmpty();
	}

	/** Return if signal is sent from m by a served sender */
	public boolean isSenderServed(Collection<de.evrirel.eedb.network.businessobjects.global.ModuleInstance> m) {
		return !getNodes(m, Direction.OUT, true).isEmpty();
	}

	/** Return if signal is sent by a processing sender on m that is served */
	public boolean isProcessingSenderServed(ECU m) {
		return isProcessing(getNodes(m, Direction.OUT, true));
	}

	/** Return if signal is sent by a processing sender on m that is served */
	public boolean isProcessingSenderServed(Collection<de.evrirel.eedb.network.businessobjects.global.ModuleInstance> m) {
		return isProcessing(getNodes(m, Direction.OUT, true));
	}

	
	/** Is m sender of this signal? */
	public boolean isSender(ECU m) {
		return !getNodes(m, Direction.OUT).isEmpty();
	}
	
	/**
	 * True when some receiving node on m, or on any ECU if m is null, has the processing flag set.
	 */
	public boolean isProcessingReceiver(ECU m) {
		return isProcessing(getNodes(m, Direction.IN));
	}

	public boolean isProcessingReceiver(Collection<de.evrirel.eedb.network.businessobjects.global.ModuleInstance> m) {
		return isProcessing(getNodes(m, Direction.IN));
	}
	
	/** Is m receiver of this signal? */
	public boolean isRevceiver(ECU m) {
		return !getNodes(m, Direction.IN).isEmpty();
	}
	
	/** Has this signal sender information */
	public boolean hasSenders() {
		return !getNodes((ECU) null, Direction.OUT).isEmpty();
	}
	
	/** Has this signal a processing sender that is served */
	public boolean hasSendersServed() {
		// Needs a node that is both served and processing, so a served sender without processing
		// gives false.
		return isProcessing(getNodes((ECU) null, Direction.OUT, true));
	}

	/** Has this signal receiver information */
	public boolean hasReceivers() {
		return !getNodes((ECU) null, Direction.IN).isEmpty();
	}

	/** Has the signal a receiver on the given ECU */
	public boolean hasReceivers(ECU ecu) {
		return !getNodes(ecu, Direction.IN).isEmpty();
	}

	/**
	 * Fill ecus with senders, that are served and not served
	 */
	public void getSendersServedAndNotServed(Set<ECU> ecus) {
		// Takes every OUT node whatever its served flag, because the two-argument getNodes does
		// not filter on served.
		addECUs(getNodes((ECU) null, Direction.OUT), ecus);
	}

	public Set<ECU> getReceivers() {
		return getECUs(getNodes((ECU) null, Direction.IN));
	}

	/** Return receivers in ecus */
	public void getReceivers(Collection<ECU> ecus) {
		addECUs(getNodes((ECU) null, Direction.IN), ecus);
	}

	private static Collection<Module> getOwningModules(Collection<ICommNode> infos) {
		Collection<Module> res = new HashSet<Module>();
		for (ICommNode cinfo: infos) {
			// Uses the module that owns the node's info, not the module instance's module, so
			// nodes without a module instance still contribute.
			res.add(cinfo.info.getOwningModule());
		}
		return res;
	}

	private static Collection<Module> getModules(Collection<ICommNode> infos) {
		Collection<Module> res = new HashSet<Module>();
		for (ICommNode cinfo: infos) {
			// Nodes without a module instance are skipped, which is how getRealReceiverModules can
			// return fewer modules than getReceiverModules.
			if (cinfo.modInstance != null) {
				res.add(cinfo.modInstance.getModule());
			}
		}
		return res;
	}
	
	/**
	 * Return modules of processing senders on ecu, served and not served
	 */
	public Collection<Module> getProcessingSendersServedNotServedOfEcu(ECU ecu) {
		// Served plus not-served together cover all OUT nodes on ecu. Both loops keep only
		// processing nodes that have a module instance, and the HashSet merges modules found in
		// both.
		Collection<Module> res = new HashSet<Module>();
		for (ICommNode cinfo: getNodes(ecu, Direction.OUT, true)) {
			if (cinfo.processing && cinfo.modInstance != null) {
				res.add(cinfo.modInstance.getModule());
			}
		}
		for (ICommNode cinfo: getNodes(ecu, Direction.OUT, false)) {
			if (cinfo.processing && cinfo.modInstance != null) {
				res.add(cinfo.modInstance.getModule());
			}
		}
		
		return res;
	}
	/** Return receivers on ecu */
	public Collection<Module> getReceiversOfEcu(ECU ecu) {
		return getOwningModules(getNodes(ecu, Direction.IN));
	}

	/** Return senders on ecu without serving them */
	public Collection<Module> getSendersNotServedOfEcu(ECU ecu) {
		return getOwningModules(getNodes(ecu, Direction.OUT, false));
	}

	/** Return ECUs of senders which are served */
	public Set<ECU> getSendersServed() {
		return getECUs(getNodes((ECU) null, Direction.OUT, true));
	}

	/** Return senders of messages on ecu which are served */
	public Collection<Module> getSendersServedOfEcu(ECU ecu) {
		return getOwningModules(getNodes(ecu, Direction.OUT, true));
	}

	/** Return modules which are served */
	public Collection<Module> getSendersServedModules() {
		return getOwningModules(getNodes((ECU) null, Direction.OUT, true));
	}

	public Collection<Module> getReceiverModules() {
		return getOwningModules(getNodes((ECU) null, Direction.IN));
	}

	public Collection<Module> getRealReceiverModules() {
		return getModules(getNodes((ECU) null, Direction.IN));
	}

	public Set<ECU> getSendersServedAndNotServed() {
		return getECUs(getNodes((ECU) null, Direction.OUT));
	}
	
	public AusNSubTransformation getSendingAusNSubTransformation() {
		Collection<AusNSubTransformation> subTrafos = getSendingAusNSubTransformations();
		// The pick follows HashSet iteration order, not node order, so when several
		// transformations exist, which one is returned is not fixed by this class.
		return subTrafos.isEmpty() ? null : subTrafos.iterator().next();
	}
	
	public Collection<AusNSubTransformation> getSendingAusNSubTransformations() {
		Collection<AusNSubTransformation> subTrafos = new HashSet<AusNSubTransformation>();
		for (ICommNode n: nodes) {
			// Only sending nodes whose sub-info is owned by an AusNSubTransformation count, and
			// the set removes repeats across nodes.
			if (n.dir == Direction.OUT && n.subInfo.getOwner() instanceof AusNSubTransformation) {
				subTrafos.add((AusNSubTransformation) n.subInfo.getOwner());
			}
		}
		return subTrafos;
	}

	@Override
	public Signal getSignal() {
		// Null when there is no sub-info; otherwise the signal of the sub-info's signal position.
		return (getSignalPosition() != null) ? getSignalPosition().getSignal() : null;
	}
}
