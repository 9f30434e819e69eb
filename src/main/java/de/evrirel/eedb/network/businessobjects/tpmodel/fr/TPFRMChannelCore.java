/*
 * Holds the FlexRay-specific core of a transport channel. It wraps each TPConnection of its
 * channel type in a TPFRMConnectionCore and finds the channel instance of an ECU that serves a
 * given side.
 */
package de.evrirel.eedb.network.businessobjects.tpmodel.fr;

import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelInstance;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelType;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMChannelCore;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

/**
 * Ein Objekt dieser Klasse beschreibt den Kern eines Transportprotokollkanals, sofern dieser im FR-Systemmodell geführt wird.
 */
public class TPFRMChannelCore extends TPMChannelCore
{
	public TPFRMChannelCore(Configuration pCfg, FlexRayChannel bus, TPChannelType type)
	{
		super(pCfg, bus, type);
	}

	@Override
	public FlexRayChannel getBus()
	{
		return (FlexRayChannel) bus;
	}

	@Override
	public TPFRMConnectionCore calculate(Factory ff, TPConnection tpCon)
	{
		// Checked only when assertions are enabled; otherwise a connection of another type is
		// still wrapped.
		assert getTPChannelType().isSame(tpCon.getTPChannelType()) : "different tp types";
		
		return new TPFRMConnectionCore(ff, this, tpCon);
	}
	
	@Override
	protected TPChannelInstance getChannelSideInst(ECU ecu, TPChannelInstance.Side side)
	{
		// Returns the first non-null instance whose side matches. The result is null when the ECU
		// has none for that side, so callers must handle a missing side.
		for (TPChannelInstance tpInst : ecu.getTpFrChannelInstances(getCfg(), getTPChannelType()))
		{
			if (tpInst != null)
			{
				if (side == tpInst.getTPSide(getCfg()))
				{
					return tpInst;
				}
			}
		}
		return null;
	}
}
