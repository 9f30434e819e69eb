/*
 * Base for export filters whose target is a single ECU. The constructor taking an ECU sets it
 * directly, while a subclass built from a job description calls init with the ECU and
 * configuration elements to resolve both through the factory; getTargetElement then reports that
 * ECU.
 */
package de.evrirel.eedb.network.exchange.filter;

import de.evrirel.eedb.network.businessobjects.INameable;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.busnetFilter.ElementType;
import de.evrirel.eedb.network.busnetFilter.JobType;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

/**
 * Basis filter für ECU Exporte
 * 
 */
public abstract class AbstractEcuExportFilter extends AbstractExportFilter {

	/**
	 * das steuergerät
	 */
	public ECU ecu;
	
	
	protected AbstractEcuExportFilter(Factory fct, JobType job) throws MissingDataException {
		super(fct, job);
	}

	protected AbstractEcuExportFilter(Factory fct, JobType job, boolean hideMissingData)
	throws MissingDataException {
		super(fct, job, hideMissingData);
	}
	
	public AbstractEcuExportFilter(Factory f, Configuration c, ECU ecu) {
		super(f, c);
		this.ecu = ecu;
	}
	
	/**
	 * Both elements are checked before either is resolved, so neither ecu nor the configuration is
	 * set when only one of them is null.
	 */
	protected void init(ElementType ecuElement, ElementType cfgElement) throws MissingDataException {
		if (ecuElement == null || cfgElement == null) {
			handleMissingData("Invalid or inconsistent xml filter document");
			// With collected instead of thrown missing data, a null element ends
			// initialisation here.
			return;
		}
		// When missing data is only collected, an ID that finds no ECU leaves ecu null here.
		ecu = resolve(ECU.class, ecuElement.getElementID());
		setCfg(resolve(Configuration.class, cfgElement.getElementID()));
	}
	
	public INameable getTargetElement() {
		return ecu;
	}
}
