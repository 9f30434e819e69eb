package de.evrirel.eedb.network.exchange.filter;

import de.evrirel.eedb.network.businessobjects.IVersion;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.busnetFilter.ElementType;
import de.evrirel.eedb.network.busnetFilter.JobType;
import de.evrirel.eedb.network.exchange.NameMapping;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.Properties;

/**
 * Diese abstrakte Klasse stellt zusätzliche Methoden zur Verfügung, die bei
 * Exportfiltern auf Bussen benötigt werden (z. B. Mappings setzen).
 */
public abstract class AbstractBusExportFilter extends AbstractExportFilter {

	
	protected AbstractBusExportFilter(Factory fct, JobType job) throws MissingDataException {
		super(fct, job);
	}

	protected AbstractBusExportFilter(Factory fct, JobType job, boolean hideMissingData)
	throws MissingDataException {
		super(fct, job, hideMissingData);
	}
	
	/**
	 * der zu exportierende Bus
	 */
	public Bus bus;

	// optionale Parameter
	
	/**
	 * optionale Attributemappings
	 */
	public Properties mapping;

	
	public AbstractBusExportFilter(Factory fct, Configuration c, Bus b) {
		super(fct, c);
		this.bus = b;

	}
	
	protected void init(ElementType busElement, ElementType cfgElement, String mappings) throws MissingDataException {
		if (busElement == null)
			handleMissingData("Invalid or inconsistent xml filter document");
		// When missing data is only collected, bus is not resolved here; a failed resolve
		// leaves bus null as well.
		else
			bus = resolve(Bus.class, busElement.getElementID());
		init(cfgElement, mappings);
	}
	
	protected void init(ElementType cfgElement, String mappings) throws MissingDataException {
		if (cfgElement == null)
			handleMissingData("Invalid or inconsistent xml filter document");
		else
			setCfg(resolve(Configuration.class, cfgElement.getElementID()));
		// A null mappings string leaves mapping null, which getNameMapping then reports as no name
		// mapping.
		mapping = stringToProperties(mappings);
	}


	
	/**
	 * Builds a fresh NameMapping on every call, so changes to mapping after one call show up in
	 * the next.
	 */
	public NameMapping getNameMapping() {
		if (mapping == null) return null;
		NameMapping mappings = new NameMapping();
		mappings.initialize(mapping);
		return mappings;
	}


	public IVersion getTargetElement() {
		return bus;
	}
	
	public String getDocumentType() {
		return "KMatrix";
	}
}
