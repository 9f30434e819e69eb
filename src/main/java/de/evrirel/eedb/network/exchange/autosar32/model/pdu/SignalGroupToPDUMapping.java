/*
 * Maps the signal group of one message into a PDU for the AUTOSAR 3.2 export, identifying it by
 * bus and message names rather than by a signal name. The group always starts at position 0, takes
 * its byte order from the message and reports a PENDING transfer property. Its reference,
 * triggering and ECU extract membership are looked up in the export model by those two names.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.pdu;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.cluster.AbstractSignalTriggering;
import de.evrirel.eedb.network.exchange.autosar32.model.cluster.SignalGroupTriggering;
import de.evrirel.eedb.network.exchange.autosar32.model.isignal.ASRISignalGroup;

import org.autosar.x322.TRANSFERPROPERTYENUM;

public class SignalGroupToPDUMapping extends AbstractSignalToPDUMapping {

	private static final String SG = "SG_";

	public SignalGroupToPDUMapping(AutosarExportModel32 model, AbstractPDU pdu, Bus bus, Message msg) {
		super(model, pdu, getShortNameFromElement(bus), getShortNameFromElement(msg), msg, bus);
		setShortNameFromElement(SG, (String) null, msg);
		startPos = 0;
		byteOrder = getByteOrder(msg);
	}

	/** {@inheritDoc} */

	@Override
	protected TRANSFERPROPERTYENUM.Enum getTransferProperty() {
		return TRANSFERPROPERTYENUM.PENDING;
	}

	/** {@inheritDoc} */

	@Override
	protected String getSignalRef() {
		// The signal group must already be registered in the model under the same bus and message
		// names, since the lookup result is dereferenced directly.
		return (getModel()).findElementWithBusMsgName(ASRISignalGroup.class, busName, msgName).getPath();
	}

	/** {@inheritDoc} */

	@Override
	public AbstractSignalTriggering getSignalTriggering() {
		return (getModel()).findElementWithBusMsgName(SignalGroupTriggering.class, busName, msgName);
	}

	/** {@inheritDoc} */

	@Override
	public boolean isNativelyInEcuExtract(AutosarExportContext32 _context) {
		return (getModel()).isEcuContains(_context.getEcuHashedNamesUnsorted(), msgName, busName);
	}

}
