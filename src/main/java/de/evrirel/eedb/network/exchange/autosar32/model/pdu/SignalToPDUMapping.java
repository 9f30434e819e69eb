/*
 * Maps one signal position of a message into a PDU for the AUTOSAR 3.2 export. The constructor
 * registers a combined bus, message and signal name with the model and checks that the start bit
 * and start byte are present. It also takes the start position from the signal position and the
 * byte order from whether the signal is Intel ordered. The registered name later finds the
 * matching I-signal and signal triggering in the model, from which the reference and the transfer
 * property are derived.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.pdu;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.cluster.AbstractSignalTriggering;
import de.evrirel.eedb.network.exchange.autosar32.model.cluster.SignalTriggering;
import de.evrirel.eedb.network.exchange.autosar32.model.isignal.ASRISignal;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarEmptyFieldValidationException;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarBusMessageSignalName;

import org.autosar.x322.BYTEORDERENUM;
import org.autosar.x322.TRANSFERPROPERTYENUM;

public class SignalToPDUMapping extends AbstractSignalToPDUMapping implements IAutosarBusMessageSignalName {
	private static final String I_SIGNAL_TO_I_PDU_MAPPING_START_POSITION = "I-SIGNAL-TO-I-PDU-MAPPING > START-POSITION";
	private static final String SIGNAL_START_BYTE = "signal.startByte";
	private static final String SIGNAL_START_BIT = "signal.startBit";
	private final String busMsgSigName;

	public SignalToPDUMapping(AutosarExportModel32 model, AbstractPDU pdu, Bus bus, Message msg, SignalPosition s) {
		super(model, pdu, getShortNameFromElement(bus), getShortNameFromElement(msg), s, bus, msg);
		initVersion(s.getSignal());
		setShortNameFromElement(s.getSignal());
		// The model returns the registered name, which is kept and used for all later lookups of
		// signal and triggering.
		busMsgSigName = model.registerBusMsgSigName(this);
		// Both checks record an ERROR against the same target element if the value is missing;
		// construction continues either way.
		checkForNullException(AutosarValidationException.TYPE.ERROR, s, SIGNAL_START_BIT, I_SIGNAL_TO_I_PDU_MAPPING_START_POSITION, s.getStartBit());
		checkForNullException(AutosarValidationException.TYPE.ERROR, s, SIGNAL_START_BYTE, I_SIGNAL_TO_I_PDU_MAPPING_START_POSITION, s.getStartByte());
		startPos = s.getFirstBitPosition4NoKMatrixExp();

		// Intel signals are little endian, so their most significant byte comes last.
		byteOrder = (s.getSignal().isWordTypeIntel() ? BYTEORDERENUM.MOST_SIGNIFICANT_BYTE_LAST : BYTEORDERENUM.MOST_SIGNIFICANT_BYTE_FIRST);
	}

	/** {@inheritDoc} */

	@Override
	protected org.autosar.x322.TRANSFERPROPERTYENUM.Enum getTransferProperty() {
		AbstractSignalTriggering signalTriggering = getSignalTriggering();
		// Without a triggering, no transfer property is given. A triggering with a non-null
		// getTimingAbgesichert value is PENDING; otherwise its send type is mapped through
		// TRANSFER_MAP.
		if (signalTriggering == null) {
			return null;
		}
		if (signalTriggering.getTimingAbgesichert() != null) {
			return TRANSFERPROPERTYENUM.PENDING;
		}
		return TRANSFER_MAP.get(signalTriggering.getTiming().sendType);
	}

	/** {@inheritDoc} */

	@Override
	protected String getSignalRef() {
		ASRISignal signal = getModel().findElementWithBusMsgSignalName(ASRISignal.class, getBusMsgSigName());
		// A missing I-signal records an ERROR naming bus, message and signal, and an empty
		// reference is returned instead of failing.
		if (signal == null) {
			addException(new AutosarEmptyFieldValidationException(AutosarValidationException.TYPE.ERROR, this, "Bus: " + busName + " msg: " + msgName + " signal: " + getShortName(), SIGNAL_START_BIT,
					I_SIGNAL_TO_I_PDU_MAPPING_START_POSITION));
			return "";
		}
		return signal.getPath();
	}

	/** {@inheritDoc} */

	@Override
	public String getSignalName() {
		return getShortName();
	}

	/** {@inheritDoc} */

	@Override
	public AbstractSignalTriggering getSignalTriggering() {
		return (getModel()).findElementWithBusMsgSignalName(SignalTriggering.class, getBusMsgSigName());
	}

	/** {@inheritDoc} */

	@Override
	public boolean isNativelyInEcuExtract(AutosarExportContext32 _context) {
		// Unlike the signal group mapping, membership is checked by signal, message and bus name
		// together.
		return (getModel()).isEcuContains(_context.getEcuHashedNamesUnsorted(), getSignalName(), msgName, busName);
	}

	/** {@inheritDoc} */

	@Override
	public String getBusMsgSigName() {
		return busMsgSigName;
	}

}
