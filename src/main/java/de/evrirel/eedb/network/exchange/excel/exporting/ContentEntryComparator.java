package de.evrirel.eedb.network.exchange.excel.exporting;

import de.evrirel.eedb.network.exchange.kmatrix.exporting.KMatrixContentEntry;
import de.tellevo.util.SimpleStringComparator;

import java.util.Comparator;

/**
 * Sorts the entries of a KMatrix content sheet ascending by message name; entries of the same name
 * are ordered by their line in the matrix sheet.
 */
public class ContentEntryComparator implements Comparator<KMatrixContentEntry> {

	private final Comparator<String> nameComparator = new SimpleStringComparator();

	@Override
	public int compare(KMatrixContentEntry o1, KMatrixContentEntry o2) {
		// Ties on the name fall back to the line, so entries of equal name keep their matrix
		// order; the result is 0 only for equal name and equal line.
		int result = nameComparator.compare(o1.getMessageName(), o2.getMessageName());
		if (result == 0) {
			result = Integer.compare(o1.getLine(), o2.getLine());
		}
		return result;
	}
}
