/*
 * Describes a SOME/IP service export job as sets of configurations, ECUs and services plus a
 * FIBEX-or-AUTOSAR flag. The sets come either from the public constructor or, through initXMLType,
 * from a job's Someip section, where each element ID is resolved and unresolvable IDs are dropped.
 * fillType writes the same sets back into a new Someip section, so a filter built in code can be
 * saved and read again. The flag drives most of the choices: which exporter, diff, export type and
 * job label are used, and whether the filter counts as invalid.
 */
package de.evrirel.eedb.network.exchange.filter;

import de.evrirel.eedb.network.businessobjects.IVersion;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.busnetFilter.ElementListType;
import de.evrirel.eedb.network.busnetFilter.ElementType;
import de.evrirel.eedb.network.busnetFilter.JobType;
import de.evrirel.eedb.network.exchange.ExportType;
import de.evrirel.eedb.network.exchange.diff.ExportDiff;
import de.evrirel.eedb.network.exchange.diff.ExportDiffAutosar;
import de.evrirel.eedb.network.exchange.diff.ExportDiffFIBEX;
import de.evrirel.eedb.network.exchange.service.exporting.fibex.ServiceExporterFibex;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.collection.CollectionsOps;

import java.util.Collection;
import java.util.HashSet;

public class ExportFilterService extends AbstractExportFilter {

	public Collection<Configuration> configs;
	
	public Collection<ECU> ecus;
	
	public Collection<Service> services;
	
	public boolean exportFibex;
	
	protected ExportFilterService(Factory fct, JobType job) throws MissingDataException {
		super(fct,job);
	}
	
	protected ExportFilterService(Factory fct, JobType job, boolean throwMissingDataException) throws MissingDataException {
		super(fct,job,throwMissingDataException);
	}
	
	public ExportFilterService(Factory fct,Collection<Configuration> c,Collection<? extends ECU> e, Collection<? extends Service> s, boolean exportFibex) {
		// The base class gets whichever configuration c's iterator yields first, or null when c is
		// empty; the full sets are copied afterwards, so null c, e or s throws before any field is
		// set.
		super(fct,c.isEmpty() ? null : c.iterator().next());
		this.configs = new HashSet<Configuration>(c);
		this.ecus = new HashSet<ECU>(e);
		this.services = new HashSet<Service>(s);
		this.exportFibex = exportFibex;
	}

	@Override
	protected void initXMLType() throws MissingDataException {
		initElements();
	}

	/**
	 * Replaces all three sets, so anything set by a constructor is discarded when a job is read.
	 */
	private void initElements() throws MissingDataException {
		exportFibex = getXMLType().getExportFibex();

		configs = new HashSet<Configuration>();
		ecus = new HashSet<ECU>();
		services = new HashSet<Service>();
		
		ElementListType xmlConfigs = getXMLType().getConfigurations();
		// A missing Configurations list leaves configs empty rather than failing.
		if(xmlConfigs != null) for(ElementType config : xmlConfigs.getElementArray()) {
			Configuration configuration = resolve(Configuration.class, config.getElementID());
			if(configuration != null) configs.add(configuration);
			
			// super.init is handed the raw XML element, whether or not resolve found the
			// configuration, and is called again for each later entry as long as getCfg() still
			// returns null.
			if(getCfg() == null) {
				super.init(config);
			}
		}

		ElementListType xmlEcus = getXMLType().getEcus();
		if(xmlEcus != null) for(ElementType xmlEcu : xmlEcus.getElementArray()) {
			ECU resolvedEcu = resolve(ECU.class, xmlEcu.getElementID());
			if(resolvedEcu != null) ecus.add(resolvedEcu);
		}
		
		ElementListType xmlServices = getXMLType().getServices();
		if(xmlServices != null) for(ElementType xmlService : xmlServices.getElementArray()) {
			Service resolvedService = resolve(Service.class, xmlService.getElementID());
			if(resolvedService != null) services.add(resolvedService);
		}
	}

	private JobType.Type.Someip getXMLType() {
		return xml.getType().getSomeip();
	}
	
	@Override
	public String getDocumentType() {
		return "Service";
	}

	@Override
	protected void fillType(JobType.Type type) {
		JobType.Type.Someip someip = type.addNewSomeip();
		
		// The flag is always written; empty or null sets are left out, and initElements then reads
		// them back as empty sets.
		someip.setExportFibex(this.exportFibex);
		
		if(configs != null && !configs.isEmpty())
			addElements(someip.addNewConfigurations(), configs);
		
		if(ecus != null && !ecus.isEmpty())
			addElements(someip.addNewEcus(), ecus);
		
		if(services != null && !services.isEmpty())
			addElements(someip.addNewServices(), services);
	}

	@Override
	public IFilterCalledExport<?> createExporter() {
		// Only FIBEX filters get an exporter; for AUTOSAR the result is null.
		if(exportFibex) {
			return new ServiceExporterFibex(getFactory());
		}
		else {
			return null; 
		}
	}
	
	@Override
	public String getJobTypeString() {
		return this.exportFibex ? "FIBEX 4.1.2" : "AUTOSAR 4.3";
	}

	@Override
	public IVersion getTargetElement() {
		// ECUs take precedence over services, and with hash sets the element returned is not fixed
		// by insertion order.
		if(CollectionsOps.notEmpty(ecus)) {
			return ecus.iterator().next();
		}
		else if(CollectionsOps.notEmpty(services)) {
			return services.iterator().next();
		}
		
		return null;
	}

	@Override
	public ExportCategory getExportCategory() {
		return ExportCategory.Service;
	}

	@Override
	public boolean similarTo(AbstractExportFilter f) {
		if (!(f instanceof ExportFilterService)) return false;
		// Filters with the same sets but different formats are not similar.
		if(this.exportFibex != ((ExportFilterService)f).exportFibex) return false;
		
		return CollectionsOps.equals(ecus, ((ExportFilterService)f).ecus) &&
				CollectionsOps.equals(configs,((ExportFilterService)f).configs) &&
				CollectionsOps.equals(services,((ExportFilterService)f).services);
	}

	@Override
	public ExportDiff getExportDiff() {
		return (this.exportFibex ? new ExportDiffFIBEX(this) : new ExportDiffAutosar(this));
	}

	@Override
	public ExportType getExportType() {
		return (this.exportFibex ? ExportType.SERVICE_FIBEX : ExportType.SERVICE_ASR);
	}
	
	@Override
	public String getExportObjectString(){
		// ECUs win over services, matching getTargetElement; with neither, the base text is used.
		if(CollectionsOps.notEmpty(ecus)) {
			return CollectionsOps.commaSeparatedList(ecus);
		}
		else if(CollectionsOps.notEmpty(services)) {
			return CollectionsOps.commaSeparatedList(services);
		}
		
		return super.getExportObjectString();
	}
	
	@Override
	public boolean isInvalid() {
		// A filter with the FIBEX flag off is always invalid, whatever the base check says.
		return super.isInvalid() || !this.exportFibex;
	}
	
	@Override
	public String getErrorInfoString() {
		// For AUTOSAR the fixed HTML text marks the export as obsolete and asks for it to be
		// deleted, instead of the base error details.
		return this.exportFibex ? super.getErrorInfoString() :  "<html><b>Der Export enth\u00e4lt folgende Fehler:</b><br><br>Dieser Service Export ist obsolet. Bitte l\u00f6schen.<br><br></html>";
	}

}
