package de.tellevo.swing.text;

import de.tellevo.swing.text.validator.TextValidator;

/**
 * Text field that refuses input: a typed or pasted text is taken only if the field's
 * {@link TextValidator} accepts it and its value passes {@link #isValidObject(Object)}.
 */
public class JValidatedTextField extends JBoundTextField {

	/** checks the text; null accepts every text */
	private TextValidator validator;

	public JValidatedTextField() {
		super();
		setDocument(new TextValidatingDocument() {
			@Override
			public boolean isValid(final String proposedResult) {
				// The validator is read at each edit, so one set later applies only to later
				// edits; the current text is not checked again.
				return (getValidator() == null || getValidator().isValid(proposedResult))
						&& isValidObject(getObjectValue(proposedResult));
			}
		});
		// the bound field listens to the document it was built with; this one replaces it
		getDocument().addDocumentListener(this);
	}

	public TextValidator getValidator() {
		return validator;
	}

	public void setValidator(final TextValidator pValidator) {
		validator = pValidator;
	}

	/**
	 * @param proposedText a text of the field
	 * @return the value the text stands for; here the text itself
	 */
	public Object getObjectValue(final String proposedText) {
		// Subclasses convert the text here, and isValidObject then checks the converted value.
		return proposedText;
	}

	/**
	 * @param object value of a proposed text
	 * @return true if the value is allowed; here every value is
	 */
	public boolean isValidObject(final Object object) {
		return true;
	}
}
