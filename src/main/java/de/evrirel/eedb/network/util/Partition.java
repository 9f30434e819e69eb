package de.evrirel.eedb.network.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits lists into consecutive parts of limited size.
 */
public final class Partition {

	private Partition() {
	}

	/**
	 * Splits the list into parts of at most size elements, in order; for example 2500 elements
	 * with size 1000 give parts of 1000, 1000 and 500. An empty list gives no part. The parts are
	 * views of the given list.
	 */
	public static <T> List<List<T>> partition(List<T> list, int size) {
		// A size of zero would never advance start and loop forever, and a negative one would
		// never end either, so both are rejected first.
		if (size <= 0) {
			throw new IllegalArgumentException("size must be positive: " + size);
		}
		List<List<T>> parts = new ArrayList<List<T>>();
		for (int start = 0; start < list.size(); start += size) {
			// Math.min cuts the last part at the end of the list; since the parts are views,
			// structural changes to the list afterwards leave them undefined.
			parts.add(list.subList(start, Math.min(start + size, list.size())));
		}
		return parts;
	}
}
