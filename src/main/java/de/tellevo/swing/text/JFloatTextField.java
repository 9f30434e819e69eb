/*
 * Text field for Float values that checks input with one FloatNumberValidator shared by all
 * instances and reads its text back through Float.valueOf.
 */
package de.tellevo.swing.text;

import de.tellevo.swing.text.validator.FloatNumberValidator;
import de.tellevo.util.MaximalFractionNumberFormat;

import java.util.Locale;

public class JFloatTextField extends JValidatedTextField {


	public static final FloatNumberValidator FLOAT_NUMBER_VALIDATOR = new FloatNumberValidator();

	public JFloatTextField() {
		setValidator(FLOAT_NUMBER_VALIDATOR);
	}
	
	@Override
	public Object getObjectValue(String proposedText) {
		return getValue(proposedText);
	}

	public Float getValue() {
		return getValue(getText());
	}
	
	/**
	 * Text that Float.valueOf rejects, including an empty field, gives null.
	 */
	private Float getValue(String text) {
		try {
			return Float.valueOf(text);
		}
		catch (final NumberFormatException e) {
			return null;
		}
	}

	public void setValue(final Float newValue) {
		setText(newValue == null ? "" : MaximalFractionNumberFormat.getInstance(Locale.ENGLISH).format(newValue));
	}
	

}
