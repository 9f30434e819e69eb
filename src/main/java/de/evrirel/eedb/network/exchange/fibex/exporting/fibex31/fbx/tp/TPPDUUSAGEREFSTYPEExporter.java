/*
 * Adds PDU usage references to a connection element: one reference per message of the connection,
 * then at most one flow-control reference. Each ID comes from the ID manager and combines the
 * connection's channel with the message.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.tp;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.tpmodel.fr.TPFRMChannel;
import de.evrirel.eedb.network.businessobjects.tpmodel.fr.TPFRMConnection;

import fibex3.net.asam.xml.fbx.tp.asr30.TPCONNECTIONTYPE;
import fibex3.net.asam.xml.fbx.tp.asr30.TPFCPDUUSAGEREFDocument;
import fibex3.net.asam.xml.fbx.tp.asr30.TPFCPDUUSAGEREFSTYPE;
import fibex3.net.asam.xml.fbx.tp.asr30.TPPDUUSAGEREFDocument;
import fibex3.net.asam.xml.fbx.tp.asr30.TPPDUUSAGEREFSTYPE;

public class TPPDUUSAGEREFSTYPEExporter
{

    public void export(TPCONNECTIONTYPE fx, TPFRMConnection each, TPIdManager idManager)
    {
        TPFRMChannel tpCh = each.getChannel();
        
        TPPDUUSAGEREFSTYPE fxCont = fx.addNewTPPDUUSAGEREFS();
        for (Message bePdu : each.getMessages())
        {
            TPPDUUSAGEREFDocument.TPPDUUSAGEREF fxPU = fxCont.addNewTPPDUUSAGEREF();
            fxPU.setIDREF(idManager.getTPPduId(tpCh, bePdu));
        }
        
        Message fc = each.getFlowControlMessage();
        // The flow-control reference is skipped when the connection has no flow-control message or
        // the element already holds flow-control references.
        if (fc != null && !fx.isSetTPFCPDUUSAGEREFS())
        {
            TPFCPDUUSAGEREFSTYPE fcCont = fx.addNewTPFCPDUUSAGEREFS();
            TPFCPDUUSAGEREFDocument.TPFCPDUUSAGEREF fxPU = fcCont.addNewTPFCPDUUSAGEREF();
            fxPU.setIDREF(idManager.getTPPduId(tpCh, fc));
        }
    }

}
