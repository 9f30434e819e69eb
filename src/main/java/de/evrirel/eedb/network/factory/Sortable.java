/*
 * Marker interface that adds nothing to the raw Comparable, so implementers supply compareTo.
 */
package de.evrirel.eedb.network.factory;

public interface Sortable extends Comparable {
}
