/*
 * Exports a message as an AUTOSAR USER-DEFINED-PDU named with a CDD_ prefix, carrying signal
 * mappings built from the message's signal positions in the model's configuration, and a CDD-TYPE
 * of BAP for BAP-type messages or EID otherwise.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.pdu;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackagePDU;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.USERDEFINEDPDU;

public class UserDefinedPDU extends AbstractSignalPDU< ARPACKAGE.ELEMENTS> {
    private static final String EID = "EID", BAP = "BAP";
    private static final String CDD = "CDD_";
    String cddType;

    public UserDefinedPDU(AutosarExportModel41 model, PackagePDU packagePDU, Bus bus, Message msg) {
        super(model, packagePDU, bus, msg, -1);

        // The short name is built from the prefix, the message and the bus, with no extra string
        // part.
        setShortNameFromElement(CDD, (String) null, msg, bus);
        // Signal positions are taken for the model's configuration, so only those valid there are
        // mapped.
        initSignalMappings(bus, msg, msg.getSignalPositions(model.getCfg()));
        cddType = msg.isTypeBAP() ? BAP : EID;
    }

    @Override
    protected void exportInternal(AutosarExportContext41 context, ARPACKAGE.ELEMENTS elements) {
        final USERDEFINEDPDU e = registerForUUID(context, elements.addNewUSERDEFINEDPDU());

        e.addNewSHORTNAME().setStringValue(getShortName());
        // Length is optional here and omitted when not set.
        if(getLength() != null)
            e.addNewLENGTH().setStringValue(String.valueOf(getLength()));
        e.addNewCDDTYPE().setStringValue(cddType);
    }
}
