/*
 * Holds the DoIP transport model for one Ethernet cluster: its channels, its nodes and, through
 * the channels, its connections. provNode and provChannel work as find-or-create: they build a
 * candidate, look for an equal one with sameAs in the shared lists, and add the candidate only
 * when none exists, so repeated calls for the same ECU or pair return one object. Connections are
 * located by physical source and target address, read from each ECU's Ethernet node instance for
 * the TP connection. TPDoIPMConnectionCore.expand drives these calls.
 */
package de.evrirel.eedb.network.businessobjects.tpmodel.doip;

import de.evrirel.eedb.network.businessobjects.ethernet.EthernetCluster;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelInstance;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tp.TPNodeInstance;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMChannel;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMChannelCore;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMConnection;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMNode;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPModel;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Creates channels and connections between ECUs for a specific TP model ({@link TPModel}).
 * The model refers to its Ethernet cluster only by the cluster name.
 */
public class TPDoIPModel extends TPModel {

	private final String beCluster;

	/**
	 * Creates a DoIP model for the given Ethernet cluster.
	 * @param cfg          the configuration of the BE data object
	 * @param cluster      the cluster whose name is stored in the model
	 */
	public TPDoIPModel(final Configuration cfg, final EthernetCluster cluster) {
		super(cfg, null);
		beCluster = cluster.getName();
	}
	
	public final String getCluster() {
		return beCluster;
	}

	@Override
	public String getName() {
		// Example: a cluster named Eth1 gives the name TpCfg_Eth1.
		return "TpCfg_" + getCluster();
	}
	
	@Override
	public List<TPDoIPMChannel> getChannels() {
		// A new list is built on each call, so changes to it do not reach the model.
		List<TPDoIPMChannel> result = new ArrayList<TPDoIPMChannel>();
		for (TPMChannel ch : super.getChannels()) {
			result.add((TPDoIPMChannel) ch);
		}
		return result;
	}
	
	@Override
	public List<TPDoIPMConnection> getConnections() {
		// Flattens connections across all channels in channel order; channels without connections
		// add nothing.
		List<TPDoIPMConnection> result = new ArrayList<TPDoIPMConnection>();
		for (TPDoIPMChannel each : getChannels()) {
			for (TPMConnection tpConn : each.getConnections()) {
				result.add((TPDoIPMConnection) tpConn);
			}
		}
		return result;
	}
	
	@Override
	public Collection<TPDoIPMNode> getNodes() {
		List<TPDoIPMNode> result = new ArrayList<TPDoIPMNode>();
		for (TPMNode node : super.getNodes()) {
			result.add((TPDoIPMNode) node);
		}
		return result;
	}
	
	@Override
	public TPDoIPMNode provNode(ECU ecu, TPConnection tpCon, Bus b, TPChannelInstance.Side s) {
		// s is passed on neither to newInst nor to sameAs, so the side that asks does not change
		// which node is returned.
		TPDoIPMNode result = TPDoIPMNode.newInst(this, b, ecu, tpCon);
		if (result != null) {
			for (TPMNode e : nodes) {
				// The new candidate is discarded when an equal node exists, so the earlier node
				// stays the shared one.
				if (result.sameAs(e)) {
					return (TPDoIPMNode) e;
				}
			}
			nodes.add(result);
			return result;
		} 
		return null;
	}

	/**
	 * Returns the matching channel of the model, or adds a new channel to the model.
	 */
	@Override
	public TPDoIPMChannel provChannel(TPChannelInstance tpSrc, TPMChannelCore channelCore, TPChannelInstance tpTrg, TPConnection tpCon) {
		// A candidate channel is always built, even when an existing one is then returned.
		TPDoIPMChannel result = new TPDoIPMChannel(this, tpSrc,
				(TPDoIPMChannelCore) channelCore, tpTrg, tpCon);
		for (TPMChannel e : channels) {
			if (result.sameAs(e)) {
				return (TPDoIPMChannel) e;
			}
		}
		// When no equal channel exists but the physical addresses already match a connection in
		// some channel, that connection's channel is reused instead of adding a new one.
		TPDoIPMConnection e = findConnection(tpSrc, tpTrg, tpCon);
		if (e != null) {
			return e.getChannel();
		}
		addChannel(result);
		return result;
	}
	
	@Override
	public TPDoIPMConnection findConnection(TPChannelInstance tpSrc, TPChannelInstance  tpTrg, TPConnection tpCon) {
		Integer sa = getAddress(tpSrc, tpCon);
		Integer ta = getAddress(tpTrg, tpCon);
		// Without both physical addresses no connection can match, so null is returned early.
		if (sa == null || ta == null) return null;
		for (TPMChannel c : channels) {
			// Returns the first match, searching channels in their iteration order.
			TPDoIPMConnection conn = ((TPDoIPMChannel) c).findConnection(sa.intValue(), ta.intValue());
			if (conn != null) {
				return conn;
			}
		}
		return null;
	}
	
	@Override
	protected Integer getAddress(TPChannelInstance tpChInst, TPConnection tpCon) {
		TPNodeInstance node = tpChInst.getECU().findTPNodeInstance(tpCon, beCfg, ECU.TPType.ETHERNET);
		// Null when the ECU has no Ethernet node instance for the connection, or that instance has
		// no physical address.
		return node != null ? node.getPhysicalAddress(beCfg) : null;
	}
}
