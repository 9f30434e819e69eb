/*
 * Unchecked error for a missing element, catchable as a NullPointerException.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.exceptions;

public class ElementNotFoundException extends NullPointerException
{
	public ElementNotFoundException(final String _message)
	{
		super(_message);
	}
}
