/*
 * Builds the Tags package: the constructor keeps, in sorted order, each function that is active in
 * the model's configuration and accepted by isValidFunction, wrapping each in an ASRFunctionTag,
 * and the export writes the package only when context.exportFiona() is true.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.arpackages;

import de.evrirel.eedb.network.businessobjects.global.Function;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.fiona.ASRFunctionTag;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;

import java.util.ArrayList;
import java.util.List;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.AUTOSAR;

/**
 * Package tags provider of the configuration.
 */
public class PackageTags extends AbstractPackage {
    /**
     * Name of the package.
     */
    private static final String TAGS = "Tags"; //$NON-NLS-1$
    /**
     * List of functions.
     */
    private List<ASRFunctionTag> functions = new ArrayList<>();

    /**
     * Constructor.
     * @param pModel model for this package
     * @param pParent parent object
     */
    public PackageTags(final AutosarExportModel41 pModel, final AbstractModelElement<?> pParent) {
        super(pModel, pParent);
        setShortNameFromConstant(TAGS);
        // The fixed constant is used as UUID discriminator, the same string as the short name.
        setUuidDiscriminator(TAGS);
        for (Function f : CommonAutosarModel.sort(getModel().getAllObjects(Function.class))) {
            if (f.isActive(pModel.getCfg()) && pModel.isValidFunction(f)) {
                functions.add(new ASRFunctionTag(getModel(), this, f));
            }
        }
    }

    @Override
    protected void exportInternal(final AutosarExportContext41 context, final AUTOSAR.ARPACKAGES packages) {
        // When exportFiona() is false nothing is added, not even an empty package; otherwise each
        // tag writes itself straight into the package, with no ELEMENTS container created here.
        if (context.exportFiona()) {
            final ARPACKAGE tagsPackage = registerForUUID(context,
                    packages.addNewARPACKAGE());
            tagsPackage.addNewSHORTNAME().setStringValue(getShortName());
            for (ASRFunctionTag f : functions) {
                f.export(context, tagsPackage);
            }
        }
    }
}
