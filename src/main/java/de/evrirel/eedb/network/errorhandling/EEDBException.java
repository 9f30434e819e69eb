package de.evrirel.eedb.network.errorhandling;

import org.eclipse.persistence.exceptions.DatabaseException;

/**
 * This is the top level Exception for all Exceptions that occur during database operations.
 * 
 */
public class EEDBException extends DatabaseException {
	/** fired when the user doesn't exist in the database **/
	public static final int DB_ERROR_USERNAME_BUSNET_NOT_EXIST=-42;
	/** fired when no valid password was mentioned **/
	public static final int DB_ERROR_PASSWORD_IS_INVALID = 1005;
	/** fired when invalid arguments passed **/
	public static final int DB_ERROR_INVALID_ARGUMENTS = 17433;
	/** fired when database name or password is invalid **/
	public static final int DB_ERROR_USERNAME_OR_PASSWORD_IS_INVALID = 1017;
	/** fired on an immediate database shutdown **/
	public static final int DB_ERROR_IMMEDIATE_DB_SHUTDOWN = 1089;
	/** fired when data is not inserted in certail table or some restriction is violated **/
	public static final int DB_ERROR_INSERTED_VALUE_TOO_LARGE_FOR_COLUMN = 1401;
	/** fired when database name or password is absent **/
	public static final int  DB_ERROR_USERNAME_OR_PASSWORD_IS_ABSENT= 17443;
	/** fired when database url is wrong **/
	public static final int DB_ERROR_NO_CONNECTION_TO_DATABASE = 17002;
	/** fired when database response time is too large **/
	public static final int DB_ERROR_DATABASE_TIMEOUT = 17410;
	/** fired when the account is locked **/
	public static final int DB_ERROR_ACCOUNT_IS_LOCKED = 28000;
	/** fired when the account is expired **/
	public static final int DB_ERROR_ACCOUNT_IS_EXPIRED = 28001;
	/** fired when role password is invalid **/
	public static final int DB_ERROR_INVALID_ROLE_PASSWORD = 1979;
	/** fired when something not possible to be inserted into database **/
	public static final int DB_ERROR_VALUE_TOO_BIG_FOR_THE_COLUMN=12899;
	
	/**
	 * Protected so that instances are made through factory methods such as userAbsent, which set
	 * the error code.
	 */
	protected EEDBException(final String pMessage) {
		super(pMessage);
	}
	
	/**
	 * Creates an exception concerning the absence of an user.
	 * @return a new <code>EEDBException</code> 
	 * with errorCode <code>DB_ERROR_USERNAME_BUSNET_NOT_EXIST</code> and
	 * message "User " + <code>userName</code> + " doesn't exist in database"
	 */
	public static EEDBException userAbsent(String userName) {
		
		// userName is concatenated as is, so a null name appears as "null" in the message.
		EEDBException exception = new EEDBException("User " + userName + " doesn't exist in database");
		exception.setErrorCode(DB_ERROR_USERNAME_BUSNET_NOT_EXIST);
		return exception;
	}
	
}
