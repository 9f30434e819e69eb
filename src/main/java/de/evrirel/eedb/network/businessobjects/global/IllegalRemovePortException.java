/*
 * IllegalAssociationException subtype passing the given module up; the type name sets it apart.
 */
package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.errorhandling.IllegalAssociationException;

public class IllegalRemovePortException extends IllegalAssociationException {
	public IllegalRemovePortException(Module module) {
		super(module);
	}
}
