/*
 * Describes the signal triggering for a message's signal group on a physical channel. Both
 * constructors build bus, ECU and CPU-port filters from the bus and the message, using the ECUs
 * the model reports as active for the secure message, and they give the element the ST_ prefix.
 * Ports and the I-signal are found through the model by bus and message name: the ports as
 * EcuSignalGroupPort and the I-signal as ASRISignalGroup. PDUASRTriggering leaves these
 * triggerings out of its signal-triggering references.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.cluster;

import de.evrirel.eedb.network.businessobjects.StandardElement;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.ecu.EcuSignalGroupPort;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosar41.model.isignal.ASRISignalGroup;
import de.evrirel.eedb.network.exchange.autosar41.model.isignal.AbstractASRISignal;

import java.util.List;

import org.apache.xmlbeans.XmlObject;

public class SignalGroupTriggering<T extends XmlObject> extends AbstractSignalTriggering<T> {
	private static final String ST = "ST_";
	
	protected SignalGroupTriggering(AutosarExportModel41 model, 
			AbstractPhysicalChannel c, Bus bus, Message msg) {
		super(model, c, getShortNameFromElement(bus), getShortNameFromElement(msg), 
				FilterFactory.createBusFilter(bus),
				FilterFactory.createEcuFilter(model.getActiveEcusBySecureMsg(msg, bus)),
				FilterFactory.createCPUPortFilter(model, bus, msg.getMessageStructure()), msg, bus);
		setShortNameFromElement(ST, (String)null, msg);
	}
	
	/**
	 * Same as the previous constructor, except that the cluster element is also passed to the
	 * superclass.
	 */
	protected SignalGroupTriggering(AutosarExportModel41 model, 
			AbstractPhysicalChannel c, StandardElement cluster, Bus bus, Message msg) {
		super(model, c, getShortNameFromElement(bus), getShortNameFromElement(msg), 
				FilterFactory.createBusFilter(bus),
				FilterFactory.createEcuFilter(model.getActiveEcusBySecureMsg(msg, bus)),
				FilterFactory.createCPUPortFilter(model, bus, msg.getMessageStructure()), msg, bus, cluster);
		setShortNameFromElement(ST, (String)null, msg);
	}
	
		
	/**
	 * Returns references to the EcuSignalGroupPorts for this bus and message; the export context
	 * is passed to the lookup for filtering.
	 */
	@Override
	protected List<String> getSignalPortRefs(AutosarExportContext41 context) {
		return (getModel())
				.findFilteredElementRefsWithBusMsgName(context, EcuSignalGroupPort.class, busName, msgName);
	}

	/**
	 * A group has no single signal, so no signal name is reported.
	 */
	@Override
	public String getSignalName() {
		return null;
	}

	@Override
	protected AbstractASRISignal getISignal() {
		return (getModel())
				.findElementWithBusMsgName(ASRISignalGroup.class, busName, msgName);
	}
	
	
}
