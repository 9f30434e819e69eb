package de.evrirel.eedb.network.exchange.fibex.exporting.error;

import de.evrirel.eedb.network.businessobjects.can.PDU;

import java.text.MessageFormat;

/**
 * exceptions should have some information to show up in a nice error message. This object holds this information for
 * this one exception <br>
 * Kind of exception: More than one loeseKFGAb for castatical pdu.
 * 
 */
public class NotUniqueASTInPDUIBEXExportException extends AbstractFIBEXExportException {
	/** Object holding important information to define exception */
	private PDU pdu;
	private int slotId;
	private int baseCycle;
	private int cycleRepetition;

	/**
	 * Creates an exception with simple parameters set via binding
	 * 
	 * @param pPDU
	 *            of this exception
	 * @param pSlotId
	 *            to put into this message
	 * @param pBaseCycle
	 *            put in message
	 * @param pCycleRepetition
	 *            also put in
	 */
	public NotUniqueASTInPDUIBEXExportException(PDU pPDU, int pSlotId, int pBaseCycle,
			int pCycleRepetition) {
		// Values go through the setters, so a subclass overriding them affects construction.
		super();
		setPdu(pPDU);
		setSlotId(pSlotId);
		setBaseCycle(pBaseCycle);
		setCycleRepetition(pCycleRepetition);
	}

	/**
	 * Create a localized message for this exception to give the user some understandable hint. Uses pre-defined string
	 * from constants and parametrize it with four values:
	 * <ol>
	 * <li>of pdu which causes this exception</li>
	 * <li>slot id of infringement</li>
	 * <li>base cycle of infringement</li>
	 * <li>cycle repetition of infringement</li>
	 * </ol>
	 * 
	 * @return created message
	 * @see java.lang.Throwable#getLocalizedMessage()
	 */
	@Override
	public String getLocalizedMessage() {
		String message = getLocalizedMessage(this.getClass());
		// Four arguments in fixed order: PDU, slot id, base cycle, cycle repetition, matching {0}
		// to {3} in the resource text.
		Object[] args = {getPdu().getNameAndNumber(), getSlotId(), getBaseCycle(), getCycleRepetition()};
		// MessageFormat formats the int arguments with the locale's grouping, so large numbers may
		// show separators.
		return MessageFormat.format(message, args);
	}

	/**
	 * Gets the pdu caused exception
	 * 
	 * @return the pdu
	 */
	public PDU getPdu() {
		return pdu;
	}

	/**
	 * Sets the pdu to create exception for
	 * 
	 * @param pdu
	 *            the pdu to set
	 */
	public void setPdu(PDU pdu) {
		this.pdu = pdu;
	}

	/**
	 * Gets the slotId
	 * 
	 * @return the slotId
	 */
	public int getSlotId() {
		return slotId;
	}

	/**
	 * Sets the slotId
	 * 
	 * @param slotId
	 *            the slotId to set
	 */
	public void setSlotId(int slotId) {
		this.slotId = slotId;
	}

	/**
	 * Gets the baseCycle
	 * 
	 * @return the baseCycle
	 */
	public int getBaseCycle() {
		return baseCycle;
	}

	/**
	 * Sets the baseCycle
	 * 
	 * @param baseCycle
	 *            the baseCycle to set
	 */
	public void setBaseCycle(int baseCycle) {
		this.baseCycle = baseCycle;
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
