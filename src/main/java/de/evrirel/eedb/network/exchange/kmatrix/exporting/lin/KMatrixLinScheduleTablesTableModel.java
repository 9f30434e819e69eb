/*
 * Flattens the schedule tables of one LIN bus, for one configuration, into Swing table rows: one
 * row per schedule table entry, then a ScheduleTableTotal row after each table that has entries.
 * The row list is built once in the constructor and never rebuilt, so later calls to the setters
 * do not change the rows. getValueAt picks values by the row object's type: entry rows fill the
 * visible columns from the entry and its message, and total rows fill only the time column and the
 * two hidden columns.
 */
package de.evrirel.eedb.network.exchange.kmatrix.exporting.lin;

import de.evrirel.eedb.network.businessobjects.can.LINComposedFrame;
import de.evrirel.eedb.network.businessobjects.can.LINDiagnosticFrame;
import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.evrirel.eedb.network.businessobjects.can.ScheduleTableFramed;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.global.ScheduleTable;
import de.evrirel.eedb.network.businessobjects.global.ScheduleTableEntry;
import de.evrirel.eedb.network.exchange.ExchangeResources;
import de.evrirel.eedb.network.exchange.excel.exporting.ExcelExportOptions;
import de.evrirel.eedb.network.exchange.kmatrix.exporting.ScheduleTableTotal;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.swing.table.SortableOverColumns;
import de.tellevo.util.NumberOps;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class KMatrixLinScheduleTablesTableModel extends AbstractTableModel implements SortableOverColumns {

	private LINBus bus;
	private Configuration configuration;
	private static final String GUI_PREFIX = "KMatrixLinScheduleTables.Table.ColumnHeader.";
	public static final String SCHEDULE_TABLE = ExchangeResources.getString(GUI_PREFIX + "ScheduleTable");
	public static final String NR = ExchangeResources.getString(GUI_PREFIX + "Nr");
	public static final String TIME = ExchangeResources.getString(GUI_PREFIX + "Time");
	public static final String DELAY = ExchangeResources.getString(GUI_PREFIX + "Delay");
	public static final String ID10 = ExchangeResources.getString(GUI_PREFIX + "Id10");
	public static final String ID16 = ExchangeResources.getString(GUI_PREFIX + "Id16");
	public static final String FRAME = ExchangeResources.getString(GUI_PREFIX + "Frame");
	public static final String CYCLE = ExchangeResources.getString(GUI_PREFIX + "Cycle");

	/**
	 * getColumnName indexes this array directly, so its order must match the COL_ constants below.
	 */
	protected static final String[] COLUMN_NAMES = {SCHEDULE_TABLE, NR, TIME, DELAY, ID10, ID16, FRAME, CYCLE};
	public static final int COL_SCHEDULE_TABLE = 0;
	public static final int COL_NR = 1;
	public static final int COL_TIME = 2;
	public static final int COL_DELAY = 3;
	public static final int COL_ID10 = 4;
	public static final int COL_ID16 = 5;
	public static final int COL_FRAME = 6;
	public static final int COL_CYCLE = 7;

	/**
	 * Indices 8 and 9 lie past getColumnCount, so Swing never shows them, but getValueAt still
	 * answers them with each row's table name and position.
	 */
	public static final int COL_INVISIBLE_SCHEDULE_TABLE = 8;
	public static final int COL_INVISIBLE_NR = 9;

	/**
	 * Holds ScheduleTableEntry and ScheduleTableTotal objects mixed together, in the bus's table
	 * order.
	 */
	private transient List scheduleTableRows = new ArrayList();

	private ExcelExportOptions options;

	/**
	 * Constructor for KMatrixLinScheduleTablesTableModel.
	 */
	public KMatrixLinScheduleTablesTableModel(Configuration configuration, LINBus bus, ExcelExportOptions configExportType) {
		// The setters must run before calculateScheduleTableRows, which reads the bus and
		// configuration through the getters.
		setOptions(configExportType);
		setBus(bus);
		setConfiguration(configuration);
		calculateScheduleTableRows();
	}


	/**
	 * Appends to the existing list, so a second call would duplicate every row. A table with no
	 * entries adds nothing, not even a total; for example, table A with 2 entries and table B with
	 * 0 entries give the rows A0, A1, total(A).
	 */
	private void calculateScheduleTableRows() {
		ScheduleTable scheduleTable;
		ScheduleTableEntry scheduleTableEntry;

		Iterator iterScheduleTables = getBus().getScheduleTables(getConfiguration()).iterator();
		Iterator iterScheduleTableEntries;
		while (iterScheduleTables.hasNext()) {
			scheduleTable = (ScheduleTable) iterScheduleTables.next();
			iterScheduleTableEntries = scheduleTable.getScheduleTableEntries().iterator();
			while (iterScheduleTableEntries.hasNext()) {
				scheduleTableEntry = (ScheduleTableEntry) iterScheduleTableEntries.next();
				getScheduleTableRows().add(scheduleTableEntry);
			}
			if (!scheduleTable.getScheduleTableEntries().isEmpty()) {
				getScheduleTableRows().add(new ScheduleTableTotal(scheduleTable));
			}

		}
	}

	public int getInitiallySelectedColumn() {
		return 0;
	}

	/*
	 * @see de.tellevo.swing.table.SortableOverColumns#getRowObject(int)
	 */
	public Object getRowObject(int row) {
		return getScheduleTableRows().get(row);
	}

	/*
	 * @see de.tellevo.swing.table.SortableOverColumns#getSortingColumns(int)
	 */
	public int[] getSortingColumns(int selectedColumn) {
		return null;
	}

	public int getColumnCount() {
		return COLUMN_NAMES.length;
	}

	public String getColumnName(int col) {
		return COLUMN_NAMES[col];
	}

	public int getRowCount() {
		return getScheduleTableRows().size();
	}

	public Object getValueAt(int row, int col) {
		Object retObject = null;

		Object rowObject = getRowObject(row);

		// Total rows fill only the time column and the hidden columns, and every other column is
		// null. The hidden number is the entry count, so a table with entries at positions 0, 1
		// and 2 gets 3, one past its last entry.
		if (rowObject instanceof ScheduleTableTotal) {
			ScheduleTableTotal scheduleTableTotal = (ScheduleTableTotal) rowObject;
			if (col == COL_TIME) {
				retObject = scheduleTableTotal.getTotal();
			} else if (col == COL_INVISIBLE_SCHEDULE_TABLE) {
				retObject = scheduleTableTotal.getScheduleTable().getName();
			} else if (col == COL_INVISIBLE_NR) {
				retObject = new Integer(scheduleTableTotal.getScheduleTable().getScheduleTableEntries().size());
			}

		} else {
			ScheduleTableEntry scheduleTableEntry = (ScheduleTableEntry) getRowObject(row);
			ScheduleTableFramed scheduleTableFramed = scheduleTableEntry.getMessage();
			switch (col) {
				case COL_SCHEDULE_TABLE:
					// Only the entry at position 0 shows the table name, so the name appears once
					// at the head of each table's block.
					if (scheduleTableEntry.getPosition().intValue() == 0) {
						retObject = scheduleTableEntry.getScheduleTable().getName();
					} else {
						retObject = null;
					}
					break;
				case COL_NR:
					retObject = scheduleTableEntry.getPosition();
					break;
				case COL_DELAY:
					retObject = scheduleTableEntry.getDelayTime();
					break;
				case COL_TIME:
					retObject = scheduleTableEntry.getTotalTime();
					break;
				case COL_FRAME:
					// For an entry without a message, the frame column and both id columns are
					// null.
					if (scheduleTableFramed != null) {
						retObject = scheduleTableFramed.getName();
					} else {
						retObject = null;
					}
					break;
				case COL_CYCLE:
					retObject = scheduleTableEntry.getCycleTime();
					break;

				case COL_INVISIBLE_SCHEDULE_TABLE:
					retObject = scheduleTableEntry.getScheduleTable().getName();
					break;

				case COL_INVISIBLE_NR:
					retObject = scheduleTableEntry.getPosition();
					break;
				case COL_ID10:
					if (scheduleTableFramed != null) {
						Integer id10 = null;
						// The first type that matches, in this order, decides which getter
						// supplies the id; a message of none of these types leaves the id null.
						if (scheduleTableFramed instanceof LINComposedFrame) {
							id10 = ((LINComposedFrame) scheduleTableFramed).getLinFrameId();
						} else if (scheduleTableFramed instanceof LINDiagnosticFrame) {
							id10 = ((LINDiagnosticFrame) scheduleTableFramed).getProtocolId();
						} else if (scheduleTableFramed instanceof LINFrame) {
							id10 = ((LINFrame) scheduleTableFramed).getProtocolId();
						}
						retObject = id10;
					}
					break;
				case COL_ID16:
					if (scheduleTableFramed != null) {
						Integer id16 = null;
						if (scheduleTableFramed instanceof LINComposedFrame) {
							id16 = ((LINComposedFrame) scheduleTableFramed).getLinFrameId();
						} else if (scheduleTableFramed instanceof LINDiagnosticFrame) {
							id16 = ((LINDiagnosticFrame) scheduleTableFramed).getProtocolId();
						} else if (scheduleTableFramed instanceof LINFrame) {
							id16 = ((LINFrame) scheduleTableFramed).getProtocolId();
						}
						// This is the same id as the decimal column, passed to
						// NumberOps.convertToHexString instead of returned as an Integer, and the
						// call is made even when id16 is null.
						retObject = NumberOps.convertToHexString(id16);
					}
					break;
			}
		}

		return retObject;
	}

	public LINBus getBus() {
		return bus;
	}

	public void setBus(LINBus b) {
		bus = b;
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	public void setConfiguration(Configuration c) {
		configuration = c;
	}


	private List getScheduleTableRows() {
		return scheduleTableRows;
	}

	public ExcelExportOptions getOptions() {
		return options;
	}

	public void setOptions(ExcelExportOptions configExportType) {
		options = configExportType;
	}
}
