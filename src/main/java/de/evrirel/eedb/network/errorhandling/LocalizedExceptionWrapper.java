/*
 * Wraps either an exception's class, whose name becomes the description key, or a short resource
 * name, and formats that description with the supplied arguments.
 */
package de.evrirel.eedb.network.errorhandling;

import de.evrirel.eedb.network.businessobjects.INameable;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;

public class LocalizedExceptionWrapper extends LocalizedException {
	
	private final Class<? extends Exception> exceptionClass;
	private final Collection<?> args;
	private final String resourceKey;
	
	public LocalizedExceptionWrapper(Exception e, Collection<?> args) {
		this.exceptionClass = e.getClass();
		// A null argument collection becomes an empty one, so the message is formatted without
		// arguments.
		this.args = args != null ? args : Collections.emptyList();
		setType(TYPE.Error);
		this.resourceKey = null;
	}
	
	public LocalizedExceptionWrapper(Exception e) {
		this(e, null);
	}

	public LocalizedExceptionWrapper(String resource, Collection<?> args) {
		this.args = args != null ? args : Collections.emptyList();
		// The key is the runtime class name plus the resource name: resource "foo" on this class
		// gives "de.evrirel.eedb.network.errorhandling.LocalizedExceptionWrapper.foo". This
		// constructor leaves the type unset, so isError returns false.
		this.resourceKey = getClass().getName() + "." + resource;
		this.exceptionClass = null;
	}
	
	public LocalizedExceptionWrapper(String resource) {
		this(resource, null);
	}

	@Override
	public String getLocalizedMessage() {
		String message = (exceptionClass != null) ? getLocalizedMessage(exceptionClass) : getLocalizedMessage(resourceKey);
		
		// get message arguments
		Object[] args = new Object[getMsgArgs().size()];
		int i = 0;
		// substitute names for INameable types
		for (Object arg : getMsgArgs()) {
			args[i++] = (arg instanceof INameable) ? ((INameable) arg).getName() : arg.toString() ;
		}
		
		return MessageFormat.format(message, args);
	}
	
	@Override
	protected Collection<?> getMsgArgs() {
		return args;
	}

	public Class<?> getExceptionClass() {
		return exceptionClass;
	}
	
}
