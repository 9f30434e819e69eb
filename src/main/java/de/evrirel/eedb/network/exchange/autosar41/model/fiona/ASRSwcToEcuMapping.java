/*
 * Builds one AUTOSAR SW-component-to-ECU mapping entry inside a system mapping's SW-MAPPINGS. One
 * constructor maps a processing module onto an ECU and narrows the bus, ECU and CPU-port filters
 * to that module. The other maps an ECU directly through its grundumfang composition. Both
 * constructors keep only names and the root composition prototype path. exportInternal later
 * resolves the target component prototype and the ECU instance by name through the model, so those
 * elements must be registered in the model before export runs. Any reference that cannot be
 * resolved is left out of the output.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.fiona;

import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.ecu.EcuInstance;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;

import java.util.Collection;

import org.autosar.schema.r40.COMPONENTINSYSTEMINSTANCEREF;
import org.autosar.schema.r40.ECUINSTANCESUBTYPESENUM;
import org.autosar.schema.r40.ROOTSWCOMPOSITIONPROTOTYPESUBTYPESENUM;
import org.autosar.schema.r40.SWCOMPONENTPROTOTYPESUBTYPESENUM;
import org.autosar.schema.r40.SWCTOECUMAPPING;
import org.autosar.schema.r40.SYSTEMMAPPING;

public class ASRSwcToEcuMapping extends AbstractModelElement<SYSTEMMAPPING.SWMAPPINGS>
{
    /**
     * Prefix put in front of the processing module short name, or of the grundumfang constant, to
     * form this mapping's short name.
     */
    private static String MAPPING = "MAPPING_";

    private       String fBlockName;
    private       String ecuName;
    /**
     * Chooses how getSwComponentPrototypePath finds the component prototype: true looks it up by
     * processing module name, false by ECU name.
     */
    private final boolean isFunctionFBlock;
    private       String rootSwCompositionPrototypePath;

    /**
     * for the processing module
     *
     * @param model
     * @param parent
     * @param fBlock
     * @param ecu
     */
    public ASRSwcToEcuMapping(final AutosarExportModel41 model, final AbstractModelElement<?> parent, final ProcessingModule fBlock, final ECU ecu, final ASRRootSWCompositionPrototype rootSWCompositionPrototype)
    {
        // The raw Collection cast hands the busses returned by the model to the bus filter factory
        // whatever their declared element type.
        super(model, parent, FilterFactory.createBusFilter((Collection) model.getBussesByEcuFBlock(ecu, fBlock)), FilterFactory.createEcuFilter(ecu),
                FilterFactory.createCPUPortFilter(model, ecu, fBlock), fBlock, ecu);
        this.ecuName = getShortNameFromElement(ecu);
        this.fBlockName = getShortNameFromElement(fBlock);
        this.rootSwCompositionPrototypePath = rootSWCompositionPrototype.getPath();
        // The short name is the prefix plus the module's short name, so a module named X gives
        // MAPPING_X. The ECU name is not part of it.
        setShortname(MAPPING + this.fBlockName);
        this.isFunctionFBlock = true;
    }

    /**
     * for the grundumfang ecus.
     * The mapping is done directly to the ecu.
     *
     * @param model
     * @param parent
     * @param ecu
     */
    public ASRSwcToEcuMapping(final AutosarExportModel41 model, final AbstractModelElement<?> parent, final ECU ecu, final ASRRootSWCompositionPrototype rootSWCompositionPrototype)
    {
        super(model, parent, FilterFactory.createBusFilter((Collection) model.getBussesByEcu(ecu)), FilterFactory.createEcuFilter(ecu),
                FilterFactory.createCPUPortFilter(model, ecu), ecu);
        this.ecuName = getShortNameFromElement(ecu);
        this.rootSwCompositionPrototypePath = rootSWCompositionPrototype.getPath();
        // The short name is derived from the grundumfang prefix and the ECU element. fBlockName
        // stays null in this variant, and isFunctionFBlock being false routes every lookup through
        // ecuName instead.
        setShortNameFromElement(MAPPING + ASRCompositionSwComponentType.GRUNDUMFANG, ecu, null);
        this.isFunctionFBlock = false;
    }

    @Override
    protected void exportInternal(final AutosarExportContext41 context, final SYSTEMMAPPING.SWMAPPINGS swMappings)
    {
        // The new SWC-TO-ECU-MAPPING goes through registerForUUID before it is filled.
        final SWCTOECUMAPPING swcToEcuMapping = registerForUUID(context, swMappings.addNewSWCTOECUMAPPING());
        swcToEcuMapping.addNewSHORTNAME().setStringValue(getShortName());

        final SWCTOECUMAPPING.COMPONENTIREFS componentIRefs = swcToEcuMapping.addNewCOMPONENTIREFS();
        final COMPONENTINSYSTEMINSTANCEREF componentIRef = componentIRefs.addNewCOMPONENTIREF();

        // The context composition reference is written only for a non-null, non-empty path. An
        // empty path yields an instance reference with no context.
        if ((rootSwCompositionPrototypePath != null) && (!rootSwCompositionPrototypePath.equals("")))
        {
            final COMPONENTINSYSTEMINSTANCEREF.CONTEXTCOMPOSITIONREF contextCompositionRef = componentIRef.addNewCONTEXTCOMPOSITIONREF();
            contextCompositionRef.setDEST(ROOTSWCOMPOSITIONPROTOTYPESUBTYPESENUM.ROOT_SW_COMPOSITION_PROTOTYPE);
            contextCompositionRef.setStringValue(this.rootSwCompositionPrototypePath);
        }

        final String swComponentPrototypesPath = getSwComponentPrototypePath();

        // When no matching component prototype is registered, the target reference is omitted but
        // the COMPONENT-IREF element stays in place.
        if (swComponentPrototypesPath != null)
        {
            final COMPONENTINSYSTEMINSTANCEREF.TARGETCOMPONENTREF targetComponentRef = componentIRef.addNewTARGETCOMPONENTREF();
            targetComponentRef.setDEST(SWCOMPONENTPROTOTYPESUBTYPESENUM.SW_COMPONENT_PROTOTYPE);
            targetComponentRef.setStringValue(swComponentPrototypesPath);
        }

        // The ECU instance is looked up by ECU short name for both mapping kinds. When none
        // exists, the mapping is exported without an ECU-INSTANCE-REF.
        final EcuInstance ecuInstance = getModel().findElementWithEcuname(EcuInstance.class, ecuName);

        // now mapping the ecu
        if (ecuInstance != null)
        {
            final SWCTOECUMAPPING.ECUINSTANCEREF ecuInstanceRef = swcToEcuMapping.addNewECUINSTANCEREF();
            ecuInstanceRef.setDEST(ECUINSTANCESUBTYPESENUM.ECU_INSTANCE);
            ecuInstanceRef.setStringValue(ecuInstance.getPath());
        }
    }

    /**
     * Resolves the target prototype path by processing module name for module mappings and by ECU
     * name for direct ECU mappings. Returns null when the model holds no such prototype.
     */
    private String getSwComponentPrototypePath()
    {
        ASRSwComponentPrototype swComponentPrototype;

        if (this.isFunctionFBlock)
        {
            swComponentPrototype = getModel().findElementWithProcessingModuleName(ASRSwComponentPrototype.class,
                    this.fBlockName);
        }
        else
        {
            swComponentPrototype = getModel().findElementWithEcuname(ASRSwComponentPrototype.class, this.ecuName);
        }

        if (swComponentPrototype != null)
        {
            return swComponentPrototype.getPath();
        }

        return null;
    }
}
