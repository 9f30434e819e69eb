/*
 * Models one DoIP transport-protocol connection for the AUTOSAR 4 export, built from an Ethernet
 * bus, a TP connection and its data PDU and optional flow-control PDU. The constructor copies
 * names, addresses and flags into inherited fields and only then derives the short name, so those
 * fields must be set first. matches lets the export model find this connection by bus, channel
 * type, addresses, direction and multicast flag. exportInternal writes a DOIP-TP-CONNECTION whose
 * references are resolved through the model: a PDU triggering found by the same keys, then target
 * and source logic addresses looked up by cluster name.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.cluster.tp;

import de.evrirel.eedb.network.businessobjects.can.TriggeredMessage;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetCluster;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.TpPDUASRTriggering;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.tellevo.util.ObjectUtilities;
import de.tellevo.util.StringUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.autosar.schema.r40.DOIPLOGICADDRESSSUBTYPESENUM;
import org.autosar.schema.r40.DOIPTPCONFIG;
import org.autosar.schema.r40.DOIPTPCONNECTION;
import org.autosar.schema.r40.PDUTRIGGERINGSUBTYPESENUM;

public class AsrDoIpTpConnection extends AbstractAsrTpConnection<DOIPTPCONFIG.TPCONNECTIONS> {

    /**
     * Cluster short name, the key under which exportInternal looks up the logic addresses.
     */
    private final String clusterName;
    /**
     * Short names of every filter ECU, in input order; read only by
     * isRelevantForThisDoIpConnection.
     */
    private final Collection<String> allEcuNames = new ArrayList<>();

    public AsrDoIpTpConnection(final AutosarExportModel41 model, final AsrDoIpTpConfig parent, final EthernetBus bus, final EthernetCluster cluster,
                               final TPConnection tpConnection, final TriggeredMessage dataPdu, final TriggeredMessage flowControlPdu, final List<ECU> filterEcus,
                               final Long sa, final Collection<ECU> srcEcus, final Long ta, final Collection<ECU> trgEcus, final boolean isFlowControlDir,
                               final boolean isMulticast, final boolean isDiagnose) {
        // The CPU port filter is derived from the data PDU's message structure, so dataPdu is
        // required here, while flowControlPdu may be null.
        super(model, parent, FilterFactory.createBusFilter(bus), FilterFactory.createEcuFilter(filterEcus),
                FilterFactory.createCPUPortFilter(model, bus, dataPdu.getMessageStructure()), tpConnection, dataPdu);
        this.busName = getShortNameFromElement(bus);
        this.clusterName = getShortNameFromElement(cluster);
        this.channelType = getShortNameFromElement(tpConnection.getTPChannelType());
        this.dataPduName = getShortNameFromElement(dataPdu);
        if(flowControlPdu != null) {
            this.flowControlPduName = getShortNameFromElement(flowControlPdu);
        }
        this.isMulticast = isMulticast;
        this.isFlowControlDirection = isFlowControlDir;
        this.srcAddress = sa;
        this.trgAddress = ta;
        this.isDiagnose = isDiagnose;
        for(final ECU ecu : filterEcus) {
            this.allEcuNames.add(getShortNameFromElement(ecu));
        }
        // Must stay last: the short name reads srcAddress, trgAddress and isMulticast, which are
        // assigned above.
        initTpConnectionIdent(bus, tpConnection, srcEcus, trgEcus);
    }

    /**
     * Builds the short name from the prefix TPCN_, bus, channel type, source address and ECU,
     * target address and ECU, and a Physical or Functional tag. Only the first ECU of each
     * collection, in its iteration order, is used; its TP name wins over its plain name when not
     * empty, and an empty collection leaves an empty name.
     */
    private void initTpConnectionIdent(final EthernetBus bus, final TPConnection tpConnection, final Collection<ECU> srcEcus, final Collection<ECU> trgEcus) {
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
        // The target ECU name is passed as null for multicast connections or when there is no
        // target ECU, and the tag is Functional for multicast, Physical otherwise.
        setShortNameFromElement("TPCN_", bus, tpConnection.getTPChannelType(), srcAddress, srcEcuNameTp, trgAddress, !trgEcus.isEmpty() && !isMulticast ? trgEcuNameTp : null,
                isMulticast ? "Functional" : "Physical");
    }

    /**
     * Always true, marking this connection as part of the DoIP context.
     */
    @Override
    public boolean isInAutosarDoIpContext() {
        return true;
    }

    public String getClusterName() {
        return clusterName;
    }

    /**
     * Bus and channel type compare ignoring case and the source address must be equal, but the
     * target address counts only for non-multicast connections. Example: a multicast connection
     * with source 10 and target 20 matches a query with source 10, target 99 and isMc true, while
     * a physical one with the same addresses does not.
     */
    @Override
    public boolean matches(String bus, String tpChType, Long sa, Long ta, boolean isMc, boolean isFlowControlDir) {
        return StringUtilities.equalsIgnoreCase(this.getBusName(), bus) && StringUtilities.equalsIgnoreCase(this.getTPChannelType(), tpChType) &&
                ObjectUtilities.areObjectsEqual(this.getSrcAddress(), sa) && (this.isMulticast() || (!this.isMulticast() && ObjectUtilities.areObjectsEqual(this.getTrgAddress(), ta))) &&
                this.isFlowControlDirection() == isFlowControlDir && this.isMulticast() == isMc;
    }

    /**
     * Exact comparison of the ECU short name against each filter ECU name in a linear scan; the
     * first hit returns true, and duplicates in the list make no difference.
     */
    public boolean isRelevantForThisDoIpConnection(final String ecuName) {
        for(final String name : allEcuNames) {
            if(StringUtilities.equals(ecuName, name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void exportInternal(final AutosarExportContext41 context, final DOIPTPCONFIG.TPCONNECTIONS connections) {
        final DOIPTPCONNECTION connection = connections.addNewDOIPTPCONNECTION();
        connection.addNewIDENT().addNewSHORTNAME().setStringValue(getShortName());

        // The triggering is found with the same six keys that matches compares; when none exists,
        // the SDU reference is left out.
        final TpPDUASRTriggering<?> triggering = getModel().findElementWithTPConnectionParameters(
                TpPDUASRTriggering.class, getBusName(), getTPChannelType(), getSrcAddress(), getTrgAddress(),
                this.isMulticast(), this.isFlowControlDirection());
        if(triggering != null) {
            final DOIPTPCONNECTION.TPSDUREF sourceRef = connection.addNewTPSDUREF();
            sourceRef.setDEST(PDUTRIGGERINGSUBTYPESENUM.PDU_TRIGGERING);
            setText(sourceRef, triggering.getPath());
        }
        // A null address or an unresolved lookup leaves that reference out, and the target
        // reference is appended before the source one.
        if(getTrgAddress() != null) {
            final AsrDoIpLogicAddress trgAdd = getModel().findElementWithTpAddressNetElement(AsrDoIpLogicAddress.class, clusterName, getTrgAddress());
            if(trgAdd != null) {
                final DOIPTPCONNECTION.DOIPTARGETADDRESSREF trgAddRef = connection.addNewDOIPTARGETADDRESSREF();
                trgAddRef.setDEST(DOIPLOGICADDRESSSUBTYPESENUM.DO_IP_LOGIC_ADDRESS);
                setText(trgAddRef, trgAdd.getPath());
            }
        }
        if(getSrcAddress() != null) {
            final AsrDoIpLogicAddress srcAdd = getModel().findElementWithTpAddressNetElement(AsrDoIpLogicAddress.class, clusterName, getSrcAddress());
            if(srcAdd != null) {
                final DOIPTPCONNECTION.DOIPSOURCEADDRESSREF srcAddRef = connection.addNewDOIPSOURCEADDRESSREF();
                srcAddRef.setDEST(DOIPLOGICADDRESSSUBTYPESENUM.DO_IP_LOGIC_ADDRESS);
                setText(srcAddRef, srcAdd.getPath());
            }
        }
    }
}
