package de.tellevo.swing.table;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.table.JTableHeader;

/**
 * Mouse motion listener for a table header that shows a tool tip for the column under the mouse.
 * Register it with {@link JTableHeader#addMouseMotionListener}.
 */
public abstract class ColumnHeaderToolTips extends MouseMotionAdapter {

	/** column whose tool tip is shown */
	private int currentColumn = -1;

	/**
	 * @param pColumn view index of a column
	 * @return the tool tip of the column
	 */
	public abstract String getTooltipText(int pColumn);

	@Override
	public void mouseMoved(final MouseEvent e) {
		final JTableHeader header = (JTableHeader) e.getSource();
		final int column = header.columnAtPoint(e.getPoint());
		// The text is set only when the mouse enters another column, not on every move.
		if (column != currentColumn) {
			// columnAtPoint gives -1 outside all columns, and that removes the tool tip.
			header.setToolTipText(column < 0 ? null : getTooltipText(column));
			currentColumn = column;
		}
	}
}
