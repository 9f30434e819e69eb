/*
 * Writes the TP connections of a channel and provides grouping helpers that the other TP exporters
 * share. For each connection, export sets the ID and names and adds PDU usage references and a
 * transmitter reference for the source node. It then adds either a receiver reference or, when
 * there is no target node, a multicast address reference built from the target address.
 * groupChannels, groupChannelTypes and groupNodes reduce a connection list to distinct channels,
 * channels grouped by type, and distinct nodes, keeping the order in which they are first seen.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.tp;

import de.evrirel.eedb.network.businessobjects.tp.TPChannelInstance;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelType;
import de.evrirel.eedb.network.businessobjects.tpmodel.fr.TPFRMChannel;
import de.evrirel.eedb.network.businessobjects.tpmodel.fr.TPFRMConnection;
import de.evrirel.eedb.network.businessobjects.tpmodel.fr.TPFRMNode;
import de.evrirel.eedb.network.exchange.fibex.exporting.FIBEXExportHelper;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.TPADDRESSTYPEExporter;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.ho.VersionExportHelper;
import de.tellevo.util.StringUtilities;

import fibex3.net.asam.xml.fbx.tp.asr30.TPCHANNELTYPE;
import fibex3.net.asam.xml.fbx.tp.asr30.TPCONNECTIONSTYPE;
import fibex3.net.asam.xml.fbx.tp.asr30.TPCONNECTIONTYPE;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.TreeMap;

public class TPCONNECTIONTYPEExporter
{
    /**
     * Builds the ID from the channel ID and the source and target addresses in hex, joined by
     * underscores. For example, channel ID P gives P_<SA hex>_<TA hex>. Two connections on one
     * channel with equal addresses therefore get the same ID.
     */
    public static String id(TPFRMConnection be, TPIdManager idManager)
    {
        String preFix = idManager.getTPChannelId(be.getChannel());
        return preFix + "_" + StringUtilities.toHexString(be.getSA()) + "_" + StringUtilities.toHexString(be.getTA());
    }

    private final TPNODEREFTYPEExporter     tpNodeRefsExporter     = new TPNODEREFTYPEExporter();

    private final TPPDUUSAGEREFSTYPEExporter tpPduUsageRefsExporter = new TPPDUUSAGEREFSTYPEExporter();

    TPCONNECTIONTYPEExporter()
    {
        // do nothing
    }

    public void export(TPCHANNELTYPE xp, TPFRMChannel tpCh, TPIdManager idManager)
    {
        // The connections container is created only when the channel element does not have one
        // yet; otherwise the existing one is reused.
        TPCONNECTIONSTYPE fxCont = xp.getTPCONNECTIONS();
        if (fxCont == null)
            fxCont = xp.addNewTPCONNECTIONS();

        for (TPFRMConnection be : tpCh.getConnections())
        {
            TPFRMChannel tpChannel = be.getChannel();
            
            TPCONNECTIONTYPE xo = fxCont.addNewTPCONNECTION();

            xo.setID(id(be, idManager));
            xo.setSHORTNAME(FIBEXExportHelper.convertShortName(be.getConName()));

            VersionExportHelper.fillName(be.getConnection(), xo);
            VersionExportHelper.fillLongName(be, xo);

            tpPduUsageRefsExporter.export(xo, be, idManager);

            tpNodeRefsExporter.export(xo, tpChannel, TPChannelInstance.Side.SRC, be.getSrcNode(), idManager);
            TPFRMNode trgNode = be.getTrgNode();
            // A null target node marks a multicast connection, which is addressed by the target
            // address alone instead of by a node.
            if (trgNode == null)
            {
                TPCONNECTIONTYPE.TPMULTICASTCONNECTION xoMC = xo.addNewTPMULTICASTCONNECTION();
                TPADDRESSTYPEExporter.fillTPAddressRef(xoMC.addNewTPADDRESSREF(), be.getTA(), false);
            }
            else
            {
                fillUCRef(xo, be, trgNode, idManager);
            }
        }
    }

    public void fillUCRef(TPCONNECTIONTYPE xo, TPFRMConnection be, TPFRMNode trgNode, TPIdManager idManager)
    {
        tpNodeRefsExporter.export(xo, be.getChannel(), TPChannelInstance.Side.TRG, trgNode, idManager);
    }
    
    protected void fillMCRef(TPFRMConnection be, TPCONNECTIONTYPE xo)
    {
        TPADDRESSTYPEExporter.fillTPAddressRef(xo.addNewTPMULTICASTCONNECTION().addNewTPADDRESSREF(), be.getTA(), false);
    }

    protected static Collection<? extends TPFRMChannel> groupChannels(Collection<? extends TPFRMConnection> tpModules)
    {
        // The LinkedHashSet drops repeated channels, judged by equals/hashCode, and keeps the
        // order in which connections first mention them.
        Collection<TPFRMChannel> result = new LinkedHashSet<>();
        for (TPFRMConnection m : tpModules)
        {
            TPFRMChannel tpCh = m.getChannel();
            result.add(tpCh);
        }
        return result;
    }

    protected static TreeMap<TPChannelType, Collection<TPFRMChannel>> groupChannelTypes(Collection<? extends TPFRMConnection> tpModules)
    {
        // The TreeMap orders groups by channel type, which needs TPChannelType to be comparable.
        // Without a comparator, a key that is not comparable would throw ClassCastException.
        TreeMap<TPChannelType, Collection<TPFRMChannel>> result = new TreeMap<>();
        for (TPFRMChannel be : groupChannels(tpModules))
        {
            if (result.get(be.getType()) == null)
                result.put(be.getType(), new ArrayList<>());
            result.get(be.getType()).add(be);
        }
        return result;
    }

    protected static Collection<TPFRMNode> groupNodes(Collection<? extends TPFRMConnection> tpModules)
    {
        Collection<TPFRMNode> result = new LinkedHashSet<>();

        for (TPFRMConnection m : tpModules)
        {
            // Every source node is collected, but a target node only when it is present, so a
            // multicast connection adds just its source.
            result.add(m.getSrcNode());
            TPFRMNode trgNode = m.getTrgNode();
            if (trgNode != null)
                result.add(trgNode);
        }
        return result;
    }
}
