package de.tellevo.util;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Eine Implementierung einer Partition, ähnlich wie ein Set of Sets: jedem Key ist eine Menge von Values zugeordnet.
 *
 * @param <Key>
 *          Key
 * @param <Value>
 *          Value
 */
public class PartitionMap<Key, Value> {

  private final Map<Key, Set<Value>> map;

  public PartitionMap() {
    this(new HashMap<Key, Set<Value>>());
  }

  protected PartitionMap(final Map<Key, Set<Value>> map) {
    super();
    this.map = map;
  }

  /**
   *
   * Clear HashMap
   */
  public final void clear() {
    map.clear();
  }

  /**
   * true, wenn der key enthalten ist.
   *
   * @param key
   *          key
   * @return true, wenn der key enthalten ist
   */
  public final boolean containsKey(final Key key) {
    return map.containsKey(key);
  }

  public final boolean containsValue(final Value value) {
    for (final Set<Value> partition : map.values()) {
      if (partition.contains(value)) return true;
    }
    return false;
  }

  /**
   *
   * Gibt alle Keys zurueck, deren Partition den Value enthaelt. Dabei werden alle Partitionen durchsucht.
   *
   * @param value
   *          value
   * @return Set
   */
  public final Set<Key> getKeysForValue(final Value value) {
    final Set<Key> keys = newKeySet();
    for (final Map.Entry<Key, Set<Value>> e : map.entrySet()) {
      if (e.getValue().contains(value)) {
        keys.add(e.getKey());
      }
    }
    return keys;
  }

  public final Set<Value> getPartition(final Key key) {
    final Set<Value> val = map.get(key);
    // The empty set returned here is immutable, while a found partition is the live set, and
    // changes to it change this map.
    if (val == null) return Collections.emptySet();
    return val;
  }

  public final boolean isEmpty() {
    return map.isEmpty();
  }

  public final Set<Key> keySet() {
    return map.keySet();
  }

  public final Collection<Set<Value>> partitionElementValues() {
    return map.values();
  }

  public final Set<Value> putPartitionElement(final Key key, final Value value) {
    Set<Value> partition = map.get(key);
    if (partition == null) {
      partition = newValueSet();
      // Partitions are created on first use, so no key maps to null.
      this.map.put(key, partition);
    }
    partition.add(value);
    return partition;
  }

  public final Set<Value> putAllPartitionElement(final Key key, final Collection<Value> value) {
    Set<Value> partition = map.get(key);
    if (partition == null) {
      partition = newValueSet();
      this.map.put(key, partition);
    }
    partition.addAll(value);
    return partition;
  }

  public final Set<Value> removePartition(final Key key) {
    // Returns null when the key was absent.
    return map.remove(key);
  }

  public final Set<Value> removePartitionElement(final Key key, final Value value) {
    final Set<Value> partition = map.get(key);
    if (partition != null) {
      partition.remove(value);
      // A partition that becomes empty drops its key, so containsKey stays false for keys with no
      // values.
      if (partition.isEmpty()) {
        this.map.remove(key);
      }
    }
    return partition;
  }

  public final int size() {
    return map.size();
  }

  @Override
  public String toString() {
    return map.toString();
  }

  /**
   *
   * @return HashSet
   */
  protected HashSet<Key> newKeySet() {
    return new HashSet<Key>();
  }

  /**
   *
   * @return HashSet
   */
  protected HashSet<Value> newValueSet() {
    return new HashSet<Value>();
  }

  public Set<Map.Entry<Key, Set<Value>>> entrySet() {
    return map.entrySet();
  }

}
