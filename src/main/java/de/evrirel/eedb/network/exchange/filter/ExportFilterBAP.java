/*
 * Export filter for a single BAP control unit, optionally marked as SSW. The unit and the SSW flag
 * are held in public fields. They are set either by the constructor or, for job documents, in
 * initXMLType by resolving the ECU element ID of the Bapxml section, and fillType writes them
 * back. Among the descriptive getters, the SSW flag changes only the job type string; the category
 * and export type stay BAP. Exports run through BAPExport and differences through ExportDiffBAP.
 */
package de.evrirel.eedb.network.exchange.filter;

import de.evrirel.eedb.network.businessobjects.INameable;
import de.evrirel.eedb.network.businessobjects.most.AbstractBAPLsg;
import de.evrirel.eedb.network.busnetFilter.JobType;
import de.evrirel.eedb.network.exchange.ExportType;
import de.evrirel.eedb.network.exchange.bap.exporting.BAPExport;
import de.evrirel.eedb.network.exchange.diff.ExportDiff;
import de.evrirel.eedb.network.exchange.diff.ExportDiffBAP;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.ObjectUtilities;

public class ExportFilterBAP extends AbstractExportFilter {

	public AbstractBAPLsg bapLsg;
	public boolean ssw;

	public ExportFilterBAP(Factory fct, JobType job) throws MissingDataException {
		super(fct, job);
	}	
	
	protected ExportFilterBAP(Factory fct, JobType job, boolean throwMissingDataException) throws MissingDataException {
		super(fct, job, throwMissingDataException);
	}

	public ExportFilterBAP(Factory f, Configuration c, AbstractBAPLsg bapLsg, boolean ssw) {		
		super(f,c);
		this.bapLsg = bapLsg;
		this.ssw = ssw;
	}

	@Override
	protected void initXMLType() throws MissingDataException {
		super.init(this.getXMLType().getConfiguration());
		// The Bapxml ECU element carries the ID of the BAP control unit, which is resolved into
		// the target object.
		this.bapLsg = this.resolve(AbstractBAPLsg.class, this.getXMLType().getEcu().getElementID());
		this.ssw = getXMLType().getSsw();
	}
	
	@Override
	public String getDocumentType() {
		return "KMatrix";
	}

	private JobType.Type.Bapxml getXMLType() {
		return this.xml.getType().getBapxml();
	}
	
	@Override
	protected void fillType(JobType.Type type) {
		JobType.Type.Bapxml bap = type.addNewBapxml();
		bap.setEcu(this.createElement(bapLsg));
		bap.setConfiguration(this.createElement(this.getCfg()));
		bap.setSsw(ssw);
	}

	@Override
	public IFilterCalledExport<?> createExporter() {
		return new BAPExport(getFactory());
	}

	@Override
	public String getJobTypeString() {
		// SSW filters are labelled SSW, all others BAP.
		return this.ssw ? "SSW" : "BAP";
	}
	
	@Override
	public INameable getTargetElement() {
		return bapLsg;
	}

	@Override
	public ExportCategory getExportCategory() {
		return ExportCategory.BAP;
	}

	@Override
	public boolean similarTo(AbstractExportFilter f) {
		// Similarity needs the same class, the same BAP unit, the same SSW flag and equal
		// configurations; the unit and configuration are compared with areObjectsEqual rather than
		// direct equals calls.
		return 
		f instanceof ExportFilterBAP &&
		ObjectUtilities.areObjectsEqual(this.bapLsg,((ExportFilterBAP)f).bapLsg) &&
		this.ssw == ((ExportFilterBAP)f).ssw &&
		ObjectUtilities.areObjectsEqual(this.getCfg(), ((ExportFilterBAP) f).getCfg());
	}
	
	@Override
	public ExportDiff getExportDiff() {
		return new ExportDiffBAP(this);
	}

	@Override
	public ExportType getExportType() {
		return ExportType.BAP;
	}

}
