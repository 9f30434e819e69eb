/*
 * A MOST variant of the modification table with fixed US-style date and time formats and an
 * editable time column. A stored date may or may not carry a time, as judged by
 * DateUtils.useTime4MOST. Each write goes through DateUtils.getDate4MOST, whose flag says whether
 * the time is kept. Editing the date keeps an existing time, and editing the time keeps the date.
 */
package de.evrirel.eedb.network.ui.general.panels;

import de.evrirel.eedb.network.businessobjects.Modification;
import de.evrirel.eedb.network.businessobjects.most.HistoryOfChanges;
import de.tellevo.util.DateUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ModificationTableModel4Most extends ModificationTableModel
{

	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
			"MM/dd/yyyy");

	private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat(
			"h:mm:ss a");

	/**
	 * @see de.evrirel.eedb.network.ui.general.panels.ModificationTableModel#getDateFormat()
	 */
	@Override
	protected DateFormat getDateFormat()
	{
		return DATE_FORMAT;
	}

	/**
	 * @see de.evrirel.eedb.network.ui.general.panels.ModificationTableModel#getTimeFormat()
	 */
	@Override
	protected DateFormat getTimeFormat()
	{
		return TIME_FORMAT;
	}

	@Override
	public boolean isCellEditable(int pRowIndex, int pColumnIndex)
	{
		// Every column except the number is editable here, including user and time.
		return pColumnIndex != COL_NR;
	}

	/**
	 * @see de.evrirel.eedb.network.ui.general.panels.ModificationTableModel#setDate(de.evrirel.eedb.network.businessobjects.Modification,
	 *      java.util.Date)
	 */
	@Override
	protected void setDate(Modification<? extends HistoryOfChanges> m, Date date)
	{
		// If the stored date has a time, its hour, minute and second are copied into the new date,
		// so only the day changes.
		if (DateUtils.useTime4MOST(m.getDate()) && date != null)
		{
			// preserve time -> change only YEAR/MONTH/DAY
			DateUtils.copyValues(m.getDate(), date, Calendar.HOUR_OF_DAY,
					Calendar.MINUTE, Calendar.SECOND);
			m.setDate(DateUtils.getDate4MOST(date, true));
		}
		else
		{
			// drop time:
			m.setDate(DateUtils.getDate4MOST(date, DateUtils
					.useTime4MOST(m.getDate())));
		}
	}

	/**
	 * @see de.evrirel.eedb.network.ui.general.panels.ModificationTableModel#setTime(de.evrirel.eedb.network.businessobjects.Modification,
	 *      java.util.Date)
	 */
	@Override
	protected void setTime(Modification<? extends HistoryOfChanges> m, Date time)
	{
		// A time entered while no date is set is ignored.
		if (m.getDate() == null)
		{
			return; // can't change the Time if the date is not set yet...
		}
		if (time != null)
		{
			// preserve date -> change only HOUR/MINUTE/SECOND
			DateUtils.copyValues(m.getDate(), time, Calendar.YEAR,
					Calendar.MONTH, Calendar.DAY_OF_MONTH);
			m.setDate(DateUtils.getDate4MOST(time, true));
		}
		else
		{
			// drop time:
			m.setDate(DateUtils.getDate4MOST(m.getDate(), false));
		}
	}

	@Override
	protected LocalDate getTime(Modification<? extends HistoryOfChanges> m)
	{
		// When the stored date carries no time, the cell gets a LocalDate with a null date and so
		// shows as empty.
		return new LocalDate(DateUtils.useTime4MOST(m.getDate()) ? m.getDate()
				: null, this.getTimeFormat());
	}

	/**
	 * @see de.evrirel.eedb.network.ui.general.panels.ModificationTableModel#addModification()
	 */
	@Override
	public Modification<? extends HistoryOfChanges> addModification()
	{
		Modification<? extends HistoryOfChanges> m = super.addModification();
		// A new entry starts as a date without a time, so its time cell is empty until the user
		// enters one.
		m.setDate(DateUtils.getDate4MOST(m.getDate(), false));
		return m;
	}

}
