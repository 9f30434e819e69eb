/*
 * Abstract base for exceptions about one object, which is the sole message argument, shown by name
 * if it is nameable and otherwise as text.
 */
package de.evrirel.eedb.network.errorhandling;

import java.util.Arrays;
import java.util.Collection;

public abstract class ObjectException extends LocalizedException {
	
	private Object object;

	public ObjectException(Object o) {
		object = o;
	}
	
	public Object getObject() {
		return object;
	}
	
	@Override
	protected Collection<Object> getMsgArgs() {
		return Arrays.asList(getObject());
	}

}
