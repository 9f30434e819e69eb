package de.evrirel.eedb.network.exchange.fibex.exporting.most.exceptions;

import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;

/**
 * Base for exceptions about one FBlock, which subclasses use as message argument {0}.
 */
public abstract class FIBEXMOSTFBlockException extends FIBEXMOSTExportException {

	private MOSTFBlock block;
	
	/**
	 * constructor
	 * @param pType 
	 * @param block 
	 */
	public FIBEXMOSTFBlockException(TYPE pType, MOSTFBlock block) {
		
		super(pType);
		
		// Stored unchecked; subclasses dereference it when formatting, so null only fails later.
		this.block = block;
	}

	/**
	 * @return the block
	 */
	public MOSTFBlock getBlock() {
		return block;
	}

	/**
	 * @param pBlock the block to set
	 */
	public void setBlock(MOSTFBlock pBlock) {
		this.block = pBlock;
	}
}
