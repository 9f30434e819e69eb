/*
 * Marker interface with no methods; implementing it only tags a type.
 */
package de.evrirel.eedb.network.businessobjects;

public interface INotRemovableByUser {
}
