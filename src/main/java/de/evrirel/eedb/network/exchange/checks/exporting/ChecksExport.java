/*
 * Runs the selected consistency checks against the factory's data and writes their results as an
 * XLS workbook. export passes one shared monitor to every check, and the monitor gathers results
 * into a single list. The list goes into a table model, and ConsistencyChecksWorkbook writes that
 * model into the returned ExportRunResult. Whether the SVA history check is among the selected
 * checks is worked out before any check runs and is fixed in the model's constructor.
 */
package de.evrirel.eedb.network.exchange.checks.exporting;

import de.evrirel.eedb.network.checks.AbstractCheck;
import de.evrirel.eedb.network.checks.CheckMonitor;
import de.evrirel.eedb.network.checks.CheckResult;
import de.evrirel.eedb.network.checks.CheckResultsTableModel;
import de.evrirel.eedb.network.checks.GlobalChecks;
import de.evrirel.eedb.network.diff.DiffResources;
import de.evrirel.eedb.network.exchange.excel.exporting.ConsistencyChecksWorkbook;
import de.evrirel.eedb.network.exchange.factory.FilteredDatabaseExport;
import de.evrirel.eedb.network.exchange.filter.ExportFilterChecks;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.exchange.filter.IFilterCalledExport;
import de.evrirel.eedb.network.factory.Factory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ChecksExport extends FilteredDatabaseExport implements
		IFilterCalledExport<ExportFilterChecks> {

	/**
	 * Table model for the Excel sheet. It knows how to
	 * turn the classes into element names automatically.
	 */
	private class ExportCheckResultsTableModel extends CheckResultsTableModel {

		public ExportCheckResultsTableModel(boolean pSvaHistoryCheck) {
			super(null, true, pSvaHistoryCheck);
		}
		
		@Override
		protected Object getElementType(CheckResult checkResult) {
			// The element type column shows the translated simple class name of the checked
			// object, not a stored type value.
			return DiffResources.translateClassName(
					checkResult.getObject().getClass().getSimpleName());
		}
	}
	
	public ChecksExport(Factory pProxiedFactory) {
		super(pProxiedFactory);
	}

	public ExportRunResult export(ExportFilterChecks filter) {
		ExportRunResult result = new ExportRunResult();
		result.fileType = ExportRunResult.FILE_TYPE.XLS;		
		
		ExportCheckResultsTableModel resultsModel = 
			new ExportCheckResultsTableModel(isSvaHistoryCheck(filter));
		List<CheckResult> checkResults = new ArrayList<CheckResult>();
		CheckMonitor monitor = new CheckMonitor() {				
			public void receiveResult(CheckResult r) {
				// Each incoming result is compared with every result kept so far, so the cost
				// grows with the square of the number of results.
				if(!containsResult(r)) {
					checkResults.add(r);
				}
			}
			
			// exact duplicates are removed
			private boolean containsResult(CheckResult r) {
				for (CheckResult result : checkResults) {
					if(result.isSame(r)) return true;
				}
				return false;
			}

			public void receiveResults(Collection<CheckResult> rs) {
				for (CheckResult r : rs) {
					receiveResult(r);					
				}
			}};
		
		for (AbstractCheck c : filter.checks) {
			// With an element in the filter, each check is limited to that element; otherwise it
			// runs over the whole factory.
			if(filter.element != null) {
				c.check(monitor, getFactory(), filter.element);	
			} else {
				c.check(monitor, getFactory());
			}										
		}
		// The rows are handed to the model only after every check has finished, so the sheet sees
		// the complete, de-duplicated list.
		resultsModel.setRowObjects(checkResults);
		ConsistencyChecksWorkbook wb = new ConsistencyChecksWorkbook(getFactory(), resultsModel);
		
		wb.write(result);
		return result;
	}
	private boolean isSvaHistoryCheck(ExportFilterChecks filter) {
		for (AbstractCheck selectedCheck : filter.checks) {
			// The exact class is compared, so a subclass of this check would not switch the model
			// into history mode.
			if (selectedCheck.getClass() == GlobalChecks.SVA_ELEMENT_HISTORY_CHANGES.class)
				return true;
		}
		return false;
	}	
}
