/*
 * A read-only table model listing a MOST bus's function-ID triggerings, with a name column and a
 * cycle-time column. setMOSTBus loads the rows from the bus and must precede addRow and
 * removeRows, which change the bus and the rows together. setFactory must precede getValueAt,
 * which reads the configuration and the current user through it.
 */
package de.evrirel.eedb.network.ui.most.subpanels;

import de.evrirel.eedb.network.businessobjects.global.MOSTBus;
import de.evrirel.eedb.network.businessobjects.most.FunctionIDTriggering;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.most.OptypeCall;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.GUIResources;
import de.tellevo.swing.table.SortableOverColumnsTableModel;
import de.tellevo.swing.table.TableActions;
import de.tellevo.util.ObfuscatedObject;

import java.util.ResourceBundle;

public class FunctionIDTriggeringTableModel extends SortableOverColumnsTableModel<FunctionIDTriggering> implements TableActions {

	private static ResourceBundle resGUI = GUIResources.getBundle();
	private static final String[] COLUMN_NAMES = {
		resGUI.getString("FunctionIDTriggeringTableModel.Table.ColumnHeader.MOSTFunctionId"),
		resGUI.getString("FunctionIDTriggeringTableModel.Table.ColumnHeader.CycleTime"),
	};
	private static final int[][] SORTING_COLUMNS = {{0},{1}};
	private static final Class<?>[] COLUMN_CLASSES = {ObfuscatedObject.class, ObfuscatedObject.class};
	private MOSTBus bus;
	private Factory fct;

	public FunctionIDTriggeringTableModel() {
		super(COLUMN_NAMES);
		setSortingColumns(SORTING_COLUMNS);
		setColumnClasses(COLUMN_CLASSES);
	}

	public void setFactory(Factory factory) {
		fct = factory;
	}


	public FunctionIDTriggering getTriggering(int rowIndex) {
		return getRowObject(rowIndex);
	}

	@Override
	public Object getValueAt(int row, int col) {
		// On every cell call the configuration is registered through the factory; values are
		// hidden when the triggering has an FBlock the user may not view, while a triggering
		// without an FBlock is always visible.
		FunctionIDTriggering t = getTriggering(row);
		Configuration cfg = fct.registerObject(fct.getConfiguration());
		MOSTFBlock fBlock = t.getFBlock();
		boolean visible = fBlock == null || fBlock.isAllowedToView(fct.getUser());
		switch (col) {
			case 0:
				return ObfuscatedObject.obfuscate(t.getName(), !visible);
			case 1:
				// The cycle time is resolved against the registered configuration before being
				// wrapped.
				return ObfuscatedObject.create((Comparable) t.getCycleTimePrim(cfg).getValue(), !visible);
			default:
				return "";
		}
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	/**
	 * Returns false without any change when the bus already holds a triggering for this FBlock and
	 * optype call; otherwise the registered objects are added to the bus and the new row is placed
	 * first.
	 */
	public boolean addRow(MOSTFBlock fblock, OptypeCall oc) {
		if (bus.findFunctionIDTriggering(fblock, oc) != null) {
			return false;
		}
		addRowObjectAtBeginning(bus.addFunctionIDTriggering(fct.registerObject(fblock), fct.registerObject(oc)));
		return true;
	}
	
	@Override
	public void removeRows(int[] rowIndexes) {
		// Cases are removed from the bus while the indexes still match the rows, before
		// super.removeRows removes those rows.
		for (int row : rowIndexes) {
			bus.removeFunctionIDTriggering(getRowObject(row));
		}
		super.removeRows(rowIndexes);
	}
	
	public void setMOSTBus(MOSTBus mostBus) {
		bus = mostBus;
		setRowObjects(mostBus.getFunctionIDTriggerings());
		fireTableDataChanged();
	}

	/**
	 * Adding by position is not supported and always returns false.
	 */
	@Override
	public boolean addRow(Integer position) {
		return false;
	}


}
