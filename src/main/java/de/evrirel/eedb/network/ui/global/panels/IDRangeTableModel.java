/*
 * A read-only table model over the entries of an IDRangeTable, with columns for minimum ID,
 * maximum ID and range type. Cells are never edited in place. Adding goes through
 * EditIDRangeDialog, and removing deletes entries from the backing table; both paths commit
 * through the main controller's factory. setIDRangeTable loads the rows and must come before
 * addRow or removeRows, which both use the stored table.
 */
package de.evrirel.eedb.network.ui.global.panels;

import de.evrirel.eedb.network.businessobjects.IDRangeTable;
import de.evrirel.eedb.network.businessobjects.IDRangeTableEntry;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.dialog.element.EditIDRangeDialog;
import de.tellevo.swing.table.SortableOverColumnsTableModel;
import de.tellevo.swing.table.TableActions;

import java.math.BigInteger;

public class IDRangeTableModel extends SortableOverColumnsTableModel<IDRangeTableEntry> implements TableActions {
	
	public static final int COL_MIN_ID = 0;
	public static final int COL_MAX_ID = 1;
	public static final int COL_TYPE = 2;
	
	private static final Class<?>[] COLUMN_CLASSES = { BigInteger.class, BigInteger.class, IDRangeTableEntry.RangeType.class };
	private static final String[] COLUMN_NAMES = { "Min ID", "Max ID", "Typ"};
	/**
	 * There is one array per column index. Each array starts with that column's own index,
	 * followed by the other two columns.
	 */
	private static final int[][] SORTING_COLUMNS = { { 0, 1, 2 }, { 1, 0, 2 }, { 2, 0, 1 } };
	private IDRangeTable idRangeTable;
	public static final int DECIMAL = 10;
	public static final int HEXADECIMAL = 16;
	/**
	 * Setting this fires a full data change so views redraw. Nothing here limits it to DECIMAL or
	 * HEXADECIMAL.
	 */
	private int valueFormat;
	
	public IDRangeTableModel() {
		super(COLUMN_NAMES, COLUMN_CLASSES, SORTING_COLUMNS);
	}
	
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		IDRangeTableEntry entry = getRowObject(rowIndex);
		switch (columnIndex) {
		case COL_MIN_ID:	return entry.getMinID();
		case COL_MAX_ID:	return entry.getMaxID();
		case COL_TYPE:		return entry.getRangeType();
		default:			return null;
		}
	}
	
	@Override
	public void setValueAt(Object aValue, int row, int col) {
		// do nothing, all is done in the dialog
	}
	
	@Override
	public boolean addRow(Integer position) {
		
		EditIDRangeDialog dialog = new EditIDRangeDialog(MainController.getDefaultParentStaticFrame(),idRangeTable);
		dialog.open();
		
		// A null new entry is treated as a cancel: the method returns false without adding a row
		// or committing.
		if(dialog.getNewEntry()==null) return false;
		
		addRowObject(dialog.getNewEntry());
		MainController.getInstance().getFactory().commitAndResume();
		return true;
	}

	@Override
	public void removeRows(int[] rowIndexes) {
		// Entries are removed from the backing table while the indexes still map to their row
		// objects. Only then does super.removeRows drop the rows.
		for(int row : rowIndexes) {
			idRangeTable.removeEntry(getRowObject(row));
		}
		super.removeRows(rowIndexes);
		MainController.getInstance().getFactory().commitAndResume();
	}

	public void setIDRangeTable(IDRangeTable aIDRangeTable) {
		idRangeTable = aIDRangeTable;
		// Passing null clears the stored table but leaves the current rows displayed.
		if (idRangeTable!=null) {
			setRowObjects(idRangeTable.getEntries());
		}
	}

	public int getValueFormat() {
		return valueFormat;
	}

	public void setValueFormat(int valueFormat) {
		this.valueFormat = valueFormat;
		fireTableDataChanged();
	}
	

}
