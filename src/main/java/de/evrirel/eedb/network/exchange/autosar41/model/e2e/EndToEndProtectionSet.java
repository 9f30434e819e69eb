/*
 * Groups one EndToEndProtection per bus and message pair into the E2E protection set. The
 * constructor walks the bus-to-secure-messages map, so a message on two buses yields two
 * protections, and then sorts them. Export writes the set's short name and passes the shared
 * ENDTOENDPROTECTIONS element to each protection.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.e2e;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackageE2E;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.ENDTOENDPROTECTIONSET;

public class EndToEndProtectionSet extends AbstractModelElement<ARPACKAGE.ELEMENTS> {

    private static final String E2E_PROTECTION_SET = "E2E_ProtectionSet";

    /**
     * Sorted after construction so that the export order does not depend on the iteration order of
     * the map's keys.
     */
    private List<EndToEndProtection> endToEndProtections = new ArrayList<>();

    public EndToEndProtectionSet(AutosarExportModel41 model, PackageE2E parent, Map<Bus, Set<Message>> busToSecureMsg, Set<BigInteger> ecusIds) {
        // The set's filters cover every bus key and the given ECU IDs, while each child protection
        // builds narrower filters for its own bus and message.
        super(model, parent, FilterFactory.createBusFilter((Collection) busToSecureMsg.keySet()), FilterFactory.createEcuFilter(ecusIds),
                FilterFactory.createCPUPortFilter(model, busToSecureMsg));
        setShortNameFromConstant(E2E_PROTECTION_SET);
        for (Bus bus : busToSecureMsg.keySet()) {
            for (Message msg : busToSecureMsg.get(bus)) {
                endToEndProtections.add(new EndToEndProtection(getModel(), this, bus, msg));
            }
        }
        Collections.sort(endToEndProtections);
    }

    @Override
    protected void exportInternal(AutosarExportContext41 context, ARPACKAGE.ELEMENTS elements) {
        ENDTOENDPROTECTIONSET e2ePack = registerForUUID(context, elements.addNewENDTOENDPROTECTIONSET());
        e2ePack.addNewSHORTNAME().setStringValue(getShortName());
        // With an empty map no protections exist, so ENDTOENDPROTECTIONS is left out and only the
        // short name is written.
        if (!endToEndProtections.isEmpty()) {
            ENDTOENDPROTECTIONSET.ENDTOENDPROTECTIONS protections = e2ePack.addNewENDTOENDPROTECTIONS();
            for (EndToEndProtection p : endToEndProtections) {
                p.export(context, protections);
            }
        }
    }
}
