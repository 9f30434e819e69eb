package de.evrirel.eedb.network.exchange.fibex.exporting.error;

import de.evrirel.eedb.network.businessobjects.can.AbsolutelyScheduledTiming;
import de.evrirel.eedb.network.businessobjects.can.PDU;

import java.util.Arrays;
import java.util.Collection;

/**
 * 
 * Kind of exception: (ast also known als static pdu). If pdu is set to ast but no update bit is set, the pdu should not
 * be used.
 * 
 */
public class NoASTUpdatebitPositionFIBEXExportException extends AbstractFIBEXExportException {
	/** Object holding important information to define exception */
	private PDU pdu;
	private AbsolutelyScheduledTiming ast;

	/**
	 * Create an exception from these values of this object
	 * 
	 * @param pdu
	 *            pdu instance which is want to be ast
	 * @param ast
	 *            object created of inconsistent castatical part of this pdu
	 */
	public NoASTUpdatebitPositionFIBEXExportException(PDU pdu, AbsolutelyScheduledTiming ast) {
		// Both values are stored unchecked; they are only read when the message arguments are
		// built.
		this.pdu = pdu;
		this.ast = ast;
	}

	/**
	 * Returns the message arguments of this exception, two values:
	 * <ol>
	 * <li>of pdu this exception deals with parsing NameAndNumber</li>
	 * <li>name of ast</li>
	 * </ol>
	 * 
	 * @return message arguments of this exception
	 * @see de.evrirel.eedb.network.errorhandling.LocalizedException#getMsgArgs()
	 */
	@Override
	public Collection<?> getMsgArgs() {
		// Supplies the arguments in a fixed order: PDU name and number first, timing name second;
		// a resource text must use them in that order.
		return Arrays.asList(new String[] {getPdu().getNameAndNumber(),
				ast.getName()});
	}

	/**
	 * get pdu put in this exception
	 * 
	 * @return internal pdu instance of castatical pdu created for this exception
	 */
	public PDU getPdu() {
		return pdu;
	}
}
