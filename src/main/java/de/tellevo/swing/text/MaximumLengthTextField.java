package de.tellevo.swing.text;

import javax.swing.JTextField;

/**
 * Text field that takes at most a given number of characters.
 */
public class MaximumLengthTextField extends JTextField {

	/**
	 * @param maximumLength most characters the field takes
	 */
	public MaximumLengthTextField(final int maximumLength) {
		super();
		setDocument(new TextValidatingDocument() {
			@Override
			public boolean isValid(final String proposedResult) {
				// The whole text after the edit is checked; a maximum of 0 keeps the field empty.
				return proposedResult.length() <= maximumLength;
			}
		});
	}
}
