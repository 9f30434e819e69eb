/*
 * Builds an N-PDU for AUTOSAR export in one of two ways: from a message, or from a name on a LIN
 * bus with its length fixed at 8. Both constructors set the type N_PDU and keep the description.
 * exportInternal writes the short name, the description if present, and the length if present.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.pdu;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetPDU;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackagePDU;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.PDUSUBTYPESENUM;

public class NPDU extends AbstractDiagnosticPDU<ARPACKAGE.ELEMENTS> {
    public NPDU(AutosarExportModel41 model, PackagePDU pkg, Bus bus, String msgName, String msgDesc,
            Message msg) {
        // The flag is true only when msg is an EthernetPDU. The ECU filter covers the ECUs the
        // model links to this message on the bus, and the length is then read from the message.
        super(model, pkg, bus, msg, (msg instanceof EthernetPDU), FilterFactory.createEcuFilter(model.getEcusByMsg(msg, bus)));
        initLength(msg);
        setType(PDUSUBTYPESENUM.N_PDU);
        description = msgDesc;
    }

    public NPDU(AutosarExportModel41 model, PackagePDU pkg, LINBus bus, String msgName, String msgDesc) {
        // With no message, the filter covers all ECUs of the LIN bus, the second filter is
        // noFilter, and the length is set directly.
        super(model, pkg, bus, msgName, false, FilterFactory.createEcuFilter(bus.getECUs(model.getCfg())),
                de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory.noFilter(), bus);
        setLength(8);
        setType(PDUSUBTYPESENUM.N_PDU);
        description = msgDesc;
    }

    /**
     * Relevance here is decided by isInAutosarTpContext alone.
     */
    @Override
    public boolean isInAutosarTpContextButAlsoRelevantForOthers() {
        return isInAutosarTpContext();
    }

    @Override
    protected void exportInternal(AutosarExportContext41 context, ARPACKAGE.ELEMENTS elements) {
        org.autosar.schema.r40.NPDU e = registerForUUID(context, elements.addNewNPDU());
        // DESC is added only when a description was given, and setDescription fills it.
        if (description != null) {
            setDescription(e.addNewDESC());
        }
        e.addNewSHORTNAME().setStringValue(getShortName());
        if (getLength() != null) {
            e.addNewLENGTH().setStringValue(String.valueOf(getLength()));
        }
    }
}
