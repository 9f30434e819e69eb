package de.tellevo.util;

/**
 * Null-safe equality; the same test as {@link ObjectUtilities#areObjectsEqual(Object, Object)}.
 */
public final class Equal {

	private Equal() {
	}

	/**
	 * @return true if both are null or o1.equals(o2)
	 */
	public static boolean areObjectsEqual(final Object o1, final Object o2) {
		// Delegating keeps both classes in agreement on what counts as equal.
		return ObjectUtilities.areObjectsEqual(o1, o2);
	}
}
