/*
 * Text field for decimal numbers whose validator accepts text while typing if it parses as a float
 * or a double, chosen by the field's Type, and whose value is read back as a BigDecimal. The
 * validator is an inner class so it can read that type, and subclasses can wrap it with further
 * checks. setValue writes the value through an English-locale formatter, and an empty text stands
 * for null.
 */
package de.tellevo.swing.text;

import de.tellevo.swing.text.validator.TextValidator;
import de.tellevo.util.LOG;
import de.tellevo.util.MaximalFractionNumberFormat;

import java.math.BigDecimal;
import java.util.Locale;

public class JDoubleTextField extends JValidatedTextField {

	public enum Type {

		FLOAT,
		DOUBLE

	}

	public class DoubleNumberValidator implements TextValidator {

		/**
		 * @see de.tellevo.swing.text.validator.TextValidator#isValid(java.lang.String)
		 */
		public boolean isValid(final String string) {
			// Empty text and a lone "-" are accepted so that a negative number can be started.
			if (string.length() == 0 || string.equals("-")) {
				return true;
			}
			try {
				if (getType().equals(Type.FLOAT)) {
					final Float number = Float.parseFloat(string);
					// Parsing can yield infinity, e.g. "1e40" as a float, which fails this range
					// test; "Infinity" typed literally is refused the same way.
					if (((number > Float.MAX_VALUE) || (number < -Float.MAX_VALUE))) {
						return false;
					}
				}
				else {
					final Double number = Double.parseDouble(string);
					if (((number > Double.MAX_VALUE) || (number < -Double.MAX_VALUE))) {
						return false;
					}
				}
			}
			catch (final NumberFormatException nfe) {
				LOG.logger().info("nfe: " + string);
				return false;
			}
			return true;
		}
	}

	public final DoubleNumberValidator doubleNumberValidator = new DoubleNumberValidator();

	private Type type;

	public JDoubleTextField(Type type) {
		super();
		setType(type);
		setValidator(doubleNumberValidator);
	}

	public JDoubleTextField() {
		setType(Type.DOUBLE);
		setValidator(doubleNumberValidator);
	}

	@Override
	public Object getObjectValue(String proposedText) {
		return getValue(proposedText);
	}

	public BigDecimal getValue() {
		return getValue(getText());
	}

	/**
	 * An empty text or a lone "-" yields null instead of an exception.
	 */
	private BigDecimal getValue(String text) {
		try {
			return new BigDecimal(text);
		}
		catch (final NumberFormatException e) {
			return null;
		}
	}

	public void setValue(final BigDecimal newValue) {
		setText(newValue == null ? "" : MaximalFractionNumberFormat.getInstance(Locale.ENGLISH).format(newValue));
	}

	/**
	 * @return the type
	 */
	public Type getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(Type type) {
		this.type = type;
	}

}
