/*
 * Represents one direction of a diagnostic transport-protocol connection as an AUTOSAR
 * USER-DEFINED-I-PDU. The constructor chooses source and target addresses by direction and
 * addressing mode and builds the short name from them, so two directions of the same connection
 * get distinct names. matches compares a connection key against these stored values.
 * exportInternal writes short name, length and the TP channel type as CDD-TYPE.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.pdu;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMConnection;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackagePDU;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarTPConnection;
import de.tellevo.util.ObjectUtilities;
import de.tellevo.util.StringUtilities;

import java.util.Collection;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.PDUSUBTYPESENUM;
import org.autosar.schema.r40.USERDEFINEDIPDU;

public class UserDefinedIPDU extends AbstractDiagnosticPDU< ARPACKAGE.ELEMENTS>
                                                           implements
                                                               IAutosarTPConnection {
    /**
     * Prefix placed in front of the generated short name.
     */
    public static final String PREFIX = "CDD_";
    private final Long srcAddress, trgAddress;
    private final boolean isFlowControlDirection, isMulticast;
    private final String tpChannelType;

    public UserDefinedIPDU(AutosarExportModel41 model, PackagePDU packagePDU, Bus bus, TPMConnection tpConn, Collection<ECU> ecus,
            Message reqMsg, boolean isFlowControlDir, Integer length) {
        // The ECU and CPU-port filters and the UUID source objects are derived from the request
        // message and the connection's ECUs; the Ethernet flag is passed when the bus is an
        // EthernetBus.
        super(model, packagePDU, bus,
                getShortNameFromElement(reqMsg),
                bus instanceof EthernetBus,
                FilterFactory.createEcuFilter(ecus),
                FilterFactory.createCPUPortFilter(model, bus, reqMsg.getMessageStructure()),
                AutosarExportHelper.getUUIDsForTpElem(bus, tpConn.getConnection(), reqMsg, ecus).toArray(new IDBObject[0]));
        this.isFlowControlDirection = isFlowControlDir;
        this.isMulticast = tpConn.isMulticast();
        this.tpChannelType = getShortNameFromElement(tpConn.getTPChannelType());
        // Example with SA 16 and TA 32: the request direction gives source 16 and target 32, flow
        // control gives source 32 and target 16, and multicast leaves the target null.
        this.srcAddress = !this.isFlowControlDirection ? tpConn.getSA() : tpConn.getTA();
        this.trgAddress = isMulticast ? null : isFlowControlDirection ? tpConn.getSA() : tpConn.getTA();
        // Multicast connections are named Functional, all others Physical.
        setShortNameFromElement(PREFIX, bus, tpConn.getTPChannelType(), srcAddress,
                trgAddress, isMulticast ? "Functional" : "Physical");
        setType(PDUSUBTYPESENUM.USER_DEFINED_I_PDU);
        setLength(length);
        // msgName is set only after the short name has been built.
        this.msgName = getShortName();
    }

    @Override
    public boolean isMulticast() {
        return this.isMulticast;
    }

    @Override
    public boolean isFlowControlDirection() {
        return this.isFlowControlDirection;
    }

    @Override
    public Long getSrcAddress() {
        return this.srcAddress;
    }

    @Override
    public Long getTrgAddress() {
        return this.trgAddress;
    }

    @Override
    public String getTPChannelType() {
        return this.tpChannelType;
    }

    @Override
    public boolean matches(String bus, String tpChType, Long srcAdd, Long trgAdd, boolean isMC, boolean isFlowControlDir) {
        // Bus and channel type compare case-insensitively; the target address is ignored when this
        // PDU is multicast, while multicast flag and direction must both match exactly.
        return StringUtilities.equalsIgnoreCase(getBusName(), bus)
                && StringUtilities.equalsIgnoreCase(getTPChannelType(), tpChType)
                && ObjectUtilities.areObjectsEqual(getSrcAddress(), srcAdd)
                && (isMulticast() ||
                        (!isMulticast() && ObjectUtilities.areObjectsEqual(getTrgAddress(), trgAdd)))
                && isFlowControlDirection() == isFlowControlDir
                && isMulticast() == isMC;
    }

    @Override
    protected void exportInternal(AutosarExportContext41 context, org.autosar.schema.r40.ARPACKAGE.ELEMENTS elements) {
        final org.autosar.schema.r40.USERDEFINEDIPDU e = registerForUUID(context, elements.addNewUSERDEFINEDIPDU());

        e.addNewSHORTNAME().setStringValue(getShortName());
        // The length passed to the constructor must be non-null here, since it is written via
        // toString.
        e.addNewLENGTH().setStringValue(getLength().toString());

        // The channel type's short name becomes the CDD type.
        e.addNewCDDTYPE().setStringValue(this.tpChannelType);
    }

}
