/*
 * Export filter whose only setting is the configuration. That configuration is read from and
 * written to the PduConstants section of a job. The filter hands itself to KennungsfolgenExport
 * for the export and to ExportDiffKennungsfolgen for the diff.
 */
package de.evrirel.eedb.network.exchange.filter;

import de.evrirel.eedb.network.busnetFilter.JobType;
import de.evrirel.eedb.network.exchange.ExportType;
import de.evrirel.eedb.network.exchange.diff.ExportDiff;
import de.evrirel.eedb.network.exchange.diff.ExportDiffKennungsfolgen;
import de.evrirel.eedb.network.exchange.kennfolgen.KennungsfolgenExport;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.Objects;

public class ExportFilterKennungsfolgen extends AbstractExportFilter {
	
	// ---------------------------------------------------------------------------------------------
	// AbstractExportFilter implementation
	
	protected ExportFilterKennungsfolgen(Factory fct, JobType job) throws MissingDataException {
		super(fct, job);
	}
	
	protected ExportFilterKennungsfolgen(Factory fct, JobType job, boolean throwMissingDataException) throws MissingDataException {
		super(fct, job, throwMissingDataException);
	}
	
	@Override
	protected void initXMLType() throws MissingDataException {
		// Only the configuration is taken from the job; no bus or mapping is involved.
		super.init(getXMLType().getConfiguration());
	}
	
	/**
	 * Reads the PduConstants part of the job, which is the section that fillType fills.
	 */
	protected JobType.Type.PduConstants getXMLType() {
		return xml.getType().getPduConstants();
	}

	
	// ---------------------------------------------------------------------------------------------
	// AbstractExportFilter implementation
	
	@Override
	protected void fillType(JobType.Type type) {
		// Writes back the one setting that initXMLType reads, so a job that is saved and then
		// loaded gives an equal filter.
		JobType.Type.PduConstants pduConstants = type.addNewPduConstants();
		pduConstants.setConfiguration(createElement(getCfg()));
	}
	
	@Override
	public IFilterCalledExport<?> createExporter() {
		return new KennungsfolgenExport(getFactory());
	}
	
	@Override
	public String getJobTypeString() {
		return "Kennungsfolgen";
	}

	@Override
	public ExportCategory getExportCategory() {
		// The category, the label and the export type are fixed and do not depend on any setting.
		return ExportCategory.Kennungsfolgen;
	};
	
	@Override
	public ExportType getExportType() {
		return ExportType.KENNUNGSFOLGEN;
	}
	
	@Override
	public boolean similarTo(AbstractExportFilter f) {
		// Two filters of this type count as similar when they share the same configuration.
		return f instanceof ExportFilterKennungsfolgen && Objects.equals(getCfg(), f.getCfg());
	}

	@Override
	public ExportDiff getExportDiff() {
		return new ExportDiffKennungsfolgen(this);
	}
	
	// ---------------------------------------------------------------------------------------------
	// Constructors

	public ExportFilterKennungsfolgen(Factory f, Configuration c) {
		super(f, c);
	}

}
