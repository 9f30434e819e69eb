/*
 * Table model listing the schedule tables of one LIN schedule, set through setLINSchedule, which
 * also reloads the rows through updateData. New, removed and edited rows go straight to that
 * schedule and its tables. The run mode column shows the enum ScheduleTable.LINRunMode as one of
 * two fixed strings; getRunMode and getRunModeAsString convert in each direction. performCopyTo
 * lets the user pick a place in a target schedule, then inserts renamed copies of the selected
 * tables there.
 */
package de.evrirel.eedb.network.ui.global.subpanels;

import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.global.LINSchedule;
import de.evrirel.eedb.network.businessobjects.global.ScheduleTable;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.tellevo.collection.Positionable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScheduleTableModel extends AbstractScheduleTableModelWithActions<ScheduleTable> {

	private static final int COL_POSITION = 0,
							 COL_NAME = 1,
							 COL_ACTIVE = 2,
							 COL_TOTALTIME = 3,
							 COL_PRIORITY = 4;
	public static final int COL_RUNMODE = 5;
	
	private static final Class<?>[] COLUMN_CLASSES = {Integer.class, String.class, String.class, BigDecimal.class, Integer.class, String.class};
	private static final String[] COLUMN_NAMES = { "Nr.", "Name", "Aktivbedingung", "Zeit [ms]", "Priority", "RUN-Mode"};
	
	/**
	 * Row i is the sort key list used when column i is clicked: the clicked column comes first,
	 * followed by the tie-breaking columns.
	 */
	private static final int[][] SORTING_COLUMNS = {
		{ COL_POSITION, COL_NAME, COL_ACTIVE, COL_TOTALTIME, COL_PRIORITY, COL_RUNMODE },
		{ COL_NAME, COL_ACTIVE, COL_POSITION, COL_TOTALTIME, COL_PRIORITY, COL_RUNMODE }, 
		{ COL_ACTIVE, COL_POSITION, COL_TOTALTIME, COL_PRIORITY, COL_RUNMODE, COL_POSITION },
		{ COL_TOTALTIME, COL_POSITION, COL_NAME, COL_ACTIVE, COL_PRIORITY, COL_RUNMODE },
		{ COL_PRIORITY, COL_POSITION, COL_NAME, COL_ACTIVE, COL_TOTALTIME, COL_RUNMODE },
		{ COL_RUNMODE, COL_POSITION, COL_NAME, COL_ACTIVE, COL_TOTALTIME, COL_PRIORITY },      
	};
	
	/**
	 * The same two strings that getRunMode accepts and getRunModeAsString returns.
	 */
	public static final String[] RUN_MODE_TYPES = { "RUN-CONTINOUS",
													"RUN-ONCE"
												  };
	
	private static final String RUN_CONTONOUS = "RUN-CONTINOUS";
	private static final String RUN_ONCE = "RUN-ONCE";
		
	public ScheduleTableModel() {
		super(COLUMN_NAMES, COLUMN_CLASSES, SORTING_COLUMNS);
	}

	/**
	 * The table is created on the schedule before it is shown; a null position appends it,
	 * otherwise it is inserted at that row.
	 */
	public boolean addRow(Integer position) {
		ScheduleTable scheduleTable = getLINSchedule().addScheduleTable();
		if (position != null) {
			addRowObject(scheduleTable, position);
		} else {
			addRowObject(scheduleTable);
		}
		return true;
	}

	public LINSchedule getLINSchedule() {
		return linSchedule;
	}

	public void setLINSchedule(LINSchedule value) {
		// The base class stores the schedule first, so updateData then reads the new one.
		super.setLINSchedule(value);
		updateData();
	}

	
	public Object getValueAt(int row, int col) {
		ScheduleTable scheduleTable = getScheduleTable(row);

		switch (col) {
			case COL_POSITION:
				return scheduleTable.getNr();
			case COL_NAME:
				return scheduleTable.getName();
			case COL_ACTIVE:
				return scheduleTable.getActive();
			case COL_TOTALTIME:
				return scheduleTable.getTotalTime();
			case COL_PRIORITY:
				return scheduleTable.getPriority();
			case COL_RUNMODE:
				return getRunModeAsString(scheduleTable.getRunMode());
			default:
				throw new IllegalStateException("Parameter col is greater than the number of columns");
		}
	}

	private ScheduleTable getScheduleTable(int row) {
		return getRowObject(row);
	}

	/**
	 * Every table is looked up from its row index before any removal, so each lookup sees the rows
	 * as still displayed; the set turns duplicate indexes into one removal.
	 */
	public void removeRows(int[] rowIndexes) {
		Set<ScheduleTable> scheduleTablesThatWillBeRemoved = new HashSet<ScheduleTable>();
		for (int rowIndexe : rowIndexes) {
			scheduleTablesThatWillBeRemoved.add(getScheduleTable(rowIndexe));
		}

		for (ScheduleTable scheduleTable : scheduleTablesThatWillBeRemoved) {
			getLINSchedule().removeScheduleTable(scheduleTable);
		}
		super.removeRows(rowIndexes);
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		ScheduleTable scheduleTable = getScheduleTable(rowIndex);
		switch (columnIndex) {
			case COL_NAME:
				scheduleTable.setName((String) aValue);
				break;
			case COL_ACTIVE:
				scheduleTable.setActive((String) aValue);
				break;
			case COL_PRIORITY:
				scheduleTable.setPriority((Integer) aValue);
				break;
			case COL_RUNMODE:
				scheduleTable.setRunMode(getRunMode((String) aValue));
				break;
			default:
				throw new IllegalStateException("Parameter col is greater than the number of columns");
		}

		this.fireTableCellUpdated(rowIndex, columnIndex);
	}

	/**
	 * Position and total time are read-only; setValueAt throws for them.
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return (columnIndex == COL_NAME 
				|| columnIndex == COL_ACTIVE 
				|| columnIndex == COL_PRIORITY
				|| columnIndex == COL_RUNMODE);
	}

	/**
	 * Null maps to null, the two known strings to their enum values, and any other string throws
	 * IllegalArgumentException.
	 */
	private ScheduleTable.LINRunMode getRunMode(String pRunMode) {
		if (pRunMode == null) {
			return null;
		} else if (pRunMode.equals(RUN_CONTONOUS)) {
			return ScheduleTable.LINRunMode.RUNCONTINUOUS;	
		} else if (pRunMode.equals(RUN_ONCE)) {
			return ScheduleTable.LINRunMode.RUNONCE;	
		} else {
			throw new IllegalArgumentException("SignalTransferDirectionType not found");
		}
	}
	
	private String getRunModeAsString(ScheduleTable.LINRunMode runMode) {
		if (runMode == null) {
			return null;
		} else {
			switch (runMode) {
				case RUNCONTINUOUS: return RUN_CONTONOUS;
				case RUNONCE: return RUN_ONCE;
				default:
					throw new IllegalArgumentException("SignalTransferDirectionType not found");
			}
		}
	}

	/**
	 * A schedule must be set first; there is no null check here.
	 */
	public void updateData() {
		setRowObjects(getLINSchedule().getScheduleTables());
		setOrderedList(getLINSchedule().getScheduleTables());
	}

	
	public void performCopyTo(Factory fct, LINSchedule targetSchedule, Collection<Positionable> selections) {
		
		ScheduleTable targetTable = null;
		// When the target already has tables the user picks one to insert after. Cancelling aborts
		// without copying, while closing with no selection appends at the end.
		if (!targetSchedule.getScheduleTables().isEmpty()) {
			ElementListDialog dialog = new ElementListDialog(
					targetSchedule.getScheduleTables(),
					"Einfügen an Position...",
					fct.getUser(),
					false);
			dialog.build();
			(dialog).getHeaderPanel().setDescription("Bitte Position zum Einfügen auswählen\n(keine Auswahl fügt ans Ende an)");
			(dialog).getMainPanel().getConfigFilterPanel().setVisible(false);
			dialog.setVisible(true);
			
			if (dialog.hasBeenCanceled()) {
				return;
			}
			targetTable = (ScheduleTable) dialog.getSelectedObject();
		}
		
		// For example, choosing the table at position 2 puts three copies at 3, 4 and 5; with no
		// choice and 4 tables they go to 4, 5 and 6.
		int pos = (targetTable != null) 
		          ? targetTable.getPosition().intValue() + 1
		          : targetSchedule.getScheduleTables().size();
		List<ScheduleTable> newScheduleTables = new ArrayList<ScheduleTable>(); 
		for (Object o : getSortedSelections(selections)) {
			newScheduleTables.add(copyTo(pos++, fct, targetSchedule, (ScheduleTable)o));
		}
		// The rows are reloaded only when copying into the schedule that is shown.
		if (targetSchedule == linSchedule) {
			updateData();
		}
	}

	private ScheduleTable copyTo(int pos, Factory fct, LINSchedule targetSchedule, ScheduleTable o) {
		// Each table gets its own empty map, so no copy state is shared between tables.
		Map<VersionPart, VersionPart> copyMap = new HashMap<VersionPart,VersionPart>();
		ScheduleTable copy = o.copy(fct, copyMap);
		// The copy is renamed with the suffix "_Kopie", so it can be told apart from its source.
		copy.setName(copy.getName()+"_Kopie");
		targetSchedule.addScheduleTable(copy, pos);
		return copy;
	}
	
}
