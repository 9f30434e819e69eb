package de.tellevo.swing.text;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Textfeld, mit validierung auf Long. Für Dezimal, hexdezimal und oktal
 * 
 */
public class JLongValidatingField extends JNumberValidatingField {

    /**
     * Document das nur für Ganzzahlen gültige Zeichen akzeptiert
     */
	public static class LongValidatingDocument extends TextValidatingDocument {

		/**
		 * prueft gesamtes textfeld beim tippen auf gültigkeit
		 */
		@Override
		public boolean isValid(String proposedResult) {
			// The whole text must match, so only an optional sign followed by hex digits and the
			// letter x is accepted; the numeric value is checked later.
			Matcher matcher = LONG_PATTERN.matcher(proposedResult);
			return matcher.matches();
		}

	}

	/** simple pattern for input field */
	public static final Pattern LONG_PATTERN = Pattern.compile(
			"[+-]?[0-9a-fxA-FX]*");

	/**
	 * Create this number field with 10 columns
	 */
	public JLongValidatingField() {
		super();
		this.setColumns(10);
		this.setDocument(new LongValidatingDocument());
	}

	/**
	 * Create this number field with min and max values
	 * 
	 * @param pMinValue
	 *            min value
	 * @param pMaxValue
	 *            max value
	 */
	public JLongValidatingField(Long pMinValue, Long pMaxValue) {
		this();

		setMinValue(pMinValue);
		setMaxValue(pMaxValue);
	}

	/**
	 * Check whether this is a correct value or not.
	 * 
	 * @param o
	 *            Object to check
	 * @return boolean true if not correct
	 */
	@Override
	public boolean isErrorValue(Number o) {
		// A null value is an error only when the field is not nullable.
		if (o == null) {
			if (isNullable()) {
				return false;
			} else {
				return true;
			}
		}

		// Bounds are compared as long values, so a fractional or out-of-range min or max Number is
		// truncated before comparing.
		if (getMinValue() != null && o != null
				&& o.longValue() < getMinValue().longValue()) {
			return true;
		}

		if (getMaxValue() != null && o != null
				&& o.longValue() > getMaxValue().longValue()) {
			return true;
		}

		return false;
	}

	/**
	 * Enable validation. If the current string is not a valid Long according to
	 * the min and max limits, then marks the field
	 * 
	 * @param pStringValue
	 *            string to validate
	 */
	@Override
	public void resetBackground(String pStringValue) {
		if (isEnabled() && isEditable()) {
			try {
				// Long.decode accepts decimal, "0x"/"#" hex and leading-zero octal text, so all
				// three forms are validated the same way.
				Long value = Long.decode(getText());
				if (isErrorValue(value)) {
					setBackground(getErrorColor());
				} else {
					// Every valid text seen while typing becomes the fallback value that getValue
					// returns later.
					setLastCorrectValue(value);
					setBackground(getOriginalBackgroundColor());
				}
			} catch (NumberFormatException ex) {
				// if text length is 0 and nullable, then all is ok
				if (getText().length() == 0 && isNullable()) {
					setLastCorrectValue(null);
					setBackground(getOriginalBackgroundColor());
				} else {
					setBackground(getErrorColor());
				}
			}
		}
	}

	/**
	 * liefert den Wert des Feldes zurück oder im falle eines ungültigen Wertes den letzten gültigen
	 * 
	 * @return Long den aktuell im feld stehenden Wert oder im falle eines ungültigen Wertes
	 *         den letzten gespeicherten Gültigen
	 */
	@Override
	public Long getValue() {
		try {
			Long currentValue = Long.decode(getText());
			Long value;
			if (isErrorValue(currentValue)) {
				// An out-of-range value is never returned; the last valid value, which may be
				// null, takes its place.
				value = (Long)getLastCorrectValue();
			} else {
				setLastCorrectValue(currentValue);
				value = currentValue;
			}
			return value;
		} catch (NumberFormatException ex) {
			// if text length is 0 and nullable, then all is ok
			if (getText().length() == 0 && isNullable()) {
				return null;
			} else {
				return (Long)getLastCorrectValue();
			}
		}
	}

	/**
	 * set the value being shown at the numeric field
	 * 
	 * @param pValue
	 *            value being shown at the numeric field
	 */
	@Override
	public void setValue(Number pValue) {
		setLastCorrectValue(pValue == null ? null : Long.valueOf(pValue.longValue()));
		// Text is written as decimal through toString(), so a value typed in hex is shown again in
		// decimal after setValue.
		setText(pValue == null ? "" : pValue.toString());
		resetBackground();
	}
}
