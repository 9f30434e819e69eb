/*
 * Fills PROCESSING-INFORMATION for a set of frames. It first collects the distinct signals of all
 * their signal positions and exports a coding for each through the coding exporter inherited from
 * AbstractExporter. It then collects the distinct units named by the signals' physical encoding
 * ranges and exports them as unit specifications.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus.elem;

import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingAttributes;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingPhysicalRange;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus.FIBEXPLUSExportContext;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus.ho.UNITSPECExporter;

import fibexplus.net.asam.xml.fbx.FIBEXDocument;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

public class PROCESSINGINFORMATIONExporter extends AbstractExporter {

    private UNITSPECExporter unitSpecExporter = new UNITSPECExporter();

    public void export(FIBEXPLUSExportContext _context, FIBEXDocument.FIBEX pFibex, Collection<MessageStructure> pFrames)
    {
        // Created only if absent, so codings and units from earlier calls share one element.
        if (pFibex.getPROCESSINGINFORMATION() == null) {
            pFibex.addNewPROCESSINGINFORMATION();
        }
        // A TreeSet, so a signal placed in several frames gets one coding, and codings follow the
        // natural order of Signal.
        Set<Signal> signals = new TreeSet<Signal>();
        for (MessageStructure frame : pFrames) {
            for (Object signalPositionObj : frame.getSignalPositions(_context.config)) {
                SignalPosition signalPosition = (SignalPosition) signalPositionObj;
                signals.add(signalPosition.getSignal());
            }
        }
        for (Signal signal : signals) {
            // Only the target element and the signal are passed; the two other arguments are null.
            getCodingTypeExporter().export(_context, pFibex.getPROCESSINGINFORMATION(), null, signal, null);
        }
        // export units
        Set<MOSTUnit> units = new TreeSet<MOSTUnit>();
        for (MessageStructure frame : pFrames) {
            for (Object signalPositionObj : frame.getSignalPositions(_context.config)) {
                SignalPosition signalPosition = (SignalPosition) signalPositionObj;
                Signal signal = signalPosition.getSignal();
                // Signals without encoding attributes keep the empty set and contribute no unit.
                Collection physicalEncodings = Collections.EMPTY_SET;
                SignalEncodingAttributes signalEncodingAttributes = signal.getEncodingAttributes();
                if (signalEncodingAttributes != null) {
                    physicalEncodings = signal.getEncodingAttributes().getPhysicalEncodings();
                }
                for (Object physicalEncodingObj : physicalEncodings) {
                    SignalEncodingPhysicalRange physicalRange = (SignalEncodingPhysicalRange) physicalEncodingObj;
                    // Ranges without a unit are skipped, and the TreeSet merges units shared by
                    // several ranges or signals.
                    if (physicalRange.getUnit() != null) {
                        units.add(physicalRange.getUnit());
                    }
                }
            }
        }
        // Called even when no unit was found, with an empty set.
        getUnitSpecExporter().export(_context, pFibex.getPROCESSINGINFORMATION(), units);
    }

    public UNITSPECExporter getUnitSpecExporter()
    {
        return unitSpecExporter;
    }

    public void setUnitSpecExporter(UNITSPECExporter unitSpecExporter)
    {
        this.unitSpecExporter = unitSpecExporter;
    }
}
