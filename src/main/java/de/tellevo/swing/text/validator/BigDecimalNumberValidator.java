package de.tellevo.swing.text.validator;

import java.math.BigDecimal;

/**
 * Accepts decimal numbers, and the empty text and a lone minus as the start of one.
 */
public class BigDecimalNumberValidator implements TextValidator {

	public boolean isValid(final String string) {
		// These are steps toward a number while typing and are accepted, although BigDecimal
		// itself would refuse them.
		if (string.length() == 0 || string.equals("-")) {
			return true;
		}
		try {
			new BigDecimal(string);
			return true;
		}
		catch (final NumberFormatException e) {
			return false;
		}
	}
}
