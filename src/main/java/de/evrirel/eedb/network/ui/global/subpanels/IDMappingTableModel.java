package de.evrirel.eedb.network.ui.global.subpanels;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.swing.table.SortableOverColumns;
import de.tellevo.util.NumberOps;
import de.tellevo.util.PartitionMap;

import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

/**
 * Table model that presents the mapping between IDs of a bus and the CAN
 * Messages for the given configuration. Empty IDs will be also presented with
 * their messages.
 */
public class IDMappingTableModel extends AbstractTableModel implements
		SortableOverColumns {

	/**
	 * The current IDMapping of the selected configuration.
	 */
	private PartitionMap idMapping;

	private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");

	/**
	 * Column names for the IDs table.
	 */
	private static final String[] columnNames = {
			resGUI.getString("CANBus.Table.ColumnHeader.Error"),
			resGUI.getString("CANBus.Table.ColumnHeader.ID"),
			resGUI.getString("CANBus.Table.ColumnHeader.Messages") };

	/**
	 * This array declares the column groups that define which columns should be
	 * used for sorting in the various cases.
	 */
	private static final int[][] sortingColumns = { { 0, 1 }, { 1, 2 }, { 2, 1 } };

	@Override
	public int getColumnCount() {
		return getColumnNames() == null ? 0 : getColumnNames().length;
	}

	@Override
	public String getColumnName(int column) {
		return getColumnNames()[column];
	}

	/**
	 * Get the column names for this table model.
	 */
	public String[] getColumnNames() {
		return columnNames;
	}

	/**
	 * Return ID for a row.
	 */
	public Integer getID(int rowIndex) {
		// Row order follows the key set's iteration order, and the set is copied to an array on
		// every call. The caller must keep rowIndex within getRowCount().
		return (Integer) idMapping.keySet().toArray()[rowIndex];
	}

	/**
	 * The error column is sorted by default.
	 */
	@Override
	public int getInitiallySelectedColumn() {
		return 0;
	}

	/**
	 * Return list of messages which are mapped to the given ID.
	 */
	public Set getMessages(int rowIndex) {
		return idMapping.getPartition(getID(rowIndex));
	}

	@Override
	public int getRowCount() {
		return idMapping == null ? 0 : idMapping.size();
	}

	@Override
	public Object getRowObject(int rowIndex) {
		return getID(rowIndex);
	}

	/**
	 * This method calculates the column indices to apply the sorting to.
	 * 
	 * @param selectedColumn
	 *            the column where the sorting has been initiated
	 * @return the selected column index followed by its secondary column
	 */
	@Override
	public int[] getSortingColumns(int selectedColumn) {
		// Index 0 sorts by error and then by ID, 1 by ID and then by messages, and 2 by messages
		// and then by ID.
		return sortingColumns[selectedColumn];
	}

	@Override
	public Object getValueAt(int row, int col) {
		Integer id = getID(row);
		switch (col) {
		case 0:
			// A null key marks the group of messages that have no ID. An ID shared by more than
			// one message is flagged as a duplicate, and a single message shows no error.
			if (id == null) {
				return EMPTY_ID;
			} else if (getMessages(row).size() > 1) {
				return DUPLICATE_ID;
			} else {
				return null;
			}
		case 1:
			// Also reached for the null ID row, so the conversion receives null there.
			return NumberOps.convertToHexString(id);
		case 2:
			return CollectionsOps.sortedCommaSeparatedList(getMessages(row));
		}
		// Reached for any column index other than 0 to 2.
		throw new IllegalStateException(
				"Parameter col is greater than the number of columns");
	}

	/**
	 * No cell is editable.
	 */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	/**
	 * Indicator in the error column, which is used for Empty IDs
	 */
	static final String EMPTY_ID = "EMPTY_ID";

	/**
	 * Indicator in the error column, which is used for Duplicate IDs
	 */
	static final String DUPLICATE_ID = "DUPLICATE_ID";

	/**
	 * Recalculates the ID mapping of the given bus for the given configuration
	 * and notifies the table.
	 * 
	 * @param config
	 *            Configuration which changes
	 * @param bus
	 *            Bus whose ID mapping is calculated
	 */
	public void recalculateIDMapping(final Configuration config, final Bus bus) {
		// Replaces the mapping wholesale; rows stay empty until this has been called once.
		idMapping = bus.getIDMapping(config);
		fireTableDataChanged();
	}
}
