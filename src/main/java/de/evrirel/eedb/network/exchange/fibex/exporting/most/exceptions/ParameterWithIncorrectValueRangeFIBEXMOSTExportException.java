/*
 * Warning for a MOST parameter with an incorrect value range; the message formats the parameter's
 * name and number into this class's localized pattern.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.most.exceptions;

import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;

import java.text.MessageFormat;

public class ParameterWithIncorrectValueRangeFIBEXMOSTExportException extends FIBEXMOSTParameterException {
	
	public ParameterWithIncorrectValueRangeFIBEXMOSTExportException(AbstractParameter pParameter){
		super(TYPE.Warning, pParameter);
	}
	
	/* (non-Javadoc)
	 * @see de.evrirel.eedb.network.errorhandling.LocalizedException#getLocalizedMessage()
	 */
	@Override
	public String getLocalizedMessage() {
		
		String message = this.getLocalizedMessage(this.getClass());
		// Only {0} is supplied, and getParameter must not return null.
		Object arguments[] = {this.getParameter().getNameAndNumber()};
		return MessageFormat.format(message, arguments);
	}
}
