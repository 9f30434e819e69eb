package de.evrirel.eedb.network.businessobjects.tpmodel.lin;

import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelInstance;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tp.lin.TPLINChannelParameter;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMChannel;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMConnection;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Ein TPMChannel beschreibt die Verbindungen von TPC zu TPSs, die zueinander
 * durch einen gleichen TPCT definiert werden.
 * 
 * Da der TPC ein logisches Objekt im ECU beschreibt, kann dieser zu mehr als
 * einem Bus gehören, sodass mehre TPMChannels einen TPC beschreiben können.
 */
public class TPLINMChannel extends TPMChannel
{

	/**
	 * LIN channel whose core, model and nodes are the LIN subclasses; the getters below narrow the
	 * inherited types by casting.
	 */
	public TPLINMChannel(TPModel parent, TPChannelInstance srcInst, TPLINMChannelCore channelCtx, TPChannelInstance trgInst,
			TPConnection tpCon)
	{
		super(parent, srcInst, channelCtx, trgInst, tpCon);
	}

	@Override
	public LINBus getBus()
	{
		return (LINBus) this.tpCore.getBus();
	}

	@Override
	public TPLINMConnection findConnection(long sa, long ta)
	{
		return (TPLINMConnection) super.findConnection(sa, ta);
	}

	@Override
	public Collection<TPLINMConnection> getConnections()
	{
		List<TPLINMConnection> result = new ArrayList<TPLINMConnection>();
		// Copies into a new list, so adding to the result does not change the channel; a
		// connection of another type would fail the cast.
		for (TPMConnection c : super.getConnections())
		{
			result.add((TPLINMConnection) c);
		}
		return result;
	}

	@Override
	public TPLINMNode provSrcNode(TPConnection tpConn)
	{
		return (TPLINMNode) super.provSrcNode(tpConn);
	}

	@Override
	public TPLINMNode provTrgNode(TPConnection tpConn)
	{
		return (TPLINMNode) super.provTrgNode(tpConn);
	}

	@Override
	protected TPLINMNode provNode(TPConnection tpConn, ECU ecu, TPChannelInstance.Side s)
	{
		// Node creation is delegated to the model, which returns an already known node when one is
		// the same, or null when the ECU has no usable LIN node.
		return ((TPLINModel) this.config).provNode(ecu, tpConn, this.tpCore.getBus(), s);
	}

	@Override
	public TPLINChannelParameter getTParam()
	{
		// Parameters come from the target channel instance, not from the source.
		return trgInst.getLinParameter(getCfg());
	}

}
