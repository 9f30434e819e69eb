/*
 * Base for communication controllers written under an ECU instance. The constructor takes its
 * short name from the bus with a "CT_" prefix and copies the bus description. Subclasses add
 * themselves to COMMCONTROLLERS in export322, and the connector is attached afterwards through
 * setConnector.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.ecu;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractModelElement;
import de.tellevo.util.StringUtilities;

import org.autosar.x322.ECUINSTANCE;

public abstract class AbstractCommunicationController extends AbstractModelElement {
	private static final String				CT	= "CT_";

	/**
	 * Null until setConnector is called.
	 */
	private AbstractCommunicationConnector	connector;

	public AbstractCommunicationController(AutosarExportModel32 model, final EcuInstance ecuInst, final ECU ecu, final Bus bus) {
		super(model, ecuInst, ecu, bus);
		setShortNameFromElement(CT, (String) null, bus);
		// An empty bus description is stored as null.
		this.description = StringUtilities.isEmpty(bus.getDescription()) ? null : bus.getDescription();
	}

	public abstract void export322(AutosarExportContext32 _context, final ECUINSTANCE.COMMCONTROLLERS commControllers);

	/**
	 * False by default; subclasses may override it.
	 */
	protected boolean isLinMaster() {
		return false;
	}

	public AbstractCommunicationConnector getConnector() {
		return this.connector;
	}

	public void setConnector(final AbstractCommunicationConnector connector) {
		this.connector = connector;
	}
}
