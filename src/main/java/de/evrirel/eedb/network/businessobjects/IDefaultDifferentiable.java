/*
 * Contract for objects compared attribute by attribute, exposing the attribute names, key
 * attributes, components and current values used when diffing.
 */
package de.evrirel.eedb.network.businessobjects;

import java.util.Map;
import java.util.Set;

public interface IDefaultDifferentiable extends IDBObject {
    String[] getDiffAttributes();

    String getDiffName();

    Map<String, Object> getAllDiffArguments();

    Set<String> getAllDiffAttributes();

    Set<String> getAllDiffComponents();

    Set<String> getAllDiffKeyAttributes();

    String toString();
}
