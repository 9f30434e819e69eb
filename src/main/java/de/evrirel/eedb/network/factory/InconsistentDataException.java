package de.evrirel.eedb.network.factory;

/**
 * Thrown by the consistency check before a commit when the changes would leave the data in an
 * invalid state; the commit is then not written.
 */
public class InconsistentDataException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param desc what is inconsistent, shown to the user
	 */
	public InconsistentDataException(String desc) {
		super(desc);
	}

	public String getDesc() {
		// Returns the desc given to the constructor, the same text as getMessage.
		return getMessage();
	}
}
