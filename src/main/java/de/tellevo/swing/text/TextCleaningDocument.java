package de.tellevo.swing.text;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document that removes control characters other than line feed and tab from inserted text, e.g.
 * the carriage returns and form feeds of text pasted from other programs.
 */
public class TextCleaningDocument extends PlainDocument {

	@Override
	public void insertString(final int offs, final String str, final AttributeSet a) throws BadLocationException {
		if (str == null) {
			return;
		}
		final StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			final char c = str.charAt(i);
			// isISOControl covers U+0000 to U+001F and U+007F to U+009F, so carriage returns are
			// dropped and CR LF becomes LF.
			if (!Character.isISOControl(c) || c == '\n' || c == '\t') {
				sb.append(c);
			}
		}
		super.insertString(offs, sb.toString(), a);
	}
}
