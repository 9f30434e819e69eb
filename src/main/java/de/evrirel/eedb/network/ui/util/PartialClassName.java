package de.evrirel.eedb.network.ui.util;

/**
 * Short class names for display and debug output.
 */
public final class PartialClassName {

    private PartialClassName() {
    }

    /**
     * @return the class name of the object without its package, for example "ElementTreeNode";
     *         "null" for null
     */
    public static String getName(Object object) {
        if (object == null) {
            return "null";
        }
        final String name = object.getClass().getName();
        // For a class without a package lastIndexOf gives -1, so the whole name is kept. Nested
        // classes keep "Outer$Inner".
        return name.substring(name.lastIndexOf('.') + 1);
    }
}
