package de.evrirel.eedb.network.businessobjects.most;

/**
 * The exception thrown if arguments are not allowed.<br>
 * If an necessary argument is <code>null</code> or certain information not available.<br>
 *
 */
public class OptypeException extends MOSTSpecificationException {

	/**
	 * the default constructor
	 */

	public OptypeException() {
		super();
	}
	/**
	 * creates an instance
	 * @param pMessage the error message
	 */
	public OptypeException(String pMessage) {
		super(pMessage);
	}
}
