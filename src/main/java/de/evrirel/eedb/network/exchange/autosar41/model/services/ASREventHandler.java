/*
 * Writes one event handler entry into the event handler list of a provided service instance. The
 * entry holds a short name and, when known, a reference to the application endpoint above the
 * parent instance. It also holds references to consumed event groups that the model finds under
 * the same signal, service and event group short names, and a fixed multicast threshold. The
 * owning instance creates one handler per event group and passes the same list element to each
 * export call, so each call appends one entry.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.services;

import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.services.EventGroup;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarServiceSignalEventGroupName;

import java.util.List;

import org.autosar.schema.r40.APPLICATIONENDPOINTSUBTYPESENUM;
import org.autosar.schema.r40.CONSUMEDEVENTGROUPSUBTYPESENUM;
import org.autosar.schema.r40.EVENTHANDLER;
import org.autosar.schema.r40.PROVIDEDSERVICEINSTANCE;

public class ASREventHandler extends AbstractASREventGroup<PROVIDEDSERVICEINSTANCE.EVENTHANDLERS> implements IAutosarServiceSignalEventGroupName {

	public ASREventHandler(AutosarExportModel41 model, ASRProvidedServiceInstance parent, ProcessingModule module,
			Signal signal, Service service, EventGroup eventGroup) {
		super(model, parent, module, signal, service, eventGroup);
	}
	

	@Override
	protected void exportInternal(AutosarExportContext41 context, PROVIDEDSERVICEINSTANCE.EVENTHANDLERS eventListElement) {

		// A new handler element is appended on every call, so the shared list grows by one entry
		// per exported handler.
		EVENTHANDLER eventHandler = eventListElement.addNewEVENTHANDLER();
		eventHandler.addNewSHORTNAME().setStringValue(getShortName());
		
		// appEndPointRef is only set when the parent instance itself sits under an application
		// endpoint; otherwise no endpoint reference is written.
		if (appEndPointRef != null) {
			EVENTHANDLER.APPLICATIONENDPOINTREF appRef = eventHandler.addNewAPPLICATIONENDPOINTREF();
			appRef.setDEST(APPLICATIONENDPOINTSUBTYPESENUM.APPLICATION_ENDPOINT);
			appRef.setStringValue(appEndPointRef.getPath());
		}
		
		// The three short names captured by the base constructor are the lookup key, which ties
		// this provider-side handler to consumer-side event groups built elsewhere in the same
		// model; a null result would throw on the isEmpty call below.
		List<ASRConsumedEventGroup> conEventGroup = 
				(getModel()).findElementsWithServiceSignalEventGroupName(ASRConsumedEventGroup.class, signalName, serviceName, eventGroupName);
		
		// The refs container is created only when at least one consumed event group matched, so an
		// empty container is never written.
		if (!conEventGroup.isEmpty()) {
		
			EVENTHANDLER.CONSUMEDEVENTGROUPREFS eventGroups = eventHandler.addNewCONSUMEDEVENTGROUPREFS();
			
			for (ASRConsumedEventGroup asrConsumedEventGroup : conEventGroup) {
				
				EVENTHANDLER.CONSUMEDEVENTGROUPREFS.CONSUMEDEVENTGROUPREF eventRef = eventGroups.addNewCONSUMEDEVENTGROUPREF();
				eventRef.setDEST(CONSUMEDEVENTGROUPSUBTYPESENUM.CONSUMED_EVENT_GROUP);
				eventRef.setStringValue(asrConsumedEventGroup.getPath());
			}
		
			
		}
		
		// The threshold is always the string "0" and is added last, after the optional endpoint
		// and event group references.
		eventHandler.addNewMULTICASTTHRESHOLD().setStringValue(String.valueOf(0));
	}

}
