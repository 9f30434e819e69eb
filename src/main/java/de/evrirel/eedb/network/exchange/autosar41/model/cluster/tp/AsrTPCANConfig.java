/*
 * Builds the AUTOSAR CAN transport-protocol configuration for one CAN bus and writes it out as a
 * CANTPCONFIG element. The constructor calls initTP, which walks the bus's name-sorted TP model
 * connections and fills five lists: addresses, channels, nodes, ECUs and connections. While it
 * does so, the add helpers reuse a matching node, channel or ECU rather than duplicating it, and
 * widen the reused element's ECU filter. Address information is gathered across all connections
 * and turned into address objects at the end. exportInternal then writes each list into its own
 * XML container under the config.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.cluster.tp;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.ITPNetElement;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tp.TPNodeInstance;
import de.evrirel.eedb.network.businessobjects.tp.can.TPCANChannelParameter;
import de.evrirel.eedb.network.businessobjects.tp.can.TPCANNodeParameter;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMConnection;
import de.evrirel.eedb.network.businessobjects.tpmodel.can.TPCANMConnection;
import de.evrirel.eedb.network.businessobjects.tpmodel.can.TPCANMRoutingNode;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackageTPConfig;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.CANCluster;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.EcuListFilter;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarEmptyFieldValidationException;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;
import de.tellevo.util.ObjectUtilities;
import de.tellevo.util.StringUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.CANTPCONFIG;
import org.autosar.schema.r40.COMMUNICATIONCLUSTERSUBTYPESENUM;

public class AsrTPCANConfig extends AbstractAsrTPConfig<ARPACKAGE.ELEMENTS> {
    /**
     * Message key for the warning raised when a multicast target node instance has no physical
     * address; the connection's short name is passed with it.
     */
    private static final String NON_EXISTING_ADDRESS = "autosar.exception.asrTPCANConfig.asrTPCANNode";

    /**
     * Prefix combined with the bus to form this config's short name.
     */
    private static final String CANTPCONFIG = "CanTPConfig_";

    /**
     * Bus short name kept so exportInternal can find the exported CAN cluster by name.
     */
    private final String busName;
    /**
     * These lists are filled by initTP and its helpers and read by exportInternal and
     * hasEmptyContainers.
     */
    private final List<AsrTPCANAddress> addresses = new ArrayList<>();
    private final List<AsrTPCANChannel> channels = new ArrayList<>();
    private final List<AsrTPCANNode> nodes = new ArrayList<>();
    private final List<AsrTPCANEcu> tpEcus = new ArrayList<>();
    private final List<AsrTPCANConnection> connections = new ArrayList<>();

    public AsrTPCANConfig(AutosarExportModel41 model, PackageTPConfig packageTPConfig, CANBus bus, Collection<ECU> ecus) {
        super(model, packageTPConfig, FilterFactory.createBusFilter(bus), FilterFactory.createEcuFilter(ecus),
                FilterFactory.createCPUPortFilter(model, bus), bus);
        // The short name and bus name are set before initTP, so they already exist when child
        // elements are created with this object as parent.
        setShortNameFromElement(CANTPCONFIG, (String) null, bus);
        this.busName = getShortNameFromElement(bus);
        initTP(bus);
    }

    /**
     * Returns true only when all five lists are empty.
     */
    @Override
    public boolean hasEmptyContainers() {
        // no connections means no tp Configurations are configured.
        return addresses.isEmpty() && channels.isEmpty() && nodes.isEmpty() && tpEcus.isEmpty()
                && connections.isEmpty();
    }

    @Override
    protected void exportInternal(AutosarExportContext41 context, ARPACKAGE.ELEMENTS xmlParent) {
        // The new CANTPCONFIG is registered for UUID handling before its children are added below
        // it.
        CANTPCONFIG config = registerForUUID(context, xmlParent.addNewCANTPCONFIG());
        config.addNewSHORTNAME().setStringValue(getShortName());
        // Relies on the model holding a CAN cluster under the same short name as this bus; its
        // path becomes the cluster reference.
        CANCluster ref = (CANCluster) (getModel()).findBus(busName);
        CANTPCONFIG.COMMUNICATIONCLUSTERREF comClusterRef = config.addNewCOMMUNICATIONCLUSTERREF();
        comClusterRef.setDEST(COMMUNICATIONCLUSTERSUBTYPESENUM.CAN_CLUSTER);
        comClusterRef.setStringValue(ref.getPath());
        // Each container is created only when the helper finds elements of that list in the ECU
        // extract, so an empty TPADDRESSS and similar elements are not written.
        if (AutosarExportHelper.thereIsElementsInEcuExtract(context, addresses)) {
            CANTPCONFIG.TPADDRESSS xmlAddresses = config.addNewTPADDRESSS();
            for (AsrTPCANAddress address : this.addresses) {
                address.export(context, xmlAddresses);
            }
        }
        if (AutosarExportHelper.thereIsElementsInEcuExtract(context, channels)) {
            CANTPCONFIG.TPCHANNELS xmlChannels = config.addNewTPCHANNELS();
            for (AsrTPCANChannel channel : this.channels) {
                channel.export(context, xmlChannels);
            }
        }
        if (AutosarExportHelper.thereIsElementsInEcuExtract(context, nodes)) {
            CANTPCONFIG.TPNODES xmlNodes = config.addNewTPNODES();
            for (AsrTPCANNode node : this.nodes) {
                node.export(context, xmlNodes);
            }
        }
        if (AutosarExportHelper.thereIsElementsInEcuExtract(context, tpEcus)) {
            CANTPCONFIG.TPECUS xmlEcus = config.addNewTPECUS();
            for (AsrTPCANEcu ecu : this.tpEcus) {
                ecu.export(context, xmlEcus);
            }
        }
        if (AutosarExportHelper.thereIsElementsInEcuExtract(context, connections)) {
            CANTPCONFIG.TPCONNECTIONS xmlConnections = config.addNewTPCONNECTIONS();
            for (AsrTPCANConnection connection : this.connections) {
                connection.export(context, xmlConnections);
            }
        }
    }

    @Override
    protected void initTP(ITPNetElement netElement) {
        // The assert is only checked when assertions are enabled; otherwise the cast below fails
        // for a non-CAN element.
        assert (netElement instanceof CANBus);
        CANBus bus = (CANBus) netElement;
        // Collects address information from every connection so that addresses are built once,
        // after the loop.
        Collection<TPAddressInfo> tpAddressInfos = new ArrayList<>();
        // Sorting by name makes the order of created nodes, channels and connections independent
        // of the model's collection order.
        List<TPCANMConnection> mConnections = CommonAutosarModel.sortName(getModel()
                .getAsrTpModel(bus).getConnections());
        TP_ALL_CONNS: for (TPCANMConnection tpConn : mConnections) {
            // Connections the helper rejects are reported as errors and produce no TP elements.
            if (AutosarExportHelper.isInvalidTPConnection(getModel().getCfg(), tpConn, true)) {
                getExceptions()
                        .add(new AutosarEmptyFieldValidationException(AutosarValidationException.TYPE.ERROR, this,
                                tpConn.getConName(), "severalPdus.tpConnection", "Connection falsch konfiguriert"));
                continue;
            }

            TPNodeInstance tpSrcNodeInst = tpConn.getSrcNode().getTPNodeInstance();
            // A source without a node instance is skipped without a message.
            if (null == tpSrcNodeInst) {
                continue;
            }

            // Channel parameters come from the owner of the source node instance and are shared by
            // both sides and the channel.
            TPCANChannelParameter channelParameter = tpSrcNodeInst.getOwner()
                    .getCanParameter(getModel().getCfg());
            Long srcAddress = tpConn.getSA();
            Long trgAddress = tpConn.getTA();

            if (tpConn.isMulticast()) {
                // Only the first connection of a multicast group builds the elements; later ones
                // on the same bus with the same channel type and source address find the existing
                // connection and are skipped.
                AsrTPCANConnection connection = getExistingMulticastTpConnection(tpConn);
                if (null == connection) {
                    //los geht's, ein Multicast Connection muss angelegt werden
                    // hole alle Sources wo der Multicast ausgesendet wird..
                    for (ECU srcEcu : AutosarExportHelper.getMulticastECUs(tpConn, true)) {
                        // The relevant ECUs are every multicast target plus this source ECU, and
                        // they are used for the address, node and channel filters.
                        List<ECU> ecus = new ArrayList<ECU>(
                                AutosarExportHelper.getTrgEcusForMulticastConnection(getModel()
                                        .getCfg(), mConnections, tpConn, true));
                        ecus.add(srcEcu);
                        addEcuIfNotAlreadyAdded(srcEcu, bus);
                        // Adresse
                        updateTPAddress(tpAddressInfos, tpSrcNodeInst, srcAddress, ecus);

                        AsrTPCANNode srcEcuNode = addNode(bus, srcEcu, tpSrcNodeInst,
                                ecus, srcAddress, tpConn.getSrcNode().getTParam(), tpConn.getConnection(),
                                channelParameter, true);
                        // The target address is recorded against the TP connection itself rather
                        // than a node instance, since a multicast has several receivers.
                        updateTPAddress(tpAddressInfos, tpConn.getConnection(), trgAddress, ecus);
                        List<AsrTPCANNode> trgEcuNodes = new ArrayList<AsrTPCANNode>();

                        // Find matching Connections
                        // Das sind alle Connections, wo der Multicast als
                        // Source
                        // definiert ist und die Destination Ecu übereinstimmt mit der
                        // Destination Ecu aus dem tpConn
                        for (TPCANMConnection c : AutosarExportHelper.findMatchMulticastConnections(
                                (getModel()).getCfg(), mConnections, tpConn, true)) {
                            TPNodeInstance tpTrgNodeInst = AutosarExportHelper.findTrgNodeInMulticastConnection(
                                    (getModel()).getCfg(), c);
                            for (ECU trgVariantEcu : AutosarExportHelper.getMulticastECUs(c,
                                    false)) {
                                addMulticastTrgNode(bus, trgVariantEcu, c, channelParameter, tpTrgNodeInst,
                                        trgEcuNodes, tpAddressInfos, ecus);
                            }

                        }
                        // Sorting gives the connection a stable order of target nodes, whatever
                        // order the matching connections were found in.
                        Collections.sort(trgEcuNodes);
                        // The first request message is used as the multicast PDU, so a multicast
                        // connection needs at least one request.
                        Message multicastPdu = (Message) tpConn.getRequests().iterator().next();

                        // A multicast channel has no target address, so null is passed and matched
                        // later.
                        AsrTPCANChannel channel = addChannel(bus, channelParameter, tpConn, multicastPdu, srcAddress,
                                null, ecus, true);
                        connections.add(new AsrTPCANConnection(getModel(), this, channel,
                                multicastPdu, null, channelParameter, srcEcuNode, trgEcuNodes, tpConn.getConnection(),
                                bus, ecus, true, false));
                    }
                }
                // The labeled continue skips the point-to-point handling below for every multicast
                // connection.
                continue TP_ALL_CONNS;
            }

            // The filter ECU list holds all source and target ECUs of the connection.
            List<ECU> ecus = new ArrayList<ECU>(tpConn.getSrcECUs());
            ecus.addAll(tpConn.getTrgECUs());
            for (ECU srcEcu : tpConn.getSrcECUs()) {
                for (ECU trgEcu : tpConn.getTrgECUs()) {
                    // The target node instance is the same for every pair, but it is read for each
                    // pair before any element is added.
                    TPNodeInstance tpTrgNodeInst = tpConn.getTrgNode().getTPNodeInstance();

                    if (null == tpTrgNodeInst) {
                        // the target side is not in the model, so this connection is ignored
                        continue;
                    }

                    addEcuIfNotAlreadyAdded(srcEcu, bus);
                    addEcuIfNotAlreadyAdded(trgEcu, bus);

                    updateTPAddress(tpAddressInfos, tpSrcNodeInst, srcAddress, ecus);
                    updateTPAddress(tpAddressInfos, tpTrgNodeInst, trgAddress, ecus);

                    // The source node is created with isSourceSide true, so it is kept apart from
                    // a target node of the same ECU and address.
                    AsrTPCANNode srcEcuNode = addNode(bus, srcEcu, tpSrcNodeInst, ecus, srcAddress,
                            tpSrcNodeInst.getCanParameter(getModel().getCfg()),
                            tpConn.getConnection(), channelParameter, true);
                    AsrTPCANNode trgEcuNode = addNode(bus, trgEcu, tpTrgNodeInst, ecus, trgAddress,
                            tpTrgNodeInst.getCanParameter(getModel().getCfg()),
                            tpConn.getConnection(), channelParameter, false);

                    // Each point-to-point connection needs at least one request and one response
                    // message.
                    Message request = (Message) tpConn.getRequests().iterator().next();
                    Message response = (Message) tpConn.getResponses().iterator().next();
                    AsrTPCANChannel channel = addChannel(bus, channelParameter, tpConn, request, srcAddress, trgAddress,
                            ecus, false);

                    // Two connections are added per pair: request from source to target, and
                    // response from target to source, with the nodes swapped and the final flag
                    // set.
                    connections.add(new AsrTPCANConnection(getModel(), this, channel, request,
                            response, channelParameter, srcEcuNode, trgEcuNode, tpConn.getConnection(), bus, ecus,
                            false));
                    connections.add(new AsrTPCANConnection(getModel(), this, channel, response,
                            request, channelParameter, trgEcuNode, srcEcuNode, tpConn.getConnection(), bus, ecus,
                            true));

                }
            }
        }

        // update TP Address Map.
        for (TPAddressInfo info : tpAddressInfos) {
            // Each address references its sorted objects plus the bus as its UUID sources.
            List<IDBObject> uuids = new ArrayList<IDBObject>();
            uuids.addAll(CommonAutosarModel.sort(info.getObjects()));
            uuids.add(bus);
            addresses.add(new AsrTPCANAddress(getModel(), this, bus, info.getReferences(),
                    info.getTpAddress(), uuids));
        }
    }

    /**
     * Adds one multicast receiver: it checks the node instance and its address, then records the
     * ECU, the address and the node, and appends the node to trgEcuNodes.
     */
    private void addMulticastTrgNode(CANBus bus, ECU trgEcu, TPCANMConnection c,
            TPCANChannelParameter channelParameter, TPNodeInstance tpTrgNodeInst, List<AsrTPCANNode> trgEcuNodes,
            Collection<TPAddressInfo> tpAddressInfos, List<ECU> ecus) {
        if (null == tpTrgNodeInst)
            return;
        // The physical address is converted to a Long; a missing address gives null.
        Long address = (tpTrgNodeInst.getPhysicalAddress(getModel().getCfg()) != null ?
                Long.valueOf(tpTrgNodeInst.getPhysicalAddress(getModel().getCfg())
                        .longValue()) : null);
        // Without a physical address the receiver is only warned about, and it gets no node, ECU
        // entry or address entry.
        if (null == address) {
            addLogicException(
                    AutosarValidationException.TYPE.WARNING, tpTrgNodeInst.getECU(),
                    NON_EXISTING_ADDRESS,
                    getShortNameFromElement(c.getConnection()));
        } else {
            addEcuIfNotAlreadyAdded(trgEcu, bus);
            updateTPAddress(tpAddressInfos, tpTrgNodeInst,
                    address, ecus);
            AsrTPCANNode trgNode = addNode(bus, trgEcu, tpTrgNodeInst, ecus, address,
                    tpTrgNodeInst.getCanParameter(getModel().getCfg()), c.getConnection(),
                    channelParameter, false);
            // addNode may return a node that already exists, so the list check keeps each target
            // node in the list once.
            if (!trgEcuNodes.contains(trgNode)) {
                trgEcuNodes.add(trgNode);
            }
        }
    }

    /**
     * ECUs are deduplicated by short name, and a null ECU is ignored.
     */
    private void addEcuIfNotAlreadyAdded(ECU ecu, CANBus bus) {
        if (null == ecu) {
            return;
        }
        String ecuName = getShortNameFromElement(ecu);
        for (AsrTPCANEcu tpEcu : tpEcus) {
            if (ObjectUtilities.areObjectsEqual(tpEcu.getShortName(), ecuName)) {
                return;
            }
        }
        tpEcus.add(new AsrTPCANEcu(getModel(), this, bus, ecu));
    }

    /**
     * Finds or creates a node keyed by ECU name, address, bus name and side. A match is returned
     * after the ids of relevantEcus are added to its filter. For example, ECU A at address 0x10 on
     * the source side used by two connections gives one node whose filter holds the ECUs of both.
     */
    private AsrTPCANNode addNode(CANBus bus, ECU ecu, TPNodeInstance instance, Collection<ECU> relevantEcus,
            Long address, TPCANNodeParameter parameter, TPConnection connection,
            TPCANChannelParameter channelParameter, boolean isSourceSide) {
        for (AsrTPCANNode node : nodes) {
            if (node.getEcuName().equals(getShortNameFromElement(ecu)) &&
                    ObjectUtilities.areObjectsEqual(node.getAddress(), address) &&
                    node.getBusName().equals(getShortNameFromElement(bus)) &&
                    node.isSourceSide() == isSourceSide) {
                // Only an EcuListFilter can be widened; a node with any other filter is returned
                // unchanged.
                if ((node).getEcuFilter() instanceof EcuListFilter) {
                    EcuListFilter ecuFilter = (EcuListFilter) node.getEcuFilter();
                    for (ECU relevantEcu : relevantEcus) {
                        ecuFilter.addEcuId(relevantEcu.getId());
                    }
                }
                return node;
            }
        }
        AsrTPCANNode node = new AsrTPCANNode(
                getModel(), this, bus, ecu, connection, instance, relevantEcus,
                address, parameter, channelParameter, isSourceSide);
        nodes.add(node);
        return node;
    }

    /**
     * Finds or creates a channel keyed by bus name, channel type, source and target address and
     * the multicast flag. As with nodes, a match has its EcuListFilter widened with the ids in
     * ecus.
     */
    private AsrTPCANChannel addChannel(CANBus bus, TPCANChannelParameter channelParameter,
            TPCANMConnection tpConn, Message reqMsg, Long srcAddress, Long trgAddress, List<ECU> ecus,
            boolean isMulticast) {
        for (AsrTPCANChannel channel : channels) {
            if (channel.matches(getShortNameFromElement(bus),
                    getShortNameFromElement(tpConn.getTPChannelType()), srcAddress,
                    trgAddress, isMulticast, false)) {
                if ((channel).getEcuFilter() instanceof EcuListFilter) {
                    EcuListFilter ecuFilter = (EcuListFilter) channel.getEcuFilter();
                    for (ECU ecu : ecus) {
                        ecuFilter.addEcuId(ecu.getId());
                    }
                }
                return channel;
            }
        }
        AsrTPCANChannel channel = new AsrTPCANChannel(getModel(), this, bus, channelParameter,
                tpConn, reqMsg, srcAddress, trgAddress, ecus, isMulticast);
        channels.add(channel);
        return channel;
    }

    // for routing source nodes the existing connection must also come from the same source ECU
    private boolean extraCheckTPRouting(TPMConnection tpConn, AsrTPCANConnection connection) {
        // For a routing source the connection matches only if its source ECU name equals the
        // routing node's ECU short name.
        if (tpConn.getSrcNode() instanceof TPCANMRoutingNode) {
            return (connection.getSrcEcu() != null &&
                    StringUtilities.equals(connection.getSrcEcu(),
                            getShortNameFromElement(tpConn.getSrcNode().getEcu())));
        }
        return true;
    }

    @Override
    protected AsrTPCANConnection getExistingMulticastTpConnection(TPMConnection tpConn) {
        // Searches for a multicast connection on the connection's bus with the same channel type
        // and source address and no target address, which is how multicast connections are built
        // in initTP.
        for (AsrTPCANConnection connection : connections) {
            if (connection
                    .matches(getShortNameFromElement(tpConn.getChannel().getBus()),
                            getShortNameFromElement(tpConn.getTPChannelType()), tpConn
                                    .getSA(), null, true, false) && extraCheckTPRouting(tpConn, connection)) {
                return connection;
            }
        }
        return null;
    }

}
