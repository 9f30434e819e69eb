/*
 * Warning for an FBlock with an invalid ID; the message fills {0} with the block's name and
 * number.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.most.exceptions;

import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;

import java.text.MessageFormat;

public class InvalidFBlockIdFIBEXMOSTExportException extends FIBEXMOSTFBlockException {
	
	/**
	 * constructor
	 */
	public InvalidFBlockIdFIBEXMOSTExportException(MOSTFBlock pBlock) {
		
		super(TYPE.Warning, pBlock);

	}

	@Override
	public String getLocalizedMessage() {
		
		String message = this.getLocalizedMessage(this.getClass());
		// The block comes from the FBlock base class and must not be null here.
		Object arguments[] = {this.getBlock().getNameAndNumber()};
		return MessageFormat.format(message, arguments);
	}
}
