/*
 * Warning for a MOST function with an invalid ID; the message inserts the function's name and
 * number into this class's localized pattern.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.most.exceptions;

import de.evrirel.eedb.network.businessobjects.most.AbstractFunction;

import java.text.MessageFormat;

public class InvalidFunctionIdFIBEXMOSTExportException extends FIBEXMOSTFunctionException {
	
	/**
	 * constructor
	 */
	public InvalidFunctionIdFIBEXMOSTExportException(AbstractFunction pFunction) {
		
		super(TYPE.Warning, pFunction);

	}

	/* (non-Javadoc)
	 * @see de.evrirel.eedb.network.errorhandling.LocalizedException#getLocalizedMessage()
	 */
	@Override
	public String getLocalizedMessage() {
		
		String message = this.getLocalizedMessage(this.getClass());
		// Fills {0} from the function stored in the base class, and throws NullPointerException if
		// it is null.
		Object arguments[] = {this.getFunction().getNameAndNumber()};
		return MessageFormat.format(message, arguments);
	}
}
