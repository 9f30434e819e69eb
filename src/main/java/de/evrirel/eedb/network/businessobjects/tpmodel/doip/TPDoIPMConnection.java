/*
 * Models one DoIP transport connection inside a channel, in three forms chosen by static
 * factories: unicast with a fixed target node, functional with a target node and a functional
 * address, and multicast with no target node. Each form reports its mode (UC, FC or MC) so shared
 * code can branch on it. TPDoIPMConnectionCore creates them through the factories and then sets
 * the DCM flag. Source and target ECU sets are read from the nodes' connection references, which
 * the core adds to as more ECU pairs are merged into one connection.
 */
package de.evrirel.eedb.network.businessobjects.tpmodel.doip;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMChannel;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMNode;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPModel;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPTriggMConnection;

import java.util.Collection;
import java.util.Collections;

public abstract class TPDoIPMConnection extends TPTriggMConnection {

	/**
	 * Set after construction by TPDoIPMConnectionCore; when an existing connection is extended it
	 * is ANDed with the new pair's value, so one non-DCM pair clears it for good.
	 */
	private boolean dcmType; /* dcmType = true then the Connection is of Dcm Class of a Software */
	
	protected static class TPMulticastConnection extends TPDoIPMConnection {

		TPMulticastConnection(TPDoIPMChannel channel, TPConnection be, TPDoIPMNode srcNode) {
			super(channel, be, srcNode);
		}
		
		@Override
		public TPDoIPMNode getTrgNode() {
			// With no target node, getTrgECUs yields an empty set for multicast connections.
			return null;
		}
		
		@Override
		public TPModel.MODE getMode() {
			return TPModel.MODE.MC;
		}
	}

	protected static class TPUnicastConnection extends TPDoIPMConnection {

		private final TPDoIPMNode trgNode;
		
		TPUnicastConnection(TPDoIPMChannel channel, TPConnection be, TPDoIPMNode srcNode, TPDoIPMNode trgN) {
			super(channel, be, srcNode);
			this.trgNode = trgN;
		}
		
		@Override
		public TPDoIPMNode getTrgNode() {
			return this.trgNode;
		}

		@Override
		public TPModel.MODE getMode() {
			return TPModel.MODE.UC;
		}
	}
	
	protected static class TPFunctionalConnection extends TPDoIPMConnection {
		private final TPDoIPMNode trgNode;
		/**
		 * Package-private so other classes of this package can read it; may be null, since the
		 * functional path passes the connection's functional address through unchecked.
		 */
		final Integer funcAddr;
		
		TPFunctionalConnection(TPDoIPMChannel channel, TPConnection be, TPDoIPMNode srcNode, TPDoIPMNode trgN,
				Integer funcAddr) {
			super(channel, be, srcNode);
			this.trgNode = trgN;
			this.funcAddr = funcAddr;
		}
		
		@Override
		public TPDoIPMNode getTrgNode() {
			return this.trgNode;
		}

		@Override
		public TPModel.MODE getMode() {
			return TPModel.MODE.FC;
		}
		
	}
	
	
	 public TPDoIPMConnection(TPMChannel bus, TPConnection be, TPMNode srcNode) {
		super(bus, be, srcNode);
	}
	
	 public void setDcmType(boolean b) {
		 this.dcmType = b;
	 }
		
	 public boolean isDcmType() {
		 return this.dcmType;
	 }
	
	@Override
	public TPDoIPMChannel getChannel() {
		// bus holds the channel given as the constructor's first argument, so this cast holds for
		// connections built by the factories below.
		return (TPDoIPMChannel) bus;
	}
	
	/**
	 * Returns the first response message as flow control message, or null if there is none.
	 */
	@Override
	public Message getFlowControlMessage() {
		 // response comes from the superclass; which message counts as first depends on that
		 // collection's iteration order.
		 for (Message message: response) {
			return message;
		}
		return null;
	}	 
	
	@Override
	public TPDoIPMNode getSrcNode() {
		return (TPDoIPMNode) srcNode;
	}
	
	
	public final Collection<ECU> getSrcECUs() {
		// The empty set returned when there is no node is immutable, so callers must not add to
		// it.
		if (getSrcNode() != null) { return getSrcNode().getConnectionRefs(); }
		else { return Collections.emptySet(); }
	}
	
	@Override
	public abstract TPDoIPMNode getTrgNode(); 
	
	public final Collection<ECU> getTrgECUs() {
		if (getTrgNode() != null) { return getTrgNode().getConnectionRefs(); }
		else { return Collections.emptySet(); }
	}

	/**
	 * The asserts state the non-null precondition; with assertions off a null node reaches the
	 * constructor, so callers such as TPDoIPMConnectionCore.newUCon check both nodes first.
	 */
	public static TPUnicastConnection newTPConUC(TPDoIPMChannel parent, TPDoIPMNode srcNode,
			TPConnection beCon, TPDoIPMNode trgNode) {
		assert srcNode != null;
		assert trgNode != null;
		return new TPUnicastConnection(parent, beCon, srcNode, trgNode);
	}
	
	public static TPFunctionalConnection newTPConFC(TPDoIPMChannel parent, TPDoIPMNode srcNode,
			TPConnection beCon, TPDoIPMNode trgNode, Integer funcAddr) {
		assert srcNode != null;
		assert trgNode != null;
		return new TPFunctionalConnection(parent, beCon, srcNode, trgNode, funcAddr);
	}
	
	/**
	 * TPDoIPMConnectionCore.newMCon calls this only when the functional address is non-null, so a
	 * multicast connection exists only for TP connections that have one.
	 */
	public static TPDoIPMConnection newTPConMC(TPDoIPMChannel parent, TPDoIPMNode srcNode,
			TPConnection beCon, Integer funcAddr) {
		assert srcNode != null;
		return new TPMulticastConnection(parent, beCon, srcNode);
	}
	
}
