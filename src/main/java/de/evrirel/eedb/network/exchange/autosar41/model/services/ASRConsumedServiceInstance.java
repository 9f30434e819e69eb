/*
 * Models the receiving (Rx) side of a service at an application endpoint and writes it as a
 * CONSUMED-SERVICE-INSTANCE. The constructor creates one consumed event group for each sorted
 * event group of the service and an SD client config, and records the names of the transmitting
 * modules. At export it writes the event groups, then a reference to a provided service instance.
 * That instance is looked up in the model by one recorded transmitter name, this service name and
 * the Tx direction. The SD client config comes last.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.services;

import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.services.EventGroup;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.ethernet.ApplicationEndpoint;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarFunctionServiceNameDir;

import java.util.Collection;
import java.util.HashSet;

import org.autosar.schema.r40.APPLICATIONENDPOINT;
import org.autosar.schema.r40.CONSUMEDSERVICEINSTANCE;
import org.autosar.schema.r40.PROVIDEDSERVICEINSTANCESUBTYPESENUM;

public class ASRConsumedServiceInstance extends AbstractASRServiceInstance<APPLICATIONENDPOINT.CONSUMEDSERVICEINSTANCES>
{
    public static final String CONSUMED_SUFFIX = "_ConsumedServiceInstance";
    /**
     * A HashSet drops duplicate module names and has no defined iteration order.
     */
    private Collection<String> txModuleNames = new HashSet<String>();

    public ASRConsumedServiceInstance(AutosarExportModel41 model, ApplicationEndpoint parent, ProcessingModule module, Signal signal, Service service, Collection<ProcessingModule> txModules)
    {
        super(model, parent, module, signal, service, IAutosarFunctionServiceNameDir.Direction.Rx);
        for (EventGroup eventGroup : CommonAutosarModel.sort(service.getEventGroups(model.getCfg())))
        {
            eventGroups.add(new ASRConsumedEventGroup(model, this, module, signal, service, eventGroup));
        }
        // Assigns the inherited sdConfig field, which exportInternal later casts back to
        // ASRSdClientConfig.
        this.sdConfig = new ASRSdClientConfig(model, this, signal, service);
        for (ProcessingModule txModule : txModules)
        {
            txModuleNames.add(txModule.getName());
        }
    }

    @Override
    protected void initShortName(ProcessingModule module, Service service)
    {
        // A manually created module is named with its first ECU. For example, module M on ECU E
        // gives the suffix "_M_XIX_E_ConsumedServiceInstance", which is combined with the service
        // name.
        if (module.isManuallyCreated())
        {
            Collection<ECU> ecus = module.getECUs(getModel().getCfg());
            // When the module has no ECUs, the _XIX_ part is left out, giving for example
            // "_M_ConsumedServiceInstance".
            ECU ecu = (!ecus.isEmpty()) ? ecus.iterator().next() : null;

            StringBuilder suffix = new StringBuilder();
            suffix.append("_");
            suffix.append(getShortNameFromElement(module));
            if (ecu != null)
            {
                suffix.append("_XIX_");
                suffix.append(getShortNameFromElement(ecu));
            }
            suffix.append(CONSUMED_SUFFIX);

            setShortNameFromElement((String) null, suffix.toString(), service);
        }
        else
        {
            // Modules that were not created manually take their name from the service and the
            // module, joined with "_" and the consumed suffix.
            setShortNameFromElement((String) null, "_", CONSUMED_SUFFIX, service, module);
        }
    }

    /**
     * Returns null when no transmitter names were recorded. Otherwise it returns the model's
     * lookup result for the first name the set yields, this service name and Tx direction.
     */
    private ASRProvidedServiceInstance findProvidedRef()
    {
        String txModuleName = (!txModuleNames.isEmpty()) ? txModuleNames.iterator().next() : null;
        return (txModuleName != null) ? getModel().findElementWithFunctionServiceNameDir(ASRProvidedServiceInstance.class, txModuleName, getServiceName(), IAutosarFunctionServiceNameDir.Direction.Tx) : null;
    }

    @Override
    protected void exportInternal(AutosarExportContext41 context, APPLICATIONENDPOINT.CONSUMEDSERVICEINSTANCES instances)
    {
        CONSUMEDSERVICEINSTANCE instance = registerForUUID(context, instances.addNewCONSUMEDSERVICEINSTANCE());
        instance.addNewSHORTNAME().setStringValue(getShortName());

        if (!eventGroups.isEmpty())
        {
            CONSUMEDSERVICEINSTANCE.CONSUMEDEVENTGROUPS groups = instance.addNewCONSUMEDEVENTGROUPS();
            for (AbstractASREventGroup<?> eventGroup : eventGroups)
            {
                // The cast holds for the groups this constructor adds, which are all
                // ASRConsumedEventGroup instances.
                ASRConsumedEventGroup group = (ASRConsumedEventGroup) eventGroup;
                group.export(context, groups);
            }
        }

        // The provided instance is looked up at export time rather than in the constructor, and
        // the reference is written only when the lookup finds one.
        ASRProvidedServiceInstance providedRef = findProvidedRef();
        if (providedRef != null)
        {
            CONSUMEDSERVICEINSTANCE.PROVIDEDSERVICEINSTANCEREF ref = instance.addNewPROVIDEDSERVICEINSTANCEREF();
            ref.setDEST(PROVIDEDSERVICEINSTANCESUBTYPESENUM.PROVIDED_SERVICE_INSTANCE);
            ref.setStringValue(providedRef.getPath());
        }
        if (sdConfig != null)
        {
            ((ASRSdClientConfig) sdConfig).export(context, instance.addNewSDCLIENTCONFIG());
        }
    }
}
