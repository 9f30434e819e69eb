package de.evrirel.eedb.network.exchange.fibex.exporting.error;

import de.evrirel.eedb.network.businessobjects.can.PDU;

import java.text.MessageFormat;

/**
 * 
 * exceptions should have some information to show up in a nice error message. This object holds this information for
 * this one exception <br>
 * Kind of exception: castatical pdu cycle repetition is not a cycleset from FlexRay spec.
 * 
 */
public class WrongASTAttributeCycleRepetitionFIBEXExportException extends AbstractFIBEXExportException {
	/** Object holding important information to define exception */
	private PDU pdu;
	private int cycleRepetition;

	/**
	 * Create instance of exception by given values by parameters
	 * 
	 * @param pdu
	 *            for which cycle is not valid
	 * @param cycleRepetition
	 *            not existent cycle set of FlexRay
	 */
	public WrongASTAttributeCycleRepetitionFIBEXExportException(PDU pdu, int cycleRepetition) {
		// Values go through the setters, so a subclass overriding them affects construction.
		this.setPdu(pdu);
		this.setCycleRepetition(cycleRepetition);
	}

	/**
	 * Create a localized message for this exception to give the user some understandable hint. Uses pre-defined string
	 * from constants and parametrize it with two values:
	 * <ol>
	 * <li>of pdu which causes this exception</li>
	 * <li>cycle repetition of infringement</li>
	 * </ol>
	 * 
	 * @return created message
	 * @see java.lang.Throwable#getLocalizedMessage()
	 */
	@Override
	public String getLocalizedMessage() {
		String message = getLocalizedMessage(this.getClass());
		// Two arguments: PDU name and number, then the rejected cycle repetition.
		Object[] args = {getPdu().getNameAndNumber(), getCycleRepetition()};
		return MessageFormat.format(message, args);
	}

	/**
	 * Gets the pdu
	 * 
	 * @return the pdu
	 */
	public PDU getPdu() {
		return pdu;
	}

	/**
	 * Sets the pdu
	 * 
	 * @param pdu
	 *            the pdu to set
	 */
	public void setPdu(PDU pdu) {
		this.pdu = pdu;
	}

	/**
	 * Gets the cycleRepetition
	 * 
	 * @return the cycleRepetition
	 */
	public int getCycleRepetition() {
		return cycleRepetition;
	}

	/**
	 * Sets the cycleRepetition
	 * 
	 * @param cycleRepetition
	 *            the cycleRepetition to set
	 */
	public void setCycleRepetition(int cycleRepetition) {
		this.cycleRepetition = cycleRepetition;
	}
}
