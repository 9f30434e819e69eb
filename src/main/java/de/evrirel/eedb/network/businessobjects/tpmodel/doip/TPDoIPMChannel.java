/*
 * Specializes the generic transport-protocol model channel for DoIP on Ethernet by narrowing the
 * inherited accessors and lookups to the DoIP types through casts. Node provisioning is handed to
 * the owning TPDoIPModel together with the channel core's bus, so nodes live in the model's shared
 * node list rather than per channel. Every cast assumes the channel holds DoIP connections and
 * nodes; any other subtype would fail with a ClassCastException.
 */
package de.evrirel.eedb.network.businessobjects.tpmodel.doip;

import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelInstance;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelParameter;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMChannel;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMConnection;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Represents the channel of a specific TPConnection between a specific source and a specific target.
 * Wrapper class of signal matrix from BE transport protocol
 */
public class TPDoIPMChannel extends TPMChannel {

	public TPDoIPMChannel(TPDoIPModel parent, TPChannelInstance srcInst,
			TPDoIPMChannelCore channelCtx,
			TPChannelInstance trgInst,
			TPConnection tpCon) {
		super(parent, srcInst, channelCtx, trgInst, tpCon);
	}
	
	
	@Override
	public EthernetBus getBus() {
		// The constructor takes a TPDoIPMChannelCore, whose own constructor requires an
		// EthernetBus, so this cast holds for cores passed in that way.
		return (EthernetBus) tpCore.getBus();
	}
	
	
	@Override
	public Collection<TPDoIPMConnection> getConnections() {
		// A new list is built on each call, so adding to or removing from the result does not
		// change the channel.
		Collection<TPDoIPMConnection> result = new ArrayList<TPDoIPMConnection>();
		for (TPMConnection c : super.getConnections()) {
			result.add((TPDoIPMConnection) c);
		}
		return result;		
	}
	
	@Override
	public TPDoIPMNode provSrcNode(TPConnection tpConn) {
		return (TPDoIPMNode) super.provSrcNode(tpConn);
	}
	
	@Override
	public TPDoIPMNode provTrgNode(TPConnection tpConn) {
		return (TPDoIPMNode) super.provTrgNode(tpConn);
	}
	
	@Override
	protected TPDoIPMNode provNode(TPConnection tpConn, ECU ecu, TPChannelInstance.Side s) {
		// Goes through the model's find-or-create lookup, so two channels asking for the same ECU
		// and connection get the same node object; null when the ECU has no Ethernet node instance
		// or that instance has no physical address.
		return ((TPDoIPModel) config).provNode(ecu, tpConn, tpCore.getBus(), s);
	}

	@Override
	public TPChannelParameter getTParam() {
		// Generic code that asks any channel for its parameters fails at runtime when given a DoIP
		// channel.
		throw new UnsupportedOperationException("There is no channel parameter for DoIP");
	}
	
	@Override
	public TPDoIPMConnection findConnection(long sa, long ta) {
		return (TPDoIPMConnection) super.findConnection(sa, ta);
	}

	@Override
	public TPDoIPMConnection.TPFunctionalConnection findFunctionalConnetion(TPConnection tpConn) {
		return (TPDoIPMConnection.TPFunctionalConnection) super.findFunctionalConnetion(tpConn);
	}
}
