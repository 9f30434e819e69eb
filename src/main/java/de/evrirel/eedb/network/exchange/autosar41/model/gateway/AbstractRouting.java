/*
 * Common base for gateway routings between a source bus and a target bus of one ECU. It scopes the
 * element to both buses and the ECU, and offers lookups of the PDU and signal triggerings already
 * present in the model.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.gateway;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.PDUASRTriggering;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.SignalTriggering;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.ICPUPortFilter;
import de.tellevo.util.StringUtilities;

import org.apache.xmlbeans.XmlObject;

public abstract class AbstractRouting<T extends XmlObject> extends AbstractModelElement<T> {

	protected String srcMsg;

	protected String targetMsg;

	public AbstractRouting(AutosarExportModel41 model, ASRGateway parent, ICPUPortFilter cpuPortFilter, Bus srcBus,
			Bus targetBus, ECU ecu, DBObject transformation) {

		super(model, parent, FilterFactory.createBusFilter(srcBus, targetBus), FilterFactory.createEcuFilter(ecu),
				cpuPortFilter, transformation, ecu, srcBus, targetBus);
	}

	/**
	 * Scans every PDU triggering in the model and returns the first whose structure and bus names
	 * match, or null when none does.
	 */
	protected PDUASRTriggering findPDUTriggering(String structureName, String busName) {
		for (PDUASRTriggering t : getModel().filterElementsByClass(PDUASRTriggering.class)) {
			if (StringUtilities.equals(t.getStructureName(), structureName)
					&& StringUtilities.equals(t.getBusName(), busName)) {
				return t;
			}
		}

		return null;
	}

	/**
	 * Scans the signal triggerings the same way, also matching the signal name, and returns null
	 * when no triggering matches all three.
	 */
	protected SignalTriggering findSignalTriggering(String structureName, String busName, String signalName) {
		for (SignalTriggering t : getModel().filterElementsByClass(SignalTriggering.class)) {
			if (StringUtilities.equals(t.getMessageStructure(), structureName) && StringUtilities.equals(t.getBusName(), busName)
					&& StringUtilities.equals(t.getSignalName(), signalName)) {

				return t;
			}
		}

		return null;
	}
}
