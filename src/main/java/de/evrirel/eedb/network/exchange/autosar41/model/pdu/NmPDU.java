/*
 * Exports a network-management PDU. The constructor sets the type NM_PDU and builds signal-to-PDU
 * mappings from every signal position of the message. exportInternal writes the short name, the
 * optional length, and the mappings, each through its own export.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.pdu;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackagePDU;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.NMPDU;
import org.autosar.schema.r40.PDUSUBTYPESENUM;

public class NmPDU extends AbstractSignalPDU<ARPACKAGE.ELEMENTS> {
    public NmPDU(AutosarExportModel41 model, PackagePDU pkg, Bus bus, Message msg) {
        super(model, pkg, bus, msg, PDUSUBTYPESENUM.NM_PDU, Integer.valueOf(-1));
        // Uses all signal positions the message returns for the model configuration, with no mux
        // or validity filtering done here.
        initSignalMappings(bus, msg, msg.getSignalPositions(model.getCfg()));
    }

    @Override
    protected void exportInternal(AutosarExportContext41 context, ARPACKAGE.ELEMENTS elements) {
        NMPDU e = registerForUUID(context, elements.addNewNMPDU());
        e.addNewSHORTNAME().setStringValue(getShortName());
        if (getLength() != null) {
            e.addNewLENGTH().setStringValue(String.valueOf(getLength()));
        }
        // The mappings container is left out completely when there are no mappings.
        if (!signalMappings.isEmpty()) {
            NMPDU.ISIGNALTOIPDUMAPPINGS m = e.addNewISIGNALTOIPDUMAPPINGS();
            for (AbstractSignalToPDUMapping sigMap : signalMappings) {
                sigMap.export(context, m);
            }
        }
    }
}
