/*
 * Models a CAN frame for a single message. The base constructor derives the names, length, PDU
 * type and byte order. This class then always adds one plain PDU-to-frame mapping and, for
 * active-secure messages of PDU type 6, a second secured mapping. Export writes the short name,
 * the optional length and the exportable mappings in insertion order.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.frame;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackageFrame;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.CANFRAME;
import org.autosar.schema.r40.PDUTOFRAMEMAPPING;

public class CANFrame extends Frame
{
    public CANFrame(final AutosarExportModel41 model, final PackageFrame framePackage, final Bus bus, final Message msg)
    {
        super(model, framePackage, bus, msg);
        pduToFrameMappings.add(new PduToFrameMapping(this, bus, msg));

        // getpduType already holds the computed type here, because the base constructor ran init
        // before this line.
        if (initActiveSecure(bus, msg, getpduType()))
        {
            pduToFrameMappings.add(new ActiveSecurePduToFrameMapping(this, bus, msg));
        }
    }

    @Override
    protected void exportInternal(final AutosarExportContext41 context, final ARPACKAGE.ELEMENTS elements)
    {
        final CANFRAME canFrame = registerForUUID(context, elements.addNewCANFRAME());

        canFrame.addNewSHORTNAME().setStringValue(getShortName());

        if (length != null)
        {
            // FRAME-LENGTH is written only when a length is known.
            canFrame.addNewFRAMELENGTH().setStringValue(String.valueOf(length));
        }

        final CANFRAME.PDUTOFRAMEMAPPINGS mappings = canFrame.addNewPDUTOFRAMEMAPPINGS();

        for (final PduToFrameMapping pduToFrameMapping : pduToFrameMappings)
        {
            if (pduToFrameMapping.isExportable(context))
            {
                final PDUTOFRAMEMAPPING frameMapping = mappings.addNewPDUTOFRAMEMAPPING();
                pduToFrameMapping.export(context, frameMapping);
            }
        }
    }
}
