/*
 * Comparable link with a name and a path that belongs to a documented object; name is the key
 * attribute, and name plus path are compared when diffing.
 */
package de.evrirel.eedb.network.businessobjects;

import java.util.Map;

public interface IDocumentLink extends IVersionPart, Comparable {
    public static final String[] DIFF_ATTRIBUTES = { "name", "path" };

    public static final String[] DIFF_KEY_ATTRIBUTES = { "name" };

    String getName();

    String getPath();

    String toString();

    Map<String, Object> getAllDiffArguments();

    String getDiffName();

    IDocumented getDocumented();
}
