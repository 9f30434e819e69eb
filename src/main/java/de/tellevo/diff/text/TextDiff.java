package de.tellevo.diff.text;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * Line by line comparison of two text files. The differences are listed in the style of diff:
 * lines only in the reference start with "&lt; ", lines only in the test file with "&gt; ", each
 * block headed by the line numbers it concerns.
 */
public class TextDiff {

	/**
	 * Compares two files.
	 *
	 * @param out writer the differences are written to as well, may be null
	 * @param reference the expected file
	 * @param test the file to check
	 * @return the report of the comparison
	 * @throws IOException if a file cannot be read or the writer fails
	 */
	public Report compare(final Writer out, final File reference, final File test) throws IOException {
		final List<String> ref = readLines(reference);
		final List<String> tst = readLines(test);
		final Report report = compare(ref, tst);
		// The writer only receives output when there are differences; equal files write nothing to
		// it.
		if (out != null && report.hasFailed()) {
			out.write(report.toString());
			out.flush();
		}
		return report;
	}

	/**
	 * Reads the lines of a file as UTF-8; bytes that are no UTF-8 are read as replacement
	 * characters, so files in other encodings can be compared as well.
	 */
	private static List<String> readLines(final File file) throws IOException {
		final String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		// Limit -1 keeps trailing empty strings, so a final newline gives a last empty line;
		// "\r\n" and "\n" endings compare equal.
		return Arrays.asList(text.split("\\r?\\n", -1));
	}

	/** most cells of the comparison table; larger blocks are reported as changed as a whole */
	private static final long MAX_CELLS = 20000000L;

	/**
	 * Compares two texts given as lines. Equal lines at the start and the end are skipped; the
	 * rest is matched by its longest common subsequence.
	 */
	private Report compare(final List<String> a, final List<String> b) {
		int start = 0;
		// Skipping the common start keeps the table down to the differing middle part.
		while (start < a.size() && start < b.size() && a.get(start).equals(b.get(start))) {
			start++;
		}
		int endA = a.size();
		int endB = b.size();
		// Both ends stay above start, so no line counts for the start and the end at once; with
		// [x] and [x, x] start is 1 and this loop stops at once.
		while (endA > start && endB > start && a.get(endA - 1).equals(b.get(endB - 1))) {
			endA--;
			endB--;
		}
		final Report report = new Report();
		final int n = endA - start;
		final int m = endB - start;
		// The product is taken as long because it can overflow int; 5000 differing lines on each
		// side give 5001 * 5001 = 25010001 cells, above the limit.
		if ((long) (n + 1) * (m + 1) > MAX_CELLS) {
			addBlock(report, a, b, start, endA, start, endB);
			return report;
		}
		// lcs[i][j]: length of the longest common subsequence of a[start+i..] and b[start+j..]
		final int[][] lcs = new int[n + 1][m + 1];
		for (int i = n - 1; i >= 0; i--) {
			for (int j = m - 1; j >= 0; j--) {
				lcs[i][j] = a.get(start + i).equals(b.get(start + j)) ? lcs[i + 1][j + 1] + 1 : Math.max(lcs[i + 1][j],
						lcs[i][j + 1]);
			}
		}
		int i = 0;
		int j = 0;
		while (i < n || j < m) {
			if (i < n && j < m && a.get(start + i).equals(b.get(start + j))) {
				i++;
				j++;
				continue;
			}
			// a block of differing lines up to the next common line
			final int i0 = i;
			final int j0 = j;
			// A block ends at the next pair of equal lines or when both sides are used up.
			while ((i < n || j < m) && !(i < n && j < m && a.get(start + i).equals(b.get(start + j)))) {
				// Drops a line of a while that keeps the longest common subsequence as long, so
				// removals come before additions; at the end of b only a can move.
				if (j >= m || (i < n && lcs[i + 1][j] >= lcs[i][j + 1])) {
					i++;
				} else {
					j++;
				}
			}
			addBlock(report, a, b, start + i0, start + i, start + j0, start + j);
		}
		return report;
	}

	/**
	 * Reports the lines a[i0..i-1] replaced by b[j0..j-1].
	 */
	private static void addBlock(final Report report, final List<String> a, final List<String> b, final int i0,
			final int i, final int j0, final int j) {
		report.addDifference(range(i0, i) + (i0 == i ? "a" : (j0 == j ? "d" : "c")) + range(j0, j));
		for (int k = i0; k < i; k++) {
			report.addDifference("< " + a.get(k));
		}
		if (i0 < i && j0 < j) {
			report.addDifference("---");
		}
		for (int k = j0; k < j; k++) {
			report.addDifference("> " + b.get(k));
		}
	}

	/**
	 * @return the 1-based line numbers from..to-1 as "n" or "n,m"; an empty range gives the line
	 *         before it
	 */
	private static String range(final int from, final int to) {
		if (to - from <= 1) {
			// For example range(4, 4) gives "4", the line before the empty range, and range(4, 5)
			// gives "5".
			return String.valueOf(to - from == 1 ? from + 1 : from);
		}
		// For example range(4, 7) gives "5,7".
		return (from + 1) + "," + to;
	}
}
