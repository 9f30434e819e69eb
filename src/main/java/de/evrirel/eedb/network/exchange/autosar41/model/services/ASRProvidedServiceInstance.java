/*
 * Models the transmitting (Tx) side of a service on an application endpoint and writes it out as a
 * provided service instance. The constructor builds one event handler per event group of the
 * service and one server discovery config. Export writes, in order, the short name, the handlers,
 * a fixed instance identifier, the server config and the optional service identifier. The short
 * name is set inside the base constructor through initShortName, before serviceIdentifier here is
 * assigned, so that override must not rely on this class's fields.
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

import org.autosar.schema.r40.APPLICATIONENDPOINT;
import org.autosar.schema.r40.PROVIDEDSERVICEINSTANCE;

public class ASRProvidedServiceInstance extends AbstractASRServiceInstance<APPLICATIONENDPOINT.PROVIDEDSERVICEINSTANCES> {

	/**
	 * Appended to the short name in both branches of initShortName.
	 */
	public static final String PROVIDED_SUFFIX = "_ProvidedServiceInstance";
	
	/**
	 * Null when the service has no identifier; export then leaves out the service identifier
	 * element.
	 */
	private final Integer serviceIdentifier;

	
	public ASRProvidedServiceInstance(AutosarExportModel41 model, ApplicationEndpoint parent, ProcessingModule module,
			Signal signal, Service service) {
		super(model, parent, module, signal, service, IAutosarFunctionServiceNameDir.Direction.Tx);
		
		this.serviceIdentifier = service.getServiceIdentifier();
		
		// Handlers are added in the order returned by CommonAutosarModel.sort, and that order is
		// kept in the exported handler list.
		for (EventGroup eventGroup : CommonAutosarModel.sort(service.getEventGroups(model.getCfg()))) {
			this.eventGroups.add(new ASREventHandler(model, this, module, signal, service, eventGroup));
		}

		// Stored in the base class field typed as AbstractASRSdConfig; export casts it back to
		// ASRSdServerConfig.
		sdConfig = new ASRSdServerConfig(model, this, signal, service);
	}
	
	
	
	@Override
	protected void initShortName(ProcessingModule module, Service service) {
			
		// For a manually created module the name text is built here: with module short name M and
		// first ECU short name E it becomes _M_XIX_E_ProvidedServiceInstance, and without any ECU
		// it becomes _M_ProvidedServiceInstance.
		if (module.isManuallyCreated()) {
			
			Collection<ECU> ecus = module.getECUs(getModel().getCfg());
			
			// Only the first ECU in the collection's iteration order is used; any further ECUs do
			// not affect the name.
			ECU ecu = (!ecus.isEmpty() ? ecus.iterator().next() : null);
			
			StringBuilder sb = new StringBuilder();
			sb.append("_")
				.append(getShortNameFromElement(module));
			
			if (ecu != null) {
				
				sb
					.append("_XIX_")
						.append(getShortNameFromElement(ecu));
			}
			
			sb.append(PROVIDED_SUFFIX);
			
			setShortNameFromElement((String) null, sb.toString(), service);
		}
		else {
			
			// Other modules hand prefix "_", the suffix, the service and the module to the base
			// class, which composes the name.
			setShortNameFromElement((String) null, "_", PROVIDED_SUFFIX, service, module);
		}
	}
	

	@Override
	protected void exportInternal(AutosarExportContext41 context, APPLICATIONENDPOINT.PROVIDEDSERVICEINSTANCES providedServiceInstances) {

		// The new element goes through registerForUUID before any child is added, and the short
		// name is written first.
		PROVIDEDSERVICEINSTANCE pServiceInstance = registerForUUID(context, providedServiceInstances.addNewPROVIDEDSERVICEINSTANCE());
		
		pServiceInstance.addNewSHORTNAME().setStringValue(getShortName());
		
		if (!eventGroups.isEmpty()) {
			
			PROVIDEDSERVICEINSTANCE.EVENTHANDLERS eventHandlers = pServiceInstance.addNewEVENTHANDLERS();
			
			for (AbstractASREventGroup<?> abstractASREventGroup : eventGroups) {
				
				// The constructor only adds ASREventHandler objects, so this cast holds; any other
				// subtype added to eventGroups would raise ClassCastException here.
				ASREventHandler eventHandler = (ASREventHandler) abstractASREventGroup;
				eventHandler.export(context, eventHandlers);
			}
		}
		
		
		// The instance identifier is always the string "1", whatever the service.
		pServiceInstance.addNewINSTANCEIDENTIFIER().setStringValue("1");
		
		
		// The constructor always assigns sdConfig, so this branch is taken unless the public field
		// was cleared later.
		if (sdConfig != null) {
			((ASRSdServerConfig) sdConfig).export(context, pServiceInstance.addNewSDSERVERCONFIG());
		}
		
		
		if (serviceIdentifier != null) {
			pServiceInstance.addNewSERVICEIDENTIFIER().setStringValue(serviceIdentifier.toString());
		}
		
	}

	
	
}
