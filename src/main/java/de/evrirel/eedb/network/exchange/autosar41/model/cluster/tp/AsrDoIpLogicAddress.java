/*
 * One DoIP logic address inside a DoIP TP config, built by AsrDoIpTpConfig for each distinct
 * address it collects. The constructor derives bus, ECU and CPU-port filters from the Ethernet
 * cluster and from the ECUs that reference the address. It records the cluster's short name as the
 * net element name and fixes the short name from the address. exportInternal writes one
 * DOIPLOGICADDRESS holding that short name and the address.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.cluster.tp;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetCluster;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;

import java.util.Collection;
import java.util.List;

import org.autosar.schema.r40.DOIPLOGICADDRESS;
import org.autosar.schema.r40.DOIPTPCONFIG;

public class AsrDoIpLogicAddress extends AbstractAsrTpAddress<DOIPTPCONFIG.DOIPLOGICADDRESSS> {

    private static final String DLA = "DLA";

    public AsrDoIpLogicAddress(AutosarExportModel41 model, AsrDoIpTpConfig parent, EthernetCluster cluster,
            Collection<ECU> ecus, Long address, List<IDBObject> uuids) {
        // The bus filter uses the ids of the busses that the model maps to the cluster; the ECU
        // and CPU-port filters are limited to the ECUs passed in.
        super(model, parent,
                FilterFactory
                        .createBusFilter(FilterFactory.toIdSet(model.getBussesByNetElement(cluster))),
                FilterFactory.createEcuFilter(ecus), FilterFactory.createCPUPortFilter(model,
                        cluster.getBusses(model.getCfg()), ecus),
                address, uuids);
        // A base short name is set first. The call below then derives the final name from a
        // constant that ends with the address, for example the suffix _4096 for address 4096.
        setShortname(DLA);
        // Stored for the matches methods of the base class.
        this.netElementName = getShortNameFromElement(cluster);
        setShortNameFromConstant(DLA + "_" + "XIX" + "_" + address);
    }

    @Override
    public boolean isInAutosarDoIpContext() {
        return true;
    }

    @Override
    protected void exportInternal(AutosarExportContext41 context, DOIPTPCONFIG.DOIPLOGICADDRESSS addresss) {
        // The element is registered for UUID handling, and its address is written in decimal, so
        // 4096 becomes "4096".
        DOIPLOGICADDRESS doIpaddress = registerForUUID(context, addresss.addNewDOIPLOGICADDRESS());
        doIpaddress.addNewSHORTNAME().setStringValue(getShortName());
        doIpaddress.addNewADDRESS().setStringValue(String.valueOf(address));
    }

}
