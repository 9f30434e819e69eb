/*
 * Models one source or target node of a FlexRay AR transport-protocol connection and writes it as
 * a FLEXRAY-AR-TP-NODE under a TP-NODES element. The constructor captures the short names of the
 * cluster, the connection, the cluster's channels A and B, and the given ECUs, and it fixes the
 * node's own short name. exportInternal later uses those names to look up the TP address and the
 * communication connectors in the export model. The matches methods let other code find a node by
 * name. They compare the cluster and connection names ignoring case, and they require every given
 * ECU name to be among the node's ECU names.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.cluster.tp;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.ecu.FlexRayCommunicationConnector;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarTPEcusConnectionClusterName;
import de.tellevo.util.StringUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.autosar.schema.r40.FLEXRAYARTPCONFIG;
import org.autosar.schema.r40.FLEXRAYARTPNODE;
import org.autosar.schema.r40.FLEXRAYCOMMUNICATIONCONNECTORSUBTYPESENUM;
import org.autosar.schema.r40.TPADDRESSSUBTYPESENUM;

/**
 * Diese Klasse bildet die Source- und Target-Nodes einer FlexRay-AR-TP-Connection ab. Fuer die Instanz werden
 * die Address, der Cluster und die ECUs benoetigt.
 */
public class FlexrayArTpNode extends AbstractModelElement<FLEXRAYARTPCONFIG.TPNODES> implements IAutosarTPEcusConnectionClusterName {
    /**
     * Prefix of every node short name; only source nodes also get SOURCE as a suffix.
     */
    private static final String TPNODE = "TPNode_";
    private static final String SOURCE = "_Source";
    private final String clusterName;
    private final String connectionName;
    /**
     * Channel names stay null when the cluster lacks that channel, and exportInternal then skips
     * the connector lookup on it.
     */
    private String channelAName;
    private String channelBName;

    /**
     * Decides in initName whether the name is built from the connection alone or from the
     * connection plus an ECU.
     */
    private final boolean isSource;
    /**
     * Looked up together with clusterName at export time to find the matching FlexrayArTpAddress.
     */
    private final Long address;
    /**
     * Sorted once in the constructor; getEcuNames returns this same list, not a copy.
     */
    private final List<String> ecuNames = new ArrayList<>();

    public FlexrayArTpNode(AutosarExportModel41 model, FlexrayArTpConfig parent, FlexRayCluster cluster,
            TPConnection connection, Collection<ECU> ecus, Collection<ECU> allEcus, Long add, List<IDBObject> uuids,
            boolean isSrc) {
        // The bus filter comes from the busses the model maps to this cluster, and the ECU filter
        // from allEcus rather than from this node's ecus. No CPU-port filter applies.
        super(model, parent, FilterFactory.createBusFilter(FilterFactory.toIdSet(
                model.getBussesByNetElement(cluster))), FilterFactory.createEcuFilter(allEcus),
                FilterFactory.noFilter(), uuids.toArray(new IDBObject[0]));
        isSource = isSrc;
        address = add;
        clusterName = getShortNameFromElement(cluster);
        connectionName = getShortNameFromElement(connection);
        // Either channel may be absent, so each name is taken only when its channel exists.
        if (cluster.getFlexRayChannelA() != null) {
            channelAName = getShortNameFromElement(cluster.getFlexRayChannelA());
        }
        if (cluster.getFlexRayChannelB() != null) {
            channelBName = getShortNameFromElement(cluster.getFlexRayChannelB());
        }
        for (ECU ecu : ecus) {
            ecuNames.add(getShortNameFromElement(ecu));
        }
        // Sorting makes the connector references in exportInternal come out in ECU-name order,
        // whatever the order of ecus.
        Collections.sort(ecuNames);
        // Must run after isSource is set, because initName reads it.
        initName(connection, ecus);

    }

    /**
     * A source node is named from the connection with the _Source suffix. A target node is named
     * from the connection plus the first ECU in natural order, or from the connection alone when
     * it has no ECU. For example, a target with ECUs B and A takes A.
     */
    private void initName(TPConnection connection, Collection<ECU> ecus) {

        List<ECU> ecusList = new ArrayList<>(ecus);
        Collections.sort(ecusList);
        if (isSource) {
            setShortNameFromElement(TPNODE, SOURCE, connection);
        } else {
            ECU ecu = null;

            if (!ecusList.isEmpty()) {
                ecu = ecusList.iterator().next();
            }

            if (ecu == null) {
                setShortNameFromElement(TPNODE, "", connection);
            } else {
                setShortNameFromElement(TPNODE, "_", null, connection, ecu);
            }
        }
    }

    @Override
    public String getClusterName() {
        return clusterName;
    }

    @Override
    public List<String> getEcuNames() {
        return ecuNames;
    }

    @Override
    public String getConnectionName() {
        return connectionName;
    }

    @Override
    public boolean matches(String cluster) {
        return StringUtilities.equalsIgnoreCase(clusterName, cluster);
    }

    /**
     * The ECU check is case-sensitive, unlike the other two checks, and an empty ecus collection
     * always passes it.
     */
    @Override
    public boolean matches(String cluster, String connection, Collection<String> ecus) {
        return StringUtilities.equalsIgnoreCase(getClusterName(), cluster)
                && StringUtilities.equalsIgnoreCase(getConnectionName(), connection)
                && getEcuNames().containsAll(ecus);
    }

    @Override
    public boolean isInAutosarTpContext() {
        return true;
    }

    /**
     * TP-ADDRESS-REF is written only when the model holds a FlexrayArTpAddress for this cluster
     * and address. CONNECTOR-REFS is written only when the node has ECUs.
     */
    @Override
    protected void exportInternal(AutosarExportContext41 context, FLEXRAYARTPCONFIG.TPNODES nodes) {
        FLEXRAYARTPNODE node = registerForUUID(context, nodes.addNewFLEXRAYARTPNODE());
        FLEXRAYARTPNODE.TPADDRESSREF ref;
        FLEXRAYARTPNODE.CONNECTORREFS connRefs;

        node.addNewSHORTNAME().setStringValue(getShortName());
        FlexrayArTpAddress addressRef =
                (getModel()).findElementWithTpAddressNetElement(FlexrayArTpAddress.class,
                        clusterName, address);
        if (addressRef != null) {
          ref = node.addNewTPADDRESSREF();
          ref.setDEST(TPADDRESSSUBTYPESENUM.TP_ADDRESS);
          setText(ref, addressRef.getPath());
        }

        if (!ecuNames.isEmpty()) {
            connRefs = node.addNewCONNECTORREFS();

            for (String ecuName : ecuNames) {
                // Channel A connectors are collected before channel B connectors, so the first one
                // found, preferably on channel A, is referenced. Each ECU gets at most one
                // CONNECTOR-REF, and an ECU with no connector is skipped.
                List<FlexRayCommunicationConnector> connectorRefs = new ArrayList<>();
                if (channelAName != null) {
                    List<FlexRayCommunicationConnector> channelAConnectorRefs =
                            (getModel()).filterElementsWithBusEcuname(
                            FlexRayCommunicationConnector.class, channelAName, ecuName);
                    connectorRefs.addAll(channelAConnectorRefs);
                }
                if (channelBName != null) {
                    List<FlexRayCommunicationConnector> channelBConnectorRefs =
                            (getModel()).filterElementsWithBusEcuname(
                            FlexRayCommunicationConnector.class, channelBName, ecuName);
                    connectorRefs.addAll(channelBConnectorRefs);
                }
                if (!connectorRefs.isEmpty()) {
                    FlexRayCommunicationConnector connectorRef = connectorRefs.iterator().next();

                    FLEXRAYARTPNODE.CONNECTORREFS.CONNECTORREF connRef = connRefs.addNewCONNECTORREF();
                    connRef.setDEST(FLEXRAYCOMMUNICATIONCONNECTORSUBTYPESENUM.FLEXRAY_COMMUNICATION_CONNECTOR);
                    setText(connRef, connectorRef.getPath());
                }
            }
        }
    }
}
