/*
 * Models a LIN unconditional frame and exports it together with its PDU-to-frame mappings. Each
 * constructor registers one plain mapping for its message. The general constructor adds a second,
 * active-secure mapping when initActiveSecure accepts the bus, message and PDU type.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.frame;

import de.evrirel.eedb.network.businessobjects.can.LINDiagnosticFrame;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackageFrame;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.LINUNCONDITIONALFRAME;
import org.autosar.schema.r40.PDUTOFRAMEMAPPING;

public class LinUnconditionalFrame extends Frame {

    public LinUnconditionalFrame(AutosarExportModel41 model, PackageFrame framePackage, Bus bus, Message m) {
        super(model, framePackage, bus, m);
        pduToFrameMappings.add(new PduToFrameMapping(this, bus, m));
        if (initActiveSecure(bus, m, getpduType())) {
            pduToFrameMappings.add(new ActiveSecurePduToFrameMapping(this, bus, m));
        }
    }

    /**
     * Diagnostic frames get only the plain mapping, with no active-secure check.
     */
    public LinUnconditionalFrame(AutosarExportModel41 model, PackageFrame framePackage, LINBus bus, LINDiagnosticFrame m) {
        super(model, framePackage, bus, m);
        pduToFrameMappings.add(new PduToFrameMapping(this, bus, m));
    }

    @Override
    protected void exportInternal(AutosarExportContext41 ctx, ARPACKAGE.ELEMENTS elems) {
        LINUNCONDITIONALFRAME lin = registerForUUID(ctx, elems.addNewLINUNCONDITIONALFRAME());
        lin.addNewSHORTNAME().setStringValue(getShortName());
        if (description != null) {
            setDescription(lin.addNewDESC());
        }
        // FRAME-LENGTH is written only when a length is set; a null length leaves the element out.
        if (length != null) {
            lin.addNewFRAMELENGTH().setStringValue(String.valueOf(length));
        }

        // The mappings container is always created, even when no mapping passes isExportable, in
        // which case it stays empty.
        LINUNCONDITIONALFRAME.PDUTOFRAMEMAPPINGS mappings = lin.addNewPDUTOFRAMEMAPPINGS();
        for (PduToFrameMapping pduToFrameMapping : pduToFrameMappings) {
            if (pduToFrameMapping.isExportable(ctx)) {
                PDUTOFRAMEMAPPING m = mappings.addNewPDUTOFRAMEMAPPING();
                pduToFrameMapping.export(ctx, m);
            }
        }
    }

}
