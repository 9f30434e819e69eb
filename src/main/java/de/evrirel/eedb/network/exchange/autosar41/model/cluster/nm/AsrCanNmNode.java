/*
 * Writes one CANNMNODE for an ECU on one CAN bus, linking it to the ECU's CAN communication
 * controller, to its NmEcu entry and to the NM PDUs it sends and receives. The constructor only
 * keeps the ECU and bus short names. All model lookups happen in exportInternal, so the
 * controller, connector, AsrNmEcu and NmPDU elements must already be in the model when export
 * runs. Received PDUs that are also sent are dropped, and the rest are sorted by name.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.cluster.nm;

import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.ecu.CanCommunicationConnector;
import de.evrirel.eedb.network.exchange.autosar41.model.ecu.CanCommunicationController;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosar41.model.pdu.NmPDU;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.autosar.schema.r40.CANNMCLUSTER;
import org.autosar.schema.r40.CANNMNODE;
import org.autosar.schema.r40.COMMUNICATIONCONTROLLERSUBTYPESENUM;
import org.autosar.schema.r40.NMECUSUBTYPESENUM;
import org.autosar.schema.r40.NMPDUSUBTYPESENUM;

/**
 * Node Listing for NM ECU.
 *
 */
public class AsrCanNmNode extends AbstractModelElement<CANNMCLUSTER.NMNODES> {
    private static final String NM_NODE = "NmNode_";
    private final String ecuName;
    private final String busName;

    /**
     * The parent is the owning cluster, and the element is filtered to this single bus and ECU.
     */
    public AsrCanNmNode(AutosarExportModel41 model, AsrCanNmCluster c, CANBus canBus, ECU ecu) {
        super(model, c, FilterFactory.createBusFilter(canBus), FilterFactory.createEcuFilter(ecu),
                FilterFactory.noFilter(), ecu, canBus);
        setShortNameFromElement(NM_NODE, null, ecu, canBus);
        ecuName = getShortNameFromElement(ecu);
        busName = getShortNameFromElement(canBus);
    }

    @Override
    protected void exportInternal(AutosarExportContext41 context, CANNMCLUSTER.NMNODES elems) {
        CANNMNODE canNmNode = registerForUUID(context, elems.addNewCANNMNODE());
        canNmNode.addNewSHORTNAME().setStringValue(getShortName());

        // Takes the first controller found for the bus and ECU pair; an empty result makes
        // iterator().next() throw NoSuchElementException.
        List<CanCommunicationController> controllerRefs = (getModel())
                .filterElementsWithBusEcuname(CanCommunicationController.class, busName, ecuName);
        CANNMNODE.CONTROLLERREF controllerRef = canNmNode.addNewCONTROLLERREF();
        controllerRef.setDEST(COMMUNICATIONCONTROLLERSUBTYPESENUM.CAN_COMMUNICATION_CONTROLLER);
        controllerRef.setStringValue(controllerRefs.iterator().next().getPath());

        // Resolves the NmEcu entry that AsrNmConfig created for the same ECU name, and uses its
        // path as the NM_ECU reference.
        AsrNmEcu ecuRef = getModel().findElementWithEcuname(AsrNmEcu.class, ecuName);
        CANNMNODE.NMIFECUREF nmEcuRef = canNmNode.addNewNMIFECUREF();
        nmEcuRef.setDEST(NMECUSUBTYPESENUM.NM_ECU);
        nmEcuRef.setStringValue(ecuRef.getPath());

        List<NmPDU> nmPduTxRefs = new ArrayList<>();
        List<NmPDU> nmPduRxRefs = new ArrayList<>();
        // Uses the same bus and ECU lookup as AsrCanNmCluster.findConnector, but without an empty
        // check, because the cluster only creates nodes for pairs where a connector exists.
        CanCommunicationConnector connector = (getModel())
                .filterElementsWithBusEcuname(CanCommunicationConnector.class, busName, ecuName).iterator().next();
        List<String> txNmPdusNames = connector.getTxNmPdusNames();
        // Tx PDUs keep the connector's order, while Rx PDUs are filtered and sorted first.
        addNmPduRefs(nmPduTxRefs, txNmPdusNames);
        addNmPduRefs(nmPduRxRefs, getfilteredRxPduNames(txNmPdusNames, connector.getRxNmPdusNames()));

        // Unlike the cluster's NMNODES, the Tx and Rx containers are written only when at least
        // one PDU was resolved.
        if (!nmPduTxRefs.isEmpty()) {
            CANNMNODE.TXNMPDUREFS txRefs = canNmNode.addNewTXNMPDUREFS();
            for (NmPDU nmPDU : nmPduTxRefs) {
                CANNMNODE.TXNMPDUREFS.TXNMPDUREF txPduRef = txRefs.addNewTXNMPDUREF();
                txPduRef.setDEST(NMPDUSUBTYPESENUM.NM_PDU);
                txPduRef.setStringValue(nmPDU.getPath());
            }
        }

        if (!nmPduRxRefs.isEmpty()) {
            CANNMNODE.RXNMPDUREFS rxRefs = canNmNode.addNewRXNMPDUREFS();
            for (NmPDU nmPDU : nmPduRxRefs) {
                CANNMNODE.RXNMPDUREFS.RXNMPDUREF rxPduRef = rxRefs.addNewRXNMPDUREF();
                rxPduRef.setDEST(NMPDUSUBTYPESENUM.NM_PDU);
                rxPduRef.setStringValue(nmPDU.getPath());
            }
        }
    }

    /**
     * Return alphabetically sorted list of RxNmPdu names which are not already in TxNmPduList.
     *
     * @param txNmPdusNames
     *            list of TxNmPdu Names
     * @param rxNmPdusNames
     *            list of RxNmPdu Names
     * @return sorted list of RxNmPdus
     */
    private List<String> getfilteredRxPduNames(List<String> txNmPdusNames, List<String> rxNmPdusNames) {
        // Example: tx [A], rx [C, A, B] gives [B, C]; duplicates within rx are kept, because only
        // membership in tx is tested.
        List<String> result = new ArrayList<>();
        for (String pduName : rxNmPdusNames) {
            if (!txNmPdusNames.contains(pduName)) {
                result.add(pduName);
            }
        }
        Collections.sort(result);
        return result;
    }

    /**
     * Appends, in name order, the NmPDU found on this bus for each name; names that resolve to
     * null or whose lookup throws NullPointerException are skipped with no report.
     */
    private void addNmPduRefs(List<NmPDU> nmPduRefs, List<String> pdusNames) {
        for (String msgName : pdusNames) {
            try {
                NmPDU nmPduRef = (getModel())
                        .findElementWithBusMsgName(NmPDU.class, busName, msgName);
                if (nmPduRef != null) {
                    nmPduRefs.add(nmPduRef);
                }
            } catch (NullPointerException e) {
                // do nothing
            }
        }
    }
}
