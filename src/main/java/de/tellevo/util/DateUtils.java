package de.tellevo.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Helpers for dates. MOST catalogs store a date either with or without a time of day; a date
 * without time is marked by the magic millisecond value {@link #NO_TIME_MS} (5 March without time
 * is 5 March 00:00:00.987).
 */
public final class DateUtils {

	/** millisecond value that marks a MOST date without time of day */
	private static final int NO_TIME_MS = 987;

	/** format of time stamps in exported files */
	private static final String TIMESTAMP_FORMAT = "dd.MM.yyyy HH:mm:ss";

	private DateUtils() {
	}

	/**
	 * @param date a date, may be null
	 * @return true if the date carries a time of day, i.e. it is not marked as a date without time
	 */
	public static boolean useTime4MOST(final Date date) {
		if (date == null) {
			return false;
		}
		// Calendar uses the default time zone, so the day and midnight follow the local zone.
		final Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// A stored time whose milliseconds happen to be 987 also counts as a date without time.
		return cal.get(Calendar.MILLISECOND) != NO_TIME_MS;
	}

	/**
	 * @param date a date, may be null
	 * @param withTime whether the time of day is kept
	 * @return the date to the second; without time at midnight and marked as a date without time;
	 *         null for null
	 */
	public static Date getDate4MOST(final Date date, final boolean withTime) {
		if (date == null) {
			return null;
		}
		final Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		if (withTime) {
			// With time kept, the milliseconds become 0, so such a date never carries the marker.
			cal.set(Calendar.MILLISECOND, 0);
		} else {
			// E.g. a day at 14:30:12.345 becomes the same day at 00:00:00.987.
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, NO_TIME_MS);
		}
		return cal.getTime();
	}

	/**
	 * Copies the given calendar fields from one date into another; the target is changed.
	 *
	 * @param from date the fields are read from
	 * @param to date the fields are written to
	 * @param fields calendar fields, e.g. {@link Calendar#HOUR_OF_DAY}
	 */
	public static void copyValues(final Date from, final Date to, final int... fields) {
		final Calendar src = Calendar.getInstance();
		src.setTime(from);
		final Calendar trg = Calendar.getInstance();
		trg.setTime(to);
		for (final int field : fields) {
			// Calendar is lenient by default, so a value out of range for the target rolls over,
			// e.g. day 31 in a 30-day month becomes the 1st of the next month.
			trg.set(field, src.get(field));
		}
		// Only the target Date changes; from is left as it is.
		to.setTime(trg.getTimeInMillis());
	}

	/**
	 * @return the date as "dd.MM.yyyy HH:mm:ss"
	 */
	public static String formatTimestamp(final Date date) {
		// A new SimpleDateFormat on each call, since an instance must not be shared between
		// threads.
		return new SimpleDateFormat(TIMESTAMP_FORMAT).format(date);
	}

	/**
	 * @return the number of whole seconds between both dates, whichever is earlier
	 */
	public static long diffInSeconds(final Date d1, final Date d2) {
		// Truncated to whole seconds, e.g. dates 1999 ms apart give 1.
		return Math.abs(d2.getTime() - d1.getTime()) / 1000;
	}

	/**
	 * @return true if the date lies on the current day
	 */
	public static boolean isToday(final Date date) {
		if (date == null) {
			return false;
		}
		final Calendar now = Calendar.getInstance();
		final Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Year and day of year together, in the default time zone, identify the day.
		return now.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR);
	}
}
