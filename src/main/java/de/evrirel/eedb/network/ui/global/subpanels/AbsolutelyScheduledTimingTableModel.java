/*
 * Table model for editing the absolutely scheduled timings that an element holds under one
 * configuration. setElement and setCfg each reload the rows from the element. The rows stay empty
 * until both the element and the configuration are set. Cell edits change the timing objects in
 * place. Adding or removing a row writes the whole current row list back to the element as a new
 * InheritableCollection. toggleInherit swaps between the element's inherited timings and a locally
 * owned copy.
 */
package de.evrirel.eedb.network.ui.global.subpanels;

import de.evrirel.eedb.network.businessobjects.IAbsolutelyScheduledTimeable;
import de.evrirel.eedb.network.businessobjects.can.AbsolutelyScheduledTiming;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.GUIResources;
import de.tellevo.inheritable.InheritableCollection;
import de.tellevo.swing.table.SortableOverColumnsTableModel;
import de.tellevo.swing.table.TableActions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;

public class AbsolutelyScheduledTimingTableModel extends SortableOverColumnsTableModel<AbsolutelyScheduledTiming>
		implements TableActions {

	public static final int COL_NAME = 0;

	public static final int COL_SLOT_ID = 1;

	public static final int COL_PDU_POSITION = 2;

	public static final int COL_BASE_CYCLE = 3;

	public static final int COL_CYCLE_REPETITION = 4;

	public static final int COL_UPDATE_BIT_POSITION = 5;

	private static ResourceBundle resGUI = GUIResources.getBundle();

	private static final String[] COLUMN_NAMES = new String[] {
			resGUI.getString("AbsolutelyScheduledTiming.Table.ColumnHeader.Name"),
			resGUI.getString("AbsolutelyScheduledTiming.Table.ColumnHeader.SlotId"),
			resGUI.getString("AbsolutelyScheduledTiming.Table.ColumnHeader.PduPosition"),
			resGUI.getString("AbsolutelyScheduledTiming.Table.ColumnHeader.BaseCycle"),
			resGUI.getString("AbsolutelyScheduledTiming.Table.ColumnHeader.CycleRepetition"),
			resGUI.getString("AbsolutelyScheduledTiming.Table.ColumnHeader.UpdateBitPosition") };

	private static final Class<?>[] COLUMN_CLASSES = new Class<?>[] { String.class, Integer.class, Integer.class,
			Integer.class, Integer.class, Integer.class };

	/**
	 * Each column sorts on itself alone, with no secondary sort key.
	 */
	private static final int[][] SORTING_COLUMNS = new int[][] { { COL_NAME }, { COL_SLOT_ID }, { COL_PDU_POSITION },
			{ COL_BASE_CYCLE }, { COL_CYCLE_REPETITION }, { COL_UPDATE_BIT_POSITION } };

	private IAbsolutelyScheduledTimeable element;

	private Configuration cfg;

	private boolean editable;

	/**
	 * Create a new {@link AbsolutelyScheduledTimingTableModel}
	 * 
	 * @param editable
	 */
	public AbsolutelyScheduledTimingTableModel(boolean editable) {
		// The names go to the superclass constructor, and column classes and sorting columns are
		// set afterwards through setters.
		super(COLUMN_NAMES);
		setColumnClasses(COLUMN_CLASSES);
		setSortingColumns(SORTING_COLUMNS);
		this.setEditable(editable);
	}

	/**
	 * Adds a new {@link AbsolutelyScheduledTiming} to the element.
	 * 
	 * @param pAbsolutelyScheduledTiming
	 *            {@link AbsolutelyScheduledTiming} to add.
	 */
	private void addAbsolutelyScheduledTiming(AbsolutelyScheduledTiming pAbsolutelyScheduledTiming) {
		// Appends the row first, then replaces the element's collection with all current rows, so
		// the element and the table stay in the same order. Needs both element and cfg to be set.
		addRowObject(pAbsolutelyScheduledTiming);
		element.setAbsolutelyScheduledTimingsPrim(cfg, new InheritableCollection<AbsolutelyScheduledTiming>(
				getRowObjects()));
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		AbsolutelyScheduledTiming timing = getRowObject(rowIndex);
		switch (columnIndex) {
		case COL_NAME:
			return timing.getName();
		case COL_SLOT_ID:
			return timing.getSlotId();
		case COL_PDU_POSITION:
			return timing.getPduPosition();
		case COL_BASE_CYCLE:
			return timing.getBaseCycle();
		case COL_CYCLE_REPETITION:
			return timing.getCycleRepetition();
		case COL_UPDATE_BIT_POSITION:
			return timing.getUpdateBitPosition();
		default:
			return null;
		}
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		AbsolutelyScheduledTiming ast = getRowObject(rowIndex);
		switch (columnIndex) {
		case COL_NAME:
			// Casts assume the editor delivers a String for the name and an Integer for the
			// numeric columns, as declared in COLUMN_CLASSES.
			ast.setName((String) aValue);
			break;
		case COL_SLOT_ID:
			Integer slotIdIntegerValue = (Integer) aValue;
			// A cleared cell arrives as null and is stored as 0; for example, emptying the slot id
			// sets slotId to 0. The same null-to-0 rule applies to PDU position, base cycle and
			// cycle repetition.
			ast.setSlotId(slotIdIntegerValue == null ? 0 : slotIdIntegerValue);
			break;
		case COL_PDU_POSITION:
			Integer pduPositionIntegerValue = (Integer) aValue;
			ast.setPduPosition(pduPositionIntegerValue == null ? 0 : pduPositionIntegerValue);
			break;
		case COL_BASE_CYCLE:
			Integer baseCycleIntegerValue = (Integer) aValue;
			ast.setBaseCycle(baseCycleIntegerValue == null ? 0 : baseCycleIntegerValue);
			break;
		case COL_CYCLE_REPETITION:
			Integer cycleRepetitionIntegerValue = (Integer) aValue;
			ast.setCycleRepetition(cycleRepetitionIntegerValue == null ? 0 : cycleRepetitionIntegerValue);
			break;
		case COL_UPDATE_BIT_POSITION:
			Integer updateBitPositionIntegerValue = (Integer) aValue;
			// Unlike the other integer columns, no null-to-0 mapping is done here, so an empty
			// cell passes null to setUpdateBitPosition.
			ast.setUpdateBitPosition(updateBitPositionIntegerValue);
			break;
		}
		// Fires for every column index, including ones no case matched.
		fireTableCellUpdated(rowIndex, columnIndex);
	}

	@Override
	public String getColumnName(int columnIndex) {
		return COLUMN_NAMES[columnIndex];
	}

	/**
	 * Get the {@link AbsolutelyScheduledTiming}s to show.
	 * 
	 * @return Collection of {@link AbsolutelyScheduledTiming}s.
	 */
	private Collection<AbsolutelyScheduledTiming> computeRowObjects() {
		// The rows are copied into a new list, so later table-side row changes do not touch the
		// element's collection until it is written back explicitly.
		if ((element != null) && (cfg != null)) {
			List<AbsolutelyScheduledTiming> rowObjects = new ArrayList<AbsolutelyScheduledTiming>();
			for (AbsolutelyScheduledTiming ast : element.getAbsolutelyScheduledTimings(cfg)) {
				rowObjects.add(ast);
			}
			return rowObjects;
		}
		// With no element or no configuration, the rows reset to an empty immutable set.
		return Collections.EMPTY_SET;
	}

	/**
	 * Sets the base element.
	 * 
	 * @param t
	 *            Base element.
	 */
	public void setElement(IAbsolutelyScheduledTimeable t) {
		element = t;
		setRowObjects(computeRowObjects());
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// One flag governs every cell; row and column are ignored.
		return this.editable;
	}

	@Override
	public boolean addRow(Integer position) {
		// The position argument is ignored: the new default timing is always appended at the end,
		// and the method always reports success.
		AbsolutelyScheduledTiming newTiming = new AbsolutelyScheduledTiming();
		addAbsolutelyScheduledTiming(newTiming);
		return true;
	}

	@Override
	public void removeRows(int[] pRowIndexes) {
		// The superclass removes the rows first, so the collection written back holds only the
		// remaining rows.
		super.removeRows(pRowIndexes);
		element.setAbsolutelyScheduledTimingsPrim(cfg, new InheritableCollection<AbsolutelyScheduledTiming>(
				getRowObjects()));
	}

	/**
	 * Sets the selected configuration.
	 * 
	 * @param cfg
	 */
	public void setCfg(Configuration cfg) {
		this.cfg = cfg;
		setRowObjects(computeRowObjects());
	}

	/**
	 * Sets the flag if the table is editable.
	 * 
	 * @param editable
	 *            Flag if the table is editable.
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * Toggle the flag if the timings are inherited.
	 */
	public void toggleInherit() {
		// Inherited timings become a local collection of copies, so edits no longer change the
		// shared originals. The HashSet does not keep the row order. An existing local collection
		// is replaced by one built from null, and the rows are then reloaded from the element.
		if (element.getAbsolutelyScheduledTimingsPrim(cfg).isInherited()) {
			Collection<AbsolutelyScheduledTiming> clones = new HashSet<AbsolutelyScheduledTiming>();
			for (AbsolutelyScheduledTiming ast : getRowObjects()) {
				clones.add(new AbsolutelyScheduledTiming(ast));
			}
			element.setAbsolutelyScheduledTimingsPrim(cfg, new InheritableCollection<AbsolutelyScheduledTiming>(clones));
		} else {
			element.setAbsolutelyScheduledTimingsPrim(cfg, new InheritableCollection<AbsolutelyScheduledTiming>(null));
		}
		setRowObjects(computeRowObjects());
	}

}
