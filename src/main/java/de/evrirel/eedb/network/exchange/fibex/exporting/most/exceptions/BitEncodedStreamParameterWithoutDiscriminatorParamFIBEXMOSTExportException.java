/*
 * Warning raised during MOST export for a bit-encoded stream parameter that has no discriminator
 * parameter; its message is this class's localized pattern with the parameter's name and number as
 * {0}.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.most.exceptions;

import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;

import java.text.MessageFormat;

public class BitEncodedStreamParameterWithoutDiscriminatorParamFIBEXMOSTExportException extends FIBEXMOSTParameterException {
	
	public BitEncodedStreamParameterWithoutDiscriminatorParamFIBEXMOSTExportException(AbstractParameter pParameter){
		super(TYPE.Warning, pParameter);
	}
	
	/* (non-Javadoc)
	 * @see de.evrirel.eedb.network.errorhandling.LocalizedException#getLocalizedMessage()
	 */
	@Override
	public String getLocalizedMessage() {
		
		String message = this.getLocalizedMessage(this.getClass());
		// Only {0} is supplied, and a null parameter throws NullPointerException here.
		Object arguments[] = {this.getParameter().getNameAndNumber()};
		return MessageFormat.format(message, arguments);
	}
}
