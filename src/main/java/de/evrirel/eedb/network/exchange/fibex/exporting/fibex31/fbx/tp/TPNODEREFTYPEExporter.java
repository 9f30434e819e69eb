/*
 * Adds a reference to a TP node under a connection: a transmitter reference for the source side
 * and a receiver reference for any other side.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.tp;

import de.evrirel.eedb.network.businessobjects.tp.TPChannelInstance;
import de.evrirel.eedb.network.businessobjects.tpmodel.fr.TPFRMChannel;
import de.evrirel.eedb.network.businessobjects.tpmodel.fr.TPFRMNode;

import fibex3.net.asam.xml.fbx.tp.asr30.TPCONNECTIONTYPE;

public class TPNODEREFTYPEExporter
{

    public void export(TPCONNECTIONTYPE fx, TPFRMChannel tpChannel, TPChannelInstance.Side bSrc, TPFRMNode be, TPIdManager idManager)
    {
        if (bSrc == TPChannelInstance.Side.SRC)
        {
            // Each call adds a new container holding a single node reference instead of reusing an
            // existing container.
            TPCONNECTIONTYPE.TPNODETXREFS fxCont = fx.addNewTPNODETXREFS();
            fxCont.addNewTPNODEREF().setIDREF(idManager.getTPNodeId(be));
        }
        else
        {
            TPCONNECTIONTYPE.TPNODERXREFS fxCont = fx.addNewTPNODERXREFS();
            fxCont.addNewTPNODEREF().setIDREF(idManager.getTPNodeId(be));
        }
    }

}
