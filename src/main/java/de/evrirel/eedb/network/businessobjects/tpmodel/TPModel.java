/*
 * Holds the TP model of one bus under one configuration: a list of channels, each carrying
 * connections, plus a collection of nodes. Subclasses create or look up nodes, channels and
 * connections through the prov and find hooks. The queries here flatten connections across
 * channels in channel order and gather all source and target addresses into one sorted set.
 */
package de.evrirel.eedb.network.businessobjects.tpmodel;

import de.evrirel.eedb.network.businessobjects.INameable;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelInstance;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public abstract class TPModel implements INameable {
	public enum MODE {
		UC, MC, FC
	}

	public enum Flow {
		OTHER, REQ, RSP
	}

	protected final Bus bus;
	protected final Configuration beCfg;

	protected List<TPMChannel> channels = new ArrayList<>();
	protected Collection<TPMNode> nodes = new ArrayList<>();

	public TPModel(Configuration cfg, Bus bus) {
		this.beCfg = cfg;
		this.bus = bus;
	}

	protected boolean addChannel(TPMChannel newChannel) {
		return channels.add(newChannel);
	}

	public Bus getBus() {
		return bus;
	}

	public Configuration getCfg() {
		return beCfg;
	}

	public List<? extends TPMChannel> getChannels() {
		return channels;
	}

	public List<? extends TPMConnection> getConnections() {
		// Builds a fresh list on each call, so changing the result does not touch the channels'
		// own collections.
		List<TPMConnection> result = new ArrayList<>();
		for (TPMChannel each : getChannels()) {
			result.addAll(each.getConnections());
		}

		return result;
	}

	public Collection<? extends TPMNode> getNodes() {
		return nodes;
	}

	/**
	 * True when every channel is empty, including the case of no channels at all.
	 */
	public boolean isEmpty() {
		for (TPMChannel ch : getChannels()) {
			if (!ch.isEmpty())
				return false;
		}
		return true;
	}


	public abstract TPMNode provNode(ECU ecu, TPConnection conn, Bus simpleTP, TPChannelInstance.Side connType);

	public abstract TPMChannel provChannel(TPChannelInstance srcInst, TPMChannelCore parent, TPChannelInstance trgInst,
			TPConnection tpCon);

	public abstract TPMConnection findConnection(TPChannelInstance srcInst, TPChannelInstance trgInst,
			TPConnection tpCon);

	protected abstract Integer getAddress(TPChannelInstance srcInst, TPConnection tpCon);


	/**
	 * The TreeSet sorts and merges duplicates; e.g. connections 0x10 to 0x20 and 0x20 to 0x30 give
	 * {0x10, 0x20, 0x30}. Each connection needs a source node, and a multicast one contributes its
	 * functional address as the target.
	 */
	private static SortedSet<Long> groupTPAddr(Collection<? extends TPMConnection> tpModules) {
		SortedSet<Long> values = new TreeSet<>();
		for (TPMConnection tm : tpModules) {
			values.add(tm.getSA());
		}
		for (TPMConnection tm : tpModules) {
			values.add(tm.getTA());
		}

		return values;
	}


	public SortedSet<Long> getAddressValues() {
		return groupTPAddr(getConnections());
	}

}
