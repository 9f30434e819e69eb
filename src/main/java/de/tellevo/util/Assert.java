package de.tellevo.util;

/**
 * Checks of conditions that must hold at the place of the call. A violated condition throws an
 * {@link AssertionError}, so the fault shows up where it happens and not later.
 */
public final class Assert {

	private Assert() {
	}

	/**
	 * @param condition condition that must be true
	 */
	public static void isTrue(final boolean condition) {
		isTrue(condition, "Condition expected to be true");
	}

	/**
	 * @param condition condition that must be true
	 * @param message text of the error if it is false
	 */
	public static void isTrue(final boolean condition, final String message) {
		if (!condition) {
			fail(message);
		}
	}

	/**
	 * @param condition condition that must be false
	 */
	public static void isFalse(final boolean condition) {
		isFalse(condition, "Condition expected to be false");
	}

	/**
	 * @param condition condition that must be false
	 * @param message text of the error if it is true
	 */
	public static void isFalse(final boolean condition, final String message) {
		if (condition) {
			fail(message);
		}
	}

	/**
	 * @param o object that must not be null
	 */
	public static void isNotNull(final Object o) {
		isNotNull(o, "Non-null value expected");
	}

	/**
	 * @param o object that must not be null
	 * @param message text of the error if it is null
	 */
	public static void isNotNull(final Object o, final String message) {
		if (o == null) {
			fail(message);
		}
	}

	/**
	 * Both objects must be equal by equals, or both null.
	 */
	public static void isEqual(final Object o1, final Object o2) {
		if (!equal(o1, o2)) {
			// The values are turned into text only when the check fails.
			fail("Equal values expected: " + o1 + " / " + o2);
		}
	}

	/**
	 * The objects must not be equal by equals; two nulls count as equal.
	 */
	public static void isNotEqual(final Object o1, final Object o2) {
		// Two nulls count as equal, so isNotEqual(null, null) fails.
		if (equal(o1, o2)) {
			fail("Different values expected: " + o1);
		}
	}

	/**
	 * Both references must point to the same object (or both be null).
	 */
	public static void isIdentical(final Object o1, final Object o2) {
		// Identity, not equals: two equal strings held in different objects fail.
		if (o1 != o2) {
			fail("Identical objects expected: " + o1 + " / " + o2);
		}
	}

	/**
	 * The references must point to different objects.
	 */
	public static void isNotIdentical(final Object o1, final Object o2) {
		if (o1 == o2) {
			fail("Different objects expected: " + o1);
		}
	}

	private static boolean equal(final Object o1, final Object o2) {
		// Only o1's equals decides; o2's equals is never called.
		return (o1 == null) ? (o2 == null) : o1.equals(o2);
	}

	private static void fail(final String message) {
		// An AssertionError is thrown whether or not the JVM runs with assertions enabled.
		throw new AssertionError(message);
	}
}
