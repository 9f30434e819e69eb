/*
 * Models a diagnostic (DCM) I-PDU for one transport-protocol connection on a bus. The constructor
 * fixes the direction, the multicast flag, the channel type and the source and target addresses.
 * It uses these values to build the short name, which also becomes msgName. On CAN it derives a
 * request or response PDU type from the request message's DBC flags. matches lets callers locate
 * an existing PDU by bus, channel, addresses and flags. exportInternal writes a DCM-I-PDU with its
 * short name and, when present, its length and diag type.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.pdu;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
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
import org.autosar.schema.r40.DCMIPDU;
import org.autosar.schema.r40.DIAGPDUTYPE;
import org.autosar.schema.r40.DIAGPDUTYPESIMPLE;
import org.autosar.schema.r40.PDUSUBTYPESENUM;

public class DcmPDU extends AbstractDiagnosticPDU<ARPACKAGE.ELEMENTS> implements IAutosarTPConnection {
    
    public static final String PREFIX = "DCM_";
    
    /**
     * These fields are final and fixed in the constructor; together they identify the PDU in
     * matches.
     */
    private final boolean isFlowControlDirection;
    private final boolean isMulticast;
    private final Long srcAddress;
    private final Long trgAddress;
    private final String tpChannelType;
    /**
     * Stays null unless both the bus and the message are CAN and one of the flag combinations in
     * initDiagPduType holds.
     */
    private DIAGPDUTYPESIMPLE.Enum diagPduType;
    
    
    public DcmPDU(AutosarExportModel41 model, PackagePDU p, Bus bus, TPMConnection tpConn, Collection<ECU> ecus, Message reqMsg, boolean isFlowControlDir, Integer length) {
        // The Ethernet flag is passed to the parent, and the UUIDs come from the bus, connection,
        // request message and ECUs.
        super(model, p, bus, getShortNameFromElement(reqMsg), bus instanceof EthernetBus, FilterFactory.createEcuFilter(ecus),
              FilterFactory.createCPUPortFilter(model, bus, reqMsg.getMessageStructure()), AutosarExportHelper.getUUIDsForTpElem(bus, tpConn.getConnection(), reqMsg, ecus).toArray(new IDBObject[0]));
        
        this.isFlowControlDirection = isFlowControlDir;
        this.isMulticast = tpConn.isMulticast();
        
        if ((bus instanceof CANBus) && (reqMsg instanceof CANMessage)) {
           initDiagPduType((CANMessage) reqMsg);
        }
        
        tpChannelType = getShortNameFromElement(tpConn.getTPChannelType());
        
        // Request direction uses SA as source and TA as target; flow-control direction swaps them.
        // For example SA=0x10, TA=0x20 in flow control gives src=0x20, trg=0x10.
        srcAddress = !isFlowControlDirection ? tpConn.getSA() : tpConn.getTA();
        // Multicast connections have no target address, so trgAddress is null and the name carries
        // no target.
        trgAddress = isMulticast ? null : (isFlowControlDirection ? tpConn.getSA() : tpConn.getTA());
        
        // The name ends in "Functional" for multicast and "Physical" otherwise, so the two
        // addressing modes never share a name.
        setShortNameFromElement(PREFIX, bus, tpConn.getTPChannelType(), srcAddress, trgAddress, isMulticast ? "Functional" : "Physical");
        setType(PDUSUBTYPESENUM.DCM_I_PDU);
        setLength(length);
        
        // msgName is overwritten with the final DCM name after all naming is done.
        this.msgName = getShortName();
    }

    
    private void initDiagPduType(CANMessage canMsg) {
        // Flow-control direction pairs only with a diagnostic response, and request direction with
        // a request or state message. Any other combination leaves the type null.
        if (isFlowControlDirection && canMsg.isDBCDiagResponse()) {
            diagPduType = DIAGPDUTYPE.DIAG_RESPONSE;
        } else if (!isFlowControlDirection && (canMsg.isDBCDiagRequest() || canMsg.isDBCDiagState())) {
            diagPduType = DIAGPDUTYPE.DIAG_REQUEST;
        }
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
        return srcAddress;
    }


    @Override
    public Long getTrgAddress() {
        return trgAddress;
    }


    @Override
    public String getTPChannelType() {
        return tpChannelType;
    }

    
    @Override
    public boolean matches(String busName, String tpChannelType, Long srcAddress, Long trgAddress, boolean isMulticast, boolean isFlowControlDirection) {
        // Bus name and channel type compare case-insensitively. The target address is ignored when
        // this PDU is multicast, so any trgAddress matches then. Direction and multicast flags
        // must both be equal.
        return StringUtilities.equalsIgnoreCase(getBusName(), busName) 
            && StringUtilities.equalsIgnoreCase(getTPChannelType(), tpChannelType)
            && ObjectUtilities.areObjectsEqual(getSrcAddress(), srcAddress)
            && (isMulticast() 
                || !isMulticast() && ObjectUtilities.areObjectsEqual(getTrgAddress(), trgAddress))
            && isFlowControlDirection() == isFlowControlDirection
            && isMulticast() == isMulticast;
    }

    
    @Override
    protected void exportInternal(AutosarExportContext41 context, ARPACKAGE.ELEMENTS elem) {
        // The element is registered for UUID handling before its content is written.
        DCMIPDU e = registerForUUID(context, elem.addNewDCMIPDU());
        e.addNewSHORTNAME().setStringValue(getShortName());
        // LENGTH is written only when a length was given to the constructor.
        if (getLength() != null ) {
            e.addNewLENGTH().setStringValue(getLength().toString());
        }
        
        // DIAG-PDU-TYPE is omitted for non-CAN PDUs and for unmatched flag combinations.
        if (diagPduType != null) {
            e.addNewDIAGPDUTYPE().set(diagPduType);
        }
    }
    
}
