/*
 * Models one CAN transport-protocol address on a physical channel and writes it as a TP-ADDRESS
 * element in the AUTOSAR export. The short name is fixed at construction as "TA_" plus the numeric
 * address. AsrTPCANChannel and AsrTPCANNode rebuild that same name, together with the bus name, to
 * look this element up, so the prefix and number format must stay in step with those lookups.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.cluster.tp;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar32.model.IECUFilterable;
import de.evrirel.eedb.network.exchange.autosar32.model.cluster.AbstractPhysicalChannel;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarBusName;
import de.tellevo.util.ObjectUtilities;

import java.math.BigInteger;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.autosar.x322.PHYSICALCHANNEL;
import org.autosar.x322.TPADDRESS;

public class AsrTPCANAddress extends AbstractModelElement implements IAutosarBusName, IECUFilterable
{
    private final static String TA = "TA_";
    private final Long          address;
    private final String        busName;
    private final Set<String>   useEcuNames = new HashSet<String>();

    public AsrTPCANAddress(AutosarExportModel32 model, AbstractPhysicalChannel parent, Bus bus, Long address,
        List<IDBObject> uuids)
    {
        super(model, parent, uuids.toArray(new IDBObject[0]));
        this.busName = getShortNameFromElement(bus);
        this.address = address;
        // For address 42 this gives the short name TA_42, which is the key the channel and node
        // classes search for.
        setShortNameFromConstant(TA + address);
    }

    public void export(AutosarExportContext32 _context, PHYSICALCHANNEL.TPADDRESSS tpAddresses)
    {
        TPADDRESS tpAddress = registerForUUID(_context, tpAddresses.addNewTPADDRESS());
        tpAddress.setSHORTNAME(getShortName());
        tpAddress.setTPADDRESS(BigInteger.valueOf(address));
    }

    public Long getAddress()
    {
        return address;
    }

    @Override
    public String getBusName()
    {
        return busName;
    }

    @Override
    public boolean matches(String bus)
    {
        return ObjectUtilities.areObjectsEqual(getBusName(), bus);
    }

    /**
     * In a filtered export the address belongs to the extract only if one of its use ECU names is
     * among the context's ECU names, so an empty set yields false.
     */
    @Override
    public boolean isNativelyInEcuExtract(AutosarExportContext32 _context)
    {
        if (!_context.isFiltered()) return true;

        for (String str : getUseEcuNames())
        {
            if (_context.getEcuNames().contains(str)) return true;
        }

        return false;
    }

    /**
     * Returns the field itself rather than a copy, so changes made through it affect
     * isNativelyInEcuExtract.
     */
    public Set<String> getUseEcuNames()
    {
        return useEcuNames;
    }

}
