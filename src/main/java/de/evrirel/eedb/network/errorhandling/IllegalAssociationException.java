/*
 * Abstract base for exceptions about one named object, which is the sole message argument, so its
 * name fills {0} of the class's description; created without an object, it shows as the text null.
 */
package de.evrirel.eedb.network.errorhandling;

import de.evrirel.eedb.network.businessobjects.INameable;

import java.util.Collection;
import java.util.Collections;

public abstract class IllegalAssociationException extends LocalizedException {
	
	private INameable namedObject;
	
	public IllegalAssociationException() {
	}
	
	public IllegalAssociationException(INameable object) {
		namedObject = object;
	}
	
	public INameable getNamedObject() {
		return namedObject;
	}

	@Override
	protected Collection<?> getMsgArgs() {
		return Collections.singleton(getNamedObject());
	}

}
