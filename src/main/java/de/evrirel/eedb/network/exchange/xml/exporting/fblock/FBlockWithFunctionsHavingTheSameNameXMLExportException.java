/*
 * Warning-level export exception raised for a function block that contains functions sharing a
 * name. Its message is a localized pattern looked up by this class and filled with the block's
 * name and number.
 */
package de.evrirel.eedb.network.exchange.xml.exporting.fblock;

import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.exchange.xml.fcat.error.XMLExportException;

import java.text.MessageFormat;

public class FBlockWithFunctionsHavingTheSameNameXMLExportException extends XMLExportException {

	private MOSTFBlock block;

	public FBlockWithFunctionsHavingTheSameNameXMLExportException(MOSTFBlock block) {
		super( LocalizedException.TYPE.Warning );
		setBlock( block );
	}

	public MOSTFBlock getBlock() {
		return block;
	}

	public void setBlock(MOSTFBlock block) {
		this.block = block;
	}

	@Override
	public String getLocalizedMessage() {
		String message = getLocalizedMessage( getClass() );
		// block fills placeholder {0}. It must be non-null when the message is requested, or
		// getNameAndNumber throws a NullPointerException.
		Object[] args = {block.getNameAndNumber()};
		return MessageFormat.format( message, args );
	}
}
