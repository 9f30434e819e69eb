package de.tellevo.diff.text;

/**
 * Result of a {@link TextDiff} comparison: whether the texts differ, and the differences as text.
 */
public class Report {

	/** the differences, one line each */
	private final StringBuilder text = new StringBuilder();

	/** whether a difference was found */
	private boolean failed = false;

	/**
	 * Records a difference.
	 *
	 * @param line description of the difference
	 */
	void addDifference(final String line) {
		// Every recorded line sets the flag, so hasFailed is true exactly when the text is not
		// empty.
		failed = true;
		// The separator is that of the running system, so the report text differs between
		// platforms.
		text.append(line).append(System.getProperty("line.separator"));
	}

	/**
	 * @return true if the compared texts differ
	 */
	public boolean hasFailed() {
		return failed;
	}

	/**
	 * @return the differences, or "" if there are none
	 */
	@Override
	public String toString() {
		return text.toString();
	}
}
