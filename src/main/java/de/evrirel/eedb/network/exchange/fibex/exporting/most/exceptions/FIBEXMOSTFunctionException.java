/*
 * Abstract base for export warnings tied to one MOST function. Subclasses read the stored function
 * through getFunction to fill their messages, and the setter can replace it after construction.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.most.exceptions;

import de.evrirel.eedb.network.businessobjects.most.AbstractFunction;

public abstract class FIBEXMOSTFunctionException extends FIBEXMOSTExportException {

	private AbstractFunction function;
	
	/**
	 * constructor
	 */
	public FIBEXMOSTFunctionException(TYPE pType, AbstractFunction pFunction) {
		
		super(pType);
		
		this.function = pFunction;
	}

	/**
	 * @return the function
	 */
	public AbstractFunction getFunction() {
		return function;
	}

	/**
	 * @param function the function to set
	 */
	public void setFunction(AbstractFunction function) {
		this.function = function;
	}
}
