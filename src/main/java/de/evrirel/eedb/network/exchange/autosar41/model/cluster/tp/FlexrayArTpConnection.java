/*
 * Describes one FlexRay TP connection inside a channel's TPCONNECTIONS container. The constructor
 * stores plain values: cluster, connection, channel type, bus and message names, the model
 * connection's message count, the functional address, the source and target ECU name sets and the
 * addresses. exportInternal uses these names to resolve TP nodes, N-PDUs and the multicast address
 * through the model, and it writes a reference only for what it finds. The presence of a reversed
 * message switches the short name from the functional form to the physical form.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.cluster.tp;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
import de.evrirel.eedb.network.businessobjects.tpmodel.fr.TPFRMConnection;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosar41.model.pdu.NPDU;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;

import java.util.Collection;
import java.util.HashSet;

import org.autosar.schema.r40.FLEXRAYARTPCHANNEL;
import org.autosar.schema.r40.FLEXRAYARTPCONNECTION;
import org.autosar.schema.r40.FLEXRAYARTPNODESUBTYPESENUM;
import org.autosar.schema.r40.IDENTIFIER;
import org.autosar.schema.r40.IPDUSUBTYPESENUM;
import org.autosar.schema.r40.TPADDRESSSUBTYPESENUM;

public class FlexrayArTpConnection extends AbstractAsrTpConnection<FLEXRAYARTPCHANNEL.TPCONNECTIONS> {

    private final String clusterName;
    private final String connectionName;
    private final String msgName;
    private final Integer prioPdus;
    private final String directSduRef; // Referenzierte SDU
    /**
     * Set only when eMsg is given; a null value selects the functional short name and skips the
     * reversed SDU reference.
     */
    private String reversedSduRef;
    private final Long multicastAddress;
    private Collection<String> srcEcusNames = new HashSet<>();
    private Collection<String> trgEcusNames = new HashSet<>();

    public FlexrayArTpConnection(AutosarExportModel41 model, FlexrayArTpChannel parent, FlexRayCluster cluster,
            FlexRayChannel channel, TPFRMConnection conn, Collection<TPFRMConnection> relevantTpConnections, Message sMsg,
            Message eMsg, Collection<ECU> relevantEcus) {
        super(model, parent, FilterFactory.createBusFilter(FilterFactory.toIdSet(model.getBussesByNetElement(cluster))),
                FilterFactory.createEcuFilter(relevantEcus), FilterFactory.noFilter(), conn.getConnection(), sMsg);
        clusterName = getShortNameFromElement(cluster);
        connectionName = getShortNameFromElement(conn.getConnection());
        channelType = getShortNameFromElement(conn.getTPChannelType());
        directSduRef = getShortNameFromElement(sMsg);
        if (eMsg != null) {
            reversedSduRef = getShortNameFromElement(eMsg);
        }
        busName = getShortNameFromElement(channel);
        msgName = getShortNameFromElement(sMsg);
        // Number of messages of the model connection, written as CONNECTION-PRIO-PDUS.
        prioPdus = conn.getMessages().size();
        // The functional address, if any, is converted through intValue into a Long and later used
        // to look up the matching FlexrayArTpAddress by cluster name.
        multicastAddress = conn.getConnection().getFunctionalAddress(model.getCfg()) != null ? Long.valueOf(conn
                .getConnection().getFunctionalAddress(model.getCfg()).intValue()) : null;
        // Source names come from the source ECU of every relevant model connection.
        for (TPFRMConnection c : CommonAutosarModel.sortName(relevantTpConnections)) {
            srcEcusNames.add(getShortNameFromElement(c.getSrcECU()));
        }
        // Target names are the relevant ECUs not already named as sources; for example, relevant
        // ECUs A, B, C with source A give targets {B, C}.
        for (ECU ecu : CommonAutosarModel.sort(relevantEcus)) {
            String ecuName = getShortNameFromElement(ecu);
            if (!srcEcusNames.contains(ecuName)) {
                trgEcusNames.add(ecuName);
            }
        }
        srcAddress = conn.getSA();
        trgAddress = conn.getTA();
    }

    @Override
    protected void exportInternal(AutosarExportContext41 context, FLEXRAYARTPCHANNEL.TPCONNECTIONS connections) {
        // Nodes are found by cluster name, connection name and an exact ECU name set. If the set
        // differs from the one a FlexrayArTpNode was built with, the lookup returns null and the
        // reference is left out.
        FlexrayArTpNode srcNode = getModel().findElementWithTPEcusClusterName(
                FlexrayArTpNode.class, clusterName, connectionName, srcEcusNames);
        FlexrayArTpNode trgNode = getModel().findElementWithTPEcusClusterName(
                FlexrayArTpNode.class, clusterName, connectionName, trgEcusNames);

        FLEXRAYARTPCONNECTION connection = connections.addNewFLEXRAYARTPCONNECTION();
        IDENTIFIER identShortname = connection.addNewIDENT().addNewSHORTNAME();
        if (reversedSduRef == null) {
            identShortname
                    .setStringValue(getValidIdentifier(getShortnameFunctional(busName, channelType, srcAddress, msgName)));
        }
        else {
            identShortname
                    .setStringValue(getValidIdentifier(getShortnamePhysical(busName, channelType, srcAddress, srcNode,
                            trgAddress, trgNode, msgName)));
        }
        if (prioPdus != null) {
            connection.addNewCONNECTIONPRIOPDUS().setStringValue(String.valueOf(prioPdus));
        }
        NPDU directPdu = getModel().findElementWithBusMsgName(NPDU.class, busName, directSduRef);
        if (directPdu != null) {
            FLEXRAYARTPCONNECTION.DIRECTTPSDUREF directRef = connection.addNewDIRECTTPSDUREF();
            directRef.setDEST(IPDUSUBTYPESENUM.N_PDU);
            setText(directRef, directPdu.getPath());
        }
        // A multicast reference is written only when a functional address exists and an address
        // element for it exists in this cluster.
        if (multicastAddress != null) {
            FlexrayArTpAddress addRef = getModel().findElementWithTpAddressNetElement(
                    FlexrayArTpAddress.class, clusterName, multicastAddress);
            if (addRef != null) {
                FLEXRAYARTPCONNECTION.MULTICASTREF multicastRef = connection.addNewMULTICASTREF();
                multicastRef.setDEST(TPADDRESSSUBTYPESENUM.TP_ADDRESS);
                setText(multicastRef, addRef.getPath());
            }
        }
        if (reversedSduRef != null) {
            NPDU reversedPdu = getModel().findElementWithBusMsgName(NPDU.class, busName,
                    reversedSduRef);
            if (reversedPdu != null) {
                FLEXRAYARTPCONNECTION.REVERSEDTPSDUREF reversedRef = connection.addNewREVERSEDTPSDUREF();
                reversedRef.setDEST(IPDUSUBTYPESENUM.N_PDU);
                setText(reversedRef, reversedPdu.getPath());
            }
        }
        if (srcNode != null) {
            FLEXRAYARTPCONNECTION.SOURCEREF srcRef = connection.addNewSOURCEREF();
            srcRef.setDEST(FLEXRAYARTPNODESUBTYPESENUM.FLEXRAY_AR_TP_NODE);
            setText(srcRef, srcNode.getPath());
        }
        if (trgNode != null) {
            FLEXRAYARTPCONNECTION.TARGETREFS.TARGETREF ref = connection.addNewTARGETREFS().addNewTARGETREF();
            ref.setDEST(FLEXRAYARTPNODESUBTYPESENUM.FLEXRAY_AR_TP_NODE);
            setText(ref, trgNode.getPath());
        }
    }

    /**
     * Builds the physical name from "_XIX_"-separated parts and drops any address/node pair or
     * message that is missing. For example, bus FR1, type T1, source 5 with node N5, target 9 with
     * node N9 and message M give TPCN_FR1_XIX_T1_XIX_5_N5_XIX_9_N9_XIX_M_XIX_Physical, which the
     * caller then passes through getValidIdentifier.
     */
    private String getShortnamePhysical(String element1, String element2, Long srcId, FlexrayArTpNode srcNode, Long dstId,
            FlexrayArTpNode dstNode, String msgName) {
        StringBuilder elementName = new StringBuilder();
        elementName.append("TPCN_");
        elementName.append(element1);
        elementName.append("_XIX_");
        elementName.append(element2);
        if (srcId != null && srcNode != null) {
            elementName.append("_XIX_");
            elementName.append(srcId + "_" + srcNode.getShortName());
        }
        if (dstId != null && dstNode != null) {
            elementName.append("_XIX_");
            elementName.append(dstId + "_" + dstNode.getShortName());
        }
        if (msgName != null) {
            elementName.append("_XIX_");
            elementName.append(msgName);
        }
        elementName.append("_XIX_");
        elementName.append("Physical");
        return elementName.toString();
    }

    /**
     * Builds the functional name with only the source address; for example, bus FR1, type T1,
     * address 5 and message M give TPCN_FR1_XIX_T1_XIX_5_XIX_M_XIX_Functional.
     */
    private String getShortnameFunctional(String element1, String element2, Long srcId, String msgName) {
        StringBuilder elementName = new StringBuilder();
        elementName.append("TPCN_");
        elementName.append(element1);
        elementName.append("_XIX_");
        elementName.append(element2);
        if (srcId != null) {
            elementName.append("_XIX_");
            elementName.append(srcId);
        }
        if (msgName != null) {
            elementName.append("_XIX_");
            elementName.append(msgName);
        }
        elementName.append("_XIX_");
        elementName.append("Functional");
        return elementName.toString();
    }

}
