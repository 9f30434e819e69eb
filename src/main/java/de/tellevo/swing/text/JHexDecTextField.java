package de.tellevo.swing.text;

/**
 * Text field of a hex/dec number field. Besides the "text" events of {@link JBoundTextField} it
 * fires a "paste" property change with the new text after each paste.
 */
public class JHexDecTextField extends JBoundTextField {

	@Override
	public void paste() {
		super.paste();
		// The old value is null, so the event fires even when the text did not change.
		firePropertyChange("paste", null, getText());
	}
}
