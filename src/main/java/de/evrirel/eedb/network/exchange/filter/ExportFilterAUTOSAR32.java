/*
 * Export filter for AUTOSAR 3.2 jobs. It reads its settings from the Autosar32 section of a job
 * document and writes them back into a new Autosar32 section. initXMLType lets the base class
 * handle the stored configuration element, then reads the UUID flag and resolves the ECU list.
 * fillType mirrors that by writing the configuration, the UUID flag and the ECUs. createExporter
 * hands the filter's factory to an AUTOSAR32Exporter, and similarTo decides whether two filters
 * describe the same job.
 */
package de.evrirel.eedb.network.exchange.filter;

import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.busnetFilter.JobType;
import de.evrirel.eedb.network.exchange.ExportType;
import de.evrirel.eedb.network.exchange.autosar32.AUTOSAR32Exporter;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.ObjectUtilities;

import java.util.Collection;

public class ExportFilterAUTOSAR32 extends AbstractExportFilterAUTOSAR {

	protected ExportFilterAUTOSAR32(Factory fct, JobType job) throws MissingDataException {
		super(fct, job);
	}

	protected ExportFilterAUTOSAR32(Factory fct, JobType job, boolean throwMissingDataException) throws MissingDataException {
		super(fct, job, throwMissingDataException);
	}

	public ExportFilterAUTOSAR32(Factory f, Configuration c) {
		super(f, c);
	}

	public ExportFilterAUTOSAR32(Factory f, Configuration c, Collection<ECU> pEcus) {
		super(f, c, pEcus);
	}

	/**
	 * Reads from the job document in xml, so it is used only on the job-based initialization path
	 * below.
	 */
	private JobType.Type.Autosar32 getXMLType() {
		return xml.getType().getAutosar32();
	}

	@Override
	protected void initXMLType() throws MissingDataException {
		// Configuration handling is left to the base class and done before the flags and ECUs are
		// read.
		super.init(getXMLType().getConfiguration());
		// An absent generateUUIDs attribute counts as true, so jobs that never set it still create
		// UUIDs; an explicit false is kept.
		createUUIDs = getXMLType().isSetGenerateUUIDs() ? getXMLType().getGenerateUUIDs() : true;
		initElements();
	}

	/**
	 * Initializes non-generic (type-specific) content elements of the filter.
	 * <br>Subclasses should override this method.
	 * @throws MissingDataException If required data could not be resolved.
	 */
	protected void initElements() throws MissingDataException {
		initECUs(this.getXMLType().getEcus());
	}

	/**
	 * Fills the XML document type with non-generic export filter specific content.
	 * Overrides {@link AbstractExportFilter#fillType(JobType.Type)}.
	 * 
	 * @see AbstractExportFilter#fillType(de.evrirel.eedb.network.busnetFilter.JobType.Type)
	 */
	@Override
	protected void fillType(JobType.Type type) {
		JobType.Type.Autosar32 asr = type.addNewAutosar32();
		asr.setConfiguration(createElement(this.getCfg()));
		asr.setGenerateUUIDs(createUUIDs);
		// A full-system filter, or one with no selected ECUs, is written as an All marker instead
		// of an element list, so an empty selection stands for every ECU; otherwise each ECU is
		// written as an element.
		if(fullSD || ecus.isEmpty()) asr.addNewEcus().addNewAll();
		else addElements(asr.addNewEcus(), ecus);
	}

	@Override
	public IFilterCalledExport<?> createExporter() {
		return new AUTOSAR32Exporter(getFactory());
	}

	@Override
	public String getJobTypeString() {
		return "AUTOSAR 3.2";
	}

	@Override
	public ExportCategory getExportCategory() {
		return ExportCategory.AUTOSAR32;
	}

	@Override
	public boolean similarTo(AbstractExportFilter f) {
		// Filters are similar only when both are AUTOSAR 3.2 filters with the same full-system
		// flag, ECU set, configuration and UUID flag; the instanceof test comes first so the casts
		// that follow cannot fail.
		return 
		f instanceof ExportFilterAUTOSAR32 &&
		this.fullSD == ((ExportFilterAUTOSAR32) f).fullSD &&
		CollectionsOps.equals(ecus, ((ExportFilterAUTOSAR32) f).ecus) &&
		ObjectUtilities.areObjectsEqual(this.getCfg(), ((AbstractExportFilterAUTOSAR) f).getCfg()) &&
		this.createUUIDs == ((ExportFilterAUTOSAR32) f).createUUIDs;
	}

	@Override
	public boolean exportFiona() {
		return false;
	}
	
	@Override
	public ExportType getExportType() {
		return ExportType.ASR3;
	}

}
