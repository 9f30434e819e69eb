/*
 * Models one AUTOSAR DIAGNOSTIC-CONNECTION for a single ECU and TP channel type, and writes it
 * into a package's elements during export. The constructor records the short names of the ECU, the
 * channel type, the relevant Ethernet clusters and all TP busses. exportInternal later uses these
 * names to pick matching DoIP TP connections from the whole export model. Functional requests, one
 * physical request and its response become references. The data and flow-control PDU names
 * gathered per bus are then resolved to PDU triggerings and referenced as periodic response
 * entries, so export relies on those connections and triggerings already being in the model.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.cluster.tp;

import de.evrirel.eedb.network.businessobjects.ethernet.EthernetCluster;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelType;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackageDiagnosticServices;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.PDUASRTriggering;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarEcuName;
import de.tellevo.util.StringUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.DIAGNOSTICCONNECTION;
import org.autosar.schema.r40.PDUTRIGGERINGSUBTYPESENUM;
import org.autosar.schema.r40.TPCONNECTIONIDENTSUBTYPESENUM;

public class DiagnosticConnection extends AbstractModelElement<ARPACKAGE.ELEMENTS> implements IAutosarEcuName {

    /**
     * Prefix of the short name, which setShortNameFromElement combines with the ECU and channel
     * type names.
     */
    private static final String DC = "DC_";

    private final String ecuName;
    private final String tpChannelType;
    /**
     * Filled once in the constructor; getConnections keeps only connections whose cluster name is
     * in this list, and busNames works the same way for bus names.
     */
    private Collection<String> clusterNames = new ArrayList<>();
    private Collection<String> busNames = new ArrayList<>();

    public DiagnosticConnection(AutosarExportModel41 model, PackageDiagnosticServices parent, ECU ecu, TPChannelType type, Set<EthernetCluster> relevantClusters, Set<Bus> allTpBusses) {
        super(model, parent, FilterFactory.createBusFilter((Collection) allTpBusses), FilterFactory.createEcuFilter(ecu), FilterFactory.createCPUPortFilter(model, ecu, allTpBusses), ecu, type);

        this.ecuName = getShortNameFromElement(ecu);
        this.tpChannelType = getShortNameFromElement(type);

        // No extra text part is passed, so the short name comes only from the DC_ prefix, the ECU
        // and the channel type.
        setShortNameFromElement(DC, (String) null, ecu, type);

        for (var cluster : relevantClusters) {
            clusterNames.add(getShortNameFromElement(cluster));
        }

        for (var bus : allTpBusses) {
            busNames.add(getShortNameFromElement(bus));
        }
    }

    @Override
    public String getEcuName() {
        return this.ecuName;
    }

    @Override
    public boolean matches(String ecu) {
        // The comparison ignores case, so "ecu1" matches a stored "ECU1".
        return StringUtilities.equalsIgnoreCase(this.ecuName, ecu);
    }

    /**
     * Narrows all DoIP connections to one kind, chosen by the multicast and flow-control-direction
     * flags. A kept connection lies on one of this connection's clusters and busses, has the same
     * channel type and is relevant for this ECU. An empty result means no references of that kind
     * are written.
     */
    private List<AsrDoIpTpConnection> getConnections(List<AsrDoIpTpConnection> allDoIpConnections, boolean isMulticast, boolean isFlowControlDirection) {
        List<AsrDoIpTpConnection> res = new ArrayList<>();

        for (AsrDoIpTpConnection conn : allDoIpConnections) {
            if (conn.isMulticast() == isMulticast
            && conn.isFlowControlDirection() == isFlowControlDirection
            && clusterNames.contains(conn.getClusterName())
            && busNames.contains(conn.getBusName())
            && StringUtilities.equals(tpChannelType, conn.getTPChannelType())
            && conn.isRelevantForThisDoIpConnection(ecuName)) {
                res.add(conn);
            }
        }

        // Sorting by the connections' natural order makes the first entry, and the order of the
        // written references, the same on every run.
        Collections.sort(res);
        return res;
    }


    /**
     * Finds the response to a physical request: the first non-multicast, flow-control-direction
     * connection on the request's own cluster, bus and channel type that is relevant for this ECU.
     * It does not check the stored name lists, it follows the order of the unsorted input list,
     * and it returns null when nothing matches.
     */
    private AsrDoIpTpConnection findResponseMatch(List<AsrDoIpTpConnection> allDoIpConnections, AsrDoIpTpConnection request) {
        for (AsrDoIpTpConnection conn : allDoIpConnections) {
            if (!conn.isMulticast()
            && conn.isFlowControlDirection()
            && StringUtilities.equals(request.getClusterName(), conn.getClusterName())
            && StringUtilities.equals(request.getBusName(), conn.getBusName())
            && StringUtilities.equals(request.getTPChannelType(), conn.getTPChannelType())
            && conn.isRelevantForThisDoIpConnection(ecuName)) {
                return conn;
            }
        }
        return null;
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
    protected void exportInternal(AutosarExportContext41 context, ARPACKAGE.ELEMENTS elements) {
        // The new XML element is registered so it gets a UUID before its content is filled in.
        var diagConnection = registerForUUID(context, elements.addNewDIAGNOSTICCONNECTION());

        diagConnection.addNewSHORTNAME().setStringValue(getShortName());

        // Every request category below is filtered out of this one list.
        List<AsrDoIpTpConnection> allDoIpConnections = getModel().filterElementsByClass(AsrDoIpTpConnection.class);

        // Maps each bus name to the PDU names whose triggerings are referenced at the end; the
        // sets drop duplicates when functional and physical requests share a PDU.
        Map<String, HashSet<String>> busToMessageNames = new HashMap<>();

        // functional requests are multicast from Diagnostic Client to Diagnostic Server
        var functionalConnections = getConnections(allDoIpConnections, true, false);
        // The FUNCTIONAL-REQUEST-REFS container is added only when at least one functional
        // connection exists.
        if (!functionalConnections.isEmpty()) {
            var funcReqRefs = diagConnection.addNewFUNCTIONALREQUESTREFS();
            for (var conn : functionalConnections) {
                var funcReqRef = funcReqRefs.addNewFUNCTIONALREQUESTREF();
                funcReqRef.setDEST(TPCONNECTIONIDENTSUBTYPESENUM.TP_CONNECTION_IDENT);
                setText(funcReqRef, conn.getPath());
                if (!busToMessageNames.containsKey(conn.getBusName())) {
                    busToMessageNames.put(conn.getBusName(), new HashSet<>());
                }
                // Functional requests add only their data PDU; a flow-control PDU is added only
                // for the physical request.
                busToMessageNames.get(conn.getBusName()).add(conn.getDataPduName());
            }
        }

        // physical requests
        var physicalReqConnections = getConnections(allDoIpConnections, false, false);

        AsrDoIpTpConnection physReqConnection = null;

        if (!physicalReqConnections.isEmpty()) {
            // Only the first physical request in sorted order is referenced, even when several
            // match.
            physReqConnection = physicalReqConnections.iterator().next();
            var physReqRef = diagConnection.addNewPHYSICALREQUESTREF();
            physReqRef.setDEST(TPCONNECTIONIDENTSUBTYPESENUM.TP_CONNECTION_IDENT);
            setText(physReqRef, physReqConnection.getPath());
            if (!busToMessageNames.containsKey(physReqConnection.getBusName())) {
                busToMessageNames.put(physReqConnection.getBusName(), new HashSet<>());
            }
            busToMessageNames.get(physReqConnection.getBusName()).add(physReqConnection.getDataPduName());
            // The physical request adds both its data PDU and its flow-control PDU for the same
            // bus.
            busToMessageNames.get(physReqConnection.getBusName()).add(physReqConnection.getFlowControlPduName());
        }

        // A response is searched only when there is a physical request, and RESPONSE-REF is left
        // out when no match is found.
        if (physReqConnection != null) {
            var physRespConnection = findResponseMatch(allDoIpConnections, physReqConnection);
            if (physRespConnection != null) {
                var physRespRef = diagConnection.addNewRESPONSEREF();
                physRespRef.setDEST(TPCONNECTIONIDENTSUBTYPESENUM.TP_CONNECTION_IDENT);
                setText(physRespRef, physRespConnection.getPath());
            }
        }

        // Example: a functional connection on bus A with PDU P1 and a physical request on bus A
        // with data P1 and flow control P2 give A → {P1, P2}, which yields two
        // PERIODIC-RESPONSE-UUDT-REF entries. Bus order follows HashMap iteration and is not
        // fixed.
        if (!busToMessageNames.keySet().isEmpty()) {
            var triggRefs = diagConnection.addNewPERIODICRESPONSEUUDTREFS();
            for (var busName : busToMessageNames.keySet()) {
                for (var msgName : busToMessageNames.get(busName)) {
                    // The result is used without a null check, so the model must hold a triggering
                    // for every collected bus and PDU pair; otherwise export throws
                    // NullPointerException.
                    PDUASRTriggering<?> triggering = getModel().findElementWithBusMsgName(PDUASRTriggering.class, busName, msgName);
                    var triggRef = triggRefs.addNewPERIODICRESPONSEUUDTREF();
                    triggRef.setDEST(PDUTRIGGERINGSUBTYPESENUM.PDU_TRIGGERING);
                    setText(triggRef, triggering.getPath());
                }
            }
        }
    }
}
