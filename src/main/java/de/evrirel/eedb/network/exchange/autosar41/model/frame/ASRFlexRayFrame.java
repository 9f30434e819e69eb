/*
 * Models a FlexRay frame built from a transient frame description that may carry several PDUs. The
 * constructor uses the frame id as both the short name and the match key, and computes the length
 * from the transient frame. It creates a PDU-to-frame mapping for each PDU instance that is valid
 * on the bus, plus an active-secure mapping when that PDU qualifies. Export writes the frame with
 * its length and every mapping whose isExportable check passes for the context.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.frame;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.can.TransientFlexRayFrame;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackageFrame;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackagePDU;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarBusMessageTFlexrayFrame;
import de.tellevo.util.StringUtilities;

import java.util.List;
import java.util.TreeSet;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.FLEXRAYFRAME;
import org.autosar.schema.r40.PDUTOFRAMEMAPPING;

public class ASRFlexRayFrame extends Frame implements IAutosarBusMessageTFlexrayFrame
{
    /**
     * Frame id of the transient frame. It serves as the short name and is compared
     * case-insensitively in matches.
     */
    private final String tFlexrayFrameName;

    public ASRFlexRayFrame(final AutosarExportModel41 model, final PackageFrame framePackage, final Bus bus, final TransientFlexRayFrame tFrame, final List<IDBObject> uuids)
    {
        super(model, framePackage, bus, tFrame, uuids);

        this.tFlexrayFrameName = tFrame.getFrameId();
        setShortNameFromConstant(tFrame.getFrameId());
        // The helper's value is narrowed to int before it is stored in the inherited length field.
        length = (int) AutosarExportHelper.getLengthForTransientFlexRayFrame(tFrame);

        // Copying the timings into a TreeSet orders the PDU instances by their natural ordering
        // and drops any that compare equal. Mappings are therefore created, and later exported, in
        // that sorted order.
        final TreeSet<TransientFlexRayFrame.PDUInst> frameAsts = new TreeSet<>(tFrame.getTimings());

        for (final TransientFlexRayFrame.PDUInst pduInst : frameAsts)
        {
            final PDU pdu = pduInst.getPdu();

            // A PDU instance without a PDU, or whose message structure is not valid on this bus,
            // gets no mapping at all.
            if (pdu != null && model.isValidStructureOnBus(pdu.getMessageStructure(), bus))
            {
                pduToFrameMappings.add(new PduToFrameMapping(this, bus, pduInst));

                // The inherited check passes only when the PDU is active-secure on this bus and
                // its PDU type, computed for this bus, is 6.
                if (initActiveSecure(bus, pdu, PackagePDU.getPDUType(model, bus, pdu)))
                {
                    pduToFrameMappings.add(new ActiveSecurePduToFrameMapping(this, bus, pduInst));
                }
            }
        }

        // The UUID discriminator is set after the short name, so it equals the frame id.
        setUuidDiscriminator(getShortName());
    }

    @Override
    public String getTransientFlexrayFrameName()
    {
        return this.tFlexrayFrameName;
    }

    @Override
    public boolean matches(final String bus, final String msg, final String frame)
    {
        // Matches only when the inherited bus and message check passes and the frame id equals the
        // given frame name, ignoring case.
        return matches(bus, msg) && StringUtilities.equalsIgnoreCase(this.tFlexrayFrameName, frame);
    }

    @Override
    protected void exportInternal(final AutosarExportContext41 context, final ARPACKAGE.ELEMENTS elements)
    {
        final FLEXRAYFRAME frFrame = registerForUUID(context, elements.addNewFLEXRAYFRAME());

        frFrame.addNewSHORTNAME().setStringValue(getShortName());

        // FRAME-LENGTH is omitted when no length was determined.
        if (length != null)
        {
            frFrame.addNewFRAMELENGTH().setStringValue(length.toString());
        }

        final FLEXRAYFRAME.PDUTOFRAMEMAPPINGS mappings = frFrame.addNewPDUTOFRAMEMAPPINGS();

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
