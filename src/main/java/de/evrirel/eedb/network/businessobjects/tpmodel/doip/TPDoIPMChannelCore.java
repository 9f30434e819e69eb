/*
 * Holds the DoIP channel context for one channel type on an Ethernet bus: it creates a connection
 * core for each TP connection and finds which channel instance of an ECU plays the source or
 * target role.
 */
package de.evrirel.eedb.network.businessobjects.tpmodel.doip;

import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelInstance;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelType;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMChannelCore;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

public class TPDoIPMChannelCore extends TPMChannelCore {

	public TPDoIPMChannelCore(Configuration pCfg, EthernetBus bus, TPChannelType type) {
		super(pCfg, bus, type);
	}
	
	@Override
	public EthernetBus getBus() {
		return (EthernetBus) bus;
	}
		
	@Override
	public TPDoIPMConnectionCore calculate(Factory ff, TPConnection tpCon) {
		// Connection and channel must share the channel type; this check is active only when the
		// JVM runs with assertions enabled.
		assert getTPChannelType().isSame(tpCon.getTPChannelType()) : "different tp types";
		return new  TPDoIPMConnectionCore(ff, this, tpCon);
	}

	@Override
	protected TPChannelInstance getChannelSideInst(ECU ecu, TPChannelInstance.Side side) {
		// Returns the first non-null instance whose side matches, so with several matches the
		// order of the ECU's list decides; null when none matches.
		for (TPChannelInstance tpInst : ecu.getTpDoIpChannelInstances(getCfg(), getTPChannelType())) {
			if (tpInst != null) {
				if (side == tpInst.getTPSide(getCfg())) { 
					return tpInst;
				}
			}
		}
		return null;
	}

}
