package de.evrirel.eedb.network.exchange.fibex.exporting.error;

import de.evrirel.eedb.network.businessobjects.can.PDU;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;

/**
 * 
 * exceptions should have some information to show up in a nice error message. This object holds this information for
 * this one exception <br>
 * Kind of exception: castatical pdu base cycle too large
 * 
 */
public class WrongASTAttributeBaseCycleFIBEXExportException extends AbstractFIBEXExportException {
	/** Object holding important information to define exception */
	private PDU pdu;
	private int baseCycle;

	/**
	 * Create an exception instance, using given parameters
	 * 
	 * @param pdu
	 *            which caused exception
	 * @param baseCycle
	 *            which is too large for defined cycle repetition
	 */
	public WrongASTAttributeBaseCycleFIBEXExportException(PDU pdu, int baseCycle) {
		this.pdu = pdu;
		this.baseCycle = baseCycle;
	}

	/**
	 * Returns the message arguments of this object: pdu.getNameAndNumber and base cycle
	 * 
	 * @return message arguments
	 * @see de.evrirel.eedb.network.errorhandling.LocalizedException#getMsgArgs()
	 */
	@Override
	public Collection<?> getMsgArgs() {
		// Serializable array, since it holds a String and an Integer boxed from the int base
		// cycle.
		return Arrays.asList(new Serializable[] {getPdu().getNameAndNumber(), getBaseCycle()});
	}

	/**
	 * gets internal instance of pdu instance put in this exception.
	 * 
	 * @return the pdu
	 */
	public PDU getPdu() {
		return pdu;
	}

	/**
	 * gets internal instance of base cycle compared with values from pdu instances
	 * 
	 * @return the baseCycle
	 */
	public int getBaseCycle() {
		return baseCycle;
	}
}
