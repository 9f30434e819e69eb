/*
 * Warning that pairs two FBlocks sharing an ID: the FBlock base class holds the first block,
 * block2 holds the second, and the message names both.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.most.exceptions;

import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;

import java.text.MessageFormat;

public class FBlocksHavingTheSameIdFIBEXMOSTExportException extends FIBEXMOSTFBlockException {
	
	/**
	 * Second block of the pair, set in the constructor through setBlock2.
	 */
	private MOSTFBlock block2;
	
	/**
	 * constructor
	 */
	public FBlocksHavingTheSameIdFIBEXMOSTExportException(MOSTFBlock pBlock1, MOSTFBlock pBlock2) {
		
		super(TYPE.Warning, pBlock1);
		this.setBlock2(pBlock2);
	}

	/* (non-Javadoc)
	 * @see de.evrirel.eedb.network.errorhandling.LocalizedException#getLocalizedMessage()
	 */
	@Override
	public String getLocalizedMessage() {
		
		String message = this.getLocalizedMessage(this.getClass());
		// Order matters: the first block fills {0} and block2 fills {1}, and a null block2 throws
		// NullPointerException.
		Object arguments[] = {this.getBlock().getNameAndNumber(), this.getBlock2().getNameAndNumber()};
		return MessageFormat.format(message, arguments);
	}

	/**
	 * @return the block2
	 */
	public MOSTFBlock getBlock2() {
		return block2;
	}

	/**
	 * @param pBlock2 the block2 to set
	 */
	public void setBlock2(MOSTFBlock pBlock2) {
		this.block2 = pBlock2;
	}
}
