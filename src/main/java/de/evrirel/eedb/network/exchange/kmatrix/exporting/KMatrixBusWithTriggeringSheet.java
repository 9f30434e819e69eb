package de.evrirel.eedb.network.exchange.kmatrix.exporting;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.exchange.ExchangeResources;
import de.evrirel.eedb.network.exchange.excel.exporting.ExcelWorkbook;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import org.apache.poi.ss.usermodel.CellStyle;

/**
 * Abstract class for a K-Matrix table which provides triggering
 * conditions or additional function clusters.
 */
public abstract class KMatrixBusWithTriggeringSheet extends KMatrixSheet {

	public static final String CLUSTER = ExchangeResources.getString("KMatrix.Table.ColumnHeader.FunctionCluster");

	private int numberOfClusters;

	public KMatrixBusWithTriggeringSheet(Configuration configuration, Bus bus, ExcelWorkbook excelWorkbook) {
		super(configuration, bus, excelWorkbook);
	}

	public CellStyle getHeaderStyle(int row, int column) {
		if (getNumberOfClusters() != 0) {
			// The columns just before and after the cluster block get a border style, and columns
			// after the block are shifted left by the cluster count so they reuse the styles of
			// the layout without clusters.
			if (column == getFirstClusterColumn() - 1 || column == getLastClusterColumn() + 1) {
				return getHeaderStyle_Border();
			}
			else if (column > getLastClusterColumn()) {
				return super.getHeaderStyle(row, column - getNumberOfClusters());
			}
		}

		return super.getHeaderStyle(row, column);
	}

	protected abstract int[] getCriteriaColumns();

	protected int getFirstClusterColumn() {
		// The cluster block starts two columns after the black separator column plus the ECU and
		// module columns.
		return getRealTableModel().getColBlack1Number() + getNumberOfECUsAndModules() + 2;
	}

	protected int getLastClusterColumn() {
		// With n clusters this is first + n - 2, one less than the last column isClusterColumn
		// accepts, so the right border lands on the final cluster column.
		return getFirstClusterColumn() + getNumberOfClusters() - 2;
	}

	protected boolean isClusterColumn(int column) {
		return column >= getFirstClusterColumn() && column < getFirstClusterColumn() + getNumberOfClusters();
	}

	protected void setNumberOfClusters(int numberOfClusters) {
		this.numberOfClusters = numberOfClusters;
	}

	protected int getNumberOfClusters() {
		return numberOfClusters;
	}

}
