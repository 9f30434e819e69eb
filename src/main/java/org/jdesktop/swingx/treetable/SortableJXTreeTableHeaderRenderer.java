package org.jdesktop.swingx.treetable;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Header renderer of a {@link SortableJXTreeTable}: renders like the given renderer and adds an
 * arrow to the sorted column.
 */
public class SortableJXTreeTableHeaderRenderer implements TableCellRenderer {

	private final TableCellRenderer delegate;

	/** view index of the sorted column, -1 for none */
	private int sortColumn = -1;

	/** whether the sorted column is in descending order */
	private boolean reversed = false;

	/**
	 * @param delegate the renderer of the header cells
	 */
	public SortableJXTreeTableHeaderRenderer(final TableCellRenderer delegate) {
		this.delegate = delegate;
	}

	public void setSortColumn(final int pColumn) {
		sortColumn = pColumn;
	}

	public void setReversed(final boolean pReversed) {
		reversed = pReversed;
	}

	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
			final boolean hasFocus, final int row, final int column) {
		// The delegate renders first so the cell keeps its normal look. The icon is only set on a
		// JLabel.
		final Component c = delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// The icon is cleared for other columns because the renderer component is reused across
		// cells. The caller must set sortColumn and reversed, and UIManager may return null.
		if (c instanceof JLabel) {
			((JLabel) c).setIcon((column >= 0 && column == sortColumn) ? UIManager
					.getIcon(reversed ? "Table.descendingSortIcon" : "Table.ascendingSortIcon") : null);
		}
		return c;
	}
}
