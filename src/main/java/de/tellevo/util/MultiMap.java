package de.tellevo.util;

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
		putPartitionElement(key, value);
	}
}
