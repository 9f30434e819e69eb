package de.tellevo.swing.text;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document that accepts an edit only if the whole text after the edit passes
 * {@link #isValid(String)}; a refused edit leaves the text unchanged and beeps.
 */
public abstract class TextValidatingDocument extends PlainDocument {

	/** set while a replace is carried out as remove and insert */
	private boolean replacing = false;

	/**
	 * @param proposedResult the whole text as it would be after the edit
	 * @return true if the text may be shown
	 */
	public abstract boolean isValid(String proposedResult);

	@Override
	public void insertString(final int offs, final String str, final AttributeSet a) throws BadLocationException {
		if (str == null) {
			return;
		}
		// The result of a replace is checked once, in replace; checking the half-done text in
		// between could refuse a valid replacement.
		if (replacing) {
			super.insertString(offs, str, a);
			return;
		}
		final String current = getText(0, getLength());
		// The whole text after the insert is checked, e.g. "12" with "3" inserted at offset 1 is
		// checked as "132".
		if (check(current.substring(0, offs) + str + current.substring(offs))) {
			super.insertString(offs, str, a);
		}
	}

	@Override
	public void remove(final int offs, final int len) throws BadLocationException {
		if (replacing) {
			super.remove(offs, len);
			return;
		}
		final String current = getText(0, getLength());
		// For example, removing 1 character at offset 0 from "-5" is checked as "5".
		if (check(current.substring(0, offs) + current.substring(offs + len))) {
			super.remove(offs, len);
		}
	}

	/**
	 * Checks only the text after the replacement, not the text in between.
	 */
	@Override
	public void replace(final int offset, final int length, final String text, final AttributeSet attrs)
			throws BadLocationException {
		final String current = getText(0, getLength());
		final String proposed = current.substring(0, offset) + (text == null ? "" : text)
				+ current.substring(offset + length);
		if (!check(proposed)) {
			return;
		}
		// AbstractDocument.replace does a remove and then an insertString, and both pass unchecked
		// while this flag is set.
		replacing = true;
		try {
			super.replace(offset, length, text, attrs);
		}
		finally {
			// Reset in finally, so a BadLocationException does not leave later edits unchecked.
			replacing = false;
		}
	}

	private boolean check(final String proposedResult) {
		if (isValid(proposedResult)) {
			return true;
		}
		Toolkit.getDefaultToolkit().beep();
		return false;
	}
}
