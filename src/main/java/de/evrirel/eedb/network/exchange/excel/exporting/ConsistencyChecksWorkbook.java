package de.evrirel.eedb.network.exchange.excel.exporting;

import de.evrirel.eedb.network.checks.CheckResultsTableModel;
import de.evrirel.eedb.network.factory.Factory;

import java.util.Calendar;
import java.util.Date;

/**
 * Workbook with the results of consistency checks: one sheet showing the rows of the given check
 * results table model.
 */
public class ConsistencyChecksWorkbook extends ExcelWorkbook {

	/**
	 * Uses streaming XLSX. The sheet is built at once, so later changes to the model are not
	 * written.
	 */
	public ConsistencyChecksWorkbook(Factory pProxiedFactory, CheckResultsTableModel resultsModel) {
		// The type is set before the sheet is added, since the sheet creates its styles in this
		// workbook.
		super(pProxiedFactory, WORKBOOK_TYPE.XLSX_STREAM);
		getSheets().add(new ConsistencyChecksSheet(this, resultsModel));
		// Writes the sheet now, from the rows the model holds at this moment.
		createSheets();
	}

	/**
	 * Sheet that shows the check results model in its initial sort order. Values that Excel cannot
	 * take (status, element type) are written as their text.
	 */
	static class ConsistencyChecksSheet extends DefaultExcelSheet {
		private final CheckResultsTableModel model;

		public ConsistencyChecksSheet(ExcelWorkbook workbook, CheckResultsTableModel resultsModel) {
			super(workbook);
			// The rows are read through this model; the field below keeps it for the column
			// widths.
			setRealTableModel(resultsModel);
			this.model = resultsModel;
		}

		@Override
		public Object getValueAt(int row, int col) {
			Object value = super.getValueAt(row, col);
			// These types are written with their own cell type; anything else, such as the status
			// or element type, is written as its toString text.
			if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean
					|| value instanceof Date || value instanceof Calendar) {
				return value;
			}
			return value.toString();
		}

		@Override
		public short getColumnWidth(int column) {
			return model.getColumnWidth(column);
		}

		@Override
		public String getName() {
			return "Konsistenzprüfung";
		}
	}
}
