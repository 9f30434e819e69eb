/*
 * Builds the FlexRay transport-protocol configuration for one cluster and writes it into an
 * AUTOSAR package. The constructor names the element and then calls initTP. initTP walks the
 * cluster's TP model connections in name order and collects three things: distinct TP addresses,
 * channel groupings and the model connections per TPConnection. It turns these into address,
 * channel and node child objects and warns about active channel types that no connection uses.
 * exportInternal later writes the short name, a cluster reference looked up by the stored cluster
 * name, and each child list for which AutosarExportHelper reports elements in the ECU extract.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.cluster.tp;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.ITPNetElement;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelType;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tp.fr.TPFRChannelParameter;
import de.evrirel.eedb.network.businessobjects.tp.fr.TPFRNodeParameter;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMConnection;
import de.evrirel.eedb.network.businessobjects.tpmodel.fr.TPFRMChannel;
import de.evrirel.eedb.network.businessobjects.tpmodel.fr.TPFRMConnection;
import de.evrirel.eedb.network.businessobjects.tpmodel.fr.TPFRModel;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackageTPConfig;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.ASRFlexRayCluster;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarTPConnection;
import de.tellevo.util.CompareTo;
import de.tellevo.util.ObjectUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.COMMUNICATIONCLUSTERSUBTYPESENUM;
import org.autosar.schema.r40.FLEXRAYARTPCONFIG;

public class FlexrayArTpConfig extends AbstractAsrTPConfig<ARPACKAGE.ELEMENTS> {

    /**
     * Message key for the warning raised in initTP for an active channel type that no model
     * connection references.
     */
    private static final String TPCHANNELTYPE_WITHOUT_CONNECTIONS = "autosar.warning.flexrayArTpChannel.withoutConnections";

    /**
     * Prefix passed to setShortNameFromElement together with the cluster to form this config's
     * short name.
     */
    private static final String FRTPCONFIG = "FrTPConfig_";

    /**
     * Accumulates one channel grouping: model connections that share the same channel type
     * (compared by identity), node parameter and channel parameter (compared with
     * ObjectUtilities.areObjectsEqual). It starts with one connection and its ECUs, and
     * updateTPChannel adds later matches. Both collections are HashSets, so a connection or ECU
     * added twice is kept once.
     */
    public static class TPChannelInfo {
        private final TPFRNodeParameter nodeParameter;
        private final TPFRChannelParameter channelParameter;
        private final TPChannelType type;
        private Collection<TPFRMConnection> connections = new HashSet<>();
        private Collection<ECU> filterRefs = new HashSet<>();

        TPChannelInfo(TPChannelType t, TPFRChannelParameter channelParam, TPFRNodeParameter nodeParam,
                TPFRMConnection connection, Collection<ECU> refs) {
            this.type = t;
            this.channelParameter = channelParam;
            this.nodeParameter = nodeParam;
            this.connections.add(connection);
            this.filterRefs.addAll(refs);
        }

        public TPFRNodeParameter getNodeParameter() {
            return nodeParameter;
        }

        public TPFRChannelParameter getChannelParameter() {
            return channelParameter;
        }

        public TPChannelType getTPChannelType() {
            return type;
        }

        public Collection<TPFRMConnection> getTPFRMConnections() {
            return connections;
        }

        public void addTPFRMConnection(TPFRMConnection conn) {
            this.connections.add(conn);
        }

        public void addReferences(Collection<ECU> refs) {
            for (ECU ref : refs) {
                filterRefs.add(ref);
            }
        }

        public Collection<ECU> getEcuReferences() {
            return filterRefs;
        }
    }

    /**
     * Orders address infos by TP address alone, so the TreeSet in initTP keeps at most one info
     * per address value and yields them in ascending address order.
     */
    private static final class TPAddressInfoComparator implements Comparator<TPAddressInfo> {
        @Override
        public int compare(TPAddressInfo o1, TPAddressInfo o2) {
            return CompareTo.compareTo(o1.getTpAddress(), o2.getTpAddress());
        }
    }

    /**
     * Kept so exportInternal can find the exported bus by name and reference it.
     */
    private final String clusterName;
    /**
     * The three child lists are filled once in initTP, and their order is the export order.
     */
    private final List<FlexrayArTpAddress> tpAddresses = new ArrayList<>();
    private final List<FlexrayArTpChannel> tpChannels = new ArrayList<>();
    private final List<FlexrayArTpNode> tpNodes = new ArrayList<>();

    public FlexrayArTpConfig(AutosarExportModel41 model, PackageTPConfig packageTPConfig, FlexRayCluster cluster,
            Collection<ECU> ecus) {
        // Filters: bus filter over the busses belonging to the cluster, ECU filter over the given
        // ECUs, and a CPU port filter for the cluster.
        super(model, packageTPConfig, FilterFactory.createBusFilter(FilterFactory.toIdSet(model
                .getBussesByNetElement(cluster))), FilterFactory.createEcuFilter(ecus),
                FilterFactory.createCPUPortFilter(model, cluster), cluster);
        setShortNameFromElement(FRTPCONFIG, (String) null, cluster);
        clusterName = getShortNameFromElement(cluster);
        // Runs after the short name and cluster name are set, so the child objects created there
        // get this config with its name already assigned.
        initTP(cluster);
    }

    @Override
    protected <E extends ITPNetElement> void initTP(E netElement) {
        // The assert is only checked with assertions enabled; otherwise a wrong type fails at the
        // cast with ClassCastException.
        assert netElement instanceof FlexRayCluster;
        FlexRayCluster cluster = (FlexRayCluster) netElement;

        TPFRModel asrTpModel = getModel().getAsrTpModel(cluster);
        // Name-sorted input makes the channel infos, and so the channel export order, stable
        // between runs.
        List<TPFRMConnection> mConnections = CommonAutosarModel.sortName(asrTpModel.getConnections());

        Set<TPAddressInfo> tpAddressInfos = new TreeSet<>(new TPAddressInfoComparator());
        Collection<TPChannelInfo> tpChannelInfos = new ArrayList<>();
        Collection<TPChannelType> referencedTypes = new HashSet<>();
        Map<TPConnection, Set<TPFRMConnection>> connectionsMap = new HashMap<>();
        for (TPFRMConnection tpConn : mConnections) {
            // ECUs relevant to this connection are its targets, computed from all model
            // connections, plus its sources; being a List, it may hold duplicates, which the
            // HashSets downstream absorb.
            List<ECU> ecus = new ArrayList<>(AutosarExportHelper.getTrgEcus(getModel().getCfg(), mConnections, tpConn));
            ecus.addAll(tpConn.getSrcECUs());
            updateTPAddress(tpAddressInfos, tpConn.getSrcNode().getTPNodeInstance(), tpConn.getSA(), ecus);
            // For multicast the target address is registered against the TPConnection itself
            // rather than a target node instance.
            updateTPAddress(tpAddressInfos, tpConn.isMulticast() ? tpConn.getConnection() : tpConn.getTrgNode()
                    .getTPNodeInstance(), tpConn.getTA(), ecus);
            // Each connection is grouped twice, once with its source-side parameters and once with
            // its target-side ones. It joins two channel infos when the sides differ and is held
            // once in a single info when both sides match.
            updateTPChannel(tpChannelInfos, referencedTypes, tpConn, true, ecus);
            updateTPChannel(tpChannelInfos, referencedTypes, tpConn, false, ecus);
            updateTpConnections(connectionsMap, tpConn);
        }

        // Each address gets its contributing objects in sorted order, followed by the cluster, as
        // its identifying object list.
        for (TPAddressInfo info : tpAddressInfos) {
            List<IDBObject> uuids = new ArrayList<>();
            uuids.addAll(CommonAutosarModel.sort(info.getObjects()));
            uuids.add(cluster);
            tpAddresses.add(new FlexrayArTpAddress(getModel(), this, cluster, info.getReferences(), info.getTpAddress(),
                    uuids));
        }

        for (TPChannelInfo channelInfo : tpChannelInfos) {
            tpChannels.add(new FlexrayArTpChannel(getModel(), this, cluster, channelInfo.getTPChannelType(), channelInfo
                    .getChannelParameter(), channelInfo.getNodeParameter(), channelInfo.getEcuReferences(),
                    channelInfo.getTPFRMConnections(), connectionsMap));
        }

        // Warns only for types active in the current configuration that updateTPChannel never
        // recorded.
        for (TPChannelType type : getModel().getAllObjects(TPChannelType.class)) {
            if (type.isActive(getModel().getCfg()) && !referencedTypes.contains(type)) {
                addLogicException(AutosarValidationException.TYPE.WARNING, type, TPCHANNELTYPE_WITHOUT_CONNECTIONS,
                        String.valueOf(type));
            }
        }

        // Sorted so the nodes are created and exported in a stable order.
        for (TPConnection c : CommonAutosarModel.sort(connectionsMap.keySet())) {
            Collection<TPFRMConnection> refs = connectionsMap.get(c);
            if (refs.isEmpty()) {
                continue;
            }

            // Target ECUs and target address come from the first element the set yields; HashSet
            // iteration has no defined order.
            TPFRMConnection ref = refs.iterator().next();
            Collection<ECU> trgEcus = new HashSet<>(AutosarExportHelper.getTrgEcus(getModel().getCfg(), mConnections,
                    ref));
            Long trgAddress = ref.getTA();

            Collection<ECU> srcEcus = new HashSet<>();
            Long srcAddress = null;
            // Source ECUs are the union over all grouped model connections, while the source
            // address is the first non-null SA met.
            for (TPFRMConnection conn : refs) {
                srcEcus.addAll(conn.getSrcECUs());
                if (srcAddress == null) {
                    srcAddress = conn.getSA();
                }
            }

            Collection<ECU> allEcus = new HashSet<>(srcEcus);
            allEcus.addAll(trgEcus);

            // Each TPConnection yields two nodes, source side (true) and target side (false), and
            // both carry the union of source and target ECUs.
            tpNodes.add(new FlexrayArTpNode(getModel(), this, cluster, c, srcEcus, allEcus, srcAddress, AutosarExportHelper
                    .getUUIDsForTpFrNode(cluster, c, srcEcus), true));
            tpNodes.add(new FlexrayArTpNode(getModel(), this, cluster, c, trgEcus, allEcus, trgAddress, AutosarExportHelper
                    .getUUIDsForTpFrNode(cluster, c, trgEcus), false));
        }
    }

    /**
     * Groups model connections by their TPConnection; a model connection without one is left out
     * of the map and so gets no nodes.
     */
    private void updateTpConnections(Map<TPConnection, Set<TPFRMConnection>> connectionsMap, TPFRMConnection mConn) {
        TPConnection conn = mConn.getConnection();
        if (conn == null) {
            return;
        }
        if (!connectionsMap.containsKey(conn)) {
            connectionsMap.put(conn, new HashSet<>());
        }
        connectionsMap.get(conn).add(mConn);
    }

    /**
     * Records the connection's channel type as referenced, derives the source or target side
     * parameters, then merges into an existing matching info by linear search or appends a new
     * one.
     */
    private void updateTPChannel(Collection<TPChannelInfo> TpChannelInfos, Collection<TPChannelType> types,
            TPFRMConnection tpConn, boolean isSource, List<ECU> ecus) {
        types.add(tpConn.getTPChannelType());
        TPChannelInfo existingInfo = null;
        TPFRMChannel channel = tpConn.getChannel();
        TPFRChannelParameter channelParam = isSource ? channel.getSrcInstance()
                .getFrParameter(getModel().getCfg()) : channel.getTrgInstance().getFrParameter(getModel().getCfg());
        // On the target side the node parameter is null when the connection has no target node.
        TPFRNodeParameter nodeParam = isSource ? tpConn.getSrcNode().getTParam() : (tpConn.getTrgNode() != null ? tpConn
                .getTrgNode().getTParam() : null);
        for (TPChannelInfo info : TpChannelInfos) {
            if (info.getTPChannelType() == tpConn.getTPChannelType() && ObjectUtilities.areObjectsEqual(info
                    .getNodeParameter(), nodeParam) && ObjectUtilities.areObjectsEqual(info.getChannelParameter(),
                    channelParam)) {
                existingInfo = info;
                break;
            }
        }

        if (existingInfo == null) {
            TpChannelInfos.add(new TPChannelInfo(tpConn.getTPChannelType(), channelParam, nodeParam, tpConn, ecus));
        }
        else {
            existingInfo.addTPFRMConnection(tpConn);
            existingInfo.addReferences(ecus);
        }
    }

    /**
     * Always throws, because FlexRay TP connections live inside the channels rather than being
     * looked up here.
     */
    @Override
    protected <T extends IAutosarTPConnection> T getExistingMulticastTpConnection(TPMConnection tpConn) {
        throw new UnsupportedOperationException("The tpConnections are contained within the tpchannels");
    }

    @Override
    public boolean hasEmptyContainers() {
        // True only when initTP produced no addresses, channels or nodes.
        return tpAddresses.isEmpty() && tpChannels.isEmpty() && tpNodes.isEmpty();
    }

    @Override
    protected void exportInternal(AutosarExportContext41 context, ARPACKAGE.ELEMENTS elements) {
        FLEXRAYARTPCONFIG config = registerForUUID(context, elements.addNewFLEXRAYARTPCONFIG());
        config.addNewSHORTNAME().setStringValue(getShortName());
        ASRFlexRayCluster ref = (ASRFlexRayCluster) (getModel()).findBus(clusterName);
        // The cluster reference is omitted when no bus with the stored name is found.
        if (ref != null) {
            FLEXRAYARTPCONFIG.COMMUNICATIONCLUSTERREF comClusterRef = config.addNewCOMMUNICATIONCLUSTERREF();
            comClusterRef.setDEST(COMMUNICATIONCLUSTERSUBTYPESENUM.FLEXRAY_CLUSTER);
            comClusterRef.setStringValue(ref.getPath());
        }
        if (AutosarExportHelper.thereIsElementsInEcuExtract(context, tpAddresses)) {
            FLEXRAYARTPCONFIG.TPADDRESSS tpAddresss = config.addNewTPADDRESSS();
            for (FlexrayArTpAddress address : tpAddresses) {
                address.export(context, tpAddresss);
            }
        }
        if (AutosarExportHelper.thereIsElementsInEcuExtract(context, tpChannels)) {
            FLEXRAYARTPCONFIG.TPCHANNELS channels = config.addNewTPCHANNELS();
            for (FlexrayArTpChannel channel : tpChannels) {
                channel.export(context, channels);
            }
        }
        if (AutosarExportHelper.thereIsElementsInEcuExtract(context, tpNodes)) {
            FLEXRAYARTPCONFIG.TPNODES nodes = config.addNewTPNODES();
            for (FlexrayArTpNode tpNode : tpNodes) {
                tpNode.export(context, nodes);
            }
        }
    }
}
