/*
 * Derives element name prefixes from a class-name translation table and strips characters that are
 * not allowed in short names.
 */
package de.evrirel.eedb.network.exchange.autosar32.model;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.diff.DiffResources;

import java.util.Map;

public class ElementNameHelper {

    private static final String REPLACEMENT = "";
    private static final String INVALID_CHARS_PATTERN = "[^a-zA-Z\\d_]";

    /**
     * Loaded once when the class initialises and shared by all calls.
     */
    private static Map<String, String> map = DiffResources.getClassNameTranslationMap();

    @SuppressWarnings("unchecked")
    public static String getStaticElementPrefix(Class<? extends DBObject> clazz) {
        // Looks up the simple class name. For Version subclasses without an entry, it retries with
        // the superclass, so a subclass inherits its parent's prefix. It returns null when nothing
        // matches.
        String prefix = map.get(clazz.getSimpleName());
        if (prefix == null) {
            if (clazz.getSuperclass() != null && Version.class.isAssignableFrom(clazz)) {
                return getStaticElementPrefix((Class<? extends DBObject>) clazz.getSuperclass());
            }
            return null;
        }
        prefix = filterInvalidChars(prefix);
        return prefix;
    }

    public static String filterInvalidChars(String prefix) {
        // Removes every character except ASCII letters, digits and underscore; for example,
        // "Tx-Frame 1" becomes "TxFrame1".
        return prefix.replaceAll(INVALID_CHARS_PATTERN, REPLACEMENT);
    }

}
