/*
 * Describes how a message's signal group is placed in an I-PDU and writes it as an
 * I-SIGNAL-TO-I-PDU-MAPPING. The constructor builds the bus, active-ECU and CPU-port filters and
 * derives the short name with the SG_ prefix. It also computes the start position from the first
 * signal position and the packing byte order from the message. exportInternal then adds the
 * mapping to an NM-PDU or I-SIGNAL-I-PDU container and fills in the group reference, byte order,
 * start position and transfer property, finding the group in the model by bus and message name.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.pdu;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.AbstractSignalTriggering;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.SignalGroupTriggering;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosar41.model.isignal.ASRISignalGroup;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;

import org.apache.xmlbeans.XmlObject;
import org.autosar.schema.r40.ISIGNALGROUPSUBTYPESENUM;
import org.autosar.schema.r40.ISIGNALIPDU;
import org.autosar.schema.r40.ISIGNALTOIPDUMAPPING;
import org.autosar.schema.r40.NMPDU;
import org.autosar.schema.r40.TRANSFERPROPERTYENUM;
import org.autosar.schema.r40.TRANSFERPROPERTYENUMSIMPLE;

public class SignalGroupToPDUMapping<T extends XmlObject> extends AbstractSignalToPDUMapping<T> {
	private static final String SG = "SG_";
	/**
	 * Message key passed to getByteOrder when the group's byte order is determined.
	 */
	private static final String MESSAGE_BYTEORDER = "autosar.exception.byteorder.group.notunique";

	public SignalGroupToPDUMapping(AutosarExportModel41 model, AbstractPDU<?> pdu, Bus bus, Message msg) {
		super(model, 
				pdu,
				bus,
				msg,
				FilterFactory.createBusFilter(bus), 
				FilterFactory.createEcuFilter(model.getActiveEcusBySecureMsg(msg, bus)),
				FilterFactory.createCPUPortFilter(model, bus, msg.getMessageStructure()),
				bus,
				msg);
		this.setShortNameFromElement(SG, (String) null, msg, bus);
		// The first position, after ordering by position, gives the group's start; a message
		// without positions starts at 0.
		SignalPosition sigPos = (msg.getSignalPositionsOrderByPos(model.getCfg()).size() > 0)
				? msg.getSignalPositionsOrderByPos(model.getCfg()).iterator().next() : null;
		if (sigPos != null) {
			// Both values are checked with ERROR severity. The start position is set only when
			// neither is null; otherwise it keeps its inherited value.
			Integer startBit = checkForNullException(AutosarValidationException.TYPE.ERROR, sigPos, "signal.startBit",
					"I-SIGNAL-TO-I-PDU-MAPPING:START-POSITION", sigPos.getStartBit());
			Integer startByte = checkForNullException(AutosarValidationException.TYPE.ERROR, sigPos, "signal.startByte",
					"I-SIGNAL-TO-I-PDU-MAPPING:START-POSITION", sigPos.getStartByte());
			if (startBit != null && startByte != null) {
				// The start bit counts within a 1-based byte: for startByte 3 and startBit 5 the
				// position is 5 + 2 * 8 = 21.
				startPos = startBit + (startByte - 1) * 8;
			}
		}
		else {
			startPos = 0;
		}
		byteOrder = getByteOrder(msg, MESSAGE_BYTEORDER, true);
	}

	@Override
	protected TRANSFERPROPERTYENUMSIMPLE.Enum getTransferProperty() {
		// Every signal group mapping uses the same transfer property, independent of the message.
		return TRANSFERPROPERTYENUM.TRIGGERED_WITHOUT_REPETITION;
	}

	@Override
	protected String getSignalRef() {
		// Finds the ISignalGroup exported for the same bus and message name.
		return getModel().findElementWithBusMsgName(ASRISignalGroup.class, busName, msgName).getPath();
	}
	
	@Override
	public AbstractSignalTriggering getSignalTriggering() {
		return (AbstractSignalTriggering)(getModel())
				.findElementWithBusMsgName(SignalGroupTriggering.class, busName, msgName);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void exportInternal(AutosarExportContext41 context, T mapping) {
		ISIGNALTOIPDUMAPPING map = null;
		// The container type decides which element receives the new mapping; only NM-PDU and
		// I-SIGNAL-I-PDU containers are handled.
		if (mapping instanceof NMPDU.ISIGNALTOIPDUMAPPINGS)
			map = ((NMPDU.ISIGNALTOIPDUMAPPINGS)mapping).addNewISIGNALTOIPDUMAPPING();
		else if (mapping instanceof ISIGNALIPDU.ISIGNALTOPDUMAPPINGS)
			map = ((ISIGNALIPDU.ISIGNALTOPDUMAPPINGS)mapping).addNewISIGNALTOIPDUMAPPING();
		final ISIGNALTOIPDUMAPPING m = registerForUUID(context, map);
		m.addNewSHORTNAME().setStringValue(this.getShortName());

		// SignalGroupRef
		String signalGroupRef = getSignalRef();
		ISIGNALTOIPDUMAPPING.ISIGNALGROUPREF groupRef = m.addNewISIGNALGROUPREF();
		groupRef.setDEST(ISIGNALGROUPSUBTYPESENUM.I_SIGNAL_GROUP);
		setText(groupRef, signalGroupRef);
		//MessageSignal ByteOrder
		if (byteOrder != null) {
			m.addNewPACKINGBYTEORDER().setStringValue(String.valueOf(byteOrder));
		}
		if (startPos != null) {
			m.addNewSTARTPOSITION().setStringValue(String.valueOf(startPos));
		}
		if (getTransferProperty() != null) {
			m.addNewTRANSFERPROPERTY().setStringValue(String.valueOf(this.getTransferProperty()));
		}
	}

}
