/*
 * IllegalAssociationException subtype that only passes the given module to its parent constructor.
 */
package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.errorhandling.IllegalAssociationException;

public class IllegalRemoveConnectedSwitchPortException extends IllegalAssociationException {
    public IllegalRemoveConnectedSwitchPortException(Module module) {
        super(module);
    }
}
