package de.tellevo.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A map in which each key can hold several values; based on {@link PartitionMap}.
 *
 * @param <K> type of the keys
 * @param <V> type of the values
 */
public class MultiMap<K, V> extends PartitionMap<K, V> {

	/**
	 * Adds a value to the values of the key.
	 *
	 * @param key the key
	 * @param value the value to add
	 */
	public void put(final K key, final V value) {
		// Values of one key form a set, so putting the same value twice keeps one copy.
		putPartitionElement(key, value);
	}

	/**
	 * @return each key with the set of its values; the sets are those of this map
	 */
	public Set<Map.Entry<K, Set<V>>> entrySet() {
		// The map is built anew on each call. The sets in it are shared with this map, so changing
		// one changes this map.
		final Map<K, Set<V>> res = new HashMap<K, Set<V>>();
		for (final K key : keySet()) {
			res.put(key, getPartition(key));
		}
		return res.entrySet();
	}
}
