/*
 * Table model listing the FBlock instances of one function, with the FBlock name and a
 * comma-separated list of its ECUs. init sets the function and then loads the rows, which come
 * back ordered by name. Removing rows also removes the instances from the function, while adding
 * does nothing.
 */
package de.evrirel.eedb.network.ui.global.subpanels;

import de.evrirel.eedb.network.businessobjects.global.FBlockInstance;
import de.evrirel.eedb.network.businessobjects.global.Function;
import de.evrirel.eedb.network.ui.ConfigMode;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.swing.table.SortableOverColumnsTableModel;

import java.util.HashSet;
import java.util.Set;

public class FunctionFBlocksTableModel extends SortableOverColumnsTableModel<FBlockInstance> {

	public static final int COL_FBLOCK = 0;

	public static final int COL_ECU = 1;

	private static final Class<?>[] COLUMN_CLASSES = new Class<?>[]{String.class, String.class};

	private static final String[] COLUMN_NAMES = new String[]{"FBlock", "Steuergeräte"};

	/**
	 * Sorting by FBlock name breaks ties by the ECU list, and sorting by ECU list breaks ties by
	 * name.
	 */
	private static final int[][] SORTING_COLUMNS = {{0, 1}, {1, 0}};

	private Function function;

	public FunctionFBlocksTableModel() {
		super(COLUMN_NAMES, COLUMN_CLASSES, SORTING_COLUMNS);
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		final FBlockInstance fBInst = getFBlockItem(rowIndex);
		switch(columnIndex) {
			case COL_FBLOCK:
				return fBInst.getFBlock().getName();
			case COL_ECU:
				return CollectionsOps.commaSeparatedList(fBInst.getFBlock().getECUs());
			default: return null;
		}
	}

	public void resetFBlockItems(final ConfigMode configMode) {
		// Only CONTEXT mode passes the registered configuration from UIController; every other
		// mode passes null.
		setRowObjects(getFunction().getFBlocksInstancesOrderByName(
				configMode == ConfigMode.CONTEXT ? UIController.getConfigurationRegistered() : null));
	}

	private FBlockInstance getFBlockItem(int row) {
		return getRowObject(row);
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Only the ECU column reports itself editable.
		return columnIndex == COL_ECU;
	}

	public Function getFunction() {
		return function;
	}

	/**
	 * setFunction must come first, because resetFBlockItems reads the function.
	 */
	public void init(Function f, final ConfigMode configMode) {
		setFunction(f);
		resetFBlockItems(configMode);
	}

	public void setFunction(Function f) {
		function = f;
	}

	public void addRow(Object object) {
		// No Operation
	}

	@Override
	public void removeRows(int[] rowIndexes) {
		// A set is used so that duplicate row indexes remove each instance from the function only
		// once before super drops the rows.
		final Set<FBlockInstance> fBlocksToBeRemoved = new HashSet<FBlockInstance>();
		for(int rowIndex : rowIndexes) {
			fBlocksToBeRemoved.add(getRowObject(rowIndex));
		}
		for(FBlockInstance i : fBlocksToBeRemoved) {
			getFunction().removeFBlockInstance(i);
		}
		super.removeRows(rowIndexes);
	}
}
