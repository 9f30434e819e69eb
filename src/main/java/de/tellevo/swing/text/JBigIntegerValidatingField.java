/*
 * Number field for BigInteger values whose document accepts only an optional sign followed by
 * digits. isErrorValue drives both resetBackground, which colours the background and records the
 * last correct value, and getValue, which falls back to that value when the text does not parse or
 * lies outside the bounds. An empty text in a nullable field is correct and reads as null. Bounds
 * given as other Number types are converted to BigInteger.
 */
package de.tellevo.swing.text;

import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A validating text field for BigIntegers.
 */
public class JBigIntegerValidatingField extends JNumberValidatingField {

	/**
	 * prevent enter of non integer values
	 */
	public static class BigIntegerValidatingDocument extends TextValidatingDocument {

		@Override
		public boolean isValid(final String proposedResult) {
			// The whole proposed text must match, so "", "-" and "+" are accepted while editing,
			// but "1-" or "1.5" are not.
			final Matcher matcher = BIG_INTEGER_PATTERN.matcher(proposedResult);
			return matcher.matches();
		}
	}

	/**
	 * Allowes +/- and digits.
	 */
	public static final Pattern BIG_INTEGER_PATTERN = Pattern.compile("[-+]?[0-9]*");

	/**
	 * construct a bigIntegerValidatingField
	 */
	public JBigIntegerValidatingField() {
		setDocument(new BigIntegerValidatingDocument());
	}

	/**
	 * construct a bigIntegerValidatingField with the given bounds
	 */
	public JBigIntegerValidatingField(final BigInteger pMinValue,
			final BigInteger pMaxValue) {
		this();
		setMinValue(pMinValue);
		setMaxValue(pMaxValue);
	}

	/**
	 * test if value is erroneous
	 * 
	 * @param pValue
	 *            the value to test
	 * @return true if pValue is error value
	 */
	@Override
	public boolean isErrorValue(final Number pValue) {

		// A null pValue casts to null and counts as an error only when the field is not nullable;
		// any other Number type throws ClassCastException.
		final BigInteger bdValue = (BigInteger) pValue;

		if (pValue == null && !isNullable()) {
			return true;
		}

		if (getMinValue() != null && pValue != null) {
			final BigInteger minBdValue = (BigInteger) getMinValue();
			// Both bounds are inclusive: a value equal to min or max is accepted.
			if (bdValue.compareTo(minBdValue) < 0) {
				return true;
			}
		}
		if (getMaxValue() != null && pValue != null) {
			final BigInteger maxBdValue = (BigInteger) getMaxValue();
			if (bdValue.compareTo(maxBdValue) > 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void resetBackground(final String pStringValue) {
		if (isEnabled() && isEditable()) {
			try {
				// Text BigInteger cannot parse, such as "" or "-", lands in the catch block, where
				// only an empty text in a nullable field counts as correct.
				final BigInteger value = new BigInteger(getText());
				if (isErrorValue(value)) {
					setBackground(getErrorColor());
				}
				else {
					setLastCorrectValue(value);
					setBackground(getOriginalBackgroundColor());
				}
			}
			catch (final NumberFormatException ex) {
				// OK, if empty field
				if (getText().length() == 0 && isNullable()) {
					setLastCorrectValue(null);
					setBackground(getOriginalBackgroundColor());
				}
				else {
					setBackground(getErrorColor());
				}
			}
		}
	}

	@Override
	public BigInteger getValue() {
		BigInteger value;
		try {
			// Out-of-range or unparsable text returns the last correct value; only a parsed
			// in-range value replaces it.
			final BigInteger currentValue = new BigInteger(getText());
			if (isErrorValue(currentValue)) {
				value = (BigInteger) getLastCorrectValue();
			}
			else {
				setLastCorrectValue(currentValue);
				value = currentValue;
			}
		}
		catch (final NumberFormatException ex) {
			// OK, if empty field
			if (getText().length() == 0 && isNullable()) {
				value = null;
			}
			else {
				value = (BigInteger) getLastCorrectValue();
			}
		}
		return value;
	}

	@Override
	public void setValue(final Number pValue) {
		// Numbers of other types are converted through longValue, dropping any fraction: 2.7
		// becomes 2.
		setLastCorrectValue(pValue == null || pValue instanceof BigInteger ? pValue
				: BigInteger.valueOf(pValue.longValue()));
		setText(pValue == null ? "" : pValue.toString());
		resetBackground();
	}

	@Override
	public void setMinValue(final Number pMinValue) {
		// Other Number types go through their decimal string, so Integer 5 becomes BigInteger 5,
		// while 2.5 throws NumberFormatException and null throws NullPointerException.
		if (pMinValue instanceof BigInteger) {
			super.setMinValue(pMinValue);
		}
		else {
			super.setMinValue(new BigInteger(pMinValue.toString()));
		}
	}

	@Override
	public void setMaxValue(final Number pMaxValue) {
		if (pMaxValue instanceof BigInteger) {
			super.setMaxValue(pMaxValue);
		}
		else {
			super.setMaxValue(new BigInteger(pMaxValue.toString()));
		}
	}

}
