/*
 * Records a warning-level model violation for an incorrect date found in XML, keeping the
 * offending text and substituting it into the base message via MessageFormat.
 */
package de.evrirel.eedb.network.exchange.xml;

import de.evrirel.eedb.network.businessobjects.ModelViolation;
import de.evrirel.eedb.network.exchange.xml.importing.ElementWithPosition;

import java.text.MessageFormat;

public class IncorrectDateModelViolation extends XMLModelViolation
{
	private String incorrectDate;
				
	public IncorrectDateModelViolation(String incorrectDate, ElementWithPosition element)
	{
		// A null element leaves the line and column unset.
		super("Version.IncorrectDate", ModelViolation.Severity.Warning, element);
		setIncorrectDate(incorrectDate);
	}

	/**
	 * Returns the incorrectDate.
	 * 
	 * @return the incorrectDate.
	 */
	public String getIncorrectDate()
	{
		return incorrectDate;
	}

	/**
	 * Setter for incorrectDate.
	 * 
	 * @param incorrectDate
	 *            The incorrectDate to set.
	 */
	protected void setIncorrectDate(String incorrectDate)
	{
		this.incorrectDate = incorrectDate;
	}

	/**
	 * @see de.evrirel.eedb.network.businessobjects.ModelViolation#getMessage()
	 */
	public String getMessage()
	{
		String message = super.getMessage();
		String[] args = { getIncorrectDate() };
		// The base message acts as the pattern, so "Bad date {0}" with "31.2." yields "Bad date
		// 31.2.".
		return MessageFormat.format(message, (Object[]) args);
	}
}
