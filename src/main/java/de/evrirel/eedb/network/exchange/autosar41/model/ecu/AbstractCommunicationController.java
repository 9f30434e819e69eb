/*
 * Base for an ECU's communication controller on one bus. Its export is limited by filters to that
 * bus, the parent ECU and the ECU's CPU ports on that bus. The short name is built from the bus
 * with a CT_ prefix, and the bus description is copied unless it is empty. The matching connector
 * is attached afterwards through setConnector.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.ecu;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.tellevo.util.StringUtilities;

import java.util.Collections;

import org.autosar.schema.r40.ECUINSTANCE;

public abstract class AbstractCommunicationController extends AbstractModelElement<ECUINSTANCE.COMMCONTROLLERS> {
	private static final String CT = "CT_";

	private AbstractCommunicationConnector connector;

	@SuppressWarnings("rawtypes")
	public AbstractCommunicationController(AutosarExportModel41 model, EcuInstance parent, ECU ecu, Bus bus) {
		super(model, parent, FilterFactory.createBusFilter(bus), FilterFactory.createParentEcuFilter(parent),
				FilterFactory.createCPUPortFilter(model, ecu, Collections.singleton(bus)), ecu, bus);

		setShortNameFromElement(CT, (String) null, bus);

		description = (StringUtilities.isEmpty(bus.getDescription())) ? null : bus.getDescription();
	}

	/**
	 * Subclasses may override this; the base answers false.
	 */
	protected boolean isLinMaster() {
		return false;
	}

	public AbstractCommunicationConnector getConnector() {
		return connector;
	}

	public void setConnector(AbstractCommunicationConnector connector) {
		this.connector = connector;
	}
}
