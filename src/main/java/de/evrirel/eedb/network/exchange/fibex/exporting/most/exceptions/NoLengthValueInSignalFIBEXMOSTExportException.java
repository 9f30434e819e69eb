/*
 * Export exception for a signal that has no length value. Unlike the other exceptions here, it
 * calls the no-argument super constructor, so it sets no severity itself, and its message fills
 * {0} with the signal's name and number.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.most.exceptions;

import de.evrirel.eedb.network.businessobjects.can.Signal;

import java.text.MessageFormat;

public class NoLengthValueInSignalFIBEXMOSTExportException extends FIBEXMOSTExportException {

	private Signal signal;
	
	/**
	 * constructor
	 */
	public NoLengthValueInSignalFIBEXMOSTExportException(Signal pSignal) {

		// Assigned through the setter; a null signal makes getLocalizedMessage throw
		// NullPointerException.
		this.setSignal(pSignal);
	}

	/* (non-Javadoc)
	 * @see de.evrirel.eedb.network.errorhandling.LocalizedException#getLocalizedMessage()
	 */
	@Override
	public String getLocalizedMessage() {
		
		String message = this.getLocalizedMessage(this.getClass());
		Object arguments[] = {this.getSignal().getNameAndNumber()};
		return MessageFormat.format(message, arguments);
	}

	/**
	 * @return the signal
	 */
	public Signal getSignal() {
		return signal;
	}

	/**
	 * @param pSignal the signal to set
	 */
	public void setSignal(Signal pSignal) {
		this.signal = pSignal;
	}
}
