/*
 * Restricts a FlexRay signal matrix to the processing modules of one TP connection, deciding for
 * each ECU from the side of its FR channel instances.
 */
package de.evrirel.eedb.network.businessobjects.tpmodel.fr;

import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelInstance;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPModel;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPTriggeringMatrixFilter;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

public class TPFRMatrixFilter extends TPTriggeringMatrixFilter
{
	
	public TPFRMatrixFilter(Configuration cfg, BusWithMessageTriggerings bus, TPConnection tpCon, TPModel.MODE mode)
	{
		super(cfg, bus, tpCon, mode);
	}
	
	@Override
	protected boolean acceptModuleInst(ECU ecu, ProcessingModule mod)
	{
		// The first instance whose side is SRC or TRG decides: a source side keeps only source
		// modules and a target side only target modules. Instances with any other side are
		// skipped, and the module is rejected when none decides.
		for(TPChannelInstance chInst : ecu.getTpFrChannelInstances(cfg, tpCon))
		{
			TPChannelInstance.Side side = chInst.getTPSide(cfg);
			if (side == TPChannelInstance.Side.SRC)
			{
				return isSourceModule(mod);
			}
			else if (side == TPChannelInstance.Side.TRG)
			{
				return isTargetModule(mod);
			}
		}
		
		return false;
	}
}
