/*
 * Exports the system's root software composition prototype for the model's configuration. The
 * constructor sets the short name from GELTUNGSBEREICH and the configuration, and stores the
 * configuration's short name, which getConfigName returns and matches compares against.
 * exportInternal adds the prototype, registers it for a UUID, writes the short name and links a
 * composition type with the same configuration name. ASRDataElementIRef uses this element's path
 * as its composition context.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.fiona;

import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarConfigName;
import de.tellevo.util.StringUtilities;

import java.util.Collection;

import org.autosar.schema.r40.COMPOSITIONSWCOMPONENTTYPESUBTYPESENUM;
import org.autosar.schema.r40.ROOTSWCOMPOSITIONPROTOTYPE;
import org.autosar.schema.r40.SYSTEM;

public class ASRRootSWCompositionPrototype extends AbstractModelElement<SYSTEM.ROOTSOFTWARECOMPOSITIONS> implements IAutosarConfigName {

    /**
     * Short name of the model's configuration, fixed at construction; it selects the composition
     * types at export time.
     */
    public final String configName;

    public ASRRootSWCompositionPrototype(final AutosarExportModel41 model, final AbstractModelElement<?> parent) {
        // Nothing is filtered out, because the bus, ECU and CPU-port filters are all noFilter.
        super(model, parent, FilterFactory.noFilter(), FilterFactory.noFilter(), FilterFactory.noFilter());
        setShortNameFromElement(ASRCompositionSwComponentType.GELTUNGSBEREICH, model.getCfg(), "");
        this.configName = getShortNameFromElement(model.getCfg());
    }

    @Override
    protected void exportInternal(AutosarExportContext41 context, SYSTEM.ROOTSOFTWARECOMPOSITIONS rootSWCompositions) {

        ROOTSWCOMPOSITIONPROTOTYPE rootSWCompositionPrototype = registerForUUID(context, rootSWCompositions.addNewROOTSWCOMPOSITIONPROTOTYPE());

        rootSWCompositionPrototype.addNewSHORTNAME().setStringValue(getShortName());

        Collection<ASRCompositionSwComponentType> compositioNSwComponentTypes = getModel().filterElementsWithConfigName(ASRCompositionSwComponentType.class, getConfigName());

        // references the first composition type of this configuration
        if (compositioNSwComponentTypes.isEmpty() == false) {
            ROOTSWCOMPOSITIONPROTOTYPE.SOFTWARECOMPOSITIONTREF swCompositionTREF = rootSWCompositionPrototype.addNewSOFTWARECOMPOSITIONTREF();
            swCompositionTREF.setDEST(COMPOSITIONSWCOMPONENTTYPESUBTYPESENUM.COMPOSITION_SW_COMPONENT_TYPE);
            // When several composition types match, the iteration order of the returned collection
            // decides which one is used; when none match, no SOFTWARE-COMPOSITION-TREF is written.
            swCompositionTREF.setStringValue(compositioNSwComponentTypes.iterator().next().getPath());
        }

    }

    @Override
    public String getConfigName() {
        return configName;
    }

    @Override
    public boolean matches(String name) {
        // Compares the given name with the stored configuration name, ignoring case.
        return StringUtilities.equalsIgnoreCase(name, getConfigName());
    }

}
