package de.tellevo.util;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Number format that writes every fraction digit of a value instead of rounding to a few, and no
 * grouping separators, so the text reads back as the same number.
 */
public final class MaximalFractionNumberFormat {

	/** most fraction digits a double can have */
	private static final int MAX_FRACTION_DIGITS = 340;

	private MaximalFractionNumberFormat() {
	}

	/**
	 * @param locale locale of the decimal separator
	 * @return a new format for the locale
	 */
	public static NumberFormat getInstance(final Locale locale) {
		final NumberFormat format = NumberFormat.getNumberInstance(locale);
		// A smaller cap rounds: the default of three digits writes 0.12345 as 0.123.
		format.setMaximumFractionDigits(MAX_FRACTION_DIGITS);
		// Without grouping, 12345.5 is written as "12345.5" rather than "12,345.5" in English.
		format.setGroupingUsed(false);
		return format;
	}
}
