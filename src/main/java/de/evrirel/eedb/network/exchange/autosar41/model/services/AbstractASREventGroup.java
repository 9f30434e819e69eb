/*
 * Base for the event group elements of a service instance. It captures the short names of the
 * signal, service and event group, builds bus, ECU and CPU port filters from the signal alone, and
 * keeps the application endpoint found above its parent instance. The captured names serve the
 * case-insensitive matches methods and the model's lookups by signal, service and event group
 * name, which pair providers with consumers. Its own short name comes from the event group.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.services;

import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.services.EventGroup;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.ethernet.ApplicationEndpoint;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarServiceSignalEventGroupName;
import de.tellevo.util.StringUtilities;

import java.util.Collections;

import org.apache.xmlbeans.XmlObject;

public abstract class AbstractASREventGroup<T extends XmlObject> extends AbstractModelElement<T> implements
		IAutosarServiceSignalEventGroupName {


	/**
	 * These names are final, so later changes to the signal, service or event group do not affect
	 * matching.
	 */
	protected final String signalName;
	protected final String serviceName;
	protected final String eventGroupName;
	
	/**
	 * Null unless the parent instance's own parent is an ApplicationEndpoint; subclasses must
	 * check before using it.
	 */
	protected ApplicationEndpoint appEndPointRef;


	public AbstractASREventGroup(AutosarExportModel41 model, AbstractASRServiceInstance<?> parent,
			ProcessingModule module, Signal signal, Service service, EventGroup eventGroup) {
		
		// Unlike service instances, the filters here depend only on the signal, not on the
		// processing module.
		super(model, parent, FilterFactory.createBusFilter(model.getBussesBySignal(signal)),
				FilterFactory.createEcuFilter(model.getEcusBySignals(Collections.singleton(signal))),
				FilterFactory.createCPUPortFilter(model, Collections.singleton(signal)), eventGroup,
				module, service, signal);
	
		
		
		this.signalName = getShortNameFromElement(signal);
		this.serviceName = getShortNameFromElement(service);
		this.eventGroupName = getShortNameFromElement(eventGroup);

		if (parent.getParent() instanceof ApplicationEndpoint) {
			appEndPointRef = (ApplicationEndpoint) parent.getParent();
		}
		
		// The element takes the event group's short name, so handlers of different event groups
		// under one instance get different names.
		setShortNameFromElement(eventGroup);
		
	}


	/**
	 * @return short name of the signal
	 */
	public String getSignalName() {
		return signalName;
	}

	/**
	 * @return short name of the service
	 */
	public String getServiceName() {
		return serviceName;
	}
	
	
	/**
	 * Ignores the event group name, so every event group of the same signal and service matches;
	 * for example stored names S and X match the arguments "s" and "x".
	 */
	public boolean matches(String signal, String service) {
		
		boolean matchesSignal = StringUtilities.equalsIgnoreCase(this.signalName, signal);
		
		boolean matchesService = StringUtilities.equalsIgnoreCase(this.serviceName, service);
		
		return matchesSignal && matchesService;
	}
	


	/**
	 * @return short name of the event group
	 */
	public String getEventGroupName() {
		return eventGroupName;
	}

	
	/**
	 * All three short names must agree, ignoring case, for a match.
	 */
	public boolean matches(String signal, String service, String eventGroup) {
		
		boolean matchesSignal = StringUtilities.equalsIgnoreCase(this.signalName, signal);
		
		boolean matchesService = StringUtilities.equalsIgnoreCase(this.serviceName, service);
		
		boolean matchesEventGroup = StringUtilities.equalsIgnoreCase(this.eventGroupName, eventGroup);
		
		return matchesSignal && matchesService && matchesEventGroup;
	}
	

	/**
	 * Always true: every event group element belongs to the service context.
	 */
	@Override
	public boolean isInAutosarServiceContext(AutosarExportContext41 context) {
	
		return true;
	}

	

}
