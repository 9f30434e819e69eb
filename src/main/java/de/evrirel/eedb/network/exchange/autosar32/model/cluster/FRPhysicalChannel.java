/*
 * Builds one FlexRay physical channel, A or B, of a cluster and writes it as an AUTOSAR 3.2
 * element. At construction, initTP walks each transport-protocol connection of the bus in the
 * model's TP model. For each it records a TP channel, a source-side and a target-side PDU
 * triggering, TP nodes and TP addresses, with duplicate addresses dropped. export322 later writes
 * the channel's frame, PDU and signal triggerings and the TP address, channel and node containers.
 * It keeps only elements that report being in the ECU extract of the given context. The
 * pduTriggerings and signalTriggerings lists are inherited and filled here and elsewhere.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.cluster;

import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelInstance;
import de.evrirel.eedb.network.businessobjects.tpmodel.fr.TPFRMConnection;
import de.evrirel.eedb.network.businessobjects.tpmodel.fr.TPFRMNode;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.cluster.tp.AsrTPFRAddress;
import de.evrirel.eedb.network.exchange.autosar32.model.cluster.tp.AsrTPFRChannel;
import de.evrirel.eedb.network.exchange.autosar32.model.cluster.tp.AsrTPFRNode;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.tellevo.util.StringUtilities;

import java.util.ArrayList;
import java.util.List;

import org.autosar.x322.FLEXRAYCHANNELNAME;
import org.autosar.x322.FLEXRAYCLUSTER;
import org.autosar.x322.FLEXRAYPHYSICALCHANNEL;

public class FRPhysicalChannel extends AbstractPhysicalChannel
{
    /**
     * TP addresses, kept free of duplicates by addAddress.
     */
    List<AsrTPFRAddress> tpAddresses = new ArrayList<AsrTPFRAddress>();
    List<AsrTPFRChannel> tpChannels = new ArrayList<AsrTPFRChannel>();
    /**
     * TP nodes, one per node occurrence; a node used by two connections is added twice.
     */
    List<AsrTPFRNode> tpNodes = new ArrayList<AsrTPFRNode>();
    private final boolean isChannelA;

    public FRPhysicalChannel(AutosarExportModel32 model, AbstractCluster cluster, FlexRayChannel bus, boolean isChannelA)
    {
        super(model, cluster, bus);
        this.isChannelA = isChannelA;
        // TP elements are built at once, so they exist before any export322 call.
        initTP(bus);
    }

    protected void initTP(FlexRayChannel bus)
    {
        for (TPFRMConnection tpConn : getModel().getAsrTpModel(bus).getConnections())
        {
            tpChannels.add(new AsrTPFRChannel(getModel(), this, bus, tpConn));
            // Each connection yields two PDU triggerings, one for its source side and one for its
            // target side.
            pduTriggerings.add(new PDUASRTriggering(getModel(), this, bus, tpConn, TPChannelInstance.Side.SRC));
            pduTriggerings.add(new PDUASRTriggering(getModel(), this, bus, tpConn, TPChannelInstance.Side.TRG));

            tpNodes.add(new AsrTPFRNode(getModel(), this, bus, tpConn.getSrcNode()));
            addAddress(bus, tpConn.getSrcNode());

            // A connection may have no target node; then only the source node and its address are
            // recorded.
            if (tpConn.getTrgNode() != null)
            {
                tpNodes.add(new AsrTPFRNode(getModel(), this, bus, tpConn.getTrgNode()));
                addAddress(bus, tpConn.getTrgNode());
            }
        }
    }

    /**
     * Adds an address only if no stored address equals the node's address: nodes with address 5 on
     * two connections give one entry.
     */
    private void addAddress(FlexRayChannel bus, TPFRMNode tpfrmNode)
    {
        // search
        boolean found = false;
        for (AsrTPFRAddress asrTPAdd : tpAddresses)
        {
            // Stored entries with a null address are skipped, so a node whose address is null
            // always gets a new entry.
            if (asrTPAdd.getAddress() != null && asrTPAdd.getAddress().equals(tpfrmNode.getAddress()))
            {
                found = true;
                break;
            }
        }
        if (!found)
        {
            tpAddresses.add(new AsrTPFRAddress(getModel(), this, bus, tpfrmNode));
        }
    }

    void export322(AutosarExportContext32 _context, FLEXRAYCLUSTER.PHYSICALCHANNELS channels, boolean isNmEnabled)
    {
        FLEXRAYPHYSICALCHANNEL channel = registerForUUID(_context, channels.addNewFLEXRAYPHYSICALCHANNEL());
        channel.setSHORTNAME(getShortName());
        // A LONG-NAME element is created only for a non-empty long name; otherwise null is passed.
        setLongName(StringUtilities.notEmpty(longName) ? channel.addNewLONGNAME() : null);

        // Only FR-type triggerings are taken, which is what makes the cast to
        // FlexRayFrameASRTriggering below hold.
        List<AbstractFrameTriggering> flexrayTriggering = getTriggerings(AbstractASRTriggering.TYPE.FR);
        if (!flexrayTriggering.isEmpty())
        {
            // The container is added whenever the list is non-empty, even if no triggering passes
            // the extract check.
            FLEXRAYPHYSICALCHANNEL.FRAMETRIGGERINGSS frameTRIGGERINGS = channel.addNewFRAMETRIGGERINGSS();
            for (AbstractFrameTriggering t : flexrayTriggering)
            {
                if (t.isInEcuExtract(_context))
                {
                    ((FlexRayFrameASRTriggering) t).export322(_context, frameTRIGGERINGS);
                }
            }
        }

        if (!pduTriggerings.isEmpty())
        {
            FLEXRAYPHYSICALCHANNEL.IPDUTRIGGERINGS pduTRIGGERINGS = channel.addNewIPDUTRIGGERINGS();
            for (PDUASRTriggering t : pduTriggerings)
            {
                if (t.isInEcuExtract(_context))
                {
                    t.export322(_context, pduTRIGGERINGS);
                }
            }
        }

        if (!signalTriggerings.isEmpty())
        {
            FLEXRAYPHYSICALCHANNEL.ISIGNALTRIGGERINGS sigTRIGGERINGS = channel.addNewISIGNALTRIGGERINGS();
            for (AbstractSignalTriggering t : signalTriggerings)
            {
                if (t.isInEcuExtract(_context))
                {
                    t.export322(_context, sigTRIGGERINGS);
                }
            }
        }

        // With NM enabled, an empty TP address, channel or node container is created for each kind
        // that has no element in the ECU extract; the blocks below create the filled ones.
        if (isNmEnabled)
        {
            if (!AutosarExportHelper.thereIsElementsInEcuExtract(_context, tpAddresses)) channel.addNewTPADDRESSS();
            if (!AutosarExportHelper.thereIsElementsInEcuExtract(_context, tpChannels)) channel.addNewTPCHANNELS();
            if (!AutosarExportHelper.thereIsElementsInEcuExtract(_context, tpNodes)) channel.addNewTPNODES();
        }

        // Without NM, a kind with nothing in the extract gets no container at all.
        if (AutosarExportHelper.thereIsElementsInEcuExtract(_context, tpAddresses))
        {
            FLEXRAYPHYSICALCHANNEL.TPADDRESSS tpADDRESSES = channel.addNewTPADDRESSS();
            for (AsrTPFRAddress tpAddress : tpAddresses)
            {
                if (tpAddress.isInEcuExtract(_context))
                {
                    tpAddress.export(_context, tpADDRESSES);
                }
            }
        }

        if (AutosarExportHelper.thereIsElementsInEcuExtract(_context, tpChannels))
        {
            FLEXRAYPHYSICALCHANNEL.TPCHANNELS tpCHANNELS = channel.addNewTPCHANNELS();
            for (AsrTPFRChannel tpChannel : tpChannels)
            {
                if (tpChannel.isInEcuExtract(_context))
                {
                    // Unlike addresses and nodes, TP channels are exported without the context.
                    tpChannel.export(tpCHANNELS);
                }
            }
        }

        if (AutosarExportHelper.thereIsElementsInEcuExtract(_context, tpNodes))
        {
            FLEXRAYPHYSICALCHANNEL.TPNODES tpNODES = channel.addNewTPNODES();
            for (AsrTPFRNode tpNode : tpNodes)
            {
                if (tpNode.isInEcuExtract(_context))
                {
                    tpNode.export(_context, tpNODES);
                }
            }
        }

        // The channel name is set last, from the flag given at construction.
        channel.setCHANNELNAME(isChannelA ? FLEXRAYCHANNELNAME.CHANNEL_A : FLEXRAYCHANNELNAME.CHANNEL_B);
    }

}
