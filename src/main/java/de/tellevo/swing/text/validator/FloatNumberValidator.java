package de.tellevo.swing.text.validator;

/**
 * Accepts float numbers within the float range, and the empty text and a lone minus as the start
 * of one.
 */
public class FloatNumberValidator implements TextValidator {

	public boolean isValid(final String string) {
		if (string.length() == 0 || string.equals("-")) {
			return true;
		}
		try {
			final float number = Float.parseFloat(string);
			// Values beyond the float range parse to infinity, e.g. "1e39", and are refused, as is
			// "NaN".
			return !Float.isInfinite(number) && !Float.isNaN(number);
		}
		catch (final NumberFormatException e) {
			return false;
		}
	}
}
