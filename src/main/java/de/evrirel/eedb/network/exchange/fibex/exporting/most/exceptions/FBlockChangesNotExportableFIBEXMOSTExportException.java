/*
 * Warning stating that changes of one FBlock cannot be exported; the FBlock base class stores the
 * block, and the message is this class's localized pattern.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.most.exceptions;

import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;

import java.text.MessageFormat;

public class FBlockChangesNotExportableFIBEXMOSTExportException extends FIBEXMOSTFBlockException {
	
	/**
	 * constructor
	 */
	public FBlockChangesNotExportableFIBEXMOSTExportException(MOSTFBlock pBlock) {
		
		super(TYPE.Warning, pBlock);

	}

	/* (non-Javadoc)
	 * @see de.evrirel.eedb.network.errorhandling.LocalizedException#getLocalizedMessage()
	 */
	@Override
	public String getLocalizedMessage() {
		
		String message = this.getLocalizedMessage(this.getClass());
		// The block's name and number fill {0}, and a null block throws NullPointerException.
		Object arguments[] = {this.getBlock().getNameAndNumber()};
		return MessageFormat.format(message, arguments);
	}
}
