package de.tellevo.swing.text;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * Turns every document edit into a "text" property change, so listeners see typed text and not
 * only setText calls. The old value is null, so the event is never suppressed as an unchanged
 * value.
 */
public class JBoundTextField extends JTextField implements DocumentListener {

    /**
     * Creates a new <code>JTextField</code>, with a <code>Document</code>,
     * <code>null</code> initial text string, and 0 columns.
     */
    public JBoundTextField() {
	super();
	// Registered on the document present at construction. If setDocument later installs a new
	// document, it will not be observed.
	getDocument().addDocumentListener(this);
    }

    /**
     * Creates a new empty <code>JTextField</code> with the specified number of
     * columns. A default model is created, the initial string is <code>null</code>
     *
     * @param columns
     *            the number of columns to use to calculate the preferred width >=
     *            0; if columns is set to zero, the preferred width will be whatever
     *            naturally results from the component implementation
     */
    public JBoundTextField(final int columns) {
	super(columns);
	getDocument().addDocumentListener(this);
    }

    /**
     * Creates a new <code>JTextField</code> initialized with the specified text. A
     * default model is created and the number of columns is 0.
     *
     * @param text
     *            the text to be displayed, or <code>null</code>
     */
    public JBoundTextField(final String text) {
	super(text);
	getDocument().addDocumentListener(this);
    }

    /**
     * Creates a new <code>JTextField</code> initialized with the specified text and
     * columns. A default model is created.
     *
     * @param text
     *            the text to be displayed, or <code>null</code>
     * @param columns
     *            the number of columns to use to calculate the preferred width >=
     *            0; if <code>columns</code> is set to zero, the preferred width
     *            will be whatever naturally results from the component
     *            implementation
     */
    public JBoundTextField(final String text, final int columns) {
	super(text, columns);
	getDocument().addDocumentListener(this);
    }

    /**
     * Creates a new <code>JTextField</code> that uses the given text storage model
     * and the given number of columns. This is the constructor through which the
     * other constructors feed. If the document is <code>null</code>, a default
     * model is created.
     *
     * @param doc
     *            the text storage to use; if this is <code>null</code>, a default
     *            will be provided by calling the <code>createDefaultModel</code>
     *            method
     * @param text
     *            the initial string to display, or <code>null</code>
     * @param columns
     *            the number of columns to use to calculate the preferred width >=
     *            0; if <code>columns</code> is set to zero, the preferred width
     *            will be whatever naturally results from the component
     *            implementation
     */
    public JBoundTextField(final Document doc, final String text, final int columns) {
	super(doc, text, columns);
	getDocument().addDocumentListener(this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.
     * DocumentEvent)
     */
    public void changedUpdate(final DocumentEvent e) {
	// Attribute changes also fire, even though the text may be unchanged.
	firePropertyChange("text", null, getText());
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent
     * )
     */
    public void insertUpdate(final DocumentEvent e) {
	firePropertyChange("text", null, getText());
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent
     * )
     */
    public void removeUpdate(final DocumentEvent e) {
	firePropertyChange("text", null, getText());
    }

}
