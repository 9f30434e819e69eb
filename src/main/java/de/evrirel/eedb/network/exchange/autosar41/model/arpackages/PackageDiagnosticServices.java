/*
 * Builds the AUTOSAR "DiagnosticServices" package from the DoIP transport models of Ethernet
 * clusters. The constructor walks every Ethernet cluster that has a non-empty DoIP model. For each
 * ECU it collects the TP busses per cluster and, for each channel type of the nodes that reference
 * the ECU, the clusters involved. Then, per ECU in sorted order, it creates one
 * DiagnosticConnection for each sorted channel type and one DiagnosticServiceTable that references
 * those connections. exportInternal writes them only when TP export is on and the 4.3 schema is
 * selected.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.arpackages;

import de.evrirel.eedb.network.businessobjects.ethernet.EthernetCluster;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelType;
import de.evrirel.eedb.network.businessobjects.tpmodel.doip.TPDoIPMNode;
import de.evrirel.eedb.network.businessobjects.tpmodel.doip.TPDoIPModel;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.tp.DiagnosticConnection;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.tp.DiagnosticServiceTable;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.AUTOSAR;

public class PackageDiagnosticServices extends AbstractPackage {
    private static final String DIAGNOSTIC = "DiagnosticServices";
    /**
     * One table per ECU that has at least one channel type; a table is exported only if it has no
     * empty containers.
     */
    private List<DiagnosticServiceTable> diagServiceTables = new ArrayList<>();
    /**
     * All connections in ECU-then-channel-type order; each one is also in the refs list of its
     * ECU's table.
     */
    private List<DiagnosticConnection> diagConnections = new ArrayList<>();

    public PackageDiagnosticServices(AutosarExportModel41 model, AbstractModelElement<?> parent) {
        super(model, parent);
        setShortNameFromConstant(DIAGNOSTIC);
        // ECU to cluster to the TP busses of that ECU on that cluster.
        Map<ECU, Map<EthernetCluster, Set<Bus>>> ecuToClusterToBusses = new HashMap<>();
        // ECU to channel type to the clusters where a DoIP node of that type references the ECU.
        Map<ECU, Map<TPChannelType, Set<EthernetCluster>>> ecuTpChannelTypeToCluster = new HashMap<>();

        for (EthernetCluster cluster : getModel().getAllObjects(EthernetCluster.class)) {
            TPDoIPModel tpModel = getModel().getAsrTpModel(cluster);
            // A cluster with no DoIP model, or an empty one, adds nothing to either map.
            if (tpModel != null && !tpModel.isEmpty()) {
                for (ECU ecu : getModel().getEcusByTPModel(tpModel)) {
                    for (Bus tpBus : AutosarExportHelper.getTPBussesForEcu(model.getCfg(), cluster, ecu)) {
                        Map<EthernetCluster, Set<Bus>> map = new HashMap<>();
                        if (!ecuToClusterToBusses.containsKey(ecu)) {
                            ecuToClusterToBusses.put(ecu, map);
                        }
                        if (!ecuToClusterToBusses.get(ecu).containsKey(cluster)) {
                            ecuToClusterToBusses.get(ecu).put(cluster, new HashSet<>());
                        }
                        ecuToClusterToBusses.get(ecu).get(cluster).add(tpBus);
                    }
                    for (TPDoIPMNode node : tpModel.getNodes()) {
                        // Only nodes whose connection refs contain this ECU count. An ECU with TP
                        // busses that no node references gets no channel type, and so it gets no
                        // table or connection.
                        if (node.getConnectionRefs().contains(ecu)) {
                            TPChannelType tpChannelType = node.getTPChannelType();
                            Map<TPChannelType, Set<EthernetCluster>> map = new HashMap<>();
                            if (!ecuTpChannelTypeToCluster.containsKey(ecu)) {
                                ecuTpChannelTypeToCluster.put(ecu, map);
                            }
                            if (!ecuTpChannelTypeToCluster.get(ecu).containsKey(tpChannelType)) {
                                ecuTpChannelTypeToCluster.get(ecu).put(tpChannelType, new HashSet<>());
                            }
                            ecuTpChannelTypeToCluster.get(ecu).get(tpChannelType).add(cluster);
                        }
                    }
                }
            }

        }


        // Only ECUs with at least one channel type are visited, so each of them has a non-null
        // entry at the get call below.
        Collection<ECU> ecus = new ArrayList<>(ecuTpChannelTypeToCluster.keySet());
        for (ECU ecu : CommonAutosarModel.sort(ecus)) {
            List<DiagnosticConnection> refs = new ArrayList<>();
            // An ECU that has channel types but no TP busses gets an empty map here, so
            // getAllTpBusses returns no busses for it.
            Map<EthernetCluster, Set<Bus>> clusterToBusses = ecuToClusterToBusses.getOrDefault(ecu, Collections.emptyMap());
            Map<TPChannelType, Set<EthernetCluster>> tpChannelTypeToClusters = ecuTpChannelTypeToCluster.get(ecu);
            Collection<TPChannelType> types = new ArrayList<>(tpChannelTypeToClusters.keySet());
            for (TPChannelType tpChannelType : CommonAutosarModel.sort(types)) {
                // The busses are limited to the clusters of this channel type. For example, with
                // clusters A with {b1} and B with {b2}, and type T only on A, the connection gets
                // {b1}.
                DiagnosticConnection diagConnection = new DiagnosticConnection(
                        model,
                        this,
                        ecu,
                        tpChannelType,
                        tpChannelTypeToClusters.get(tpChannelType),
                        getAllTpBusses(clusterToBusses, tpChannelTypeToClusters.get(tpChannelType))
                );
                refs.add(diagConnection);
                diagConnections.add(diagConnection);
            }
            // The empty cluster list means no filter, so the table gets the ECU's busses from
            // every cluster; in the example above that is {b1, b2}.
            diagServiceTables.add(new DiagnosticServiceTable(
                    model,
                    this,
                    ecu,
                    getAllTpBusses(clusterToBusses, Collections.EMPTY_LIST),
                    refs
            ));
        }
        // Only the outer maps are emptied; the inner cluster sets already handed to each
        // DiagnosticConnection are left untouched.
        ecuToClusterToBusses.clear();
        ecuTpChannelTypeToCluster.clear();
    }

    /**
     * Unions the bus sets of the map's clusters. An empty relevantClusters keeps every cluster,
     * and a non-empty one keeps only the listed clusters. It always returns a new set, which is
     * empty when the map is empty.
     */
    private Set<Bus> getAllTpBusses(Map<EthernetCluster, Set<Bus>> map, Collection<EthernetCluster> relevantClusters) {
        Set<Bus> res = new HashSet<>();
        for (EthernetCluster c : map.keySet()) {
            if (relevantClusters.isEmpty() || relevantClusters.contains(c)) {
                res.addAll(map.get(c));
            }
        }
        return res;
    }

    @Override
    public boolean isInAutosarDoIpContext() {
        return true;
    }

    @Override
    public boolean isInAutosarTpContext() {
        return true;
    }

    @Override
    protected void exportInternal(AutosarExportContext41 context, AUTOSAR.ARPACKAGES packages) {
        // Unless both conditions hold, nothing is written, not even the package element.
        if (context.exportTP() && context.isSchema43()) {
            org.autosar.schema.r40.ARPACKAGE arPackage = registerForUUID(context, packages.addNewARPACKAGE());
            arPackage.addNewSHORTNAME().setStringValue(getShortName());
            ARPACKAGE.ELEMENTS elements = arPackage.addNewELEMENTS();

            // Tables are written first, then connections. Tables with empty containers are
            // skipped, but every connection is written.
            for (DiagnosticServiceTable diagServTable : diagServiceTables) {
                if (!diagServTable.hasEmptyContainers()) {
                    diagServTable.export(context, elements);
                }
            }
            for (DiagnosticConnection diagConn : diagConnections) {
                diagConn.export(context, elements);
            }
        }
    }
}
