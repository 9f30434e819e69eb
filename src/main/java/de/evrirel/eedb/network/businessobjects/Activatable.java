/*
 * Lets an object report whether it is active in a given configuration.
 */
package de.evrirel.eedb.network.businessobjects;

import de.evrirel.eedb.network.sessionmanagement.Configuration;

public interface Activatable {
    public boolean isActive(Configuration config);
}
