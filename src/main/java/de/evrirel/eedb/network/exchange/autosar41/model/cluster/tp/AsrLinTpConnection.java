/*
 * Models one LIN TP connection for the AUTOSAR 4 export, built by the LIN TP config from a model
 * connection, its request and response frames and the shared source and target node objects. The
 * constructor takes the addresses from the nodes and the timeouts from the channel parameter, and
 * derives a short name tagged Physical. exportInternal writes a LIN-TP-CONNECTION with references
 * to the data and flow-control N-PDUs found by bus and frame name, the receiver and transmitter
 * nodes, and the timeouts. It also references the diagnostic PDU when one resolves and is
 * exportable.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.cluster.tp;

import de.evrirel.eedb.network.businessobjects.can.LINDiagnosticFrame;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tp.lin.TPLINChannelParameter;
import de.evrirel.eedb.network.businessobjects.tpmodel.lin.TPLINMConnection;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosar41.model.pdu.AbstractDiagnosticPDU;
import de.evrirel.eedb.network.exchange.autosar41.model.pdu.NPDU;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.tellevo.util.StringUtilities;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.autosar.schema.r40.IPDUSUBTYPESENUM;
import org.autosar.schema.r40.LINTPCONFIG;
import org.autosar.schema.r40.LINTPCONNECTION;
import org.autosar.schema.r40.LINTPNODESUBTYPESENUM;
import org.autosar.schema.r40.NPDUSUBTYPESENUM;

public class AsrLinTpConnection extends AbstractAsrTpConnection<LINTPCONFIG.TPCONNECTIONS> {

    /**
     * Channel timeouts; they stay null without a channel parameter and are then not exported.
     */
    private Integer timeoutAS;
    private Integer timeoutCR;
    /**
     * Transmitter and receiver nodes; either may be null, and exportInternal then omits the
     * matching reference.
     */
    private final AsrLinTpNode srcNode;
    private final AsrLinTpNode trgNode;

    AsrLinTpConnection(final AutosarExportModel41 model, final AsrLinTpConfig parent, final LINBus bus, final TPLINMConnection tpConn,
                       final LINDiagnosticFrame dataPdu, final LINDiagnosticFrame flowControlPdu, final TPLINChannelParameter channelParameter,
                       final AsrLinTpNode sourceNode,
                       final AsrLinTpNode targetNode, final List<ECU> ecus, final boolean isFlowControlDir) {
        // Filtered by bus and the given ECUs, with no CPU port filter.
        super(model, parent, FilterFactory.createBusFilter(bus), FilterFactory.createEcuFilter(ecus), FilterFactory.noFilter());
        this.busName = getShortNameFromElement(bus);
        // nodes are missing when the connection has no address on that side
        this.srcAddress = sourceNode != null ? sourceNode.getAddress() : null;
        this.trgAddress = targetNode != null ? targetNode.getAddress() : null;
        this.dataPduName = getShortNameFromElement(dataPdu);
        this.flowControlPduName = getShortNameFromElement(flowControlPdu);
        this.isFlowControlDirection = isFlowControlDir;
        // Decides later whether the SDU reference is exported as DCM I-PDU or user-defined I-PDU.
        this.isDiagnose = AutosarExportHelper.isTPDiagnose(tpConn.getTPChannelType());

        if(channelParameter != null) {
            this.timeoutAS = channelParameter.getTimoutAs();
            this.timeoutCR = channelParameter.getTimoutCr();
        }

        this.srcNode = sourceNode;
        this.trgNode = targetNode;
        // The ECUs are wrapped in singleton collections, so both name branches in
        // initTpConnectionIdent are always taken.
        initTpConnectionIdent(bus, tpConn.getConnection(), Collections.singleton(tpConn.getSrcECU()), Collections.singleton(tpConn.getTrgECU()));
    }

    /**
     * Same naming scheme as the DoIP connection, but always tagged Physical and always with the
     * target ECU name; an ECU's TP name wins over its plain name when not empty.
     */
    private void initTpConnectionIdent(final LINBus bus, final TPConnection tpConnection, final Collection<ECU> srcEcus, final Collection<ECU> trgEcus) {
        String srcEcuNameTp = "";
        String trgEcuNameTp = "";
        if(!srcEcus.isEmpty()) {
            final ECU srcEcu = srcEcus.iterator().next();
            srcEcuNameTp = StringUtilities.notEmpty(srcEcu.getTpName()) ? srcEcu.getTpName() : srcEcu.getName();
        }
        if(!trgEcus.isEmpty()) {
            final ECU trgEcu = trgEcus.iterator().next();
            trgEcuNameTp = StringUtilities.notEmpty(trgEcu.getTpName()) ? trgEcu.getTpName() : trgEcu.getName();
        }
        setShortNameFromElement("TPCN_", bus, tpConnection.getTPChannelType(), srcAddress, srcEcuNameTp, trgAddress, trgEcuNameTp, "Physical");
    }

    @Override
    protected void exportInternal(final AutosarExportContext41 context, final LINTPCONFIG.TPCONNECTIONS connections) {
        final LINTPCONNECTION connection = connections.addNewLINTPCONNECTION();
        connection.addNewIDENT().addNewSHORTNAME().setStringValue(getShortName());
        if(this.dataPduName != null) {
            // The N-PDU is looked up by bus short name and frame short name.
            final NPDU nPdu = getModel().findElementWithBusMsgName(NPDU.class, this.busName, this.dataPduName);
            final LINTPCONNECTION.DATAPDUREF dataPduRef = connection.addNewDATAPDUREF();
            dataPduRef.setDEST(NPDUSUBTYPESENUM.N_PDU);
            setText(dataPduRef, nPdu.getPath());
        }
        if(this.flowControlPduName != null) {
            final NPDU nPdu = getModel().findElementWithBusMsgName(NPDU.class, this.busName, this.flowControlPduName);
            final LINTPCONNECTION.FLOWCONTROLREF flowControlRef = connection.addNewFLOWCONTROLREF();
            flowControlRef.setDEST(NPDUSUBTYPESENUM.N_PDU);
            setText(flowControlRef, nPdu.getPath());
        }
        // Receiver reference only when a target node exists.
        if(trgNode != null) {
            final LINTPCONNECTION.RECEIVERREFS recvRefs = connection.addNewRECEIVERREFS();
            final LINTPCONNECTION.RECEIVERREFS.RECEIVERREF recvRef = recvRefs.addNewRECEIVERREF();
            recvRef.setDEST(LINTPNODESUBTYPESENUM.LIN_TP_NODE);
            setText(recvRef, trgNode.getPath());
        }
        if(timeoutAS != null) {
            // The stored value is divided by 1000, so 250 becomes 0.25.
            connection.addNewTIMEOUTAS().setDoubleValue(timeoutAS.doubleValue() / 1000.0);
        }
        if(timeoutCR != null) {
            connection.addNewTIMEOUTCR().setDoubleValue(timeoutCR.doubleValue() / 1000.0);
        }
        if(srcNode != null) {
            final LINTPCONNECTION.TRANSMITTERREF transmRef = connection.addNewTRANSMITTERREF();
            transmRef.setDEST(LINTPNODESUBTYPESENUM.LIN_TP_NODE);
            setText(transmRef, srcNode.getPath());
        }
        // The diagnostic PDU is resolved by the superclass and referenced only when it is
        // exportable in this context; its DEST type depends on isDiagnose.
        final AbstractDiagnosticPDU<?> diagnosePDU = resolveDiagnosticPDU();
        if(diagnosePDU != null && diagnosePDU.isExportable(context)) {
            final LINTPCONNECTION.LINTPNSDUREF sourceRef = connection.addNewLINTPNSDUREF();
            sourceRef.setDEST(this.isDiagnose ? IPDUSUBTYPESENUM.DCM_I_PDU : IPDUSUBTYPESENUM.USER_DEFINED_I_PDU);
            setText(sourceRef, diagnosePDU.getPath());
        }
    }

}
