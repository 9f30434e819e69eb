/*
 * Fills the GUI matrix of a TP connection for CAN. init feeds the connection's source modules and
 * all its target modules into the side-specific add. add walks each module's signal transfers for
 * the configuration and the messages of each transfer's structure. It records the transfer under
 * every message for which accept returns non-null.
 */
package de.evrirel.eedb.network.businessobjects.tpmodel.can;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.SignalTransfer;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelInstance;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPGUIMatrix;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.Collection;
import java.util.Collections;

public class TPCANGUIMatrix extends TPGUIMatrix {

    public TPCANGUIMatrix(Configuration cfg, TPConnection conn) {
        super(cfg, conn);
    }


    @Override
    protected void init() {
        // The ECU collections are passed empty; this add override does not read them.
        addSources(conn.getSources(), Collections.<ECU>emptyList());
        addTargets(conn.getAllTargets(), Collections.<ECU>emptyList());
    }

    @Override
    protected void add(TPChannelInstance.Side side, Collection<ProcessingModule> mods, Collection<ECU> ecus) {
        for (ProcessingModule mod : mods) {
            for (SignalTransfer t : mod.getSignalTransfers(cfg)) {
                for (Message msg : t.getInfo().getStructure().getMessages()) {
                    Message accMsg = accept(msg);
                    // The entry is keyed by the message accept returns, which need not be the
                    // message that was tested.
                    if (accMsg != null)
                        entry(accMsg).add(side, t);
                }
            }
        }
    }

}
