/*
 * Base for the top-level AUTOSAR packages, each of which writes itself into the top-level packages
 * container through export322.
 */
package de.evrirel.eedb.network.exchange.autosar32.model;

import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;

import org.autosar.x322.AUTOSAR;

public abstract class AbstractPackage extends AbstractModelElement implements IECUFilterable {

    public AbstractPackage(AutosarExportModel32 _model, AbstractModelElement parent) {
        super(_model, parent);
    }

    /**
     * Packages always count as part of the ECU extract, which ends the parent walk in
     * isInEcuExtract for non-filterable elements beneath them.
     */
    @Override
    public boolean isNativelyInEcuExtract(AutosarExportContext32 _context) {
        return true;
    }

    public abstract void export322(AutosarExportContext32 _context, AUTOSAR.TOPLEVELPACKAGES tlp);
}
