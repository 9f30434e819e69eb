package de.evrirel.eedb.network.exchange.excel.exporting;

/**
 * An inclusive range of columns that is grouped in Excel, e.g. 3 to 5 groups the columns 3, 4
 * and 5.
 */
public class ExcelColumnGroup {

	private final int startColumn;

	private final int endColumn;

	/**
	 * Neither value is checked, so start may exceed end or be negative.
	 */
	public ExcelColumnGroup(int startColumn, int endColumn) {
		this.startColumn = startColumn;
		this.endColumn = endColumn;
	}

	public int getStartColumn() {
		return startColumn;
	}

	public int getEndColumn() {
		return endColumn;
	}
}
