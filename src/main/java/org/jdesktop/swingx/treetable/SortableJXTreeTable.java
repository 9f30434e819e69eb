package org.jdesktop.swingx.treetable;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SortOrder;
import javax.swing.table.JTableHeader;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTreeTable;

/**
 * Tree table that sorts the rows of each level when a column header is clicked, if its model is a
 * {@link SortableTreeTableModel}. A second click on the same column reverses the order.
 */
public class SortableJXTreeTable extends JXTreeTable {

	/** view index of the sorted column, -1 for none */
	private int sortColumn = -1;

	private boolean ascending = true;

	public SortableJXTreeTable() {
		super();
		installSorting();
	}

	/**
	 * @param model the model
	 */
	public SortableJXTreeTable(final TreeTableModel model) {
		super(model);
		installSorting();
	}

	/**
	 * Installs the header renderer that shows the order and the listener for header clicks.
	 */
	private void installSorting() {
		final JTableHeader header = getTableHeader();
		// Without a header there is nothing to click, and the table stays unsorted.
		if (header != null) {
			header.setDefaultRenderer(new SortableJXTreeTableHeaderRenderer(header.getDefaultRenderer()));
			header.addMouseListener(new SortableJXTreeTableMouseListener(this));
		}
	}

	/**
	 * Sorts by the column, or reverses the order if it is the sorted column already. Expanded
	 * rows stay expanded.
	 */
	@Override
	public void toggleSortOrder(final int columnIndex) {
		if (columnIndex < 0 || !(getTreeTableModel() instanceof SortableTreeTableModel)) {
			return;
		}
		// A new column starts ascending. Clicking the same column again flips the order.
		ascending = (columnIndex == sortColumn) ? !ascending : true;
		sortColumn = columnIndex;
		// Expanded paths are collected before sorting so they can be expanded again afterwards.
		// The sort is given the model index, while sortColumn keeps the view index.
		final List<TreePath> expanded = new ArrayList<TreePath>();
		for (int row = 0; row < getRowCount(); row++) {
			final TreePath path = getPathForRow(row);
			if (path != null && isExpanded(path)) {
				expanded.add(path);
			}
		}
		((SortableTreeTableModel) getTreeTableModel()).sort(convertColumnIndexToModel(columnIndex), ascending);
		// The paths hold the node objects, which sorting only reorders, so they still resolve
		// after the sort.
		for (final TreePath path : expanded) {
			expandPath(path);
		}
	}

	@Override
	public SortOrder getSortOrder(final int columnIndex) {
		// Only the column last sorted through this table reports an order.
		if (columnIndex < 0 || columnIndex != sortColumn) {
			return SortOrder.UNSORTED;
		}
		return ascending ? SortOrder.ASCENDING : SortOrder.DESCENDING;
	}
}
