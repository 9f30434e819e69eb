package de.tellevo.swing.table;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * UI of a {@link GroupableTableHeader}: a column that belongs to a group gets the group's caption
 * in the upper half of the header and its own name in the lower half; other columns use the full
 * height. Headers without groups are painted as usual.
 */
public class GroupableTableHeaderUI extends BasicTableHeaderUI {

	@Override
	public void paint(final Graphics g, final JComponent c) {
		if (!hasGroups()) {
			super.paint(g, c);
			return;
		}
		final GroupableTableHeader gHeader = (GroupableTableHeader) header;
		final TableColumnModel cm = header.getColumnModel();
		final int height = header.getHeight();
		// For a height of 41 the caption gets 20 pixels and the column name gets the other 21.
		final int groupHeight = height / 2;
		final Rectangle clip = g.getClipBounds();
		final Set<ColumnGroup> painted = new HashSet<ColumnGroup>();
		for (int i = 0; i < cm.getColumnCount(); i++) {
			final TableColumn column = cm.getColumn(i);
			final Rectangle rect = header.getHeaderRect(i);
			final ColumnGroup group = gHeader.getColumnGroup(column);
			if (group == null) {
				paintCell(g, column.getHeaderValue(), column, i, new Rectangle(rect.x, 0, rect.width, height), clip);
				continue;
			}
			// Each caption is painted once, at the first of its columns from left to right.
			if (painted.add(group)) {
				final Rectangle groupRect = new Rectangle(rect.x, 0, 0, groupHeight);
				// The caption spans the run of consecutive group columns from here, e.g. widths 60
				// and 80 give a caption 140 wide.
				for (int j = i; j < cm.getColumnCount() && group.contains(cm.getColumn(j)); j++) {
					groupRect.width += cm.getColumn(j).getWidth();
				}
				// Column index -1, because the caption belongs to no single column.
				paintCell(g, group.getText(), column, -1, groupRect, clip);
			}
			paintCell(g, column.getHeaderValue(), column, i, new Rectangle(rect.x, groupHeight, rect.width, height
					- groupHeight), clip);
		}
		// Releases the renderer components the pane held while painting.
		rendererPane.removeAll();
	}

	/**
	 * Header with groups is twice as high as the column names need.
	 */
	@Override
	public Dimension getPreferredSize(final JComponent c) {
		final Dimension size = super.getPreferredSize(c);
		if (hasGroups()) {
			size.height *= 2;
		}
		return size;
	}

	private boolean hasGroups() {
		return (header instanceof GroupableTableHeader) && !((GroupableTableHeader) header).getColumnGroups().isEmpty();
	}

	/**
	 * Paints one header cell with the renderer of the column, or the header's default renderer.
	 */
	private void paintCell(final Graphics g, final Object value, final TableColumn column, final int columnIndex,
			final Rectangle rect, final Rectangle clip) {
		// Cells outside the clip are skipped; a null clip paints every cell.
		if (clip != null && !clip.intersects(rect)) {
			return;
		}
		TableCellRenderer renderer = column.getHeaderRenderer();
		if (renderer == null) {
			renderer = header.getDefaultRenderer();
		}
		final Component comp = renderer.getTableCellRendererComponent(header.getTable(), value, false, false, -1,
				columnIndex);
		rendererPane.paintComponent(g, comp, header, rect.x, rect.y, rect.width, rect.height, true);
	}
}
