/*
 * Contract for a cloneable, diffable part that belongs to an owner. Parts are keyed by their class
 * and compare no attributes of their own at this level.
 */
package de.evrirel.eedb.network.businessobjects;

import java.util.Map;
import java.util.Set;

public interface IVersionPart extends IDBObject, IOwner, Cloneable {
    public final static String[] DIFF_KEY_ATTRIBUTES = { "class" };
    public final static String[] DIFF_ATTRIBUTES = {};

    public String[] getDiffAttributes();

    public String getDiffName();

    public Set<String> getAllDiffAttributes();

    public Set<String> getAllDiffComponents();

    public Set<String> getAllDiffKeyAttributes();

    public Map<String, Object> getAllDiffArguments();

    public IOwner getOwner();

}
