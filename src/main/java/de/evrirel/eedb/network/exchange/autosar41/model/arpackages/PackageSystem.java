package de.evrirel.eedb.network.exchange.autosar41.model.arpackages;

import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.system.ASRSystem;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.AUTOSAR;

/**
 * Export ARPackage System.
 */
public class PackageSystem extends AbstractPackage {
    /**
     * Constructor.
     * @param model current autosar export model
     * @param parent parent element
     */
    public PackageSystem(final AutosarExportModel41 model,
            final AbstractModelElement<?> parent) {
        super(model, parent);
        // The package is named after the configuration, so each configuration exports its own
        // system package.
        setShortNameFromConstant(model.getCfg().getName());
        setUuidDiscriminator(getShortName());
        // The system element is built after the short name and discriminator are set, because it
        // is created with this package as its parent.
        system = new ASRSystem(model, this);
    }
    /**
     * The system element.
     */
    private ASRSystem system;

    /**
     * Exports the element.
     * @param context context for the export
     * @param packages to add a system package
     */
    @Override
    public void exportInternal(final AutosarExportContext41 context, final AUTOSAR.ARPACKAGES packages) {
        final ARPACKAGE arPackage = registerForUUID(context, packages.addNewARPACKAGE());
        arPackage.addNewSHORTNAME().setStringValue(getShortName());
        final ARPACKAGE.ELEMENTS elements = arPackage.addNewELEMENTS();
        system.export(context, elements);
    }
}
