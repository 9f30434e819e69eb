/*
 * Base for the service instances of an application endpoint, identified by function block (module)
 * short name, service short name and direction. The constructor builds filters from the module and
 * signal, stores the names and direction, and as its last step calls the abstract initShortName.
 * That override therefore runs before any subclass constructor assigns its own fields. Subclasses
 * then fill the public eventGroups collection and the sdConfig field, which their export reads.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.services;

import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.ethernet.ApplicationEndpoint;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarFunctionServiceNameDir;
import de.tellevo.util.StringUtilities;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.xmlbeans.XmlObject;

public abstract class AbstractASRServiceInstance<T extends XmlObject> extends
		AbstractModelElement<T> implements IAutosarFunctionServiceNameDir {

	
	protected final String signalName;
	protected final String serviceName;
	protected final String functionBlockName;
	
	protected final Direction direction;
	
	/**
	 * Starts empty and is filled by subclass constructors; an instance whose service has no event
	 * groups keeps it empty.
	 */
	public Collection<AbstractASREventGroup<?>> eventGroups = new ArrayList<AbstractASREventGroup<?>>();
	/**
	 * Null until a subclass constructor assigns it.
	 */
	public AbstractASRSdConfig<?> sdConfig;
	

	public AbstractASRServiceInstance(AutosarExportModel41 model, ApplicationEndpoint parent, ProcessingModule module,
			Signal signal, Service service, Direction dir) {
		
		// The filters use the module together with the signal, so an instance only covers the
		// buses, ECUs and CPU ports tied to that function block.
		super(model, parent, FilterFactory.createBusFilter(model.getBussesByFBlock(module, signal)),
					FilterFactory.createEcuFilter(model.getEcusByFBlock(module)),
					FilterFactory.createCPUPortFilter(model, module, signal), module, service, signal);
		
		this.signalName = getShortNameFromElement(signal);
		this.serviceName = getShortNameFromElement(service);
		this.functionBlockName = getShortNameFromElement(module);
		direction = dir;
		// This call happens inside the constructor, after the names and direction above are set;
		// overrides may use those and the parameters, but not subclass fields.
		initShortName(module, service);
	}

	
	protected abstract void initShortName(ProcessingModule module, Service service);

	/**
	 * @return short name of the signal
	 */
	public String getSignalName() {
		return signalName;
	}

	/**
	 * @return short name of the service
	 */
	@Override
	public String getServiceName() {
		return serviceName;
	}

	@Override
	public IAutosarFunctionServiceNameDir.Direction getDirection() {
		return direction;
	}

	@Override
	public String getFunctionBlockName() {
		
		return functionBlockName;
	}

	/**
	 * @param fBlock
	 * @param service
	 * @return whether the element matches fBlock and service, ignoring case
	 */
	public boolean matches(String fBlock, String service) {
		// Direction is not compared, so a Tx and an Rx instance of the same function block and
		// service both match.
		boolean matchesFb = StringUtilities.equalsIgnoreCase(this.functionBlockName, fBlock);
		
		boolean matchesService = StringUtilities.equalsIgnoreCase(this.serviceName, service);
	
		return matchesFb && matchesService;
	}
	
	public boolean matches(String fBlock, String service, Direction dir) {
		
		// Direction is compared first with ==, and the && chain skips the name comparisons when it
		// differs.
		boolean matchesDir = this.direction == dir;
		return matchesDir && StringUtilities.equalsIgnoreCase(this.functionBlockName, fBlock)
				&& StringUtilities.equalsIgnoreCase(this.serviceName, service);
	}
	
	@Override
	public boolean isInAutosarServiceContext(AutosarExportContext41 context) {

		// Always true: every service instance belongs to the service context.
		return true;
	}


	
}
