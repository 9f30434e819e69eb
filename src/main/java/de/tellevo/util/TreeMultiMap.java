package de.tellevo.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * This class is based on a {@link TreeMap}
 * For each key several values can be inserted.
 * Without a comparator the order of the inserted values is kept,
 * with a comparator the values are sorted with it.
 *
 * @param <K> Type of the keys to use in the map
 * @param <V> Type of the values that can be found in the map
 */
public class TreeMultiMap<K, V> {
	
	/** Used to store the values */
	TreeMap<K, List<V>> tree;

	/** Used to sort the keys and the values in the tree*/
	Comparator <? super K> comparator;
	
	/**
	 * Creates a map with the natural ordering of the keys.
     */
	public TreeMultiMap() {
		this.tree = new TreeMap<K, List<V>>();
	}
	
	/**
	 * 
     * @param comparator Comparator that is used to sort the keys and values in the tree
	 */
	public TreeMultiMap(Comparator<? super K> comparator) {
		this.tree = new TreeMap<K, List<V>>(comparator);
		this.comparator = comparator;
	}
	
	/**
	 * Inserts a value to the tree.
	 * If there already exists a value for the given key,
	 * the values are merged so that both can be found
	 *
	 * @param   key	key of the value
	 * @param   element value that should be inserted
	 */
	public void put(K key, V element) {
		// A key stays in the tree with an empty list even if the value is rejected below, so get
		// then returns an empty list instead of null.
		List<V> list = tree.get(key);
		if (list == null) {
			list = new ArrayList<V>();
			tree.put(key, list);
		}
		
		// If a comparator is specified, null values are not added
		if (comparator == null || element != null) {
			list.add(element);
		}
	}
	
	/**
	 * Returns the values stored under the given key, sorted if a comparator is specified.
	 *
	 * @param   key key of the values
	 * @return  unmodifiable list of the values, or null if the key is not in the tree
	 */
	public List<V> get(K key) {
		if (tree.get(key) != null) {
			List <V> list = tree.get(key);
			if (comparator != null) {
				// The key comparator is cast to sort values, which only works if values are
				// comparable by it; the stored list is sorted in place on each get.
				Collections.sort(list, (Comparator<? super V>) comparator);
			}
			// The view stays backed by the stored list, so later puts show through it.
			return Collections.unmodifiableList(list);
		} else {
			return null;
		}
	}
	
	/**
	 * Removes all values from a key, but the key stays in the tree
     *
     * @param   key Key to remove
	 */
	public void empty(K key) {
		// The key stays, so keySet still lists it and get returns an empty list.
		if (tree.get(key) != null) {
			tree.get(key).clear();
		}
	}
	
	/**
	 * Deletes a tree completely
	 */
	public void clear() {
		tree.clear();
	}
	
	/**
	 * Returns a set with all the keys that are in the TreeMulti set
	 *
	 * @return Set with all keys
	 */
	public Set <K> keySet() {
		// This is a live view of the tree; removing from it removes the key and its values.
		return tree.keySet();
	}
	
	/**
	 * A key whose list was emptied still counts, so this is false after empty(key).
	 */
	public boolean isEmpty() {
		return tree.isEmpty();
	}
}
