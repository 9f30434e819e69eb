/*
 * A sortable table model over a HistoryOfChanges, with columns for number, date, time, change,
 * reason and user. Rows are a copied list of the history's modifications, and cell edits write
 * straight into the Modification objects. addModification and removeRows update both the history
 * and the rows. Date and time handling go through the overridable hooks getDateFormat,
 * getTimeFormat, getTime, setDate and setTime; the base class gives no time support and leaves
 * that column empty. addModification needs setFactory and setHistoryOfChanges to have been called
 * first.
 */
package de.evrirel.eedb.network.ui.general.panels;

import de.evrirel.eedb.network.accessmanagement.User;
import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.Modification;
import de.evrirel.eedb.network.businessobjects.most.HistoryOfChanges;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.GUIResources;
import de.tellevo.swing.table.SortableOverColumnsTableModel;
import de.tellevo.util.CompareTo;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.ResourceBundle;

public class ModificationTableModel extends SortableOverColumnsTableModel<Modification<? extends HistoryOfChanges>>
{

	/**
	 * A date plus its display format, used as the cell value of the date column and, in
	 * subclasses, the time column.
	 */
	public static class LocalDate implements Comparable<LocalDate>
	{

		private final DateFormat df;

		private final Date date;

		public LocalDate(Date anotherDate, DateFormat format)
		{
			this.date = anotherDate;
			this.df = format;
		}

		@Override
		public int compareTo(LocalDate anotherDate)
		{
			// The result is negated, so the order is the reverse of what CompareTo.compareTo gives
			// for the two dates.
			return -CompareTo.compareTo(this.date, anotherDate.date);
		}

		@Override
		public String toString()
		{
			// A null date is shown as an empty cell.
			return this.date != null ? this.df.format(this.date) : "";
		}

		public Object getDate()
		{
			return this.date;
		}
	}

	/**
	 * Short date with medium time in the default locale; subclasses may supply another format
	 * through getDateFormat.
	 */
	private static final DateFormat DATE_TIME_FORMAT = DateFormat.getDateTimeInstance(
			DateFormat.SHORT, DateFormat.MEDIUM);

	private static final String GUI_PREFIX = "ElementVersion.Changes.";

	private static final ResourceBundle resGUI = GUIResources.getBundle();

	public static final int COL_NR = 0;

	public static final int COL_DATE = 1;
	public static final int COL_TIME = 2;


	public static final int COL_CHANGE = 3;

	public static final int COL_CHANGE_REASON = 4;

	public static final int COL_USER = 5;

	private static final int[][] SORTING_ORDER =
	{
	{ COL_NR, 1 },
	{ COL_DATE, 4 },
	{ COL_TIME, 1 },
	{ COL_CHANGE, 3 },
	{ COL_CHANGE_REASON, 5 },
	{ COL_USER, 1 }};

	public static final String COLUMN_NR = resGUI.getString(GUI_PREFIX
			+ "Table.ColumnHeader.Nr");

	public static final String COLUMN_NAME_CHANGE = resGUI.getString(GUI_PREFIX
			+ "Table.ColumnHeader.Change");

	public static final String COLUMN_NAME_CHANGE_REASON = resGUI.getString(GUI_PREFIX
			+ "Table.ColumnHeader.ChangeReason");

	public static final String COLUMN_NAME_DATE = resGUI.getString(GUI_PREFIX
			+ "Table.ColumnHeader.Date");

	public static final String COLUMN_NAME_TIME = resGUI.getString(GUI_PREFIX
			+ "Table.ColumnHeader.Time");

	public static final String COLUMN_NAME_USER = resGUI.getString(GUI_PREFIX
			+ "Table.ColumnHeader.User");

	private static final String[] COLUMN_NAMES =
	{ COLUMN_NR, COLUMN_NAME_DATE, COLUMN_NAME_TIME, COLUMN_NAME_CHANGE, COLUMN_NAME_CHANGE_REASON, COLUMN_NAME_USER };

	private static final Class<?>[] COLUMN_CLASSES =
	{ Integer.class, Date.class, Date.class, String.class, String.class, String.class };

	private HistoryOfChanges historyOfChanges;

	private Factory factory;

	public ModificationTableModel()
	{
		// COL_NR is passed as the initial sort column.
		super(COLUMN_NAMES, COLUMN_CLASSES, ModificationTableModel.SORTING_ORDER, ModificationTableModel.COL_NR);
	}

	public void setHistoryOfChanges(HistoryOfChanges pHistoryOfChanges)
	{
		// Stored even when null, and then addModification would fail because it calls
		// historyOfChanges directly.
		this.historyOfChanges = pHistoryOfChanges;
		if (pHistoryOfChanges != null)
		{
			// Copies the list, so later row inserts and removals in the model do not alter the
			// history's own list; the history is changed only through addModification and
			// removeModification.
			this.setRowObjects(new ArrayList<Modification<? extends HistoryOfChanges>>(
					pHistoryOfChanges.getModifications()));
			fireTableDataChanged();
		}
		else
		{
			clearRowObjects();
		}
	}

	public HistoryOfChanges getHistoryOfChanges()
	{
		return this.historyOfChanges;
	}

	public void setFactory(Factory factory)
	{
		this.factory = factory;
		// A structure event makes an attached JTable rebuild its columns.
		fireTableStructureChanged();
	}

	@Override
	public boolean isCellEditable(int pRowIndex, int pColumnIndex)
	{
		// The number is derived and the user is set automatically, so neither column is editable
		// here. The time column has no setter here; only the MOST subclass supplies one.
		return pColumnIndex != COL_NR && pColumnIndex != COL_USER && pColumnIndex != COL_TIME;
	}

	protected DateFormat getDateFormat()
	{
		return DATE_TIME_FORMAT;
	}

	protected DateFormat getTimeFormat()
	{
		// Never called by this class; only a subclass that overrides getTime needs a real time
		// format.
		throw new IllegalStateException("TIME column not supported !");
	}

	@Override
	public Object getValueAt(int pRow, int pColumn)
	{
		Modification<? extends HistoryOfChanges> modification = getRowObject(pRow);
		switch (pColumn)
		{
			case COL_NR:
				// Derived from position, not stored: with 5 rows, row 0 shows 5 and row 4 shows 1,
				// so a row added at the top gets the highest number.
				return getRowCount() - pRow;
			case COL_DATE:
				// A new LocalDate is built on each call, holding the modification's date and the
				// current getDateFormat result.
				return new LocalDate(modification.getDate(), this.getDateFormat());
			case COL_TIME:
				// In the base class getTime returns null, so the time column stays empty.
				return getTime(modification);
			case COL_CHANGE:
				return modification.getChange();
			case COL_CHANGE_REASON:
				return modification.getReason();
			case COL_USER:
				return modification.getUserInfo();
			default:
				throw new IllegalStateException("column=" + pColumn);
		}
	}

	@Override
	public void setValueAt(Object pValue, int pRow, int pColumn)
	{
		Modification<? extends HistoryOfChanges> modification = getRowObject(pRow);
		switch (pColumn)
		{
			// Date and time values are cast to Date, so an editor must deliver a Date object.
			case COL_DATE:
				setDate(modification, (Date)pValue);
				break;
			case COL_TIME:
				setTime(modification, (Date)pValue);
				break;
			case COL_CHANGE:
				modification.setChange((String)pValue);
				break;
			case COL_CHANGE_REASON:
				modification.setReason((String)pValue);
				break;
			case COL_USER:
				modification.setUserInfo((String)pValue);
				break;
			// COL_NR ends up here and throws, matching its not being editable.
			default:
				throw new IllegalStateException("column=" + pColumn);
		}
		// Fired after each successful write, so only the changed cell is repainted.
		fireTableCellUpdated(pRow, pColumn);

	}

	protected void setDate(Modification<? extends HistoryOfChanges> m, Date date)
	{
		m.setDate(date);
	}

	protected void setTime(Modification<? extends HistoryOfChanges> m, Date date)
	{
		// Not reached through a JTable in this class, because isCellEditable excludes COL_TIME.
		throw new IllegalStateException("TIME col not supported, you should never end up here !");
	}

	protected LocalDate getTime(Modification<? extends HistoryOfChanges> m)
	{
		return null;
	}

	public Modification<? extends HistoryOfChanges> addModification()
	{
		// The current user comes from the factory; if it is a User, the object returned by
		// registerObject is used instead.
		UserAsRole user = factory.getUser();
		if (user instanceof User)
		{
			user = factory.registerObject((User)user);
		}
		// The history creates the modification, and it is then put at the top of the rows, which
		// gives it the highest number.
		Modification<? extends HistoryOfChanges> mod = historyOfChanges.addModification(user);
		addRowObjectAtBeginning(mod);
		return mod;
	}

	@Override
	public void removeRows(int[] rows)
	{
		// Rows are removed from the history first, while getRowObject still maps the original
		// indices; super.removeRows then shifts the rows.
		for (int row : rows)
		{
			historyOfChanges.removeModification(getRowObject(row));
		}
		super.removeRows(rows);
	}
}
