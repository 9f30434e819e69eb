/*
 * Channel core for one LIN bus and TP channel type. It narrows the inherited bus to LINBus,
 * creates one TPLINMConnectionCore per TP connection of the same type, and for an ECU picks the
 * LIN channel instance on the requested side.
 */
package de.evrirel.eedb.network.businessobjects.tpmodel.lin;

import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelInstance;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelType;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMChannelCore;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

public class TPLINMChannelCore extends TPMChannelCore
{

	/**
	 * @param pCfg configuration
	 * @param bus cluster
	 */
	public TPLINMChannelCore(Configuration pCfg, LINBus bus, TPChannelType type)
	{
		super(pCfg, bus, type);
	}

	@Override
	public LINBus getBus()
	{
		return (LINBus) this.bus;
	}

	@Override
	public TPLINMConnectionCore calculate(Factory ff, TPConnection tpCon)
	{
		// This check runs only when assertions are enabled with -ea; otherwise a connection of
		// another type passes through unchecked.
		assert (this.getTPChannelType().isSame(tpCon.getTPChannelType())) : "different tp types";
		return new TPLINMConnectionCore(ff, this, tpCon);
	}

	@Override
	protected TPChannelInstance getChannelSideInst(ECU ecu, TPChannelInstance.Side side)
	{
		// The first non-null instance whose configured side equals the requested side is returned.
		// For example, an ECU that only has SRC instances yields null for TRG.
		for (TPChannelInstance tpInst : ecu.getTpLinChannelInstances(this.getCfg(), this.getTPChannelType()))
		{
			if ((tpInst != null) && (side == tpInst.getTPSide(this.getCfg())))
			{
				return tpInst;
			}
		}
		return null;
	}

}
