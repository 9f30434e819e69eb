package de.tellevo.swing.table;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table header that shows {@link ColumnGroup}s above the column names; it is painted by a
 * {@link GroupableTableHeaderUI}. Columns cannot be moved, so groups stay together.
 */
public class GroupableTableHeader extends JTableHeader {

	/** groups of the header */
	private final List<ColumnGroup> columnGroups = new ArrayList<ColumnGroup>();

	/**
	 * @param model the column model of the table
	 */
	public GroupableTableHeader(final TableColumnModel model) {
		super(model);
		// Moving a column could split a group, and the UI spans a caption only over consecutive
		// columns.
		setReorderingAllowed(false);
	}

	/**
	 * Adds a group to the header.
	 */
	public void addColumnGroup(final ColumnGroup group) {
		columnGroups.add(group);
		// The height and layout change as soon as there is a group.
		resizeAndRepaint();
	}

	/**
	 * @return the groups of the header
	 */
	public List<ColumnGroup> getColumnGroups() {
		return columnGroups;
	}

	/**
	 * @return the group the column belongs to, or null
	 */
	public ColumnGroup getColumnGroup(final TableColumn column) {
		// A column added to several groups gets the first group added.
		for (final ColumnGroup group : columnGroups) {
			if (group.contains(column)) {
				return group;
			}
		}
		return null;
	}
}
