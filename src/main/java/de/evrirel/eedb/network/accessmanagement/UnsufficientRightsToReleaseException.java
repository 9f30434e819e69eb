/*
 * Release failure for missing rights. It passes the object to ReleaseException and adds no state.
 */
package de.evrirel.eedb.network.accessmanagement;

import de.evrirel.eedb.network.businessobjects.ReleaseException;

/** Additional right required for 'release' */
public class UnsufficientRightsToReleaseException extends
        ReleaseException {
    public UnsufficientRightsToReleaseException(Object object) {
        super(object);
    }
}
