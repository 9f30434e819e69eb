package de.evrirel.eedb.network.errorhandling;

import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.dialog.exception.ExceptionDialog;
import de.evrirel.eedb.network.ui.dialog.exception.StackTraceDialog;
import de.tellevo.util.LOG;

import java.awt.Component;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.MissingResourceException;

import org.eclipse.persistence.exceptions.DatabaseException;
import org.eclipse.persistence.exceptions.OptimisticLockException;

public class GUIErrorHandler implements EEDBErrorHandler {
	
	private static GUIErrorHandler singleInstance;
	
	public void error(final java.awt.Component parentComponent, final Throwable throwable) {
			try {
			// The description is looked up under the exception's fully qualified class name;
			// without an entry the raw stack trace dialog is shown.
			final String desc = LocalizedException.getExceptionResource().getString(throwable.getClass().getName());
			error(parentComponent, throwable, desc);

		} catch (MissingResourceException mre) {
			StackTraceDialog.showMessageDialog(parentComponent, throwable);
		}
		
	}

	public void error(final Component parentComponent, final Throwable throwable, final String desc) {
		/* Build and show the Error Dialog. */
		if (throwable instanceof OptimisticLockException){
			// Optimistic lock conflicts get a plain dialog and not the detailed exception dialog.
			EEDBOptionPane.showDialog(0, desc);
		} else {
			ExceptionDialog.showMessageDialog(parentComponent, desc, throwable.getLocalizedMessage());
		}
		// Ends the wait state after either dialog, so the UI does not stay busy after an error.
		UIController.getUIController().stopWaiting();
	}
	
	/**
	 * Lazily created without synchronisation, so it relies on being called from one thread.
	 */
	public static GUIErrorHandler getInstance(){
		if (singleInstance == null){
			singleInstance = new GUIErrorHandler();
		}
		return singleInstance;
	}

	/**
	 * This method contains the code, that should be executed different from
	 * throwing the extended exception or printing the exception itself.
	 * 
	 * @param dbe
	 * @return the result of the confirmation dialog for a value too big for
	 *         its column, otherwise 0
	 */
	public int handleDatabaseException(final DatabaseException dbe) {
		// Only the codes listed here produce a dialog; every other code is ignored and returns 0.
		final int errorCode = dbe.getErrorCode();
		final Throwable internalException = dbe.getInternalException();
		switch (errorCode) {
		case EEDBException.DB_ERROR_USERNAME_OR_PASSWORD_IS_INVALID:
			/* usename or password is invalid */
			EEDBOptionPane.showMessageDialog("USERNAME_OR_PASSWORD_IS_INVALID");
			break;
		case EEDBException.DB_ERROR_IMMEDIATE_DB_SHUTDOWN:
			/* database immediate shutdown */
			EEDBOptionPane.showMessageDialog("DATABASE_MMEDIATE_SHUTDOWN");
			break;
		case EEDBException.DB_ERROR_USERNAME_OR_PASSWORD_IS_ABSENT:
			/* usename or password is absent */
			EEDBOptionPane.showMessageDialog("USERNAME_OR_PASSWORD_IS_ABSENT");
			break;
		case EEDBException.DB_ERROR_DATABASE_TIMEOUT:
			/* database timeout */
			EEDBOptionPane.showMessageDialog("DATABASE_TIMEOUT");
			break;
		case EEDBException.DB_ERROR_ACCOUNT_IS_LOCKED:
			/* account locked */
			EEDBOptionPane.showMessageDialog("ACCOUNT_IS_LOCKED");
			break;
		case EEDBException.DB_ERROR_NO_CONNECTION_TO_DATABASE:
			/* no connection to database */
			EEDBOptionPane.showMessageDialog("NO_CONNECTION_TO_DATABASE");
			break;
		case EEDBException.DB_ERROR_INSERTED_VALUE_TOO_LARGE_FOR_COLUMN:
			/*
			 * data is not inserted in certail table or some restriction is
			 * violated
			 */
			error(null, dbe);
			break;
		case EEDBException.DB_ERROR_VALUE_TOO_BIG_FOR_THE_COLUMN:
			// Only this case returns the answer of the confirmation dialog; it needs a non-null
			// internal exception.
			return EEDBOptionPane.showErrorMessageWithConfirmation(
					MainController.getDefaultParentStaticFrame(), internalException.getLocalizedMessage(), dbe,
					this);
		default:
			// do nothing
		}
		return 0;
	}

	/**
	 * This method is responsible for creating an anonymous class, that contains
	 * all information from tle , but the message.
	 * 
	 * @param message
	 * @param tle
	 */
	public Throwable createExtendedException(final String message,final Throwable tle) {
		// The wrapper reports the new message from getMessage but forwards cause, localized
		// message, stack trace and toString to tle, so it keeps tle's origin.
		final Throwable result = new Throwable() {
			@Override
			public String getMessage() {
				return message;
			}
			@Override
			public Throwable getCause() {
				return tle.getCause();
			}
			@Override
			public String getLocalizedMessage() {
				return tle.getLocalizedMessage();
			}
			@Override
			public StackTraceElement[] getStackTrace() {
				return tle.getStackTrace();
			}
			@Override
			public synchronized Throwable initCause(final Throwable cause) {
				// initCause and setStackTrace change tle, not the wrapper.
				return tle.initCause(cause);
			}
			@Override
			public void printStackTrace() {
				LOG.logger().info(getMessage());
				tle.printStackTrace();
			}
			@Override
			public void printStackTrace(final PrintStream s) {
				s.println(getMessage());
				tle.printStackTrace(s);
			}
			@Override
			public void printStackTrace(final PrintWriter s) {
				s.println(getMessage());
				tle.printStackTrace(s);
			}
			@Override
			public void setStackTrace(final StackTraceElement[] stackTrace) {
				tle.setStackTrace(stackTrace);
			}
			@Override
			public String toString() {
				return tle.toString();
			}
		};
		return result;
	}

}
