/*
 * IllegalAssociationException subtype that only forwards the given module to its parent
 * constructor.
 */
package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.errorhandling.IllegalAssociationException;

public class IllegalRemovePortFromFBlockException extends IllegalAssociationException {
	public IllegalRemovePortFromFBlockException(Module module) {
		super(module);
	}
}
