package de.evrirel.eedb.network.ui.util;

/**
 * Arithmetic on values that may be missing.
 */
public final class MathUtil {

    private MathUtil() {
    }

    /**
     * @return the larger of the two values; a null value is ignored, so two nulls give null
     */
    public static Integer max(Integer a, Integer b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        // On a tie the first argument is returned.
        return (a.intValue() >= b.intValue()) ? a : b;
    }
}
