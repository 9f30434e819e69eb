package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.errorhandling.IllegalAssociationException;

/**
 * Thrown when trying to delete a Module that is connected to virtual modules.
 */
public class IllegalRemoveConnectedVModuleException extends IllegalAssociationException {

	/**
	 * The module passed in goes to the base exception unchanged.
	 */
	public IllegalRemoveConnectedVModuleException(Module module) {
		super(module);
	}

}
