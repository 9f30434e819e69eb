/*
 * Builds the DoIP TP configuration of one Ethernet cluster for the AUTOSAR export. The constructor
 * reads the cluster's DoIP TP model through initTP. initTP turns each connection into one or two
 * AsrDoIpTpConnection elements and collects every source and target address into
 * AsrDoIpLogicAddress elements, one per distinct address. A multicast connection is built once and
 * then reused whenever getExistingMulticastTpConnection finds it. exportInternal later writes the
 * config with a cluster reference and the connection and address containers.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.cluster.tp;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.ITPNetElement;
import de.evrirel.eedb.network.businessobjects.can.TriggeredMessage;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetCluster;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMConnection;
import de.evrirel.eedb.network.businessobjects.tpmodel.doip.TPDoIPMConnection;
import de.evrirel.eedb.network.businessobjects.tpmodel.doip.TPDoIPModel;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackageTPConfig;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.EthernetASRCluster;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.xmlbeans.XmlObject;
import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.COMMUNICATIONCLUSTERSUBTYPESENUM;
import org.autosar.schema.r40.DOIPTPCONFIG;

public class AsrDoIpTpConfig extends AbstractAsrTPConfig {
    private static final String DOIPTPCONFIG = "DoIPTPConfig_";
    private final String clusterName;
    /**
     * Filled only by initTP; read by getExistingMulticastTpConnection, hasEmptyContainers and
     * exportInternal.
     */
    private final List<AsrDoIpTpConnection> tpConnections;
    private final List<AsrDoIpLogicAddress> tpAddresses;

    public AsrDoIpTpConfig(AutosarExportModel41 model, PackageTPConfig packageTPConfig, EthernetCluster cluster,
            Collection<ECU> ecus) {
        super(model, packageTPConfig, FilterFactory.createBusFilter(FilterFactory
                .toIdSet(model.getBussesByNetElement(cluster))), FilterFactory.createEcuFilter(ecus),
                FilterFactory.createCPUPortFilter(model, cluster), cluster);
        // Both lists must exist before initTP runs, because initTP appends to them.
        tpConnections = new ArrayList<>();
        tpAddresses = new ArrayList<>();
        // The short name is derived from the DoIP prefix and the cluster. clusterName keeps the
        // cluster's own short name for the bus lookup in exportInternal.
        setShortNameFromElement(DOIPTPCONFIG, (String) null, cluster);
        clusterName = getShortNameFromElement(cluster);
        initTP(cluster);
    }

    @Override
    protected void initTP(ITPNetElement netElement) {
        // The assert runs only when assertions are enabled; otherwise a non-Ethernet element fails
        // at the cast with a ClassCastException.
        assert netElement instanceof EthernetCluster;
        EthernetCluster cluster = (EthernetCluster) netElement;
        Collection<TPAddressInfo> tpAddressInfos = new ArrayList<>();
        TPDoIPModel asrTpModel = ((AutosarExportModel41) getModel()).getAsrTpModel(cluster);
        // Connections are taken in the order CommonAutosarModel.sortName returns, which fixes the
        // order of the connections and addresses built below.
        List<TPDoIPMConnection> mConnections = CommonAutosarModel.sortName(asrTpModel.getConnections());
        for (TPDoIPMConnection tpConn : mConnections) {
            Collection<ECU> trgEcus = AutosarExportHelper.getTrgEcus(((AutosarExportModel41) getModel()).getCfg(),
                    mConnections, tpConn);
            Collection<ECU> srcEcus = tpConn.getSrcECUs();
            // Target and source ECUs are combined into one list that filters both the connection
            // elements and the addresses of this connection. Duplicates collapse in the HashSet of
            // TPAddressInfo.
            List<ECU> filterEcus = new ArrayList<>(trgEcus);
            filterEcus.addAll(srcEcus);

            Long srcAddress = tpConn.getSA();
            Long trgAddress = tpConn.getTA();
            // The source address is recorded only when a source node exists, and that node's TP
            // node instance is the object stored with it.
            if (tpConn.getSrcNode() != null) {
                updateTPAddress(tpAddressInfos, tpConn.getSrcNode().getTPNodeInstance(), srcAddress, filterEcus);
            }
            // For a multicast connection, the connection object itself is stored with the target
            // address. Otherwise the target node instance is used, and only when a target node
            // exists.
            if (tpConn.isMulticast() || tpConn.getTrgNode() != null) {
                DBObject object = tpConn.isMulticast() ? tpConn.getConnection() : tpConn.getTrgNode().getTPNodeInstance();
                updateTPAddress(tpAddressInfos, object, trgAddress, filterEcus);
            }

            if (tpConn.isMulticast()) {
                // A multicast connection that an earlier connection already produced is reused, so
                // only the first occurrence creates an element.
                AsrDoIpTpConnection connection = getExistingMulticastTpConnection(tpConn);
                if (connection == null) {
                    // Only the first request becomes the PDU, and no response is passed. An empty
                    // request collection would make next() throw a NoSuchElementException.
                    TriggeredMessage multicastPdu = tpConn.getRequests().iterator().next();
                    tpConnections.add(new AsrDoIpTpConnection((AutosarExportModel41) getModel(), this,
                            tpConn.getChannel().getBus(),
                            cluster,
                            tpConn.getConnection(), multicastPdu, null,
                            filterEcus, srcAddress, srcEcus, trgAddress, trgEcus, false,
                            true, AutosarExportHelper.isDcmMulticastConnection(mConnections, tpConn)));
                }
            } else {
                // Each unicast connection needs at least one request and one response; only the
                // first of each is used.
                TriggeredMessage request = tpConn.getRequests().iterator().next();
                TriggeredMessage response = tpConn.getResponses().iterator().next();

                // Request direction: the request PDU comes first, with the source address and
                // source ECUs as the sending side.
                tpConnections.add(new AsrDoIpTpConnection((AutosarExportModel41) getModel(), this,
                        tpConn.getChannel().getBus(),
                        cluster, tpConn.getConnection(),
                        request, response, filterEcus,
                        srcAddress, srcEcus,
                        trgAddress, trgEcus,
                        false, false, tpConn.isDcmType()));
                // Response direction: the PDUs, addresses and ECU sets are swapped and the first
                // boolean flag is true, giving the counterpart of the element above. Example: SA
                // 3584 and TA 4096 yield one element from 3584 to 4096 and one from 4096 to 3584.
                tpConnections.add(new AsrDoIpTpConnection((AutosarExportModel41) getModel(), this,
                        tpConn.getChannel().getBus(),
                        cluster, tpConn.getConnection(),
                        response, request, filterEcus,
                        trgAddress, trgEcus,
                        srcAddress, srcEcus,
                        true, false, tpConn.isDcmType()));
            }
        }

        // One logic address is created per distinct address. uuids holds the sorted objects
        // followed by the cluster, and the referencing ECUs become the address's ECU filter.
        for (TPAddressInfo info : tpAddressInfos) {
            List<IDBObject> uuids = new ArrayList<>();
            uuids.addAll(CommonAutosarModel.sort(info.getObjects()));
            uuids.add(cluster);
            tpAddresses.add(new AsrDoIpLogicAddress((AutosarExportModel41) getModel(), this, cluster,
                    info.getReferences(), info.getTpAddress(), uuids));
        }
    }

    @Override
    protected AsrDoIpTpConnection getExistingMulticastTpConnection(TPMConnection tpConn) {
        for (AsrDoIpTpConnection connection : tpConnections) {
            if (!connection.isMulticast()) {
                continue;
            }
            if (connection.matches(getShortNameFromElement(tpConn.getChannel().getBus()),
                    getShortNameFromElement(tpConn.getTPChannelType()), tpConn.getSA(), null, true, false)) {
                return connection;
            }
        }
        return null;
    }

    @Override
    public boolean hasEmptyContainers() {
        return tpAddresses.isEmpty() && tpConnections.isEmpty();
    }

    /**
     * Children are appended in this order: short name, cluster reference, connections, logic
     * addresses.
     */
    protected void exportInternal(AutosarExportContext41 context, ARPACKAGE.ELEMENTS xmlParent) {
        DOIPTPCONFIG config = (DOIPTPCONFIG) registerForUUID(context, xmlParent.addNewDOIPTPCONFIG());
        config.addNewSHORTNAME().setStringValue(getShortName());
        // The cluster reference is written only when the model finds a bus under the stored
        // cluster name; the result is cast to EthernetASRCluster.
        final EthernetASRCluster ref = (EthernetASRCluster) ((AutosarExportModel41) getModel()).findBus(clusterName);
        if (ref != null) {
            DOIPTPCONFIG.COMMUNICATIONCLUSTERREF comClusterRef = config.addNewCOMMUNICATIONCLUSTERREF();
            comClusterRef.setDEST(COMMUNICATIONCLUSTERSUBTYPESENUM.ETHERNET_CLUSTER);
            comClusterRef.setStringValue(ref.getPath());
        }
        // Each container is created only when AutosarExportHelper reports an element in the ECU
        // extract; every element in the list is then handed to export.
        if (AutosarExportHelper.thereIsElementsInEcuExtract(context, tpConnections)) {
            DOIPTPCONFIG.TPCONNECTIONS connections = config.addNewTPCONNECTIONS();
            for (AsrDoIpTpConnection conn : tpConnections) {
                conn.export(context, connections);
            }
        }
        if (AutosarExportHelper.thereIsElementsInEcuExtract(context, tpAddresses)) {
            DOIPTPCONFIG.DOIPLOGICADDRESSS tpAddresss = config.addNewDOIPLOGICADDRESSS();
            for (AsrDoIpLogicAddress logicAddress : tpAddresses) {
                logicAddress.export(context, tpAddresss);
            }
        }
    }

    @Override
    public boolean isInAutosarDoIpContext() {
        return true;
    }

    // The raw supertype declares the untyped variant; delegate to the typed export.
    @Override
    protected void exportInternal(AutosarExportContext41 context, XmlObject xmlParent) {
        exportInternal(context, (ARPACKAGE.ELEMENTS) xmlParent);
    }

}
