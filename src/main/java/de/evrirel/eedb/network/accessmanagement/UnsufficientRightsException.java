package de.evrirel.eedb.network.accessmanagement;

import de.evrirel.eedb.network.errorhandling.ObjectException;

/** The superclass for all exceptions caused by insufficient rights. */
public abstract class UnsufficientRightsException extends ObjectException {
    /**
     * Abstract base, so callers can catch every insufficient-rights case through this type.
     */
    public UnsufficientRightsException(Object object) {
        super(object);
    }
}
