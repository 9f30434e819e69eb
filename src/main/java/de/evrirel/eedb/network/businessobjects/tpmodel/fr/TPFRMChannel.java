/*
 * Specializes the generic transport-protocol channel for the FlexRay model. Most overrides narrow
 * return types by casting base results, so callers get TPFRMConnection, TPFRMNode and
 * FlexRayChannel directly. Node lookup is handed to the owning TPFRModel, and the channel exposes
 * the source and target channel instances it was built from.
 */
package de.evrirel.eedb.network.businessobjects.tpmodel.fr;

import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelInstance;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tp.fr.TPFRChannelParameter;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMChannel;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMConnection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TPFRMChannel extends TPMChannel
{

	public TPFRMChannel(TPFRModel parent, TPChannelInstance srcInst, TPFRMChannelCore channelCtx, TPChannelInstance trgInst, TPConnection tpCon)
	{
		super(parent, srcInst, channelCtx, trgInst, tpCon);
	}

	@Override
	public FlexRayChannel getBus()
	{
		return (FlexRayChannel) tpCore.getBus();
	}

	@Override
	public Collection<TPFRMConnection> getConnections()
	{
		// A new list is built because a collection of TPMConnection cannot be returned as the
		// subtype; a base connection of any other class fails here with a ClassCastException.
		List<TPFRMConnection> result = new ArrayList<TPFRMConnection>();
		for (TPMConnection c : super.getConnections())
		{
			result.add((TPFRMConnection) c);
		}
		return result;
	}

	@Override
	public String getName()
	{
		// Joins the channel type, source ECU TP name, core name and target ECU TP name with
		// underscores; for example, type X, ECUs A and B, and core C give "X_A_C_B".
		return getType().toString() + "_" + getSrcEcu().getTpName() + "_" + tpCore.getName() + "_" + getTrgEcu().getTpName();
	}

	@Override
	public TPFRMNode provSrcNode(TPConnection tpConn)
	{
		return (TPFRMNode) super.provSrcNode(tpConn);
	}

	@Override
	public TPFRMNode provTrgNode(TPConnection tpConn)
	{
		return (TPFRMNode) super.provTrgNode(tpConn);
	}

	@Override
	protected TPFRMNode provNode(TPConnection tpConn, ECU ecu, TPChannelInstance.Side s)
	{
		// The source and target variants reach this through the base class. The model returns an
		// equal existing node or registers a new one, and returns null when the ECU has no FR node
		// instance with a physical address.
		return ((TPFRModel)config).provNode(ecu, tpConn, tpCore.getBus(), s);
	}

	@Override
	public TPFRChannelParameter getTParam()
	{
		// Parameters are read from the target-side channel instance, not the source one.
		return trgInst.getFrParameter(getCfg());
	}
	
	public TPChannelInstance getSrcInstance()
	{
		return srcInst;
	}
	
	public TPChannelInstance getTrgInstance()
	{
		return trgInst;
	}

	@Override
	public TPFRMConnection findConnection(long sa, long ta)
	{
		return (TPFRMConnection)super.findConnection(sa, ta);
	}

	@Override
	public TPFRMConnection.TPFunctionalConnection findFunctionalConnetion(TPConnection tpConn)
	{
		return (TPFRMConnection.TPFunctionalConnection)super.findFunctionalConnetion(tpConn);
	}
}
