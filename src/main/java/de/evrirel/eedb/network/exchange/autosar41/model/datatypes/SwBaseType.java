/*
 * Describes a signal's AUTOSAR SW-BASE-TYPE. The constructor reads byte order, bit length,
 * signedness and the CAB flag from the Signal and names the type with "BT_". exportInternal writes
 * the short name, size, encoding, byte order and the FIXED_LENGTH category, but what it writes
 * depends on the context's isSchema43 flag. With the flag set, the size is written and the
 * encoding only for CAB signals; without it, the encoding is written and the size is left out.
 * SwDataDefProps finds this element by signal name to reference its path.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.datatypes;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractSignalElement;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarLogicErrorValidationException;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.BYTEORDERENUM;
import org.autosar.schema.r40.BYTEORDERENUMSIMPLE;
import org.autosar.schema.r40.POSITIVEINTEGER;
import org.autosar.schema.r40.SWBASETYPE;

/**
 * The Class SwBaseType. Class for the SwBaseType Objects in Autosar
 * 
 */
public class SwBaseType extends AbstractSignalElement<ARPACKAGE.ELEMENTS> {

	private static final String FIXED_LENGTH = "FIXED_LENGTH";

	private static final String BT = "BT_";

	private final BYTEORDERENUMSIMPLE.Enum byteOrder;

	private final String basetypeencoding;

	private final Integer length;

	/**
	 * SIGNAL_LENGTH names the checked attribute, and SIGNAL_LENGTH_MSG is the message key used
	 * both for a missing length and for a schema 4.3 length that cannot be written.
	 */
	private static final String SIGNAL_LENGTH = "BASE-TYPE-SIZE:LENGTH";

	private static final String SIGNAL_LENGTH_MSG = "autosar.exception.swBaseType.signallaenge";

	private boolean isCabSignal;

	/**
	 * Constructor for SwBaseType Objects.
	 * 
	 * @param exportModel
	 *            AutosarExportModel41 model
	 * @param parent
	 *            parent AbstractModelElement of this
	 * @param signal
	 *            Signal of the SwBaseType
	 */
	public SwBaseType(final AutosarExportModel41 exportModel, final AbstractModelElement<?> parent,final Signal signal) {
		super(exportModel, parent, signal);
		setShortNameFromElement(BT,(String) null,signal);
		this.isCabSignal = signal.isCabSignal();
		// An Intel word type maps to MOST-SIGNIFICANT-BYTE-LAST; any other word type maps to
		// MOST-SIGNIFICANT-BYTE-FIRST.
		this.byteOrder = signal.isWordTypeIntel() ? BYTEORDERENUM.MOST_SIGNIFICANT_BYTE_LAST
				: BYTEORDERENUM.MOST_SIGNIFICANT_BYTE_FIRST;
		// length and isCabSignal must be assigned before the next line, because
		// getBaseTypeEncoding reads both fields rather than taking them as arguments.
		this.length = checkForNullException(AutosarValidationException.TYPE.ERROR, signal, SIGNAL_LENGTH_MSG, SIGNAL_LENGTH, signal.getLength());
		this.basetypeencoding = getBaseTypeEncoding(signal.isSigned());
	}

	/**
	 * Returns basetype encoding based on length and isSigned
	 * @param isSigned whether the signal is signed
	 * @return the encoding, or null if the length is missing or zero
	 */
	private String getBaseTypeEncoding(boolean isSigned) {
		// The checks run in this order: a missing or zero length gives null, 1 bit gives "NONE",
		// and a CAB signal of any other length gives "ISO-8859-1". Lengths from 2 to 64 give "2C"
		// when signed and "NONE" otherwise, and lengths over 64 give "NONE". A signed 12-bit
		// signal gives "2C", but a signed 1-bit signal gives "NONE" because the 1-bit check comes
		// first.
		if (length == null
				|| (length != null && length == 0)) {
			return null;
		} else if (length == 1) {
			return "NONE";
		} else if (isCabSignal) {
			return "ISO-8859-1";
		} else if (length >= 2 && length <= 8) {
			return isSigned ? "2C"
					: "NONE";
		} else if (length >= 9 && length <= 16) {
			return isSigned ? "2C"
					: "NONE";
		} else if (length >= 17 && length <= 32) {
			return isSigned ? "2C"
					: "NONE";
		} else if (length >= 33 && length <= 64) {
			return isSigned ? "2C"
					: "NONE";
		} else if (length > 64) {
			return  "NONE";
		}
		return null;
	}
	@Override
	protected void exportInternal(AutosarExportContext41 context, ARPACKAGE.ELEMENTS packageElements) {
		
		final SWBASETYPE swBaseType = registerForUUID(context, packageElements.addNewSWBASETYPE());
		swBaseType.addNewSHORTNAME().setStringValue(getShortName());
		Integer lengthValue = null;
		if (null != length) {
			// Under schema 4.3, a length up to 64 is kept as is, and a longer length divisible by
			// 8 becomes 8. Any other longer length records a validation exception and leaves the
			// size unset. So 128 bits gives 8, while 100 bits gives an exception.
			if (context.isSchema43()) {
				if (length <= 64) {
					lengthValue = length;
				} else if (length > 64 && (length% 8 == 0)) {
					lengthValue = 8;
				} else {
					addException(new AutosarLogicErrorValidationException(AutosarValidationException.TYPE.ERROR, this,
							signalName, SIGNAL_LENGTH_MSG, null));
				}
			} else {
				lengthValue = length;
			}
		}
		// BASE-TYPE-SIZE is only written under schema 4.3, so the length taken on the other branch
		// never appears in the output.
		if (lengthValue != null && context.isSchema43()) {
			final POSITIVEINTEGER value = swBaseType.addNewBASETYPESIZE();
			setText(value, String.valueOf(lengthValue));
		}
		if (null != basetypeencoding) {
			// The encoding is written for CAB signals under every schema, but for other signals
			// only outside schema 4.3.
			if (isCabSignal || !context.isSchema43()) {
				swBaseType.addNewBASETYPEENCODING().setStringValue(basetypeencoding);
			}
		}
		swBaseType.addNewBYTEORDER().setStringValue(String.valueOf(byteOrder));
		// Every base type gets the FIXED_LENGTH category, whatever its length or encoding.
		swBaseType.addNewCATEGORY().setStringValue(FIXED_LENGTH);

	}

}
