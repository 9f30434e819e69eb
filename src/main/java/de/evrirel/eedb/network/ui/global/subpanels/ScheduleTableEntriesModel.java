/*
 * Table model for the entries of one schedule table, the table held in the scheduleTable field.
 * setScheduleTable stores that table and calls updateData, which loads its entries as the rows.
 * Adding, removing and editing rows write straight through to that table, then update the rows of
 * the base model. performCopyTo asks the user, through two dialogs, for a target table in another
 * LIN schedule and for a place in it, then inserts copies of the selected entries there. Only the
 * delay and frame columns can be edited.
 */
package de.evrirel.eedb.network.ui.global.subpanels;

import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.can.ScheduleTableFramed;
import de.evrirel.eedb.network.businessobjects.global.LINSchedule;
import de.evrirel.eedb.network.businessobjects.global.ScheduleTable;
import de.evrirel.eedb.network.businessobjects.global.ScheduleTableEntry;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.tellevo.collection.Positionable;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ScheduleTableEntriesModel extends AbstractScheduleTableModelWithActions<ScheduleTableEntry> {
	private static final Class<?>[] COLUMN_CLASSES = { Integer.class, BigDecimal.class, BigDecimal.class, String.class, BigDecimal.class };
	private static final String[] COLUMN_NAMES = { "Nr", "Zeit [ms]", "Delay [ms]", "Frame", "Zykluszeit [ms]" };
	
	public static final int COL_POSITION = 0;
	public static final int COL_TIME = 1;
	
	public static final int COL_DELAY = 2;
	
	public static final int COL_MESSAGE = 3;
	
	public static final int COL_CYCLE_TIME = 4;
		
	/**
	 * Row i is the sort key list used when column i is clicked: the clicked column comes first and
	 * the rest break ties, so sorting by delay falls back to frame name.
	 */
	private static final int[][] SORTING_COLUMNS = {
		{ COL_POSITION },
		{ COL_TIME, COL_POSITION },
		{ COL_DELAY, COL_MESSAGE },
		{ COL_MESSAGE, COL_DELAY },
		{ COL_CYCLE_TIME, COL_MESSAGE },
	};
	
	
	private ScheduleTable scheduleTable;
	

	
	public ScheduleTableEntriesModel() {
		super(COLUMN_NAMES, COLUMN_CLASSES, SORTING_COLUMNS);
	}
	
	/**
	 * Creates the entry through the schedule table first, so the model never shows an entry the
	 * table does not own; a null position appends it, otherwise it is inserted at that row.
	 */
	public boolean addRow(Integer position) {
		ScheduleTableEntry scheduleTableEntry = getScheduleTable().addScheduleTableEntry();
		if (position == null) {
			addRowObject(scheduleTableEntry);
		} else {
			addRowObject(scheduleTableEntry, position);
		}
		return true;
	}

	public ScheduleTable getScheduleTable() {
		return scheduleTable;
	}

	
	public Object getValueAt(int row, int col) {
		ScheduleTableEntry entry = getScheduleTableEntry(row);
		switch (col) {
			case COL_POSITION:
				return entry.getPosition();
			case COL_TIME:
				return entry.getTotalTime();
			case COL_DELAY:
				return entry.getDelayTime();
			case COL_MESSAGE:
				// An entry with no frame shows an empty cell instead of throwing.
				return (entry.getMessage() != null) ? entry.getMessage().getName() : null;
			case COL_CYCLE_TIME:
				return entry.getCycleTime();
			default:
				throw new IllegalStateException("Parameter col is greater than the number of columns");
		}
	}

	private ScheduleTableEntry getScheduleTableEntry(int row) {
		return getRowObject(row);
	}

	/**
	 * Every entry is looked up from its row index before anything is removed, so each lookup sees
	 * the rows as they are still displayed. The set turns duplicate indexes into a single removal
	 * from the table.
	 */
	public void removeRows(int[] rowIndexes) {
		Set<ScheduleTableEntry> scheduleTableEntriesThatWillBeRemoved = new HashSet<ScheduleTableEntry>();
		for (int rowIndexe : rowIndexes) {
			scheduleTableEntriesThatWillBeRemoved.add(getScheduleTableEntry(rowIndexe));
		}

		for (ScheduleTableEntry scheduleTableEntry : scheduleTableEntriesThatWillBeRemoved) {
			getScheduleTable().removeScheduleTableEntry(scheduleTableEntry);
		}
		// The base model drops the rows only after the table has dropped the entries.
		super.removeRows(rowIndexes);
	}
	
	public void setScheduleTable(ScheduleTable newScheduleTable) {
		this.scheduleTable = newScheduleTable;
		updateData();
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		ScheduleTableEntry entry = getScheduleTableEntry(rowIndex);
		switch (columnIndex) {
			case COL_POSITION:
				entry.setPosition((Integer) aValue);
				break;
			case COL_DELAY:
				// Clearing the delay cell stores zero, never null.
				if (aValue != null) {
					entry.setDelayTime((BigDecimal) aValue);
				} else {
					entry.setDelayTime(BigDecimal.ZERO);
				}
				// The Zeit cell is refreshed on every row, not just the edited one, so any times
				// the entries work out from this delay are drawn again.
				for (int rowNum = 0; rowNum < getRowCount(); rowNum++) {
					this.fireTableCellUpdated(rowNum, COL_TIME);
				}
				break;
			case COL_MESSAGE:
				entry.resetMessage((ScheduleTableFramed) aValue);
				break;
			default:
				throw new IllegalStateException("Parameter col is greater than the number of columns");
		}
		this.fireTableCellUpdated(rowIndex, columnIndex);
	}

	/**
	 * Only delay and frame are editable, so position, time and cycle time can't reach setValueAt
	 * through cell editing.
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return ((columnIndex == COL_DELAY) || (columnIndex == COL_MESSAGE));
	}
	
	public void updateData() {
		if (getScheduleTable() != null) {
			setOrderedList(getScheduleTable().getScheduleTableEntries());
			setRowObjects(getScheduleTable().getScheduleTableEntries());
		} else {
			// With no table set the model shows no rows.
			setRowObjects(Collections.EMPTY_LIST);
		}
	}

	public void performCopyTo(Factory fct, LINSchedule target, Collection<Positionable> selections) {
		// An empty target schedule has no table to copy into, so the user is told and nothing
		// happens.
		if (target.getScheduleTables().isEmpty()) {
			EEDBOptionPane.showDialog(1, "Der gewählte LIN-Schedule besitzt keine Schedule-Tabellen");
			return;
		}
		LINSchedule localTarget = fct.registerObject(target);

		ElementListDialog dialog = new ElementListDialog(
			 localTarget.getScheduleTables(),
			 "ScheduleTabelle wählen",
			 fct.getUser(),
			 false);
		dialog.open();
		
		if (dialog.hasBeenCanceled()) {
			return;
		}
		if (dialog.getSelectedObject() == null) {
			EEDBOptionPane.showDialog(2, "Sie müssen eine Schedule-Tabelle als Ziel auswählen.");
			return;
		}
		ScheduleTable targetTable = (ScheduleTable) dialog.getSelectedObject();
		
		// A table that has no id yet is registered as a new object, any other as an existing one,
		// so the copies are added to the factory's instance of the table.
		if (targetTable.getId() == null) {
			targetTable = fct.registerNewObject(targetTable);
		} else {
			targetTable = fct.registerObject(targetTable);
		}
		
		ScheduleTableEntry targetEntry = null;
		if (!targetTable.getScheduleTableEntries().isEmpty()) {
			dialog = new ElementListDialog(
				targetTable.getScheduleTableEntries(),
				"Einfügen an Position...",
				fct.getUser(),
				true);
				dialog.build();
				(dialog).getHeaderPanel().setDescription("Bitte Position zum Einfügen auswählen\n(keine Auswahl fügt ans Ende an)");
				(dialog).getMainPanel().getConfigFilterPanel().setVisible(false);
				dialog.setVisible(true);
			
			if (dialog.hasBeenCanceled()) {
				return;
			}
			targetEntry = (ScheduleTableEntry) dialog.getSelectedObject();
		}
		
		// Copies go right after the chosen entry, or at the end when nothing was chosen. For
		// example, choosing the entry at position 3 puts two copies at 4 and 5; with no choice and
		// 5 entries they go to 5 and 6.
		int pos = (targetEntry != null) 
				  ? targetEntry.getPosition().intValue() + 1
				  : targetTable.getScheduleTableEntries().size();
		for (Object o : getSortedSelections(selections)) {
			copyTo(pos++, fct, targetTable, (ScheduleTableEntry)o);
		}
		
		// The rows are reloaded only when the target is the same instance as the table on show;
		// copying elsewhere leaves this view alone.
		if (targetTable == getScheduleTable()) {
			updateData();
		}
	}

	private ScheduleTableEntry copyTo(int pos, Factory fct, ScheduleTable targetTable, ScheduleTableEntry o) {
		// Each entry gets its own empty map, so no copy state is shared between entries.
		Map<VersionPart, VersionPart> copyMap = new HashMap<VersionPart,VersionPart>();
		ScheduleTableEntry copy = o.copy(fct, copyMap);
		targetTable.addScheduleTableEntry(copy, pos);
		return copy;
	}
	
}
