/*
 * Specialises IllegalAssociationException for one module-related case, passing the Module straight
 * to the parent constructor.
 */
package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.errorhandling.IllegalAssociationException;

public class DefaultPortNotRemovableException extends IllegalAssociationException {

  public DefaultPortNotRemovableException(Module module) {
    super(module);
  }
}
