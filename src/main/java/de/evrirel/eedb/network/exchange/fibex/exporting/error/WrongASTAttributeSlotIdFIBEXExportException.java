package de.evrirel.eedb.network.exchange.fibex.exporting.error;

import de.evrirel.eedb.network.businessobjects.can.PDU;

import java.text.MessageFormat;

/**
 * 
 * exceptions should have some information to show up in a nice error message. This object holds this information for
 * this one exception <br>
 * Kind of exception: slot id too large, too much slots are in FlexRay bus.
 * 
 */
public class WrongASTAttributeSlotIdFIBEXExportException extends AbstractFIBEXExportException {
	/** Object holding important information to define exception */
	private PDU pdu;
	private int slotId;

	/**
	 * Create instance of exception by given values by parameters
	 * 
	 * @param pdu
	 *            which causes slot id exception
	 * @param slotId
	 *            which is too large for alowed limit of FlexRay bus
	 */
	public WrongASTAttributeSlotIdFIBEXExportException(PDU pdu, int slotId) {
		// Values go through the setters, so a subclass overriding them affects construction.
		this.setPdu(pdu);
		this.setSlotId(slotId);
	}

	/**
	 * Create a localized message for this exception to give the user some understandable hint. Uses pre-defined string
	 * from constants and parametrize it with two values:
	 * <ol>
	 * <li>of pdu which causes this exception</li>
	 * <li>slot id of infringement</li>
	 * </ol>
	 * 
	 * @return created message
	 * @see java.lang.Throwable#getLocalizedMessage()
	 */
	@Override
	public String getLocalizedMessage() {
		String message = getLocalizedMessage(this.getClass());
		// Two arguments: PDU name and number, then the slot id outside the allowed limit.
		Object[] args = {getPdu().getNameAndNumber(), getSlotId()};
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
}
