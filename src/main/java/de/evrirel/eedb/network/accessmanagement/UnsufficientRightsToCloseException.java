package de.evrirel.eedb.network.accessmanagement;

/** Additional rights required for 'close' */
public class UnsufficientRightsToCloseException extends UnsufficientRightsException {
    /**
     * Signals that the user lacks the right needed to close the object.
     */
    public UnsufficientRightsToCloseException(Object object) {
        super(object);
    }
}
