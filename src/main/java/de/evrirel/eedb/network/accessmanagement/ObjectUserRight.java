package de.evrirel.eedb.network.accessmanagement;

/**
 * UserRight subtype for UserRights directly based on the according objects.
 * 
 */
public abstract class ObjectUserRight extends UserRight {
}
