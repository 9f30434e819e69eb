package de.evrirel.eedb.network.exchange.lin.exporting;

import de.tellevo.util.StringUtilities;

public class HeaderBuilder {

	/**
	 * Also used to split multi-line input text, so only "\n" breaks are recognised.
	 */
	public static final String LINE_SEPARATOR = "\n";

	private static final String LINE_START = "/* ";
	private static final String LINE_END = "*/";

	private static final char PARAGRAPH_CHAR = '*';
	private static final char BLANK_CHAR = ' ';

	/**
	 * Width between the two markers, so each finished line is 3 + 70 + 2 = 75 characters plus the
	 * separator.
	 */
	private static final int LINE_LENGTH = 70;

	enum Paragraph {
		/**
		 * The first number is the column where a value starts, and the second is the extra gap for
		 * a second value. DESCRIPTION places a value at column 16; in addValueNameAsValue the
		 * second text starts at 36.
		 */
		DESCRIPTION(16, 20), SYSTEM(28, 20), HISTORY(12, 10), USER_TEXT(0, 0);

		private final int nameLength;
		private final int secondNameLength;

		private Paragraph(int pNameLength, int pSecondNameLength) {
			nameLength = pNameLength;
			secondNameLength = pSecondNameLength;
		}

		public int getNameLength() {
			return nameLength;
		}

		public int getSecondNameLength() {
			return secondNameLength;
		}

	}

	private final StringBuilder content = new StringBuilder();
	private StringBuilder currentLine = new StringBuilder();

	private void addToLine(int length, char c) {
		currentLine.append(StringUtilities.createString(c, length));
	}

	private void flushLine() {

		// Lines already longer than the width are not cut; max keeps the pad count from going
		// negative.
		addToLine(Math.max(LINE_LENGTH - currentLine.length(), 0), BLANK_CHAR);
		content.append(LINE_START).append(currentLine.toString()).append(LINE_END).append(LINE_SEPARATOR);
		currentLine = new StringBuilder();
	}

	public void addParagraph() {
		// Expects an empty pending line; any text already there would precede the 70 asterisks and
		// push the line past the width.
		addToLine(LINE_LENGTH, PARAGRAPH_CHAR);
		flushLine();
	}

	public void addEmptyLine() {
		addToLine(LINE_LENGTH, BLANK_CHAR);
		flushLine();
	}

	private void addFloatingText(String text, int offset) {
		// Every piece but the last is flushed; the last stays pending so the caller decides when
		// to flush it.
		String[] lines = text.split(LINE_SEPARATOR);
		for (int i = 0; i < lines.length; i++) {
			processFloatingText(lines[i], offset);
			if (i + 1 < lines.length) {
				flushLine();
			}
		}
	}

	/**
	 * Wraps the text word by word into lines, indented by the offset; a word too long for a
	 * line is cut.
	 */
	private void processFloatingText(String text, int offset) {
		String calcText = text;
		int indexOfSpace = 0;
		// Pads to offset-1 because each word is prefixed with a blank. With offset 16 on an empty
		// line, 15 blanks plus " word" put the word at index 16.
		if (offset - currentLine.length() - 1 > 0) {
			addToLine(offset - currentLine.length() - 1, BLANK_CHAR);
		}

		while (((indexOfSpace = calcText.indexOf(BLANK_CHAR)) == -1 ? calcText.length() : indexOfSpace)
				+ currentLine.length() < LINE_LENGTH - 1 && !calcText.isEmpty()) {

			String currentWord;
			if (indexOfSpace == -1) {
				currentWord = calcText;
				calcText = "";
			} else {
				currentWord = calcText.substring(0, indexOfSpace);
				calcText = calcText.substring(indexOfSpace + 1, calcText.length());
			}
			currentLine.append(BLANK_CHAR + currentWord);
		}

		// Applies only when nothing follows the indentation and the next word cannot fit. The word
		// is then cut to fill the line. With offset 1, an 80-character word puts 68 characters on
		// this line and the remaining 12 on the next.
		if (currentLine.length() - offset + 1 == 0
				&& (indexOfSpace == -1 ? calcText.length() : indexOfSpace) + currentLine.length() >= LINE_LENGTH - 1) {
			currentLine.append(BLANK_CHAR).append(calcText.substring(0, LINE_LENGTH - offset - 1));
			calcText = calcText.substring(LINE_LENGTH - offset - 1, calcText.length());
		}

		// Leftover text goes to a fresh line at the same offset, one recursion per wrapped line.
		if (calcText.length() > 0) {
			flushLine();
			processFloatingText(calcText, offset);
		}
	}
	
	public void addFloatingText(String text) {
		if (text == null) {
			addEmptyLine();
		} else {
			// Offset 1 means no indentation; each word starts after its single leading blank.
			addFloatingText(text, 1);		
		}
		flushLine();
	}

	public void addName(String text, Paragraph paragraph) {
		// The pending line is not flushed, so the name shares its line with the value added next.
		// A name longer than the value column leaves no padding, and the value follows after one
		// blank.
		currentLine.append(BLANK_CHAR).append(text);
	}

	public void addValue(String value, Paragraph paragraph) {
		// The value must not be null, since it is split directly. Wrapped continuation lines are
		// indented to the same column.
		addFloatingText(value, paragraph.getNameLength());
		flushLine();
	}

	@Override
	public String toString() {
		return content.toString();
	}

	public void addValueNameAsValue(String name, String value, Paragraph paragraph) {
		addFloatingText(name, paragraph.getNameLength());
		// The second text starts at the sum of both widths, so with SYSTEM a name at column 28 is
		// followed by a value at column 48 when both fit on one line.
		addFloatingText(value, paragraph.getSecondNameLength() + paragraph.getNameLength());
		flushLine();
	}

}
