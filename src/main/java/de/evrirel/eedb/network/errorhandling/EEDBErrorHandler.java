/*
 * Contract for showing throwables to the user with or without a description, answering a database
 * exception with an int, and rewrapping a throwable under a new message.
 */
package de.evrirel.eedb.network.errorhandling;

import java.awt.Component;

import org.eclipse.persistence.exceptions.DatabaseException;

public interface EEDBErrorHandler {
	
	public abstract void error(Component parentComponent, Throwable throwable);
	public abstract void error(Component parentComponent,Throwable throwable, String desc);
	public int handleDatabaseException(DatabaseException dbe);
	public Throwable createExtendedException(final String message,final Throwable tle) ;
}
