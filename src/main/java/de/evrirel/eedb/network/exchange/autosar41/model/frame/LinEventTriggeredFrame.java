/*
 * Exports a LIN event-triggered frame built from a composed LIN frame, with its setup inherited
 * from LinKplFrame. Export writes the short name and an optional description. It then writes one
 * reference for each unconditional frame named in linFrameNames, and each name is resolved through
 * the model, by bus and frame name, to that frame's path.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.frame;

import de.evrirel.eedb.network.businessobjects.can.LINComposedFrame;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackageFrame;

import java.util.Collections;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.LINEVENTTRIGGEREDFRAME;
import org.autosar.schema.r40.LINUNCONDITIONALFRAMESUBTYPESENUM;

public class LinEventTriggeredFrame extends LinKplFrame
{
    public LinEventTriggeredFrame(final AutosarExportModel41 model, final PackageFrame framePackage, final LINBus bus, final LINComposedFrame linComposedFrame)
    {
        super(model, framePackage, bus, linComposedFrame);
    }

    @Override
    protected void exportInternal(final AutosarExportContext41 context, final ARPACKAGE.ELEMENTS elements)
    {
        final LINEVENTTRIGGEREDFRAME linEvTriggeredFrame = registerForUUID(context, elements.addNewLINEVENTTRIGGEREDFRAME());
        linEvTriggeredFrame.addNewSHORTNAME().setStringValue(getShortName());

        // DESC is written only when a description exists.
        if (description != null)
        {
            setDescription(linEvTriggeredFrame.addNewDESC());
        }

        // The reference container is created only for a non-empty name list, so an event-triggered
        // frame with no frames gets no LIN-UNCONDITIONAL-FRAME-REFS element.
        if (!this.linFrameNames.isEmpty())
        {
            // Sorting in place makes the reference order alphabetical and repeatable. It also
            // reorders the inherited list itself.
            Collections.sort(this.linFrameNames);
            final LINEVENTTRIGGEREDFRAME.LINUNCONDITIONALFRAMEREFS refs = linEvTriggeredFrame.addNewLINUNCONDITIONALFRAMEREFS();

            for (final String name : this.linFrameNames)
            {
                // Each name is looked up as a LinUnconditionalFrame on this frame's bus.
                final LinUnconditionalFrame f = getModel().findElementWithBusMsgName(LinUnconditionalFrame.class, this.busName, name);

                final LINEVENTTRIGGEREDFRAME.LINUNCONDITIONALFRAMEREFS.LINUNCONDITIONALFRAMEREF linUnconditionalFrameRef = refs.addNewLINUNCONDITIONALFRAMEREF();
                linUnconditionalFrameRef.setDEST(LINUNCONDITIONALFRAMESUBTYPESENUM.LIN_UNCONDITIONAL_FRAME);
                setText(linUnconditionalFrameRef, f.getPath());
            }
        }
    }
}
