/*
 * Holds the FlexRay transport-protocol model of one cluster or channel, named "TpCfg_" plus that
 * name. It owns the channel and node lists inherited from TPModel. Its prov methods return an
 * equal existing element or register the new one, which is how expansion from different sides
 * converges on shared objects. Connections are found by the physical addresses of the source and
 * target node instances, and the typed getters cast the base collections to the FlexRay classes.
 */
package de.evrirel.eedb.network.businessobjects.tpmodel.fr;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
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
 * beschreibt ein Transportprotokollmodell auf der Ebene der Kommunikationsschicht.
 */
public class TPFRModel extends TPModel
{
	// Name des Clusters bzw. Kanals, zu dem dieses Modell gehört
	private final String beCluster;
	
	public TPFRModel(Configuration cfg, FlexRayCluster cluster)
	{
		// The base class receives null; the model is identified only by the stored name.
		super(cfg, null);
		beCluster = cluster.getName();
	}
	
	public TPFRModel(Configuration cfg, FlexRayChannel bus)
	{
		super(cfg, null);
		beCluster = bus.getName();
	}
	
	public final String getCluster()
	{
		return beCluster;
	}

	@Override
	public String getName()
	{
		return "TpCfg_" + getCluster();
	}

	@Override
	public List<TPFRMChannel> getChannels()
	{
		List<TPFRMChannel> result = new ArrayList<>();
		for (TPMChannel ch : super.getChannels())
		{
			result.add((TPFRMChannel) ch);
		}
		return result;
	}

	@Override
	public List<TPFRMConnection> getConnections()
	{
		List<TPFRMConnection> result = new ArrayList<>();
		// Flattens connections across all channels in channel order into a fresh list.
		for(TPFRMChannel each : getChannels())
		{
			for(TPMConnection conn : each.getConnections())
			{
				result.add((TPFRMConnection)conn);
			}
		}
		return result;
	}

	@Override
	public Collection<TPFRMNode> getNodes()
	{
		List<TPFRMNode> result = new ArrayList<>();
		for (TPMNode node : super.getNodes())
		{
			result.add((TPFRMNode) node);
		}
		return result;
	}

	@Override
	public TPFRMNode provNode(ECU ecu, TPConnection tpCon, Bus b, TPChannelInstance.Side s)
	{
		// A candidate node is built first and discarded when sameAs finds an equal one; the side
		// argument is never consulted.
		TPFRMNode result = TPFRMNode.newInst(this, b, ecu, tpCon);
		
		if (result == null)
		{
			return null;
		}

		for (TPMNode e : nodes)
		{
			if (result.sameAs(e))
			{
				return (TPFRMNode) e;
			}
		}
		// entsprechender Knoten ist noch nicht vorhanden
		nodes.add(result);
		return result;
	}

	@Override
	public TPFRMChannel provChannel(TPChannelInstance tpSrc, TPMChannelCore channelCore, TPChannelInstance tpTrg, TPConnection tpCon)
	{
		TPFRMChannel result = new TPFRMChannel(this, tpSrc, (TPFRMChannelCore) channelCore, tpTrg, tpCon);
		
		for (TPMChannel e : channels)
		{
			if (result.sameAs(e))
			{
				return (TPFRMChannel) e;
			}
		}
		
		// Kanal einer bereits vorhandenen Verbindung wiederverwenden
		TPFRMConnection e = findConnection(tpSrc, tpTrg, tpCon);
		if (e != null)
		{
			return e.getChannel();
		}
		
		addChannel(result);
		return result;
	}
	
	@Override
	public TPFRMConnection findConnection(TPChannelInstance tpSrc, TPChannelInstance tpTrg, TPConnection tpCon)
	{
		Integer sa = getAddress(tpSrc, tpCon);
		Integer ta = getAddress(tpTrg, tpCon);

		// Both addresses are needed. If either ECU lacks an FR node instance or a physical
		// address, null is returned without searching.
		if (sa != null && ta != null)
		{
			for (TPMChannel c : channels)
			{
				// The first channel with a match wins, so channel order decides between
				// duplicates.
				TPFRMConnection conn = ((TPFRMChannel) c).findConnection(sa, ta);
				if (conn != null)
				{
					return conn;
				}
			}
		}
		return null;
	}
	
	public TPFRMConnection.TPFunctionalConnection findFunctionalConnection(TPChannelInstance tpSrc, TPChannelInstance tpTrg, TPConnection tpCon)
	{
		Integer sa = getAddress(tpSrc, tpCon);
		Integer ta = getAddress(tpTrg, tpCon);

		if (sa != null && ta != null)
		{
			for (TPMChannel c : channels)
			{
				TPFRMConnection conn = ((TPFRMChannel) c).findConnection(sa, ta);
				// Unlike findConnection, a match must also be functional and lie on a channel of
				// the same type; a non-matching hit is skipped and the search goes on.
				if (conn != null && conn.isFunctional() &&
					conn.getChannel().getTPChannelType().isSame(tpCon.getTPChannelType()))
				{
					return (TPFRMConnection.TPFunctionalConnection) conn;
				}
			}
		}
		return null;
	}


	@Override
	protected Integer getAddress(TPChannelInstance tpChInst, TPConnection tpCon)
	{
		// Uses the physical address of the ECU's FR node instance for tpCon under the model's
		// configuration, or null when there is no instance.
		TPNodeInstance node = tpChInst.getECU().findTPNodeInstance(tpCon, beCfg, ECU.TPType.FR);
		return node != null ? node.getPhysicalAddress(beCfg) : null;
	}
}
