/*
 * A ReleaseException subtype that only passes the referenced object upward.
 */
package de.evrirel.eedb.network.businessobjects;

public class ExistingReferencesException extends ReleaseException {

	public ExistingReferencesException(Object object) {
		super(object);
	}

}
