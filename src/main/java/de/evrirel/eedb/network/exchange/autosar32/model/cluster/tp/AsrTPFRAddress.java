/*
 * Turns a FlexRay transport-protocol node into an AUTOSAR 3.2 TP address element. The constructor
 * copies the node's numeric address and the bus short name, and export later writes a TPADDRESS
 * with that short name and number into a physical channel's address list. The stored bus name lets
 * callers keep only the addresses of one bus through matches.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.cluster.tp;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.tpmodel.fr.TPFRMNode;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar32.model.cluster.AbstractPhysicalChannel;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarBusName;
import de.tellevo.util.StringUtilities;

import java.math.BigInteger;

import org.autosar.x322.FLEXRAYPHYSICALCHANNEL;
import org.autosar.x322.TPADDRESS;

/**
 * AUTOSAR TP FR address. <br>
 * Datatype: <i>TPADDRESS</i>
 */
public class AsrTPFRAddress extends AbstractModelElement implements IAutosarBusName {

    /**
     * Prefix of the short-name base; a node with address 5 passes "TA_5" on to
     * setShortNameFromElement together with its ECU and bus.
     */
    private static final String TA = "TA_";

    private final Long address;    
    private final String busName;

    public AsrTPFRAddress(AutosarExportModel32 model,
            AbstractPhysicalChannel parent, Bus bus, TPFRMNode tpNode) {
        super(model, parent, bus, tpNode.getEcu(), tpNode.getTPNodeInstance());
        address = tpNode.getAddress();
        // Captured once here so that getBusName and matches compare against the bus short name
        // without going back to the bus object.
        busName = getShortNameFromElement(bus);
        setShortNameFromElement(TA + tpNode.getAddress(), "", tpNode.getEcu(), bus);
    }

    public void export(AutosarExportContext32 _context, FLEXRAYPHYSICALCHANNEL.TPADDRESSS tpADDRESSES) {
        // The new TPADDRESS is registered for a UUID through the export context before any of its
        // fields are filled.
        TPADDRESS tpADDRESS = registerForUUID(_context, tpADDRESSES.addNewTPADDRESS());
        tpADDRESS.setSHORTNAME(getShortName());
        // The schema setter takes a BigInteger, so the stored Long is widened with
        // BigInteger.valueOf.
        tpADDRESS.setTPADDRESS(BigInteger.valueOf(address));
    }
    
    /**
     * Returns the address.
     * 
     * @return the address
     */
    public Long getAddress() {
        return address;
    }

    /* (non-Javadoc)
     * @see de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarBusName#getBusName()
     */
    @Override
    public String getBusName() {
        return busName;
    }

    /* (non-Javadoc)
     * @see de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarBusName#matches(java.lang.String)
     */
    @Override
    public boolean matches(String bus) {
        // Compares the given name with the bus short name captured in the constructor, letting
        // callers test whether this address belongs to a given bus.
        return StringUtilities.equals(getBusName(), bus);
        
    }
}
