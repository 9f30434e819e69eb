/*
 * Warning-level export exception that reports two function blocks sharing a name.
 * getLocalizedMessage looks up a pattern for this class and fills it with both blocks'
 * name-and-number strings. Both blocks are set in the constructor and can be replaced later
 * through the setters.
 */
package de.evrirel.eedb.network.exchange.xml.exporting.fblock;

import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.exchange.xml.fcat.error.XMLExportException;

import java.text.MessageFormat;

public class FBlocksHavingTheSameNameXMLExportException extends XMLExportException {

	private MOSTFBlock block1;
	private MOSTFBlock block2;

	public FBlocksHavingTheSameNameXMLExportException(MOSTFBlock block1, MOSTFBlock block2) {
		super( LocalizedException.TYPE.Warning );
		setBlock1( block1 );
		setBlock2( block2 );
	}

	public MOSTFBlock getBlock1() {
		return block1;
	}

	public void setBlock1(MOSTFBlock block1) {
		this.block1 = block1;
	}

	public MOSTFBlock getBlock2() {
		return block2;
	}

	public void setBlock2(MOSTFBlock block2) {
		this.block2 = block2;
	}

	@Override
	public String getLocalizedMessage() {
		String message = getLocalizedMessage( getClass() );
		// block1 fills {0} and block2 fills {1}. Both must be non-null when the message is built,
		// or getNameAndNumber throws a NullPointerException.
		Object[] args = {getBlock1().getNameAndNumber(), getBlock2().getNameAndNumber()};
		return MessageFormat.format( message, args );
	}
}
