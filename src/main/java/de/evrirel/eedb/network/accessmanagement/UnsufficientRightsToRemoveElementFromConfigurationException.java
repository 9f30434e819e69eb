/*
 * Release failure for an element that may not be removed from a configuration. It keeps that
 * configuration for the message.
 */
package de.evrirel.eedb.network.accessmanagement;

import de.evrirel.eedb.network.businessobjects.ReleaseException;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.Arrays;
import java.util.Collection;

public class UnsufficientRightsToRemoveElementFromConfigurationException extends ReleaseException {

    private final Configuration cfg;

    public UnsufficientRightsToRemoveElementFromConfigurationException(Object pObject,
            Configuration c) {
        super(pObject);
        cfg = c;
    }

    /**
     * Message arguments are the object, then the configuration, as a fixed-size list.
     */
    @Override
    protected Collection<Object> getMsgArgs() {
        return Arrays.<Object> asList(getObject(), cfg);
    }

}
