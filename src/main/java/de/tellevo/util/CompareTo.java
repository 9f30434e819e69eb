package de.tellevo.util;

import de.evrirel.eedb.network.businessobjects.INameable;

import java.util.Comparator;

/**
 * Null-safe comparisons. Throughout this class <code>null</code> is smaller than every other
 * value, and two <code>null</code>s are equal.
 */
public final class CompareTo {

	/**
	 * Orders nameable objects by the simple name of their class, then by their name.
	 */
	public static final Comparator<INameable> NAMEABLE_CLASS_COMP = new Comparator<INameable>() {
		public int compare(final INameable o1, final INameable o2) {
			if (o1 == null || o2 == null) {
				return nullCompare(o1, o2);
			}
			// Classes with the same simple name from different packages are then ordered by name
			// only.
			return lexCompareTo(o1.getClass().getSimpleName(), o2.getClass().getSimpleName(), o1.getName(),
					o2.getName());
		}
	};

	private CompareTo() {
	}

	/**
	 * Compares two values by their natural order.
	 *
	 * @return negative, zero or positive as o1 is smaller, equal or greater than o2
	 */
	public static <T extends Comparable<? super T>> int compareTo(final T o1, final T o2) {
		if (o1 == null || o2 == null) {
			return nullCompare(o1, o2);
		}
		return o1.compareTo(o2);
	}

	/**
	 * Compares two strings by their characters, upper and lower case differ.
	 */
	public static int compareToCaseSensitive(final String s1, final String s2) {
		return compareTo(s1, s2);
	}

	/**
	 * Compares two strings ignoring upper and lower case.
	 */
	public static int compareToIgnoreCase(final String s1, final String s2) {
		if (s1 == null || s2 == null) {
			return nullCompare(s1, s2);
		}
		// E.g. "abc" and "ABC" compare as 0.
		return s1.compareToIgnoreCase(s2);
	}

	/**
	 * Lexicographic comparison over pairs: the arguments are (a1, b1, a2, b2, ...); a1 is compared
	 * with b1, and only if they are equal a2 with b2, and so on. The first difference decides.
	 *
	 * @param pairs an even number of values; those not null must be {@link Comparable}
	 * @return the result of the first pair that differs, or 0
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static int lexCompareTo(final Object... pairs) {
		// An odd number of values fails here with an AssertionError.
		Assert.isTrue(pairs.length % 2 == 0, "Pairs of values expected !");
		// E.g. ("A", "A", 1, 2) compares "A" with "A", then 1 with 2, and returns -1.
		for (int i = 0; i < pairs.length; i += 2) {
			// A null in a pair is smaller; otherwise the raw compareTo runs, so values of unlike
			// types throw a ClassCastException.
			final int res = (pairs[i] == null || pairs[i + 1] == null) ? nullCompare(pairs[i], pairs[i + 1])
					: ((Comparable) pairs[i]).compareTo(pairs[i + 1]);
			if (res != 0) {
				return res;
			}
		}
		return 0;
	}

	/**
	 * Returns a result that is already known, unless it is 0; then the pairs decide as in
	 * {@link #lexCompareTo(Object...)}.
	 *
	 * @param result result of a previous comparison
	 * @param pairs an even number of values
	 */
	public static int lexCompareToWithFallBack(final int result, final Object... pairs) {
		// The pairs array is built before the call, even when result alone decides.
		return (result != 0) ? result : lexCompareTo(pairs);
	}

	/**
	 * Comparison where at least one of the values is null.
	 */
	private static int nullCompare(final Object o1, final Object o2) {
		if (o1 == null) {
			return (o2 == null) ? 0 : -1;
		}
		// Reached only when o1 is not null, so o2 is null here.
		return 1;
	}
}
