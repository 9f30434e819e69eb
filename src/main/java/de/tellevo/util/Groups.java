package de.tellevo.util;

/**
 * Groups values by a key: each key holds the set of values put under it. The same structure as
 * {@link PartitionMap}, under the name its callers use.
 *
 * @param <K> key of a group
 * @param <V> members of the groups
 */
public class Groups<K, V> extends PartitionMap<K, V> {
}
