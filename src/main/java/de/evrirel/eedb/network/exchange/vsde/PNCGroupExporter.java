/*
 * Appends PNC group elements under an ECU's PNCGROUPS container, using the cluster order number as
 * the PNC identifier and the cluster name as the group name. exportFunctionClusterToPNCGroup also
 * writes the communication direction. It then adds references, by message name, to the plain and
 * multiplexed I-PDUs that EcuExportHelper finds for the cluster, ECU, bus and direction.
 * exportRequestingFunctionClustersToPNCGroup writes the identity alone, one group per cluster. The
 * class keeps no state.
 */
package de.evrirel.eedb.network.exchange.vsde;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.communication.CommNode.Direction;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.wus.WUSFunctionCluster;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.vectorInformatik.extractExtension.PNCCONFIGURATIONDocument.PNCCONFIGURATION.PNCCLUSTERS.PNCCLUSTER.PNCECUS.PNCECU.PNCGROUPS;
import de.vectorInformatik.extractExtension.PNCCONFIGURATIONDocument.PNCCONFIGURATION.PNCCLUSTERS.PNCCLUSTER.PNCECUS.PNCECU.PNCGROUPS.PNCGROUP;
import de.vectorInformatik.extractExtension.PNCCONFIGURATIONDocument.PNCCONFIGURATION.PNCCLUSTERS.PNCCLUSTER.PNCECUS.PNCECU.PNCGROUPS.PNCGROUP.MULTIPLEXEDIPDUREFS;
import de.vectorInformatik.extractExtension.PNCCONFIGURATIONDocument.PNCCONFIGURATION.PNCCLUSTERS.PNCCLUSTER.PNCECUS.PNCECU.PNCGROUPS.PNCGROUP.SIGNALIPDUREFS;

import java.math.BigInteger;
import java.util.Collection;
import java.util.List;

public class PNCGroupExporter {

    /**
     * Holds no state; the factory argument is not kept.
     */
    public PNCGroupExporter(Factory _factory) {
    }

    public void exportFunctionClusterToPNCGroup(Configuration _cfg, Bus _bus, SignalPathCalculation _signalMatrixT, ECU _ecu, WUSFunctionCluster _cluster, Direction _dir,
            PNCGROUPS _pncGroups) {

        // The group is appended before the matrix check, so a call with a null matrix still leaves
        // an identity-only group.
        PNCGROUP pncGroup = _pncGroups.addNewPNCGROUP();
        pncGroup.setPNCIDENTIFIER(BigInteger.valueOf(_cluster.getOrderNumber()));
        pncGroup.setPNCGROUPNAME(_cluster.getName());

        // without a signal matrix only the group identity is written
        if (_signalMatrixT == null) {
            return;
        }

        // Any direction other than OUT is written as IN.
        pncGroup.setCOMMUNICATIONDIRECTION(_dir.equals(Direction.OUT) ? PNCGROUP.COMMUNICATIONDIRECTION.OUT : PNCGROUP.COMMUNICATIONDIRECTION.IN);

        // The same lookup runs twice, and the final flag selects plain or multiplexed messages.
        List<Message> simpleMessages = EcuExportHelper.getMessagesForEntry(_cfg, _bus, _cluster, _signalMatrixT, _ecu, _dir, false);
        List<Message> multiplexMessages = EcuExportHelper.getMessagesForEntry(_cfg, _bus, _cluster, _signalMatrixT, _ecu, _dir, true);

        // A reference container is only created when it will hold at least one name, so no empty
        // container is written.
        if (!simpleMessages.isEmpty()) {
            SIGNALIPDUREFS pduRefs = pncGroup.addNewSIGNALIPDUREFS();
            for (Message message : simpleMessages) {
                pduRefs.addSIGNALIPDUREF(message.getName());
            }
        }

        if (!multiplexMessages.isEmpty()) {
            MULTIPLEXEDIPDUREFS pduRefs = pncGroup.addNewMULTIPLEXEDIPDUREFS();
            for (Message message : multiplexMessages) {
                pduRefs.addMULTIPLEXEDIPDUREF(message.getName());
            }
        }
    }

    /**
     * Groups follow the collection's iteration order, with no sorting and no direction, unlike the
     * groups of sending ECUs.
     */
    public void exportRequestingFunctionClustersToPNCGroup(Collection<? extends WUSFunctionCluster> requestingClusters, PNCGROUPS _pncGroups) {

        for (WUSFunctionCluster cluster : requestingClusters) {
            PNCGROUP pncGroup = _pncGroups.addNewPNCGROUP();
            pncGroup.setPNCIDENTIFIER(BigInteger.valueOf(cluster.getOrderNumber()));
            pncGroup.setPNCGROUPNAME(cluster.getName());
        }
    }

}
