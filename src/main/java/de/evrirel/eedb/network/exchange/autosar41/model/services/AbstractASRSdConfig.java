/*
 * Base for the service discovery configs of a service instance. It captures the signal and service
 * short names and derives major and minor versions from the service number. It also holds fixed
 * delay values that differ only by the isServer flag. Subclasses write those values by calling
 * generateInitialSdDelayConfig and generateRequestResponseDelay on child elements they create, in
 * their own element order.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.services;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarServiceSignalName;
import de.tellevo.util.StringUtilities;

import java.math.BigDecimal;
import java.util.Collections;

import org.apache.xmlbeans.XmlObject;
import org.autosar.schema.r40.INITIALSDDELAYCONFIG;
import org.autosar.schema.r40.REQUESTRESPONSEDELAY;

public abstract class AbstractASRSdConfig<T extends XmlObject> extends AbstractModelElement<T> implements IAutosarServiceSignalName {

	protected final String signalName;
	protected final String serviceName;
	/**
	 * Null unless the constructor parsed two or more version parts; subclasses write these only
	 * when set.
	 */
	protected Integer majorVersion;
	protected Integer minorVersion;

	/**
	 * The four BigDecimal delay fields and initialRepetitionsMax are all assigned in the
	 * constructor and never null afterwards, so both generate methods can use them directly.
	 */
	private BigDecimal maxValue;
	private BigDecimal minValue;
	private BigDecimal initialDelayMaxValue;
	private BigDecimal initialDelayMinValue;
	private BigDecimal initialRepBaseDelay;
	private Integer initialRepetitionsMax;
	
	public AbstractASRSdConfig(AutosarExportModel41 model, AbstractASRServiceInstance<?> parent, Signal signal,
			Service service, boolean isServer) {
		super(model, parent, FilterFactory.createBusFilter(model.getBussesBySignal(signal)),
				FilterFactory.createEcuFilter(model.getEcusBySignals(Collections.singleton(signal))),
				FilterFactory.createCPUPortFilter(model, Collections.singleton(signal)), service,
				signal);
		this.signalName = getShortNameFromElement(signal);
		this.serviceName = getShortNameFromElement(service);
		
		
		// major and minor version are taken from the first and last part of the dotted service number
		if (StringUtilities.notEmpty(service.getNumber())) {
			
			// Every character other than digits and dots is removed before splitting: "v1.2.3"
			// becomes "1.2.3", giving major 1 and minor 3. Trailing empty parts are dropped by
			// split, so "1.2." gives major 1 and minor 2. A number without any dot gives one part
			// and leaves both versions null.
			String[] split = service.getNumber().replaceAll("[^0-9.]", "").split("\\.");
			
			if (split.length > 1) {
				
					// A leading dot, as in ".5", yields an empty first part, and parseInt then
					// throws NumberFormatException; the same happens for a part too large for an
					// int.
					majorVersion = Integer.parseInt(split[0]);
					minorVersion = Integer.parseInt(split[split.length-1]);
					
			}
			
		}

		
		// The request-response bounds are 0.0 on both server and client.
		maxValue = new BigDecimal("0.0");
		minValue = new BigDecimal("0.0");

		// The server starts offering with no initial delay, while the client waits 0.01 as both
		// lower and upper bound.
		initialDelayMaxValue = (isServer ? new BigDecimal("0.0") : new BigDecimal("0.01"));
		initialDelayMinValue = (isServer ? new BigDecimal("0.0") : new BigDecimal("0.01"));

		// The repetition base delay is 0.1 for the server and 0.2 for the client; at most 3
		// repetitions are written for both.
		initialRepBaseDelay = (isServer ? new BigDecimal("0.1") : new BigDecimal("0.2"));
		initialRepetitionsMax = Integer.valueOf(3);
		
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
	@Override
	public String getServiceName() {
		return serviceName;
	}
	
	
	public boolean matches(String signal, String service) {
		
		boolean matchesSignal = StringUtilities.equalsIgnoreCase(this.signalName, signal);
		
		boolean matchesService = StringUtilities.equalsIgnoreCase(this.serviceName, service);

		return matchesSignal && matchesService;
	}
	


	@Override
	public boolean isInAutosarServiceContext(AutosarExportContext41 context) {
	
		return true;
	}
	

	/**
	 * Adds four children in a fixed order; the delays are written as doubles and the repetition
	 * count as its decimal string, so for a client the values are 0.01, 0.01, 0.2 and "3".
	 */
	protected void generateInitialSdDelayConfig(INITIALSDDELAYCONFIG delayConfig) {
			
		delayConfig.addNewINITIALDELAYMAXVALUE().setDoubleValue(initialDelayMaxValue.doubleValue());
		delayConfig.addNewINITIALDELAYMINVALUE().setDoubleValue(initialDelayMinValue.doubleValue());
		delayConfig.addNewINITIALREPETITIONSBASEDELAY().setDoubleValue(initialRepBaseDelay.doubleValue());
		delayConfig.addNewINITIALREPETITIONSMAX().setStringValue(initialRepetitionsMax.toString());
			
	}
	
	
	/**
	 * Writes maximum before minimum, both 0.0 with the values set in the constructor.
	 */
	protected void generateRequestResponseDelay(REQUESTRESPONSEDELAY delayConfig) {
		
		delayConfig.addNewMAXVALUE().setDoubleValue(maxValue.doubleValue());
		delayConfig.addNewMINVALUE().setDoubleValue(minValue.doubleValue());
		
	}

}
