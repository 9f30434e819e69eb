/*
 * Specializes the ECU/bus/direction PDU group for one wake-up function cluster. Its short name
 * gains "__PNC" and the cluster's order number in hex before the direction suffix, and its
 * communication mode is a CAN PNC send or receive string ending in the same hex number, whatever
 * the bus type.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.pdugroup;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.wus.WUSFunctionCluster;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.IECUFilterable;
import de.evrirel.eedb.network.exchange.autosar32.model.PackageIPDUGroup;

import org.autosar.x322.IPDUGROUP;

/**
 * Implementation of PDU Group for AutosarExportModel.
 * 
 * 
 */
public class PDUGroupPNC extends PDUGroup implements IECUFilterable
{

    private static final String CAN_RECEIVE_PNC = "CAN_Receive_PNC";
    private static final String CAN_SEND_PNC = "CAN_Send_PNC";
    private static final String RX_SUFFIX = "_Rx";
    private static final String TX_SUFFIX = "_Tx";
    private static final String PNC_MARKER = "__PNC";
    String pncGroup;
    String wusClusterName;
    
    
    public PDUGroupPNC(AutosarExportModel32 model, PackageIPDUGroup packageIPDUGroup, Bus bus, ECU ecu, WUSFunctionCluster wusCluster, boolean sending)
    {
        super(model, packageIPDUGroup, bus, ecu, sending);
        // Hex text of the order number; for order number 26 this is "1a".
        this.pncGroup = Integer.toHexString(wusCluster.getOrderNumber());
        this.wusClusterName = getShortNameFromElement(wusCluster);
        // Replaces the name the parent constructor set; for order number 26 and sending it ends in
        // "__PNC1a_Tx". PNCMapping finds these groups by a short name built with the same marker,
        // hex number and "_Rx" suffix.
        setShortNameFromElement(null, PNC_MARKER + Integer.toHexString(wusCluster.getOrderNumber()) + (sending ? TX_SUFFIX : RX_SUFFIX), ecu, bus);
        // Re-set so the discriminator follows the replaced short name rather than the parent's.
        setUuidDiscriminator(getShortName());
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    protected void setCommunicationMode(IPDUGROUP pduGroupPackage)
    {
        // For sending and order number 26 this yields "CAN_Send_PNC1a"; the receive variant yields
        // "CAN_Receive_PNC1a".
        pduGroupPackage.setCOMMUNICATIONMODE(new StringBuilder(sending ? CAN_SEND_PNC : CAN_RECEIVE_PNC).append(pncGroup).toString());
    }
}
