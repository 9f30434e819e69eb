/*
 * Filters an ECU's processing modules for a DoIP signal matrix by the side the ECU plays in the TP
 * connection: an ECU with a source channel instance keeps only source modules, one with a target
 * instance keeps only target modules, and one with neither keeps none.
 */
package de.evrirel.eedb.network.businessobjects.tpmodel.doip;

import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelInstance;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPModel;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPTriggeringMatrixFilter;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

/**
 * Specifies whether a connection may be a source or target connection, respectively.
 */

public class TPDoIPMatrixFilter extends TPTriggeringMatrixFilter {

	public TPDoIPMatrixFilter(final Configuration cfg, final BusWithMessageTriggerings bus, TPConnection tpCon, TPModel.MODE mode) {
		super(cfg, bus, tpCon, mode);
	}

	@Override
	protected boolean acceptModuleInst(ECU ecu, ProcessingModule mod) {
		// The first channel instance whose side is SRC or TRG decides the result; instances with
		// any other or a null side are skipped, and if none is found the module is rejected.
		for (TPChannelInstance chInst: ecu.getTpDoIpChannelInstances(cfg, tpCon)) {
			TPChannelInstance.Side side = chInst.getTPSide(cfg);
			if (side == TPChannelInstance.Side.SRC) {
				return isSourceModule(mod);
			} else if (side == TPChannelInstance.Side.TRG) {
				return isTargetModule(mod);
			}
		}
		return false;
	}
}
