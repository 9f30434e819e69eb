package de.tellevo.swing.text.validator;

/**
 * Decides whether a text may stand in a text field.
 */
public interface TextValidator {

	/**
	 * @param string the whole text of the field
	 * @return true if the text is allowed
	 */
	boolean isValid(String string);
}
