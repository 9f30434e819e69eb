/*
 * Builds the AUTOSAR 3.2.2 physical channel for one CAN bus, including the transport-protocol
 * addresses, channels and nodes derived from the bus's TP connections. The constructor fills the
 * three TP lists through initTP. Addresses are shared by address value and nodes by ECU, address,
 * bus and side, so connections that share them reuse one entry. export322 then writes frame, PDU
 * and signal triggerings and the TP lists, emitting each element only when it belongs to the ECU
 * extract of the export context.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.cluster;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tp.TPNodeInstance;
import de.evrirel.eedb.network.businessobjects.tp.can.TPCANChannelParameter;
import de.evrirel.eedb.network.businessobjects.tp.can.TPCANNodeParameter;
import de.evrirel.eedb.network.businessobjects.tpmodel.can.TPCANMConnection;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.cluster.tp.AsrTPCANAddress;
import de.evrirel.eedb.network.exchange.autosar32.model.cluster.tp.AsrTPCANChannel;
import de.evrirel.eedb.network.exchange.autosar32.model.cluster.tp.AsrTPCANNode;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarEmptyFieldValidationException;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;
import de.tellevo.util.ObjectUtilities;
import de.tellevo.util.StringUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.autosar.x322.PHYSICALCHANNEL;

public class CANPhysicalChannel extends AbstractPhysicalChannel
{
  /**
   * Holds at most one entry per address value, because each caller checks getAddress before
   * calling addAddress.
   */
  private List<AsrTPCANAddress> tpAddresses = new ArrayList<AsrTPCANAddress>();
  private List<AsrTPCANChannel> tpChannels = new ArrayList<AsrTPCANChannel>();
  /**
   * Holds one node per ECU short name, address, bus short name and side, enforced by addNode.
   */
  private List<AsrTPCANNode> tpNodes = new ArrayList<AsrTPCANNode>();

  private static final String CHNL = "CHNL";

  public CANPhysicalChannel(
      AutosarExportModel32 model, 
      AbstractCluster cluster, 
      CANBus bus)
  {
    super(model, cluster, bus);

    setShortNameFromConstant(CHNL);

    initTP(bus);

  }

  protected void initTP(CANBus bus)
  {
    // Connections are sorted by name, so the first connection in name order decides the objects
    // and parameters that shared addresses, nodes and multicast channels are built from.
    List<TPCANMConnection> mConnections = CommonAutosarModel.sortName(getModel().getAsrTpModel(bus).getConnections());
    for (TPCANMConnection tpConn : mConnections)
    {
      if (AutosarExportHelper
          .isInvalidTPConnection(getModel().getCfg(), tpConn, false))
      {
        // A misconfigured connection is recorded as an ERROR validation entry on this channel and
        // skipped, and the loop goes on with the next connection.
        getExceptions().add(
            new AutosarEmptyFieldValidationException(AutosarValidationException.TYPE.ERROR, this,
                tpConn.getConName(), "severalPdus.tpConnection", "Connection falsch konfiguriert"));
        continue;
      }

      TPNodeInstance tpSrcNodeInst = tpConn.getSrcNode().getTPNodeInstance();

      // Connections whose source node has no TP node instance are skipped without a validation
      // entry.
      if (tpSrcNodeInst == null)
        continue;

      // The channel parameters come from the owner of the source node instance and are used for
      // every TP channel created for this connection.
      TPCANChannelParameter channelParameter = tpSrcNodeInst.getOwner().getCanParameter(getModel().getCfg());

      ECU srcEcu = tpConn.getChannel().getSrcEcu();
      Long srcAddress = tpConn.getSA();
      Long trgAddress = tpConn.getTA();

      if (tpConn.isMulticast())
      {
        // A multicast channel exists once per bus, channel type and source address; a later
        // connection that matches an existing one adds nothing at all.
        AsrTPCANChannel connChannel = getExistingMulticastTpConnChannels(bus, tpConn);
        if (connChannel == null)
        {
          // The ECU list holds the source ECU followed by all multicast target ECUs, and its names
          // become the users of every address and node created here.
          final List<ECU> ecus = new ArrayList<>();

          List<ECU> trgEcus = AutosarExportHelper.getTrgEcusForMulticastConnection(getModel().getCfg(), mConnections,
              tpConn, false);
          ecus.add(srcEcu);
          ecus.addAll(trgEcus);

          if (getAddress(srcAddress) == null)
          {
            addAddress(bus, tpSrcNodeInst, ecus, srcAddress);
          }

          AsrTPCANNode srcEcuNode = addNode(bus, tpSrcNodeInst, srcEcu, ecus, srcAddress, tpConn.getSrcNode()
              .getTParam(), tpConn.getConnection(), true);

          if (getAddress(trgAddress) == null)
          {
            // The shared target address is tied to the TP connection instead of a node instance.
            addAddress(bus, tpConn.getConnection(), ecus, trgAddress);
          }

          ArrayList<AsrTPCANNode> trgEcuNodes = new ArrayList<>();

          // All target nodes:
          for (TPCANMConnection c : AutosarExportHelper.findMatchMulticastConnections(getModel().getCfg(),
              mConnections, tpConn, false))
          {
            // Each matching multicast connection contributes its target node; a connection without
            // one is skipped.
            TPNodeInstance tpTrgNodeInst = AutosarExportHelper.findTrgNodeInMulticastConnection(getModel().getCfg(), c);

            if (tpTrgNodeInst != null)
            {
              ECU trgEcu = c.getChannel().getTrgEcu();

              // The node's physical address is used when set; if it is null, no address entry is
              // added and the node is created with a null address.
              Long address = tpTrgNodeInst.getPhysicalAddress(getModel().getCfg()) != null
                  ? tpTrgNodeInst.getPhysicalAddress(getModel().getCfg()).longValue() : null;

              if (address != null && getAddress(address) == null)
              {
                addAddress(bus, tpTrgNodeInst, ecus, address);
              }

              AsrTPCANNode node = addNode(bus, tpTrgNodeInst, trgEcu, ecus, address,
                  tpTrgNodeInst.getCanParameter(getModel().getCfg()), c.getConnection(), false);
              // addNode may return a node already in the list, so the contains check keeps each
              // target node in the list only once.
              if (!trgEcuNodes.contains(node))
              {
                trgEcuNodes.add(node);
              }
            }
          }
          // Target nodes are sorted so their export order is stable.
          Collections.sort(trgEcuNodes);

          // The first request message becomes the multicast PDU; there is no response message, and
          // the channel is flagged as multicast.
          Message multicastPdu = (Message) tpConn.getRequests().iterator().next();
          tpChannels.add(new AsrTPCANChannel(getModel(), this, bus, tpConn.getConnection(), multicastPdu, null,
              channelParameter, srcEcuNode, trgEcuNodes, true, false));

        }
      }
      else
      {
        ECU trgEcu = tpConn.getChannel().getTrgEcu();
        TPNodeInstance tpTrgNodeInst = tpConn.getTrgNode().getTPNodeInstance();

        // Unicast connections without a target node instance are skipped before any address or
        // node is created for them.
        if (tpTrgNodeInst == null)
          continue;

        final List<ECU> ecus = new ArrayList<>();
        ecus.add(srcEcu);
        ecus.add(trgEcu);

        if (getAddress(srcAddress) == null)
        {
          addAddress(bus, tpSrcNodeInst, ecus, srcAddress);
        }

        if (getAddress(trgAddress) == null)
        {
          addAddress(bus, tpTrgNodeInst, ecus, trgAddress);
        }

        // When the same ECU appears at the same address and side in several connections, both
        // calls return the node created first, together with its connection and parameters.
        AsrTPCANNode srcEcuNode = addNode(bus, tpSrcNodeInst, srcEcu, ecus, srcAddress, tpConn.getSrcNode()
            .getTParam(), tpConn.getConnection(), true);
        AsrTPCANNode trgEcuNode = addNode(bus, tpTrgNodeInst, trgEcu, ecus, trgAddress, tpConn.getTrgNode()
            .getTParam(), tpConn.getConnection(), false);
 
        // Only the first request and the first response of the connection are used.
        Message request = (Message) tpConn.getRequests().iterator().next();
        Message response = (Message) tpConn.getResponses().iterator().next();
        
        // Each unicast connection gives two channels: request to response from source to target,
        // and the mirrored one from target to source with the final flag set.
        tpChannels.add(new AsrTPCANChannel(getModel(), this, bus, tpConn.getConnection(), request, response,
            channelParameter, srcEcuNode, Collections.singleton(trgEcuNode), false, false));
        tpChannels.add(new AsrTPCANChannel(getModel(), this, bus, tpConn.getConnection(), response, request,
            channelParameter, trgEcuNode, Collections.singleton(srcEcuNode), false, true));
      }

    }
  }

  /**
   * Linear search using areObjectsEqual, so a null address matches an entry whose address is also
   * null.
   */
  private AsrTPCANAddress getAddress(Long address)
  {
    for (AsrTPCANAddress tpAddress : tpAddresses)
    {
      if (ObjectUtilities.areObjectsEqual(tpAddress.getAddress(), address))
        return tpAddress;
    }
    return null;
  }

  /**
   * The node instance or connection and the bus are passed as the address's UUID inputs, and every
   * relevant ECU name is added to its users without filtering duplicates.
   */
  private void addAddress(CANBus bus, DBObject object, List<ECU> relevantEcus, Long address)
  {
    List<IDBObject> uuids = new ArrayList<>();
    uuids.add(object);
    uuids.add(bus);

    final AsrTPCANAddress addressObj = new AsrTPCANAddress(getModel(), this, bus, address, uuids);
    tpAddresses.add(addressObj);
    for (ECU ecu : relevantEcus)
    {
      addressObj.getUseEcuNames().add(ecu.getName());
    }
  }

  public AsrTPCANNode addNode(
      CANBus bus, TPNodeInstance instance, ECU ecu, List<ECU> relevantEcus, Long address,
      TPCANNodeParameter parameter, TPConnection connection, boolean isSourceSide)
  {
    // Example: two connections with the same source ECU, source address 16 and source side give
    // one node, and the second connection's instance and parameter are never used.
    for (AsrTPCANNode node : tpNodes)
    {
      if (node.getEcuName().equals(getShortNameFromElement(ecu))
          && ObjectUtilities.areObjectsEqual(node.getAddress(), address)
          && node.getBusName().equals(getShortNameFromElement(bus))
          && node.isSourceSide() == isSourceSide)
      {
        return node;
      }
    }
    AsrTPCANNode tpNode = new AsrTPCANNode(getModel(), this, bus, connection, ecu, instance, relevantEcus, address,
        parameter, isSourceSide);
    tpNodes.add(tpNode);
    return tpNode;
  }

  // Multicast only:
  private AsrTPCANChannel getExistingMulticastTpConnChannels(CANBus bus, TPCANMConnection tpConn)
  {
    // Matches on bus short name, channel type short name and source address with the multicast
    // flag set, ignoring the target address.
    for (AsrTPCANChannel connChannel : tpChannels)
    {
      if (connChannel.matches(getShortNameFromElement(bus),
          getShortNameFromElement(tpConn.getTPChannelType()), tpConn.getSA(), null, true, false))
      {
        return connChannel;
      }
    }
    return null;
  }

  void export322(AutosarExportContext32 _context, PHYSICALCHANNEL channel)
  {
    // The channel is registered for its UUID before any child elements are added.
    registerForUUID(_context, channel);

    channel.setSHORTNAME(getShortName());

    // A LONG-NAME element is created only for a non-empty long name; otherwise setLongName
    // receives null.
    setLongName(StringUtilities.notEmpty(this.longName) ? channel.addNewLONGNAME() : null);

    // CAN and LIN frame triggerings each get their own FRAMETRIGGERINGSS container. The container
    // is created whenever the list is non-empty, even if none of its entries are in the ECU
    // extract.
    List<AbstractFrameTriggering> canTriggering = getTriggerings(AbstractASRTriggering.TYPE.CAN);
    if (!canTriggering.isEmpty())
    {
      PHYSICALCHANNEL.FRAMETRIGGERINGSS frameTRIGGERINGS = channel.addNewFRAMETRIGGERINGSS();
      // The cast relies on triggerings of TYPE.CAN being CANFrameASRTriggering instances, as that
      // constructor sets.
      for (AbstractFrameTriggering t : canTriggering)
        if (t.isInEcuExtract(_context))
        {
          ((CANFrameASRTriggering) t).export322(_context, frameTRIGGERINGS);
        }
    }

    // LIN triggerings follow the same pattern and are cast to LINFrameASRTriggering.
    List<AbstractFrameTriggering> linTriggering = getTriggerings(AbstractASRTriggering.TYPE.LIN);
    if (!linTriggering.isEmpty())
    {
      PHYSICALCHANNEL.FRAMETRIGGERINGSS frameTRIGGERINGS = channel.addNewFRAMETRIGGERINGSS();
      for (AbstractFrameTriggering t : linTriggering)
        if (t.isInEcuExtract(_context))
        {
          ((LINFrameASRTriggering) t).export322(_context, frameTRIGGERINGS);
        }
    }

    // PDU and signal triggering containers are also created for any non-empty list, with the
    // extract check applied per element.
    if (!pduTriggerings.isEmpty())
    {
      PHYSICALCHANNEL.IPDUTRIGGERINGS pduTRIGGERINGS = channel.addNewIPDUTRIGGERINGS();
      for (PDUASRTriggering t : pduTriggerings)
        if (t.isInEcuExtract(_context))
        {
          t.export322(_context, pduTRIGGERINGS);
        }
    }

    if (!signalTriggerings.isEmpty())
    {
      PHYSICALCHANNEL.ISIGNALTRIGGERINGS sigTRIGGERINGS = channel.addNewISIGNALTRIGGERINGS();
      for (AbstractSignalTriggering t : signalTriggerings)
        if (t.isInEcuExtract(_context))
          t.export322(_context, sigTRIGGERINGS);
    }

    // TP containers are created only when at least one element lies in the ECU extract, so no
    // empty TP container is written.
    if (AutosarExportHelper.thereIsElementsInEcuExtract(_context, tpAddresses))
    {
      PHYSICALCHANNEL.TPADDRESSS tpADDRESSES = channel.addNewTPADDRESSS();
      for (AsrTPCANAddress tpAddress : tpAddresses)
        if (tpAddress.isInEcuExtract(_context))
          tpAddress.export(_context, tpADDRESSES);
    }

    // TP channels are exported in creation order: for unicast, the forward channel of each
    // connection comes right before its mirrored channel.
    if (AutosarExportHelper.thereIsElementsInEcuExtract(_context, tpChannels))
    {
      PHYSICALCHANNEL.TPCHANNELS tpCHANNELS = channel.addNewTPCHANNELS();
      for (AsrTPCANChannel tpChannel : tpChannels)
        if (tpChannel.isInEcuExtract(_context))
          tpChannel.export(_context, tpCHANNELS);
    }

    // TP nodes follow in the order addNode first created them.
    if (AutosarExportHelper.thereIsElementsInEcuExtract(_context, tpNodes))
    {
      PHYSICALCHANNEL.TPNODES tpNODES = channel.addNewTPNODES();
      for (AsrTPCANNode tpNode : tpNodes)
        if (tpNode.isInEcuExtract(_context))
          tpNode.export(_context, tpNODES);
    }
  }

}
