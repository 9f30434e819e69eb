package de.evrirel.eedb.network.exchange.fibex.exporting.error;

import de.evrirel.eedb.network.checks.CheckResult;

/**
 * 
 * This exception can create localized messages out of an check result.
 * 
 */
public class CheckResultFIBEXExportException extends AbstractFIBEXExportException {
	/** internal name of exception */
	private String name = "";
	/** description text */
	private String desc = "";

	/**
	 * Create exception from a given check result to give later feedback of occurence to user
	 * 
	 * @param pResult
	 *            to create exception from.
	 */
	public CheckResultFIBEXExportException(CheckResult pResult) {
		// Name and description are taken once, at construction, from the check result.
		this(pResult.getName(), pResult.getDescription());
	}

	/**
	 * create exception from static values.
	 * 
	 * @param name
	 *            name the exception
	 * @param desc
	 *            description of exception
	 */
	public CheckResultFIBEXExportException(String name, String desc) {
		this.name = name;
		this.desc = desc;
	}

	/**
	 * creates and returns the localized message of this exception.
	 * 
	 * @see de.evrirel.eedb.network.errorhandling.LocalizedException#getLocalizedMessage()
	 * @return localized message
	 */
	@Override
	public String getLocalizedMessage() {
		// Formatted as "name: desc" directly from the stored fields, not from a localized resource
		// text.
		return name + ": " + desc;
	}
}
