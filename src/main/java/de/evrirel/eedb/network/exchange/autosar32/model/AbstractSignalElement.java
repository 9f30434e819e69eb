/*
 * Base for export elements derived from one signal and keyed by that signal's short name. The
 * constructor fixes the name and registers the element with the model. That name then decides
 * whether the element belongs to the ECU extract.
 */
package de.evrirel.eedb.network.exchange.autosar32.model;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarSignalName;

public abstract class AbstractSignalElement extends AbstractModelElement implements IAutosarSignalName, IECUFilterable {

    public final String signalName;

    public AbstractSignalElement(AutosarExportModel32 _model,AbstractModelElement parent, Signal signal) {
        super(_model, parent, signal);
        signalName = getShortNameFromElement(signal);
        _model.registerSigName(this);
    }

    @Override
    public final String getSignalName() {
        return signalName;
    }

    @Override
    public boolean isNativelyInEcuExtract(AutosarExportContext32 _context) {
        // The element is included if the model finds the name for the context's ECUs, either as a
        // system signal or through the general containment check. One match is enough.
        return getModel().isEcuContainsSystemSignal(_context.getEcuHashedNamesUnsorted(), signalName) || getModel()
                                                                                                           .isEcuContains(
                                                                                                                   _context.getEcuHashedNamesUnsorted(),
        signalName);
    }

}
