/*
 * Base for LIN frames that bundle other LIN frames. On construction it collects, from the composed
 * frame, the short names of member frames to be referenced, so subclasses can read linFrameNames
 * when they export.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.frame;

import de.evrirel.eedb.network.businessobjects.can.LINComposedFrame;
import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackageFrame;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Autosar ELEMT of type LinKplFrame
 */
public abstract class LinKplFrame extends Frame {

    protected List<String> linFrameNames = new ArrayList<String>();

    public LinKplFrame(AutosarExportModel41 model, PackageFrame framePackage, LINBus bus, LINComposedFrame m) {
        super(model, framePackage, bus, m);

        Collection<LINFrame> linFrames = m.getFrames();
        for (LINFrame frame : linFrames) {
            // A member frame is kept only if it is active in the model's configuration and its
            // message structure is valid on this bus, so the list can stay empty.
            if (frame.isActive(model.getCfg())
                    && model.isValidStructureOnBus(frame.getMessageStructure(), bus)) {
                linFrameNames.add(getShortNameFromElement(frame));
            }
        }
    }

}
