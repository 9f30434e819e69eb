/*
 * Builds the string IDs used for TP elements and their cross references, all derived from IDs that
 * the shared export context gives buses, ECUs, PDU triggerings and connections. Exporters compute
 * the same ID independently, e.g. a node ID appears both on the node element and in a connection's
 * node reference. Because of this, each format must give the same string at both ends.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.tp;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelType;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tpmodel.fr.TPFRMChannel;
import de.evrirel.eedb.network.businessobjects.tpmodel.fr.TPFRMNode;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.FIBEX31ExportContext;
import de.tellevo.util.StringUtilities;

public class TPIdManager
{

    protected FIBEX31ExportContext context;

    public TPIdManager(FIBEX31ExportContext _context)
    {
        context = _context;
    }

    public String getTPChannelTypeId(TPFRMChannel tpCh)
    {
        // The ID depends only on channel type and bus. For example, a type named T on a bus with
        // channel ID B gives tpChannel_T_B, so channels of one type on one bus share this ID.
        return "tpChannel_" + getTPTypeId(tpCh.getType()) + "_" + context.getChannelId(tpCh.getBus()); 
    }
    public String getTPPduId(TPFRMChannel tpCh, Message fc)
    {
        return "tpChannel_" + getTPTypeId(tpCh.getType()) + "_" + context.getChannelId(tpCh.getBus()) 
            + "_" + context.getPDUTriggeringId(tpCh.getBus(),fc);
    }
    public String getTPChannelId(TPFRMChannel tpCh)
    {

        return "tpChannel_" + getTPTypeId(tpCh.getType()) + "_" + context.getECUId(tpCh.getSrcEcu()) + "_" 
            + context.getChannelId(tpCh.getBus()) + "_" + context.getECUId(tpCh.getTrgEcu());

    }

    private String getTPTypeId(TPChannelType type)
    {
        return type.getName();
    }

    public String getTPEcuId(ECU pECU)
    {
        return "tp" + context.getECUId(pECU);
    }

    public String getTPNodeId(TPFRMNode each)
    {
        String conId = context.getConnectorTypeId(each.getBus(), each.getEcu());
        // The node ID combines the connector ID, the TP connection ID and the node address in hex.
        return "tpNode_" + conId + "_" + getTPConnectionId(each.getTPConnection()) + "_" + StringUtilities.toHexString(each.getAddress());
    }
    private String getTPConnectionId(TPConnection tpConnection)
    {
        return "tpCon_"+ context.getId(tpConnection);
    }
}
