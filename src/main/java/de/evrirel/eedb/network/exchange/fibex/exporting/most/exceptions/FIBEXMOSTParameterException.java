/*
 * Abstract base for export warnings tied to one MOST parameter. Subclasses format their messages
 * from getParameter, so the stored parameter must not be null when the message is built.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.most.exceptions;

import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;

public abstract class FIBEXMOSTParameterException extends FIBEXMOSTExportException {

	private AbstractParameter parameter;
	
	/**
	 * constructor
	 */
	public FIBEXMOSTParameterException(TYPE pType, AbstractParameter pParameter) {
		
		super(pType);
	
		// Assignment goes through the setter, so an overriding setParameter runs during
		// construction.
		this.setParameter(pParameter);
	}

	/**
	 * @return the parameter
	 */
	public AbstractParameter getParameter() {
		return parameter;
	}

	/**
	 * @param parameter the parameter to set
	 */
	public void setParameter(AbstractParameter parameter) {
		this.parameter = parameter;
	}
}
