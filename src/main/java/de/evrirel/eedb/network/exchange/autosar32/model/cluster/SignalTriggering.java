/*
 * Models the triggering of a single CAN or LIN signal inside a frame triggering, and registers its
 * bus, message and signal key with the model when it is built. That key, kept in busMsgSigName, is
 * then used to find the ISignal and the ECU signal ports. Multiplexed CAN signals look up
 * multiplexed ports instead and keep only those of their own mux group. The CAN constructor can
 * also attach a second timing requirement when the model marks the message structure as secure.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.cluster;

import de.evrirel.eedb.network.businessobjects.can.CANSignalTriggering;
import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalDBC;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.ecu.EcuMultiplexedSignalPort;
import de.evrirel.eedb.network.exchange.autosar32.model.ecu.EcuSignalPort;
import de.evrirel.eedb.network.exchange.autosar32.model.isignal.ASRISignal;
import de.evrirel.eedb.network.exchange.autosar32.model.isignal.AbstractASRISignal;
import de.evrirel.eedb.network.exchange.autosar32.model.timing.SignalTimingRequirement;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarBusMessageSignalName;
import de.tellevo.util.CompareTo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Autosar Triggering Signal
 */
public class SignalTriggering extends AbstractSignalTriggering implements IAutosarBusMessageSignalName
{

	private static final String ST = "ST_";
	String signalName;   // Property CAN ISignal 
	private final String busMsgSigName;
	/**
	 * Only the CAN constructor sets this, so LIN triggerings always take the plain EcuSignalPort
	 * path.
	 */
	boolean isMux = false;
	/**
	 * Multiplex code of the signal's position, compared against each multiplexed port's muxGroup.
	 */
	Integer muxGroup;
	

	public SignalTriggering(AutosarExportModel32 model,
			AbstractPhysicalChannel channel,
			Bus bus,
			AbstractFrameTriggering frameTriggering,
			CANSignalTriggering s)
	{
		// Parent ID is the busname, there is only one name per bus 
		super(model, channel, AbstractASRTriggering.getShortNameFromElement(bus), frameTriggering.getMsgName(), s, bus);
		signalName = AbstractASRTriggering.getShortNameFromElement(s);
		// signalName is assigned first because the model receives this object, whose getSignalName
		// returns that field. The key it returns is kept for every later lookup.
		busMsgSigName = model.registerBusMsgSigName(this);
		isMux = AutosarExportHelper.isMuxStructure(model, s.getSignalPosition().getMessageStructure());
		// Example: msgName "M" gives the suffix "__M" for a plain signal. For a multiplexed one it
		// gives "__M" followed by the mux extension of the signal's position.
		if (isMux)
			setShortNameFromElement(ST, "__" + frameTriggering.msgName + AutosarExportHelper.getMUXExtension(s.getSignalPosition()), s.getSignal());
		else
			setShortNameFromElement(ST, "__" + frameTriggering.msgName, s.getSignal());
		setTiming(new SignalTimingRequirement(model, this, s));
		// Secure message structures get an extra timing requirement with the DBC_ON_WRITE send
		// type, alongside the normal one.
		if (model.isSecure(s.getMessageStructure()))
			setTimingAbgesichert(new SignalTimingRequirement(model, this, s, SignalDBC.CANSigDbcSendType.DBC_ON_WRITE));
		muxGroup = s.getSignalPosition().getMultiplexCode();
		setFrameTriggering(frameTriggering);
	}
	
	
	public SignalTriggering(AutosarExportModel32 model,
							AbstractPhysicalChannel channel,
							LINBus bus,
							LINFrameASRTriggering frameTriggering,
							Signal s,
							LINFrame message)
	{
		// Parent ID is the busname, there is only one name per bus 
		super(model, channel, AbstractASRTriggering.getShortNameFromElement(bus), frameTriggering.getMsgName(), s, message, bus);
		signalName = AbstractASRTriggering.getShortNameFromElement(s);
		busMsgSigName = model.registerBusMsgSigName(this);
		// Same naming as the CAN variant, but never with a mux extension.
		setShortNameFromElement(ST, "__" + frameTriggering.msgName, s);
		setTiming(new SignalTimingRequirement(model, this, s));
		setFrameTriggering(frameTriggering);
	}
	

	@Override
	public String getSignalName()
	{
		return signalName;
	}


	@Override
	/**
	 * returns multiplexed signal port
	 * if triggering signal in the mux structure is a mux
	 */
	protected List<String> getSignalPortRefs(AutosarExportContext32 _context)
	{
		// concrete class can be retrieved by instanceof
		if (isMux)
		{
			List<String> refs = new ArrayList<>(); 
			List<EcuMultiplexedSignalPort> ports = AutosarExportModel32.class.cast(getModel()).findElementsWithBusMsgSignalName(EcuMultiplexedSignalPort.class, getBusMsgSigName());
			for (Iterator<EcuMultiplexedSignalPort> iterator = ports.iterator(); iterator.hasNext();)
			{
				EcuMultiplexedSignalPort port = iterator.next();
				// Drops ports of another mux group, then ports outside the ECU extract; the result
				// keeps the order returned by the model.
				if (CompareTo.lexCompareTo(port.muxGroup, muxGroup) == 0)
					if (port.isInEcuExtract(_context))
						refs.add(port.getPath());
			}
			return refs;
		}
		return AutosarExportModel32.class.cast(getModel()).findFilteredElementRefsWithBusMsgSignalName(_context, EcuSignalPort.class, getBusMsgSigName());
	}

	@Override
	protected AbstractASRISignal getISignal()
	{
		return AutosarExportModel32.class.cast(getModel()).findElementWithBusMsgSignalName(ASRISignal.class, getBusMsgSigName());
	}


	public String getMessageStructure()
	{
		// Delegates to the frame triggering set in the constructor.
		return getFrameTriggering().getMessageStructure();
	}

	
	@Override
	public boolean isNativelyInEcuExtract(AutosarExportContext32 _context)
	{
		// Should test Triggering and PDU  Extractable - same test
		return AutosarExportModel32.class.cast(getModel()).isEcuContains(_context.getEcuHashedNamesUnsorted(), signalName, getMsgName(), getBusName());
	}


	@Override
	public String getBusMsgSigName()
	{
		return busMsgSigName;
	}
}
