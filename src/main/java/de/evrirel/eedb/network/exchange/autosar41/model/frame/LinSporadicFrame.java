/*
 * Exports a LIN sporadic frame with its short name, an optional description and one
 * substituted-frame reference per collected member name. Each reference points at the path of the
 * LinUnconditionalFrame that the model holds under this frame's bus name and the member's name.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.frame;

import de.evrirel.eedb.network.businessobjects.can.LINComposedFrame;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackageFrame;

import java.util.Collections;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.LINSPORADICFRAME;
import org.autosar.schema.r40.LINUNCONDITIONALFRAMESUBTYPESENUM;

public class LinSporadicFrame extends LinKplFrame {

    public LinSporadicFrame(AutosarExportModel41 model, PackageFrame framePackage, LINBus bus, LINComposedFrame m) {
        super(model, framePackage, bus, m);
    }

    @Override
    protected void exportInternal(AutosarExportContext41 ctx, ARPACKAGE.ELEMENTS elems) {
        LINSPORADICFRAME lin = registerForUUID(ctx, elems.addNewLINSPORADICFRAME());
        lin.addNewSHORTNAME().setStringValue(getShortName());
        if (description != null) {
            setDescription(lin.addNewDESC());
        }
        // The references container is created only when at least one member frame was collected,
        // so an empty list produces no SUBSTITUTEDFRAMEREFS element.
        if (!linFrameNames.isEmpty()) {
            // Sorting fixes the output order, so members B and A are written as references to A,
            // then B; the inherited list is reordered in place.
            Collections.sort(linFrameNames);
            LINSPORADICFRAME.SUBSTITUTEDFRAMEREFS refs = lin.addNewSUBSTITUTEDFRAMEREFS();
            for (String name : linFrameNames) {
                LinUnconditionalFrame f = (getModel())
                        .findElementWithBusMsgName(LinUnconditionalFrame.class, busName, name);
                LINSPORADICFRAME.SUBSTITUTEDFRAMEREFS.SUBSTITUTEDFRAMEREF ref = refs.addNewSUBSTITUTEDFRAMEREF();
                ref.setDEST(LINUNCONDITIONALFRAMESUBTYPESENUM.LIN_UNCONDITIONAL_FRAME);
                setText(ref, f.getPath());
            }
        }
    }

}
