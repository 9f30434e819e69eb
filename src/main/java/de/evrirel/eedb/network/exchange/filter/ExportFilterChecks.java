/*
 * Export filter for consistency checks, optionally bound to one Version element. The public
 * constructors take the configuration from the factory and copy the given check list. The job path
 * instead resolves the element, the configuration and the checks from the ConsistencyChecks
 * section in initElements. Checks are stored in the job only by numeric ID and are turned back
 * into instances through the CheckRegistry. fillType writes each part only when it is set.
 */
package de.evrirel.eedb.network.exchange.filter;

import de.evrirel.eedb.network.businessobjects.INameable;
import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.busnetFilter.ElementListType;
import de.evrirel.eedb.network.busnetFilter.ElementType;
import de.evrirel.eedb.network.busnetFilter.JobType;
import de.evrirel.eedb.network.checks.AbstractCheck;
import de.evrirel.eedb.network.checks.CheckRegistry;
import de.evrirel.eedb.network.exchange.ExportType;
import de.evrirel.eedb.network.exchange.checks.exporting.ChecksExport;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.ObjectUtilities;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/** 
 * Export filter for consistency checks.
 */
public class ExportFilterChecks extends AbstractExportFilter {
	
	public Version element;
	public List<AbstractCheck> checks;

	protected ExportFilterChecks(Factory fct, JobType job) throws MissingDataException {
		super(fct, job);
	}

	protected ExportFilterChecks(Factory fct, JobType job, boolean throwMissingDataException) throws MissingDataException {
		super(fct, job, throwMissingDataException);
	}

	/**
	 * Delegates with a null element, giving a filter with no target element.
	 */
	public ExportFilterChecks(Factory f, List<AbstractCheck> pChecks) 
	{
		this(f, null, pChecks);
	}

	public ExportFilterChecks(Factory f, Version pElement, List<AbstractCheck> pChecks)  
	{
		super(f, f.getConfiguration());
		element = pElement;
		// The list is copied, so later changes to the caller's list do not reach the filter;
		// pChecks must not be null, as the ArrayList copy constructor rejects null.
		checks = new ArrayList<AbstractCheck>(pChecks);
	}

	@Override
	protected void initXMLType() throws MissingDataException {
		this.initElements();
	}

	private JobType.Type.ConsistencyChecks getXMLType() {
		return xml.getType().getConsistencyChecks();
	}
	
	/**
	 * Initializes non-generic (type-specific) content elements of the filter.
	 * @throws MissingDataException If required data could not be resolved.
	 */
	private void initElements() throws MissingDataException {
		ElementType elementType = this.getXMLType().getElement();
		if(elementType != null && elementType.getElementID() != null) {
			// The element is optional: without an element or ID the field stays null.
			this.element = this.getFactory().readObjectWithID(Version.class, elementType.getElementID());
		}
		// When missing data is not thrown, the configuration is left unset.
		if( this.getXMLType().getConfiguration() == null ) {
			this.handleMissingData("Invalid or inconsistent xml filter document");
		} else {
			this.setCfg( this.resolve(Configuration.class,
					this.getXMLType().getConfiguration().getElementID()) );
		}
		// The list is rebuilt from scratch, so it holds only the checks named in the job.
		checks = new ArrayList<AbstractCheck>();
		if(this.getXMLType().getChecks() != null) {
			for(ElementType e : this.getXMLType().getChecks().getElementArray()) {
				AbstractCheck check = resolveCheck(e.getElementID());
				// IDs that yield no check instance, including null IDs, are skipped instead of
				// being added as null.
				if(check != null) {
					checks.add(check);
				}
			}
		}
	}

	private AbstractCheck resolveCheck(BigInteger id) {
		if(id != null) {
			// The BigInteger ID is narrowed with intValue, so an ID outside the int range keeps
			// only its low 32 bits.
			return CheckRegistry.getInstance().createCheckInstance(id.intValue());
		}
		return null;
	}

	/**
	 * Fills the XML document type with non-generic export filter specific content.
	 * Overrides {@link AbstractExportFilter#fillType(JobType.Type)}.
	 * 
	 * @see AbstractExportFilter#fillType(de.evrirel.eedb.network.busnetFilter.JobType.Type)
	 */
	@Override
	protected void fillType(JobType.Type type) {
		JobType.Type.ConsistencyChecks cc = type.addNewConsistencyChecks();
		if(element != null) cc.setElement(this.createElement(element));
		if(this.getCfg()!= null) cc.setConfiguration(this.createElement(this.getCfg()));
		// An empty list writes no Checks element; initElements then rebuilds an empty list when
		// the job is read back.
		if(CollectionsOps.notEmpty(checks)) {
			ElementListType checksElements = cc.addNewChecks();
			for(AbstractCheck check : checks) {
				ElementType checksElement = checksElements.addNewElement();
				checksElement.setElementID(BigInteger.valueOf(check.getId()));
			}
		}
	}

	@Override
	public IFilterCalledExport<?> createExporter() {
		return new ChecksExport(this.getFactory() );
	}

	@Override
	public String getJobTypeString() {
		return "Konsistenzprüfungen";
	}
	
	@Override
	public ExportCategory getExportCategory() {
		return ExportCategory.Checks;
	}
	
	@Override
	public ExportType getExportType() {
		return ExportType.CHECKS;
	}

	@Override
	public INameable getTargetElement() {
		return this.element;
	}

	@Override
	public boolean similarTo(AbstractExportFilter f) {
		// Similarity needs the same class, the same target element, equal configurations and equal
		// check lists.
		return 
		f instanceof ExportFilterChecks &&
		ObjectUtilities.areObjectsEqual(this.element,((ExportFilterChecks)f).element) &&
		ObjectUtilities.areObjectsEqual(this.getCfg(), ((ExportFilterChecks) f).getCfg()) &&	
		CollectionsOps.equals(this.checks, ((ExportFilterChecks)f).checks);
	}

}
