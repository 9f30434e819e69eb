/*
 * Base for interface elements placed in a package interface, identified by signal short name and,
 * when built for a service, by service short name. The service constructor builds its filters from
 * the signal alone. The ECU constructor limits buses, ECUs and CPU ports to the given ECUs and
 * never sets serviceName. Both constructors register the element with the model through
 * registerSigName after the names are set. isInAutosarServiceContext tells the two kinds apart by
 * whether serviceName is null.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.services;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackageInterface;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarServiceSignalName;
import de.tellevo.util.StringUtilities;

import java.util.Collection;
import java.util.Collections;

import org.apache.xmlbeans.XmlObject;

public abstract class AbstractASRInterface<T extends XmlObject> extends AbstractModelElement<T> implements
		IAutosarServiceSignalName {


	protected final String signalName;
	/**
	 * Not final: the ECU constructor leaves it null.
	 */
	protected String serviceName;

	
	public AbstractASRInterface(AutosarExportModel41 model, PackageInterface parent, Signal signal, Service service) {
		
		super(model, parent, FilterFactory.createBusFilter(model.getBussesBySignal(signal)),
				FilterFactory.createEcuFilter(model.getEcusBySignals(Collections.singleton(signal))),
				FilterFactory.createCPUPortFilter(model, Collections.singleton(signal)), service,
				signal);

		signalName = getShortNameFromElement(signal);
		serviceName = getShortNameFromElement(service);
		
		// Registration happens after the names are assigned, so the model receives an element
		// whose getSignalName already returns the signal short name.
		model.registerSigName(this);
	}
	
	public AbstractASRInterface(AutosarExportModel41 model, PackageInterface parent, Signal signal, Collection<ECU> relevantECUs) {
		
		// The bus lookup is limited to the ids of relevantECUs, and the ECU and CPU port filters
		// use the same ECU collection.
		super(model, parent, FilterFactory.createBusFilter(model.getBussesBySignal(signal, FilterFactory.toIdSet(relevantECUs))),
				FilterFactory.createEcuFilter(relevantECUs),
				FilterFactory.createCPUPortFilter(model, relevantECUs, signal), signal);

		signalName = getShortNameFromElement(signal);
		
		// Both constructors end with this same registration step.
		model.registerSigName(this);
	}



	/**
	 * @return short name of the signal
	 */
	public String getSignalName() {
		return signalName;
	}

	/**
	 * @return short name of the service, or null if there is none
	 */
	@Override
	public String getServiceName() {
		return serviceName;
	}
	
	
	/**
	 * Both names are compared ignoring case, and both must match.
	 */
	public boolean matches(String signal, String service) {
		
		boolean matchesSignal = StringUtilities.equalsIgnoreCase(this.signalName, signal);
		
		boolean matchesService = StringUtilities.equalsIgnoreCase(this.serviceName, service);

		return matchesSignal && matchesService;
	}


	@Override
	public boolean isInAutosarServiceContext(AutosarExportContext41 context) {
	
		// Elements built with the ECU constructor never assign serviceName, so they report false
		// here.
		return getServiceName() != null;
	}

	

}
