/*
 * Contract for standalone named elements that are diffed and sorted. The three constants name the
 * attribute used for lookup, comparison and sorting, and in each case that attribute is name.
 */
package de.evrirel.eedb.network.businessobjects;

import de.evrirel.eedb.network.factory.Sortable;

import java.util.Map;

public interface IIndependentElement extends IDefaultDifferentiable, INameable, Sortable {
    /*
     * Zum Suchen
     */
    public static final String[] DIFF_KEY_ATTRIBUTES = { "name" };
    

    /*
     * Zum Vergleichen
     */
    public static final String[] DIFF_ATTRIBUTES = { "name" };

    /*
     * Zum Sortieren
     */
    public static final String[] SORT_ATTRIBUTES = { "name" };
    

    public String getName();

    public String[] getDiffAttributes();
    
    public Map<String, Object> getAllDiffArguments();
}
