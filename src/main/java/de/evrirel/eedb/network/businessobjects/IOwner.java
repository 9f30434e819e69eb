/*
 * Marker extension of IBNObject with no members of its own; documented objects and version part
 * owners have this type.
 */
package de.evrirel.eedb.network.businessobjects;

public interface IOwner extends IBNObject {
}
