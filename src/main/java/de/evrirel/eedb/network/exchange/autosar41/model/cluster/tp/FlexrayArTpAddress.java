/*
 * Represents one TP address inside a FlexRay ArTp configuration, tied to a FlexRay cluster, a set
 * of ECUs and a numeric address. The constructor filters by the cluster's busses and the given
 * ECUs, stores the cluster's short name as the net element name, and builds the short name from
 * the prefix, the address and the cluster. Export writes a TP-ADDRESS holding that short name and
 * the address as decimal text.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.cluster.tp;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;

import java.util.Collection;
import java.util.List;

import org.autosar.schema.r40.FLEXRAYARTPCONFIG;

public class FlexrayArTpAddress extends AbstractAsrTpAddress<FLEXRAYARTPCONFIG.TPADDRESSS> {

    private static final String TA = "tpAdress_";

    public FlexrayArTpAddress(AutosarExportModel41 model, FlexrayArTpConfig parent, FlexRayCluster cluster, Collection<ECU> ecus, Long address, List<IDBObject> uuids) {
        // No CPU port filter is applied. The address must be non-null, because its toString is
        // called when the short name is built.
        super(model, parent, FilterFactory.createBusFilter(FilterFactory.toIdSet(model.getBussesByNetElement(cluster))), FilterFactory.createEcuFilter(ecus), FilterFactory.noFilter(), address, uuids);

        this.netElementName = getShortNameFromElement(cluster);

        setShortNameFromElement(TA, address.toString(), cluster);
    }

    @Override
    protected void exportInternal(AutosarExportContext41 context, FLEXRAYARTPCONFIG.TPADDRESSS element) {
        var add = element.addNewTPADDRESS();
        var tpAddress = registerForUUID(context, add);
        tpAddress.addNewSHORTNAME().setStringValue(getShortName());
        // String.valueOf on the Long gives its decimal text, for example 42 becomes "42".
        tpAddress.addNewTPADDRESS().setStringValue(String.valueOf(address));
    }

}
