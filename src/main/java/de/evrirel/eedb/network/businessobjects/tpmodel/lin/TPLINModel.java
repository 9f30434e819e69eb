/*
 * TP model of one LIN bus. Nodes and channels are created through the prov methods, which first
 * return an existing object that sameAs the new candidate, so the lists hold no two sameAs-equal
 * entries. A connection is found by the physical addresses of the source and target ECUs' node
 * instances for the TP connection, searched across all channels. The typed getters cast the
 * inherited lists into new lists.
 */
package de.evrirel.eedb.network.businessobjects.tpmodel.lin;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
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

public class TPLINModel extends TPModel
{

	public TPLINModel(Configuration cfg, LINBus bus)
	{
		super(cfg, bus);
	}

	@Override
	public LINBus getBus()
	{
		return (LINBus) this.bus;
	}

	@Override
	public String getName()
	{
		// For example, a bus named LIN1 gives "TpCfg_LIN1".
		return "TpCfg_" + this.getBus().getName();
	}

	@Override
	public List<TPLINMChannel> getChannels()
	{
		List<TPLINMChannel> result = new ArrayList<>();
		for (TPMChannel ch : super.getChannels())
		{
			result.add((TPLINMChannel) ch);
		}
		return result;
	}

	@Override
	public List<TPLINMConnection> getConnections()
	{
		List<TPLINMConnection> result = new ArrayList<>();
		for (TPLINMChannel each : this.getChannels())
		{
			for (TPMConnection tpLinConn : each.getConnections())
			{
				result.add((TPLINMConnection) tpLinConn);
			}
		}
		return result;
	}

	@Override
	public Collection<TPLINMNode> getNodes()
	{
		List<TPLINMNode> result = new ArrayList<>();
		for (TPMNode node : super.getNodes())
		{
			result.add((TPLINMNode) node);
		}
		return result;
	}

	@Override
	public TPLINMNode provNode(ECU ecu, TPConnection tpCon, Bus bus, TPChannelInstance.Side side)
	{
		TPLINMNode result = TPLINMNode.newInst(this, bus, ecu, tpCon, side);
		// A null result means newInst found no usable node instance or address, and nothing is
		// added to the node list.
		if (result == null)
		{
			return null;
		}
		for (TPMNode e : this.nodes)
		{
			// The first existing node that sameAs the candidate is returned, and the candidate is
			// discarded.
			if (result.sameAs(e))
			{
				return (TPLINMNode) e;
			}
		}
		this.nodes.add(result);
		return result;
	}

	@Override
	public TPLINMChannel provChannel(TPChannelInstance tpSrc, TPMChannelCore channelCore, TPChannelInstance tpTrg,
			TPConnection tpCon)
	{
		// The candidate is built up front only for comparison and is discarded if an equal channel
		// already exists.
		TPLINMChannel result = new TPLINMChannel(this, tpSrc, (TPLINMChannelCore) channelCore, tpTrg, tpCon);

		for (TPMChannel e : this.channels)
		{
			if (result.sameAs(e))
			{
				return (TPLINMChannel) e;
			}
		}

		// If a connection with the same addresses and channel type already sits in some channel,
		// that channel is reused instead of a new one being added.
		TPLINMConnection e = this.findConnection(tpSrc, tpTrg, tpCon);
		if (e != null)
		{
			return e.getChannel();
		}

		this.addChannel(result);
		return result;
	}

	@Override
	public TPLINMConnection findConnection(TPChannelInstance tpSrc, TPChannelInstance tpTrg, TPConnection tpCon)
	{
		// especially in LIN the several TPChannelInstances form TPChannel
		// will be resolved by the same TPConnection
		// -> explicitely for every TPChannel,
		// every TPConnection and TPSide the NodeInstance is resolved again and again
		Integer sa = this.getAddress(tpSrc, tpCon);
		Integer ta = this.getAddress(tpTrg, tpCon);
		// When either ECU has no LIN node instance or no physical address, no lookup is possible.
		if ((sa == null) || (ta == null))
		{
			return null;
		}
		for (TPMChannel c : this.channels)
		{
			TPLINMConnection conn = ((TPLINMChannel) c).findConnection(sa.intValue(), ta.intValue());
			// The channel type is compared by reference identity, and the first matching channel
			// wins.
			if ((conn != null) && (conn.getTPChannelType() == tpCon.getTPChannelType()))
			{
				return conn;
			}
		}
		return null;
	}

	@Override
	protected Integer getAddress(TPChannelInstance tpChInst, TPConnection tpCon)
	{
		TPNodeInstance node = tpChInst.getECU().findTPNodeInstance(tpCon, this.beCfg, ECU.TPType.LIN);
		// Returns null when the ECU has no node instance for this connection; the physical address
		// itself may also be null.
		return (node != null) ? node.getPhysicalAddress(this.beCfg) : null;
	}
}
