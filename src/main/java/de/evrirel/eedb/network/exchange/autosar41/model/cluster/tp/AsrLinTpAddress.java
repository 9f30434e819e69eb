/*
 * Represents one LIN TP address for the AUTOSAR 4 export. The constructor names it TA_ plus the
 * address and records the bus short name as its net element. exportInternal appends a TP-ADDRESS
 * holding that name and the address value.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.cluster.tp;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;

import java.util.Collection;
import java.util.List;

import org.autosar.schema.r40.LINTPCONFIG;
import org.autosar.schema.r40.TPADDRESS;

public class AsrLinTpAddress extends AbstractAsrTpAddress<LINTPCONFIG.TPADDRESSS> {

    public AsrLinTpAddress(final AutosarExportModel41 model, final AsrLinTpConfig parent, final LINBus bus, final Collection<ECU> filterEcu, final Long address,
                           final List<IDBObject> uuids) {
        // Filtered by bus and by the ECUs that reference this address; no CPU port filter applies.
        super(model, parent, FilterFactory.createBusFilter(bus), FilterFactory.createEcuFilter(filterEcu), FilterFactory.noFilter(), address, uuids);
        // For example, address 5 gives the short name TA_5.
        setShortNameFromConstant("TA_" + address);
        this.netElementName = getShortNameFromElement(bus);
    }

    @Override
    protected void exportInternal(final AutosarExportContext41 context, final org.autosar.schema.r40.LINTPCONFIG.TPADDRESSS element) {
        final TPADDRESS add = element.addNewTPADDRESS();
        // Further children go onto the element returned by registerForUUID, not onto the one
        // created just before.
        final TPADDRESS tpAddress = registerForUUID(context, add);
        tpAddress.addNewSHORTNAME().setStringValue(getShortName());
        // Written in decimal, so address 5 becomes the text 5.
        tpAddress.addNewTPADDRESS().setStringValue(String.valueOf(address));
    }
}
