/*
 * Warning for an FBlock whose functions share a name; the message is built from the block's name
 * and number.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.most.exceptions;

import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;

import java.text.MessageFormat;

public class FBlockWithFunctionsHavingTheSameNameFIBEXMOSTExportException extends FIBEXMOSTFBlockException {
	
	/**
	 * constructor
	 */
	public FBlockWithFunctionsHavingTheSameNameFIBEXMOSTExportException(MOSTFBlock pBlock) {
		
		super(TYPE.Warning, pBlock);

	}

	/* (non-Javadoc)
	 * @see de.evrirel.eedb.network.errorhandling.LocalizedException#getLocalizedMessage()
	 */
	@Override
	public String getLocalizedMessage() {
		
		String message = this.getLocalizedMessage(this.getClass());
		// The single argument fills {0}, and a null block throws NullPointerException here.
		Object arguments[] = {this.getBlock().getNameAndNumber()};
		return MessageFormat.format(message, arguments);
	}
}
