/*
 * Builds one CAN network-management cluster for a single CAN bus and writes it as a CANNMCLUSTER
 * into the NM config's cluster list. The constructor reads five timing and position values from
 * the bus's NM parameter, each through checkForNullException. It then creates an AsrCanNmNode for
 * every listed ECU whose CAN connector on this bus has its NM flag set. exportInternal writes the
 * reference to the CAN cluster found by bus name, fixed flags and the converted parameter values,
 * and hands each node the shared NMNODES container. Any parameter field left null is simply not
 * written.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.cluster.nm;

import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.CANNMParameter;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.CANCluster;
import de.evrirel.eedb.network.exchange.autosar41.model.ecu.CanCommunicationConnector;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.autosar.schema.r40.CANNMCLUSTER;
import org.autosar.schema.r40.COMMUNICATIONCLUSTERSUBTYPESENUM;
import org.autosar.schema.r40.NMCONFIG;

/**
 * NM-Configuration for CAN. Exports a CANNMCLUSTER.
 *
 */
public class AsrCanNmCluster extends AbstractModelElement<NMCONFIG.NMCLUSTERS> {
    private static final String NM_CLUSTER = "NmCluster_";
    private final String busName;
    /**
     * Filled only in the constructor, in the sorted ECU order, so the nodes are exported in that
     * same order.
     */
    private List<AsrCanNmNode> canNmNodes = new ArrayList<>();

    // CAN Nm Parameter
    private static final String MESSAGE_NMPARAMETER = "autosar.exception.canNmParameter";
    private static final String CANBUS_NMPARAMETER = "CAN-BUS:CANNmParameter";
    /**
     * The five Integer parameter fields stay null when the bus has no NM parameter or the checked
     * value is null, and exportInternal skips the matching element in that case.
     */
    private Integer nmhControlBitVectorPosition;
    private static final String MESSAGE_CONTROLBITVECTORPOSITION = "autosar.exception.NmhControlBitVectorPosition";
    private static final String NMPARAMETER_CONTROLBITVECTORPOSITION = "CANNmParameter:NmhControlBitVectorPosition";
    private Integer nmhTimeoutTimer;
    private static final String MESSAGE_TIMEOUTTIMER = "autosar.exception.NmhTimeOutTimer";
    private static final String NMPARAMETER_TIMEOUTTIMER = "CANNmParameter:NmhTimeOutTimer";
    private Integer nmhNetworkNodeIdPosition;
    private static final String MESSAGE_NETWORKNODEIDPOSITION = "autosar.exception.NmhNetworkNodeIdPosition";
    private static final String NMPARAMETER_NETWORKNODEIDPOSITION = "CANNmParameter:NmhNetworkNodeIdPosition";
    private Integer nmRepeatMessageStateTime;
    private static final String MESSAGE_NMREPEATMESSAGESTATETIME = "autosar.exception.NmRepeatMessageStateTime";
    private static final String NMPARAMETER_NMREPEATMESSAGESTATETIME = "CANNmParameter:NmRepeatMessageStateTime";
    private Integer nmhWaitBusSleepTimer;
    private static final String MESSAGE_NMHWAITBUSSLEEPTIMER = "autosar.exception.NmhWaitBusSleepTimer";
    private static final String NMPARAMETER_NMHWAITBUSSLEEPTIMER = "CANNmParameter:NmhWaitBusSleepTimer";

    /**
     * nmEcus is sorted in place, so the caller's list is reordered; AsrNmConfig passes the list it
     * built for this bus.
     */
    public AsrCanNmCluster(AutosarExportModel41 model, AsrNmConfig config, CANBus canBus, List<ECU> nmEcus) {
        super(model, config, FilterFactory.createBusFilter(canBus), FilterFactory.createEcuFilter(nmEcus),
                FilterFactory.noFilter(), canBus);
        setShortNameFromElement(NM_CLUSTER, null, canBus);
        busName = getShortNameFromElement(canBus);

        // access to nmParameter
        CANNMParameter nmParameter = checkForNullException(AutosarValidationException.TYPE.ERROR, canBus,
                MESSAGE_NMPARAMETER, CANBUS_NMPARAMETER, canBus.getNMParameter(model.getCfg()));
        // check if nmParameter is not null
        if (nmParameter != null) {
            // Each value passes the same null check on the bus, with its own message key and its
            // own parameter path for the report.
            nmhControlBitVectorPosition = checkForNullException(AutosarValidationException.TYPE.ERROR, canBus,
                    MESSAGE_CONTROLBITVECTORPOSITION, NMPARAMETER_CONTROLBITVECTORPOSITION,
                    nmParameter.getDbcNmhControlBitVectorPosition());
            nmhTimeoutTimer = checkForNullException(AutosarValidationException.TYPE.ERROR, canBus,
                    MESSAGE_TIMEOUTTIMER, NMPARAMETER_TIMEOUTTIMER, nmParameter.getDbcNmhTimeoutTimer());
            nmhNetworkNodeIdPosition = checkForNullException(AutosarValidationException.TYPE.ERROR, canBus,
                    MESSAGE_NETWORKNODEIDPOSITION, NMPARAMETER_NETWORKNODEIDPOSITION,
                    nmParameter.getDbcNmhNetworkNodeIdPosition());
            nmRepeatMessageStateTime = checkForNullException(AutosarValidationException.TYPE.ERROR, canBus,
                    MESSAGE_NMREPEATMESSAGESTATETIME, NMPARAMETER_NMREPEATMESSAGESTATETIME,
                    nmParameter.getDbcNmRepeatMessageStateTime());
            nmhWaitBusSleepTimer = checkForNullException(AutosarValidationException.TYPE.ERROR, canBus,
                    MESSAGE_NMHWAITBUSSLEEPTIMER, NMPARAMETER_NMHWAITBUSSLEEPTIMER,
                    nmParameter.getDbcNmhWaitBusSleepTimer());
        }

        // Sorting makes the node order, and therefore the exported node order, independent of the
        // order the ECUs were collected in.
        Collections.sort(nmEcus);
        for (ECU nmEcu : nmEcus) {
            // The connector is matched by the short names of bus and ECU, the same keys the node
            // uses later at export.
            CanCommunicationConnector connector = findConnector(getShortNameFromElement(canBus),
                    getShortNameFromElement(nmEcu));
            // only ECUs whose connector on this bus has NM get a node
            if (connector != null && connector.isHasNM()) {
                canNmNodes.add(new AsrCanNmNode(model, this, canBus, nmEcu));
            }
        }
    }

    /**
     * Returns the first connector the model holds for this bus and ECU name pair, or null when
     * there is none; any further matches are ignored.
     */
    private CanCommunicationConnector findConnector(String busName, String ecuName) {
        List<CanCommunicationConnector> refs = getModel().filterElementsWithBusEcuname(
                CanCommunicationConnector.class, busName, ecuName);
        return refs.isEmpty() ? null : refs.iterator().next();
    }

    @Override
    protected void exportInternal(AutosarExportContext41 context, NMCONFIG.NMCLUSTERS clusters) {
        CANNMCLUSTER canNmCluster = registerForUUID(context, clusters.addNewCANNMCLUSTER());
        canNmCluster.addNewSHORTNAME().setStringValue(getShortName());

        // The element found by the bus short name is cast to CANCluster, and its path becomes the
        // CAN_CLUSTER reference.
        CANCluster ref = (CANCluster) (getModel()).findBus(busName);
        CANNMCLUSTER.COMMUNICATIONCLUSTERREF comClusterRef = canNmCluster.addNewCOMMUNICATIONCLUSTERREF();
        comClusterRef.setDEST(COMMUNICATIONCLUSTERSUBTYPESENUM.CAN_CLUSTER);
        comClusterRef.setStringValue(ref.getPath());

        canNmCluster.addNewNMCHANNELSLEEPMASTER().setStringValue(String.valueOf(FALSE));
        if (canNmNodes != null) {
            // The NMNODES container is written even when no ECU qualified as a node, so it can end
            // up empty.
            CANNMCLUSTER.NMNODES nmNodes = canNmCluster.addNewNMNODES();
            for (AsrCanNmNode node : canNmNodes) {
                node.export(context, nmNodes);
            }
        }

        canNmCluster.addNewNMSYNCHRONIZINGNETWORK().setStringValue(String.valueOf(FALSE));
        canNmCluster.addNewNMBUSLOADREDUCTIONACTIVE().setStringValue(String.valueOf(FALSE));

        // Converts a bit position to a byte count by rounding up: 12 / 8.0 = 1.5, which gives 2;
        // 16 gives 2; 0 gives 0.
        if (nmhControlBitVectorPosition != null) {
            canNmCluster.addNewNMCBVPOSITION()
                    .setStringValue(String.valueOf((int) Math.ceil(nmhControlBitVectorPosition / 8.0)));
        }
        // The immediate-transmission count is fixed at 0 and does not depend on the bus
        // parameters.
        canNmCluster.addNewNMIMMEDIATENMTRANSMISSIONS().setStringValue("0");
        // Divides by 1000. in floating point, so a 2500 ms timeout is written as 2.5.
        if (nmhTimeoutTimer != null) {
            // milliseconds to seconds
            canNmCluster.addNewNMNETWORKTIMEOUT().setDoubleValue(nmhTimeoutTimer / 1000.);
        }
        // The message cycle time is a fixed string and is not derived from any parameter.
        canNmCluster.addNewNMMSGCYCLETIME().setStringValue("0.200");
        if (nmhNetworkNodeIdPosition != null) {
            // bit position as byte position, like the CBV position above
            canNmCluster.addNewNMNIDPOSITION()
                    .setStringValue(String.valueOf((int) Math.ceil(nmhNetworkNodeIdPosition / 8.0)));
        }
        // Same millisecond-to-second conversion: 1500 becomes 1.5; the wait-bus-sleep time below
        // is converted the same way.
        if (nmRepeatMessageStateTime != null) {
            canNmCluster.addNewNMREPEATMESSAGETIME().setDoubleValue(nmRepeatMessageStateTime / 1000.);
        }
        if (nmhWaitBusSleepTimer != null) {
            canNmCluster.addNewNMWAITBUSSLEEPTIME().setDoubleValue(nmhWaitBusSleepTimer / 1000.);
        }
    }
}
