package de.evrirel.eedb.network.exchange.xml;

import de.evrirel.eedb.network.businessobjects.ModelViolation;

import java.text.MessageFormat;

/**
 * Error raised for a parameter type ID that has no known mapping; it carries no element position.
 */
public class UnknownParameterTypeModelViolation extends ModelViolation
{
	private String typeID;
				
	public UnknownParameterTypeModelViolation(String typeID)
	{
		super("Parameter.UnknownType", ModelViolation.Severity.Error);
		setTypeID(typeID);
	}

	/**
	 * Returns the typeID.
	 * 
	 * @return the typeID.
	 */
	public String getTypeID()
	{
		return typeID;
	}

	/**
	 * Setter for typeID.
	 * 
	 * @param typeID
	 *            The typeID to set.
	 */
	protected void setTypeID(String typeID)
	{
		this.typeID = typeID;
	}

	/**
	 * @see de.evrirel.eedb.network.businessobjects.ModelViolation#getMessage()
	 */
	public String getMessage()
	{
		String message = super.getMessage();
		String[] args = { getTypeID() };
		// Fills {0} of the "Parameter.UnknownType" text with the unknown type ID.
		return MessageFormat.format(message, (Object[]) args);
	}
}
