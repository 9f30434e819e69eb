/*
 * Holds the CAN bus and TP channel type of a channel core and creates the per-connection core that
 * fills channels with connections. calculate builds a TPCANMConnectionCore for a TP connection of
 * the same channel type. getChannelSideInst finds an ECU's CAN channel instance of that type for a
 * given side.
 */
package de.evrirel.eedb.network.businessobjects.tpmodel.can;

import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelInstance;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelType;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMChannelCore;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.Collection;

public class TPCANMChannelCore extends TPMChannelCore {

    public TPCANMChannelCore(Configuration pCfg, CANBus bus, TPChannelType type) {
        super(pCfg, bus, type);
    }

    @Override
    public CANBus getBus() {
        return (CANBus)bus;
    }

    @Override
    public TPCANMConnectionCore calculate(Factory ff, TPConnection tpCon) {
        // The type check is only an assertion; with assertions disabled a mismatched connection
        // still gets a core.
        assert(getTPChannelType().isSame(tpCon.getTPChannelType()))  : "different tp types";
        return new TPCANMConnectionCore(ff, this, tpCon);
    }

    @Override
    protected TPChannelInstance getChannelSideInst(ECU ecu, TPChannelInstance.Side side) {
        Collection<TPChannelInstance> tpInsts = ecu.getTpCanChannelInstances(getCfg(), getTPChannelType());

        // Null entries are skipped, and the first instance whose side matches is returned. If none
        // matches, the result is null. For example, an ECU holding only a TRG instance, asked for
        // SRC, yields null.
        for (TPChannelInstance tpInst : tpInsts)
            if (tpInst == null || side != tpInst.getTPSide(getCfg()))
                continue;
            else
                return tpInst;

        return null;
    }
}
