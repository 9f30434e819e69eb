/*
 * Export filter for one LIN bus and a configuration, with a renaming flag and an optional master
 * ECU. initXMLType reads these settings from the Ldf section of a job, and fillType writes them
 * back in the same shape. similarTo compares all four settings. Export and diff are handed to
 * LDFExporter and ExportDiffLINLDFT.
 */
package de.evrirel.eedb.network.exchange.filter;

import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.busnetFilter.JobType;
import de.evrirel.eedb.network.exchange.ExportType;
import de.evrirel.eedb.network.exchange.diff.ExportDiff;
import de.evrirel.eedb.network.exchange.diff.ExportDiffLINLDFT;
import de.evrirel.eedb.network.exchange.lin.exporting.LDFExporter;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.ObjectUtilities;

public class ExportFilterLDF extends AbstractBusExportFilter {
	
	// ---------------------------------------------------------------------------------------------
	// AbstractExportFilter implementation
	
	protected ExportFilterLDF(Factory fct, JobType job) throws MissingDataException {
		super(fct, job);
	}
	
	protected ExportFilterLDF(Factory fct, JobType job, boolean throwMissingDataException) throws MissingDataException {
		super(fct, job, throwMissingDataException);
	}
	
	@Override
	protected void initXMLType() throws MissingDataException {
		// No mapping is used for this export, so null is passed in its place.
		super.init(getXMLType().getBus(), getXMLType().getConfiguration(), null);
		isRenamingFilter = getXMLType().getIsRenaming();
		// The master ECU is optional in the job. When it is absent, ecuMaster keeps its current
		// value.
		if (getXMLType().getEcu() != null) {
			ecuMaster = resolve(ECU.class, getXMLType().getEcu().getElementID());
		}
	}
	
	private JobType.Type.Ldf getXMLType() {
		return xml.getType().getLdf();
	}

	
	// ---------------------------------------------------------------------------------------------
	// AbstractExportFilter implementation
	
	@Override
	protected void fillType(JobType.Type type) {
		JobType.Type.Ldf ldf = type.addNewLdf();
		ldf.setBus(createElement(bus));
		ldf.setConfiguration(createElement(getCfg()));
		ldf.setIsRenaming(isRenamingFilter);
		// The ECU element is written only when one is set, matching the optional read in
		// initXMLType.
		if (ecuMaster != null) {
			ldf.setEcu(createElement(ecuMaster));
		}
	}
	
	@Override
	public IFilterCalledExport<?> createExporter() {
		return new LDFExporter(getFactory());
	}
	
	@Override
	public String getJobTypeString() {
		return "LDF";
	}

	@Override
	public ExportCategory getExportCategory() {
		return ExportCategory.LIN;
	}
	
	@Override
	public boolean similarTo(AbstractExportFilter f) {
		// Bus, configuration, master ECU and renaming flag must all match for two filters to count
		// as similar.
		return	f instanceof ExportFilterLDF && 
				ObjectUtilities.areObjectsEqual(bus, ((ExportFilterLDF)f).bus) && 
				ObjectUtilities.areObjectsEqual(getCfg(), ((ExportFilterLDF)f).getCfg()) &&
				ObjectUtilities.areObjectsEqual(ecuMaster, ((ExportFilterLDF)f).ecuMaster) &&
				ObjectUtilities.areObjectsEqual(isRenamingFilter(), ((ExportFilterLDF)f).isRenamingFilter());
	}

	@Override
	public ExportDiff getExportDiff() {
		return new ExportDiffLINLDFT(this);
	}

	
	/**
	 * Returns whether this export is a simple 'renaming-filter' that only renames matrix elements
	 * like bus, ecu, message etc.
	 */
	@Override
	public boolean isRenamingFilter() {
		return isRenamingFilter;
	}
	
	public void setRenamingFilter(boolean isRenaming) {
		isRenamingFilter = isRenaming;
	}

	// ---------------------------------------------------------------------------------------------
	// ExportFilterLDF fields
	private boolean isRenamingFilter;
	private ECU ecuMaster;

	// ---------------------------------------------------------------------------------------------
	// Constructors

	public ExportFilterLDF(Factory fct, Configuration c, LINBus b) {
		super(fct, c, b);
		isRenamingFilter = true;			// default behaviour for lin-ldf
	}
	
	/**
	 * Unlike the three-argument constructor, the renaming flag is taken as given here instead of
	 * defaulting to true.
	 */
	public ExportFilterLDF(Factory fct, Configuration c, LINBus b, boolean isRenamingFilter, ECU ecu) {
		super(fct, c, b);
		this.isRenamingFilter = isRenamingFilter;
		this.ecuMaster = ecu;
	}

	public ECU getEcuMaster() {
		return ecuMaster;
	}

	/**
	 * Changing the master ECU also changes what fillType writes and what similarTo compares.
	 */
	public void setEcuMaster(ECU ecuMaster) {
		this.ecuMaster = ecuMaster;
	}

	
	
	@Override
	public ExportType getExportType() {
		return ExportType.LDF;
	}
	
	
}
