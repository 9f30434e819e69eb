package de.tellevo.swing.table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * A group of neighbouring table columns that a {@link GroupableTableHeader} shows under a common
 * caption above the column names.
 */
public class ColumnGroup {

	/** caption of the group */
	private final String text;

	/** columns of the group */
	private final List<TableColumn> columns = new ArrayList<TableColumn>();

	/**
	 * @param text caption of the group
	 */
	public ColumnGroup(final String text) {
		this.text = text;
	}

	/**
	 * Adds the table's columns from first to last (view indexes, both included) to the group.
	 *
	 * @param table the table
	 * @param firstColumn first column of the group
	 * @param lastColumn last column of the group
	 */
	public void add(final JTable table, final int firstColumn, final int lastColumn) {
		// The column objects are stored, not their indexes, so moving columns later does not
		// change which columns belong to the group.
		for (int i = firstColumn; i <= lastColumn; i++) {
			// An index outside the column model throws here.
			columns.add(table.getColumnModel().getColumn(i));
		}
	}

	/**
	 * @return true if the column belongs to this group
	 */
	public boolean contains(final TableColumn column) {
		return columns.contains(column);
	}

	/**
	 * @return the columns of the group
	 */
	public List<TableColumn> getColumns() {
		// Read-only view; columns are added only through add.
		return Collections.unmodifiableList(columns);
	}

	/**
	 * @return caption of the group
	 */
	public String getText() {
		return text;
	}
}
