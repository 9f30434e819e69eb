/*
 * Represents one transport-protocol connection on a model channel, pairing a backend connection
 * with its source node and, when the subclass supplies one, a target node. Addresses are derived
 * on demand. The source address comes from the source node. The target address comes from the
 * target node, or, when there is none, from the backend connection's functional address in the
 * channel's configuration. Subclasses supply the messages, split into requests and responses, and
 * the mode; the counting and emptiness helpers here only read those collections.
 */
package de.evrirel.eedb.network.businessobjects.tpmodel;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelType;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;

import java.util.Collection;

public abstract class TPMConnection extends TPElem {
	protected final TPMChannel bus;
	protected final TPConnection beCon;
	protected final TPMNode srcNode;

	public TPMConnection(TPMChannel bus, TPConnection be, TPMNode srcNode) {
		this.bus = bus;
		this.beCon = be;
		this.srcNode = srcNode;
	}

	public void setName(String name) {

	}

	public TPMChannel getChannel() {
		return bus;
	}

	public abstract Message getFlowControlMessage();

	/**
	 * Requires a source node; the value is that node's physical address in its model's
	 * configuration.
	 */
	public long getSA() {
		return getSrcNode().getAddress();
	}

	public TPMNode getSrcNode() {
		return srcNode;
	}

	public ECU getSrcECU() {
		return (srcNode != null) ? srcNode.getEcu() : null;
	}

	/**
	 * A connection without a target node counts as multicast, so its target address is the
	 * functional address rather than a physical one.
	 */
	public long getTA() {
		if (isMulticast()) {
			return beCon.getFunctionalAddress(bus.getCfg());
		} else {
			return getTrgNode().getAddress();
		}
	}

	public Integer getMulticastAddress() {
		return isMulticast() ? beCon.getFunctionalAddress(bus.getCfg()) : null;
	}

	public abstract TPMNode getTrgNode();

	public ECU getTrgECU() {
		return (getTrgNode() != null) ? getTrgNode().getEcu() : null;
	}

	/**
	 * Connections lacking either node never match, so a multicast connection returns false here
	 * even when its functional address equals ta.
	 */
	public boolean hasAddress(long sa, long ta) {
		return ((this.getTrgNode() != null) && (this.getSrcNode() != null)) && (this.getTA() == ta && this.getSA() == sa);
	}

	public boolean isMulticast() {
		return (getTrgNode() == null);
	}

	@Override
	public String getName() {
		// The functional check comes first, so a functional connection never gets the MC marker
		// and uses the bus's simple name; e.g. a non-functional connection X on bus B without
		// target node yields X_MC_B.
		if (isFunctional())
			return getConName() + "_" + bus.getSimpleName();
		else {
			if (isMulticast())
				return getConName() + "_MC_" + bus.getName();
			else
				return getConName() + "_" + bus.getName();
		}
	}

	public String getConName() {
		return beCon.getName();
	}

	/**
	 * Functional status is derived only from the backend connection name carrying the prefix
	 * Funktionaler_.
	 */
	public final boolean isFunctional() {
		return getConnection().getName().startsWith("Funktionaler_");
	}

	public abstract Collection<? extends Message> getMessages();

	public abstract Collection<? extends Message> getRequests();

	public abstract Collection<? extends Message> getResponses();

	public boolean isEmpty() {
		if (getMessages().isEmpty())
			return true;
		return false;
	}

	/**
	 * Returns the first element in the iteration order of getMessages, or null when there are no
	 * messages.
	 */
	public Message getDataMessages() {
		if (getMessages().isEmpty())
			return null;
		return getMessages().iterator().next();
	}

	public boolean hasOnlyOneRequest() {
		return getRequests().size() == 1;
	}

	public boolean hasOnlyOneResponse() {
		return getResponses().size() == 1;
	}

	public boolean hasNoResponse() {
		return getResponses().size() == 0;
	}

	public TPChannelType getTPChannelType() {
		return beCon.getTPChannelType();
	}

	public TPConnection getConnection() {
		return beCon;
	}

	public abstract TPModel.MODE getMode();

	public static TPMConnection newTPConUC(TPMChannel parent, TPMNode srcNode, TPConnection beCon, TPMNode trgNode) {
		throw new UnsupportedOperationException("Please use a concrete TPMConnection instead");
	}

	public static TPMConnection newTPConFC(TPMChannel parent, TPMNode srcNode, TPConnection beCon, TPMNode trgNode,
			Integer funcAddr) {
		throw new UnsupportedOperationException("Please use a concrete TPMConnection instead");
	}

	public static TPMConnection newTPConMC(TPMChannel parent, TPMNode srcNode, TPConnection beCon, Integer funcAddr) {
		throw new UnsupportedOperationException("Please use a concrete TPMConnection instead");
	}
}
