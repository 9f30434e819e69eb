/*
 * Describes one AUTOSAR I-signal triggering for a signal position inside a CAN message or LIN
 * frame. The constructors build filters and a short name with the ST_ prefix and, for multiplexed
 * structures, a mux extension and group. They then register the bus, message and signal name with
 * the model, which returns the key later used to find the I-signal and the ECU signal ports. The
 * constructors also attach timing requirements and the owning frame triggering. At export,
 * getSignalPortRefs and getISignal resolve ports and signal through that registered key.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.cluster;

import de.evrirel.eedb.network.businessobjects.StandardElement;
import de.evrirel.eedb.network.businessobjects.can.CANSignalTriggering;
import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.evrirel.eedb.network.businessobjects.can.SignalDBC;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.ecu.EcuMultiplexedSignalPort;
import de.evrirel.eedb.network.exchange.autosar41.model.ecu.EcuSignalPort;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosar41.model.isignal.ASRISignal;
import de.evrirel.eedb.network.exchange.autosar41.model.isignal.AbstractASRISignal;
import de.evrirel.eedb.network.exchange.autosar41.model.timing.SignalTimingRequirement;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarBusMessageSignalName;
import de.tellevo.util.CompareTo;

import java.util.Iterator;
import java.util.List;

import org.apache.xmlbeans.XmlObject;

/**
 * AUTOSAR 4.1 - ISignalTriggering
 */
public class SignalTriggering <T extends XmlObject> extends AbstractSignalTriggering<T> 
     implements IAutosarBusMessageSignalName {
	private static final String ST = "ST_";
	
	/**
	 * Short name of the signal element, returned by getSignalName.
	 */
	String signalName;
	
	/**
	 * Key returned by model.registerBusMsgSigName; every port and I-signal lookup depends on it,
	 * so it must be set in each constructor.
	 */
	private String busMsgSigName;
	
	/**
	 * True when the message structure is multiplexed; it stays false for LIN frames, which then
	 * always use the EcuSignalPort path.
	 */
	boolean isMux = false;
	
	/**
	 * Multiplex group used to filter EcuMultiplexedSignalPorts. It is the mGroup argument when the
	 * position itself passes isMuxPosition, and the position's multiplex code for other positions
	 * in a mux structure.
	 */
	Integer muxGroup;
	private final String msgStructure;
	/**
	 * True only in the branch where the position passes isMuxPosition; only that branch registers
	 * the name together with its group.
	 */
	private boolean isMuxSignal;
	
	
	/**
	 * CAN constructor: the ECUs and the CPU-port filter are derived from the signal position
	 * rather than from the whole message.
	 */
	public SignalTriggering(AutosarExportModel41 model, AbstractPhysicalChannel<?> c, 
			             Bus bus, AbstractFrameTriggering<?> t, CANSignalTriggering s, 
			             Integer mGroup) {
		super(model, c, getShortNameFromElement(bus), getShortNameFromElement(s.getMessage()), 
				FilterFactory.createBusFilter(bus),
				FilterFactory.createEcuFilter(model.getEcusBySignalPosition(s.getSignalPosition(), bus)),
				FilterFactory.createCPUPortFilter(model, bus, s.getSignalPosition()), s, bus);
		msgStructure = getShortNameFromElement(s.getMessage().getMessageStructure());
		signalName = getShortNameFromElement(s.getSignal());
		isMux = AutosarExportHelper.isMuxStructure(model, s.getSignalPosition().getMessageStructure());
		// There are three cases. In the first, the position in a mux structure passes
		// isMuxPosition, so the name extension and group come from mGroup. In the second, another
		// position in a mux structure takes both from the position itself. In the third, a plain
		// structure gets no extension.
		if (isMux && AutosarExportHelper.isMuxPosition(model, s.getSignalPosition())) {
			setShortNameFromElement(ST, AutosarExportHelper.getMUXExtension(mGroup), 
					                      s.getSignal(), s.getMessage());
			muxGroup = mGroup;
			busMsgSigName = model.registerBusMsgSigName(this, mGroup);
			isMuxSignal = true;
			// The short name, which already carries the mGroup extension, becomes the UUID
			// discriminator, so the group is part of the UUID input.
			setUuidDiscriminator(getShortName());
		} else {
			if (isMux) {
				setShortNameFromElement(ST, 
						AutosarExportHelper.getMUXExtension(s.getSignalPosition()), 
	                    s.getSignal(), s.getMessage());
				muxGroup = s.getSignalPosition().getMultiplexCode();
			} else {
				setShortNameFromElement(ST, (String)null, s.getSignal(), s.getMessage());
			}
			busMsgSigName = model.registerBusMsgSigName(this);
			isMuxSignal = false;
		}
		setTiming(new SignalTimingRequirement(model, this, s));
		// Secure message structures get a second timing requirement built with DBC_ON_WRITE next
		// to the normal one.
		if (model.isSecure(s.getMessageStructure())) {
			setTimingAbgesichert(new SignalTimingRequirement(model, this, s, 
					SignalDBC.CANSigDbcSendType.DBC_ON_WRITE));
		}
		setFrameTriggering(t);
	}
	
	/**
	 * Same as the CAN constructor above, except that the cluster element is also passed to the
	 * superclass.
	 */
	public SignalTriggering(AutosarExportModel41 model, AbstractPhysicalChannel<?> c, 
            StandardElement cluster, Bus bus, AbstractFrameTriggering<?> t, CANSignalTriggering s, 
            Integer mGroup) {
		super(model, c, getShortNameFromElement(bus), getShortNameFromElement(s.getMessage()), 
				FilterFactory.createBusFilter(bus),
				FilterFactory.createEcuFilter(model.getEcusBySignalPosition(s.getSignalPosition(), bus)),
				FilterFactory.createCPUPortFilter(model, bus, s.getSignalPosition()), s, bus, cluster);
		msgStructure = getShortNameFromElement(s.getMessage().getMessageStructure());
		signalName = getShortNameFromElement(s.getSignal());
		isMux = AutosarExportHelper.isMuxStructure(model, s.getSignalPosition().getMessageStructure());
		if (isMux && AutosarExportHelper.isMuxPosition(model, s.getSignalPosition())) {
			setShortNameFromElement(ST, AutosarExportHelper.getMUXExtension(mGroup), 
					                      s.getSignal(), s.getMessage());
			muxGroup = mGroup;
			busMsgSigName = model.registerBusMsgSigName(this, mGroup);
			isMuxSignal = true;
			setUuidDiscriminator(getShortName());
		} else {
			if (isMux) {
				setShortNameFromElement(ST, 
						AutosarExportHelper.getMUXExtension(s.getSignalPosition()), 
	                    s.getSignal(), s.getMessage());
				muxGroup = s.getSignalPosition().getMultiplexCode();
			} else {
				setShortNameFromElement(ST, (String)null, s.getSignal(), s.getMessage());
			}
			busMsgSigName = model.registerBusMsgSigName(this);
			isMuxSignal = false;
		}
		setTiming(new SignalTimingRequirement(model, this, s));
		if (model.isSecure(s.getMessageStructure())) {
			setTimingAbgesichert(new SignalTimingRequirement(model, this, s, 
					SignalDBC.CANSigDbcSendType.DBC_ON_WRITE));
		}
		setFrameTriggering(t);
	}
	
	/**
	 * LIN constructor: it uses no CPU-port filter and no multiplexing, and takes the timing from
	 * the signal instead of from a CANSignalTriggering.
	 */
	public SignalTriggering(AutosarExportModel41 model, AbstractPhysicalChannel<?> c, 
			LINBus bus, LINFrameASRTriggering t, SignalPosition pos, LINFrame message) {
		super(model, c, getShortNameFromElement(bus), getShortNameFromElement(message), 
				FilterFactory.createBusFilter(bus),
				FilterFactory.createEcuFilter(model.getEcusBySignalPosition(pos, bus)), 
				FilterFactory.noFilter(), pos, message, bus);
		msgStructure = getShortNameFromElement(message.getMessageStructure());
		signalName = getShortNameFromElement(pos.getSignal());
		busMsgSigName = model.registerBusMsgSigName(this);
		isMuxSignal = false;
		setShortNameFromElement(ST, (String)null, pos.getSignal(), message);
		setTiming(new SignalTimingRequirement(model, this, pos.getSignal()));
		setFrameTriggering(t);
	}
	
		
	public boolean isMuxSignal() {
		return isMuxSignal;
	}
	
	@Override
	public String getSignalName() {
		return signalName;
	}

	
	
	@Override
	protected List<String> getSignalPortRefs(AutosarExportContext41 context) {
		// In a mux structure, the ports registered under the key are narrowed to those whose
		// muxGroup compares equal to this triggering's group via lexCompareTo; only then are they
		// filtered for the context.
		if (isMux) {
			List<EcuMultiplexedSignalPort> ports = (getModel())
					.findElementsWithBusMsgSignalName(
							EcuMultiplexedSignalPort.class, getBusMsgSigName());
			for (Iterator<EcuMultiplexedSignalPort> iterator = ports.iterator(); iterator.hasNext(); ) {
				EcuMultiplexedSignalPort port = iterator.next();
				if (CompareTo.lexCompareTo(port.muxGroup, muxGroup) != 0)
					iterator.remove();
			}
			return (getModel()).findFilteredElementRefs(context, ports);
		}			
		// For a plain structure, it returns references to the EcuSignalPorts registered under the
		// key, with the context passed to the lookup for filtering.
		return  (getModel())
				.findFilteredElementRefsWithBusMsgSignalName(
						context, EcuSignalPort.class, getBusMsgSigName());
	}

	/**
	 * Finds the ASRISignal registered under the same key as the ports.
	 */
	@Override
	protected AbstractASRISignal getISignal() {
		return (getModel())
				.findElementWithBusMsgSignalName(ASRISignal.class, getBusMsgSigName());
	}

	public String getMessageStructure() {
		return msgStructure;
	}

	@Override
	public String getBusMsgSigName() {
		return busMsgSigName;
	}
	
	
}
