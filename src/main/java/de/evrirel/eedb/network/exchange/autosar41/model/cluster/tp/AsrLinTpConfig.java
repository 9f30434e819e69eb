/*
 * Builds and exports the LIN-TP-CONFIG of one LIN bus. At construction, initTP walks the bus's TP
 * model connections in name order and creates one connection object for each. Node objects are
 * shared when ECU, address, bus and side are equal, and address infos are collected and turned
 * into address objects after the loop. exportInternal then writes the config with a cluster
 * reference and the node, connection and address containers. Multicast connection lookup is not
 * supported for LIN.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.cluster.tp;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.ITPNetElement;
import de.evrirel.eedb.network.businessobjects.can.LINDiagnosticFrame;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.tp.TPNodeInstance;
import de.evrirel.eedb.network.businessobjects.tp.lin.TPLINChannelParameter;
import de.evrirel.eedb.network.businessobjects.tp.lin.TPLINNodeParameter;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMConnection;
import de.evrirel.eedb.network.businessobjects.tpmodel.lin.TPLINMConnection;
import de.evrirel.eedb.network.businessobjects.tpmodel.lin.TPLINModel;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackageTPConfig;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.LINCluster;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarTPConnection;
import de.tellevo.util.ObjectUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.COMMUNICATIONCLUSTERSUBTYPESENUM;
import org.autosar.schema.r40.LINTPCONFIG;

public class AsrLinTpConfig extends AbstractAsrTPConfig<ARPACKAGE.ELEMENTS> {

    /**
     * Prefix of the config's short name.
     */
    private static final String LINTPCONFIG = "LinTPConfig_";

    /**
     * Bus short name, used by exportInternal to find the matching LIN cluster.
     */
    private final String busName;

    private final List<AsrLinTpConnection> tpConnections = new ArrayList<>();

    private final List<AsrLinTpAddress> tpAddresses = new ArrayList<>();

    /**
     * Nodes deduplicated by addNode; connections hold references to these same objects.
     */
    private final List<AsrLinTpNode> tpNodes = new ArrayList<>();

    public AsrLinTpConfig(final AutosarExportModel41 model, final PackageTPConfig packageTPConfig, final LINBus bus, final Collection<ECU> filterEcu) {
        super(model, packageTPConfig, FilterFactory.createBusFilter(bus), FilterFactory.createEcuFilter(filterEcu), FilterFactory.createCPUPortFilter(model, bus),
                bus);
        setShortNameFromElement(LINTPCONFIG, (String) null, bus);
        busName = getShortNameFromElement(bus);
        // Runs after the field initializers, so the three lists already exist when initTP fills
        // them.
        initTP(bus);
    }

    @Override
    protected <T extends IAutosarTPConnection> T getExistingMulticastTpConnection(final TPMConnection tpConn) {
        // Any call fails, since LIN connections here are never multicast.
        throw new UnsupportedOperationException("There is no Multicast Connection");
    }

    @Override
    public boolean hasEmptyContainers() {
        // True only when no connection, address or node was built.
        return tpAddresses.isEmpty() && tpNodes.isEmpty() && tpConnections.isEmpty();
    }

    @Override
    protected <E extends ITPNetElement> void initTP(final E netElement) {
        // Checked only when assertions are enabled; otherwise a wrong type fails at the cast
        // below.
        assert (netElement instanceof LINBus);
        final LINBus linBus = (LINBus) netElement;
        final Collection<TPAddressInfo> tpAddressInfos = new ArrayList<>();
        final TPLINModel asrTpModel = getModel().getAsrTpModel(linBus);
        // Sorting by name keeps the creation order of connections, nodes and addresses stable
        // between runs.
        final List<TPLINMConnection> mConnections = CommonAutosarModel.sortName(asrTpModel.getConnections());
        for (final TPLINMConnection tpConn : mConnections) {
            final ECU srcEcu = tpConn.getSrcECU();
            final ECU trgEcu = tpConn.getTrgECU();
            // The filter list holds all source ECUs, all target ECUs, then the primary source and
            // target ECU; duplicates are kept.
            final List<ECU> filterEcus = new ArrayList<>(tpConn.getSrcECUs());
            filterEcus.addAll(tpConn.getTrgECUs());
            filterEcus.add(srcEcu);
            filterEcus.add(trgEcu);
            final Long srcAddress = tpConn.getSA();
            final Long trgAddress = tpConn.getTA();
            final TPLINChannelParameter channelParameter = tpConn.getChannel().getTParam();
            AsrLinTpNode srcEcuNode = null;
            // A side gets an address entry and a node only when both its address and its model
            // node exist; otherwise its node stays null and the connection has no address on that
            // side.
            if(srcAddress != null && tpConn.getSrcNode() != null) {
                updateTPAddress(tpAddressInfos, tpConn.getSrcNode().getTPNodeInstance(), srcAddress, filterEcus);
                srcEcuNode = addNode(linBus, srcEcu, tpConn.getSrcNode().getTPNodeInstance(), filterEcus, srcAddress, tpConn.getSrcNode().getTParam(), true);
            }
            AsrLinTpNode trgEcuNode = null;
            if(trgAddress != null && tpConn.getTrgNode() != null) {
                updateTPAddress(tpAddressInfos, tpConn.getTrgNode().getTPNodeInstance(), trgAddress, filterEcus);
                trgEcuNode = addNode(linBus, trgEcu, tpConn.getTrgNode().getTPNodeInstance(), filterEcus, trgAddress, tpConn.getTrgNode().getTParam(), false);
            }
            // Only the first request and the first response are used, as data PDU and flow-control
            // PDU; each connection needs at least one of each, or next() throws
            // NoSuchElementException.
            final LINDiagnosticFrame request = tpConn.getRequests().iterator().next();
            final LINDiagnosticFrame response = tpConn.getResponses().iterator().next();
            // The flow-control-direction flag is always false for LIN connections.
            this.tpConnections.add(new AsrLinTpConnection(getModel(), this, linBus, tpConn, request, response, channelParameter, srcEcuNode, trgEcuNode, filterEcus,
                    false));
        }
        // One address object is created per collected info, only after every connection has been
        // scanned.
        for (final TPAddressInfo info : tpAddressInfos) {
            final List<IDBObject> uuids = new ArrayList<>();
            // The UUID inputs are the info's objects, sorted, with the bus appended last.
            uuids.addAll(CommonAutosarModel.sort(info.getObjects()));
            uuids.add(linBus);
            this.tpAddresses.add(new AsrLinTpAddress(getModel(), this, linBus, info.getReferences(), info.getTpAddress(), uuids));
        }
    }

    /**
     * Linear search for a node with the same ECU short name, address (compared null-safely), bus
     * short name and side; the first hit is returned so connections share it. Example: ECU A at
     * address 3 as source and again as target yields two nodes, because the side differs.
     */
    private AsrLinTpNode addNode(final LINBus bus, final ECU ecu, final TPNodeInstance instance, final Collection<ECU> relevantEcus, final Long address,
            final TPLINNodeParameter nodeParameter,
            final boolean isSourceSide) {
        for (final AsrLinTpNode node : this.tpNodes) {
            if(node.getEcuName().equals(getShortNameFromElement(ecu)) && ObjectUtilities.areObjectsEqual(node.getAddress(), address) &&
                    node.getBusName().equals(getShortNameFromElement(bus)) && node.isSourceSide() == isSourceSide) {
                return node;
            }
        }
        final AsrLinTpNode node = new AsrLinTpNode(getModel(), this, bus, ecu, instance, relevantEcus, address, nodeParameter, isSourceSide);
        this.tpNodes.add(node);
        return node;
    }

    @Override
    protected void exportInternal(final AutosarExportContext41 context, final ARPACKAGE.ELEMENTS elements) {
        final LINTPCONFIG config = registerForUUID(context, elements.addNewLINTPCONFIG());
        config.addNewSHORTNAME().setStringValue(getShortName());

        // findBus must return a LINCluster here; a null result leaves out the cluster reference.
        final LINCluster linCluster = (LINCluster) (getModel()).findBus(this.busName);
        if(linCluster != null) {
            final LINTPCONFIG.COMMUNICATIONCLUSTERREF clusterRef = config.addNewCOMMUNICATIONCLUSTERREF();
            clusterRef.setDEST(COMMUNICATIONCLUSTERSUBTYPESENUM.LIN_CLUSTER);
            setText(clusterRef, linCluster.getPath());
        }

        // Each container is created only when the helper reports elements for the ECU extract,
        // which keeps empty containers out; children are written as nodes, then connections, then
        // addresses.
        if(AutosarExportHelper.thereIsElementsInEcuExtract(context, this.tpNodes)) {
            final LINTPCONFIG.TPNODES xmlNodes = config.addNewTPNODES();
            for (final AsrLinTpNode node : this.tpNodes) {
                node.export(context, xmlNodes);
            }
        }

        if(AutosarExportHelper.thereIsElementsInEcuExtract(context, this.tpConnections)) {
            final LINTPCONFIG.TPCONNECTIONS xmlConnections = config.addNewTPCONNECTIONS();
            for (final AsrLinTpConnection conn : this.tpConnections) {
                conn.export(context, xmlConnections);
            }
        }

        if(AutosarExportHelper.thereIsElementsInEcuExtract(context, this.tpAddresses)) {
            final LINTPCONFIG.TPADDRESSS tpAddresss = config.addNewTPADDRESSS();
            for (final AsrLinTpAddress add : this.tpAddresses) {
                add.export(context, tpAddresss);
            }
        }
    }
}
