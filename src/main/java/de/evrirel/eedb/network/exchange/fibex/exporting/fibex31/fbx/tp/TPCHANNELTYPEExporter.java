/*
 * Writes one TPCHANNEL element for each transport-protocol channel type found in the connections,
 * in the sorted order of the type map. The first channel of each group supplies the element ID and
 * the FlexRay TP parameters. Every channel in the group adds its connections, and all of them
 * together supply the PDU usages. Channel numbers come from a counter that starts at 1.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.tp;

import de.evrirel.eedb.network.businessobjects.tp.TPChannelType;
import de.evrirel.eedb.network.businessobjects.tpmodel.fr.TPFRMChannel;
import de.evrirel.eedb.network.businessobjects.tpmodel.fr.TPFRMConnection;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.ho.VersionExportHelper;

import fibex3.net.asam.xml.fbx.tp.asr30.TPCHANNELTYPE;
import fibex3.net.asam.xml.fbx.tp.asr30.TPCONFIGTYPE;

import java.util.Collection;
import java.util.TreeMap;

public class TPCHANNELTYPEExporter
{
    private final TPCONNECTIONTYPEExporter tpConnectionsExporter = new TPCONNECTIONTYPEExporter();

    private final TPPDUUSAGETYPEExporter   tpPduUsageExporter    = new TPPDUUSAGETYPEExporter();

    public void export(TPCONFIGTYPE tpRet, Collection<? extends TPFRMConnection> tpModules, TPIdManager idManager)
    {
        TPCONFIGTYPE.TPCHANNELS fxCont = xoCont(tpRet);

        long idChannel = 1;
        TreeMap<TPChannelType, Collection<TPFRMChannel>> tpChannelMap = TPCONNECTIONTYPEExporter.groupChannelTypes(tpModules);
        for (TPChannelType tpChannelType : tpChannelMap.navigableKeySet())
        {
            Collection<TPFRMChannel> tpChannels = tpChannelMap.get(tpChannelType);
            // Empty groups are skipped before the counter advances, so CHANNELID values stay
            // consecutive, e.g. 1, 2, 3 for three non-empty types.
            if (tpChannels.isEmpty())
                continue;
            TPFRMChannel channel = tpChannels.iterator().next();
            TPCHANNELTYPE xo = fxCont.addNewTPCHANNEL();

            xo.setID(idManager.getTPChannelTypeId(channel));
            VersionExportHelper.fillName(tpChannelType, xo);

            xo.setCHANNELID(idChannel++);

            for (TPFRMChannel tpChannel : tpChannels)
                tpConnectionsExporter.export(xo, tpChannel, idManager);

            tpPduUsageExporter.export(xo, tpChannels, idManager);

            //tp_fr30
            fibex3.net.asam.xml.fbx.tp.frtp.asr30.TPCHANNELTYPE xoFR = TPParamFRTPHelper.xoUPCAST(xo);
            TPParamFRTPHelper.fillParams(xoFR, channel.getTParam());
        }
    }

    protected TPCONFIGTYPE.TPCHANNELS xoCont(TPCONFIGTYPE xp)
    {
        TPCONFIGTYPE.TPCHANNELS result = xp.getTPCHANNELS();
        if (result == null)
            result = xp.addNewTPCHANNELS();
        return result;
    }
}
