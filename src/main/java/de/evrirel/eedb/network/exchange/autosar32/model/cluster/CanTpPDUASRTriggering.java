/*
 * Models one direction of a CAN transport-protocol connection as an I-PDU triggering for AUTOSAR
 * 3.2 export. The constructor derives the source and target addresses from the connection and the
 * flow-control flag. From them it builds the short name, the message name and the filter. The same
 * bus, channel type, addresses, multicast flag and direction then act as a lookup key. matches
 * compares them with given values, getPDU uses them to find the PDU in the export model, and
 * fillPortRefs uses them to find the ECU port references it writes.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.cluster;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tpmodel.can.TPCANMConnection;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.ecu.EcuCanTpIPDUPort;
import de.evrirel.eedb.network.exchange.autosar32.model.pdu.AbstractPDU;
import de.evrirel.eedb.network.exchange.autosar32.model.pdu.DcmPDU;
import de.evrirel.eedb.network.exchange.autosar32.model.pdu.UserDefinedIPDU;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarTPConnection;
import de.tellevo.util.ObjectUtilities;
import de.tellevo.util.StringUtilities;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.autosar.x322.IPDUPORTSUBTYPESENUM;
import org.autosar.x322.IPDUTRIGGERING;

public class CanTpPDUASRTriggering extends PDUASRTriggering implements IAutosarTPConnection
{
    private final boolean isFlowControlDirection;
    private final boolean isMulticast;
    private final Long srcAddress;
    private final Long trgAddress;
    private final String tpChannelType;

    public CanTpPDUASRTriggering(AutosarExportModel32 model, AbstractPhysicalChannel channel, Bus bus, Collection<ECU> ecus, Message reqMsg, TPCANMConnection tpConn, boolean isFlowControlDir)
    {
        super(model, channel, bus, ecus, reqMsg, tpConn);
        isFlowControlDirection = isFlowControlDir;
        isMulticast = tpConn.isMulticast();

        tpChannelType = getShortNameFromElement(tpConn.getTPChannelType());
        // In flow-control direction the roles swap: with SA 0x10 and TA 0x20, a flow-control
        // triggering gets source 0x20 and target 0x10.
        srcAddress = isFlowControlDirection ? tpConn.getTA() : tpConn.getSA();
        // A multicast connection gets no target address, so trgAddress stays null and all later
        // lookups are made with a null target.
        trgAddress = isMulticast ? null : (isFlowControlDirection ? tpConn.getSA() : tpConn.getTA());
        // The name joins a prefix picked by the inherited isDiagnose flag, the bus, the channel
        // type, both addresses and the addressing mode, so the two directions of one connection
        // get different names.
        setShortNameFromElement("PT_" + (isDiagnose ? "DCM_" : "CDD_"), bus, tpConn.getTPChannelType(), srcAddress, trgAddress, isMulticast ? "Functional" : "Physical");
        msgName = getConnectionPduName(bus, tpConn, srcAddress, trgAddress);
        // The filter is set to the same connection PDU name as msgName.
        filter = getConnectionPduName(bus, tpConn, srcAddress, trgAddress);
    }

    @Override
    public boolean isMulticast()
    {
        return isMulticast;
    }

    @Override
    public boolean isFlowControlDirection()
    {
        return isFlowControlDirection;
    }

    @Override
    public Long getSrcAddress()
    {
        return srcAddress;
    }

    @Override
    public Long getTrgAddress()
    {
        return trgAddress;
    }

    @Override
    public String getTPChannelType()
    {
        return tpChannelType;
    }

    @Override
    public boolean matches(String bus, String tpChType, Long srcAdd, Long trgAdd, boolean isMC, boolean isFlowControlDir)
    {
        // Bus name and channel type are compared ignoring case; the addresses and both flags must
        // match exactly.
        return StringUtilities.equalsIgnoreCase(getBusName(), bus) && StringUtilities.equalsIgnoreCase(getTPChannelType(), tpChType) && ObjectUtilities.areObjectsEqual(getSrcAddress(), srcAdd)
                && ObjectUtilities.areObjectsEqual(getTrgAddress(), trgAdd) && isFlowControlDirection() == isFlowControlDir && isMulticast() == isMC;
    }

    @Override
    protected AbstractPDU getPDU()
    {
        // A diagnostic connection is looked up as a DcmPDU, any other as a UserDefinedIPDU, with
        // the same key this triggering holds.
        return (getModel()).findElementWithTPConnectionParameters(isDiagnose ? DcmPDU.class : UserDefinedIPDU.class, getBusName(), getTPChannelType(), getSrcAddress(),
                getTrgAddress(), isMulticast(), isFlowControlDirection());
    }

    @Override
    protected void fillPortRefs(AutosarExportContext32 _context, IPDUTRIGGERING pduTRIGGERING)
    {
        List<String> ipduPortRefs = getModel().findFilteredElementRefsWithTPConnectionParameters(_context, EcuCanTpIPDUPort.class, getBusName(), getTPChannelType(),
                getSrcAddress(), getTrgAddress(), isMulticast(), isFlowControlDirection());
        // Sorting gives the port references a stable order in the output.
        Collections.sort(ipduPortRefs);

        if (!ipduPortRefs.isEmpty())
        {
            IPDUTRIGGERING.IPDUPORTREFS pduPortRefs = pduTRIGGERING.addNewIPDUPORTREFS();
            for (String portRef : ipduPortRefs)
            {
                // The check uses msgName and busName, not portRef, so for one triggering either
                // every reference is written or none; in the latter case the container just added
                // stays empty.
                if (getModel().isEcuContains(_context.getEcuHashedNamesUnsorted(), msgName, busName))
                {
                    IPDUTRIGGERING.IPDUPORTREFS.IPDUPORTREF ipduPortRef = pduPortRefs.addNewIPDUPORTREF();
                    ipduPortRef.setDEST(IPDUPORTSUBTYPESENUM.I_PDU_PORT);
                    setText(ipduPortRef, portRef);
                }
            }
        }
    }

}
