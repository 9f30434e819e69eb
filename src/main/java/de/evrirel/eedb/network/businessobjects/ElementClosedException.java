/*
 * A ReleaseException subtype whose constructor only forwards the affected object.
 */
package de.evrirel.eedb.network.businessobjects;

public class ElementClosedException extends ReleaseException {

	public ElementClosedException(Object object) {
		super(object);
	}

}
