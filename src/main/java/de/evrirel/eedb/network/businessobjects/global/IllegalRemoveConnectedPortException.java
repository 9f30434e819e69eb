/*
 * IllegalAssociationException subtype that only passes the given module up; its type alone
 * distinguishes it.
 */
package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.errorhandling.IllegalAssociationException;

public class IllegalRemoveConnectedPortException extends IllegalAssociationException {
	public IllegalRemoveConnectedPortException(Module module) {
		super(module);
	}
}
