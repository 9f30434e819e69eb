package de.tellevo.swing.text;

import java.awt.Color;

import javax.swing.JTextField;

/**
 * Text field that shows an invalid content with an error background. Subclasses decide in
 * {@link #resetBackground(String)} whether a text is valid.
 */
public abstract class JValidatingField extends JTextField {

	/** background of a field with invalid content */
	public static final Color ERROR_COLOR = Color.RED;

	/** background of the field with valid content */
	private Color originalBackgroundColor;

	/** background of the field with invalid content */
	private Color errorColor = ERROR_COLOR;

	/** whether an empty field is valid */
	private boolean nullable = true;

	/**
	 * Sets the background for the given text: the original one if it is valid, the error color
	 * otherwise.
	 *
	 * @param pStringValue the text to check
	 */
	public abstract void resetBackground(String pStringValue);

	/**
	 * Sets the background for the current text.
	 */
	public void resetBackground() {
		// Reads the text at the time of the call, so call this after the text has changed.
		resetBackground(getText());
	}

	public Color getOriginalBackgroundColor() {
		return originalBackgroundColor;
	}

	public void setOriginalBackgroundColor(final Color pColor) {
		originalBackgroundColor = pColor;
	}

	public Color getErrorColor() {
		return errorColor;
	}

	public void setErrorColor(final Color pColor) {
		errorColor = pColor;
	}

	public boolean isNullable() {
		return nullable;
	}

	/**
	 * @param pNullable whether an empty field is valid
	 */
	public void setNullable(final boolean pNullable) {
		nullable = pNullable;
		// Checks again at once, so the background follows the new rule for an empty field.
		resetBackground();
	}
}
