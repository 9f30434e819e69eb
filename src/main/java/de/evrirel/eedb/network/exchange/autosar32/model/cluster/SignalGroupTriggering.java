/*
 * Models the triggering of a whole signal group inside one message on a bus, with a short name of
 * "ST_" plus the message and no timing. Port refs, the ISignal and the ECU extract test are all
 * resolved through the model by bus name and message name, since a group has no signal name of its
 * own.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.cluster;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.ecu.EcuSignalGroupPort;
import de.evrirel.eedb.network.exchange.autosar32.model.isignal.ASRISignalGroup;
import de.evrirel.eedb.network.exchange.autosar32.model.isignal.AbstractASRISignal;

import java.util.List;

/**
 * Autosar Triggering Signal Group
 */
public class SignalGroupTriggering extends
		AbstractSignalTriggering
{
	private static final String ST = "ST_";

	protected SignalGroupTriggering(AutosarExportModel32 model, AbstractPhysicalChannel channel, Bus bus, Message msg)
	{
		// Parent ID is the busname, there is only one name per bus 
		super(model, channel, AbstractASRTriggering.getShortNameFromElement(bus), AbstractASRTriggering.getShortNameFromElement(msg), msg, bus);
		setShortNameFromElement(ST, null, msg);
		setTiming(null); // No timing for groups
	}


	@Override
	protected List<String> getSignalPortRefs(AutosarExportContext32 _context)
	{
		// Refs come from the signal group ports, filtered for the ECU extract of the given
		// context.
		return AutosarExportModel32.class.cast(getModel()).findFilteredElementRefsWithBusMsgName(_context, EcuSignalGroupPort.class, busName, msgName);
	}


	@Override
	protected String getSignalName()
	{
		// A group has no single signal name, so callers receive null.
		return null;
	}


	@Override
	protected AbstractASRISignal getISignal()
	{
		// Resolves the ISignal as an ASRISignalGroup registered under the same bus and message
		// name.
		return AutosarExportModel32.class.cast(getModel()).findElementWithBusMsgName(ASRISignalGroup.class, busName, msgName);
	}


	@Override
	public boolean isNativelyInEcuExtract(AutosarExportContext32 _context)
	{
		// Should test Triggering and PDU  Extractable - same test
		return AutosarExportModel32.class.cast(getModel()).isEcuContains(_context.getEcuHashedNamesUnsorted(), msgName, getBusName());
	}
	
}
