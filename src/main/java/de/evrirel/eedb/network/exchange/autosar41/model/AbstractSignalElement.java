/*
 * Base for model elements that stand for one signal. Its bus, ECU and CPU port filters are derived
 * from the model's busses for the signal, its bus-to-ECU mapping and the signal itself. The signal
 * becomes the UUID-relevant object, and the element takes its short name from the signal and
 * registers itself with the model.
 */
package de.evrirel.eedb.network.exchange.autosar41.model;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarSignalName;

import java.util.Collections;

import org.apache.xmlbeans.XmlObject;

public abstract class AbstractSignalElement<T extends XmlObject> extends AbstractModelElement<T> implements IAutosarSignalName {

	public final String signalName;

	public AbstractSignalElement(AutosarExportModel41 model, AbstractModelElement parent, Signal signal) {
		super(model, parent,
				FilterFactory.createBusFilter(model.getBussesBySignal(signal)),
				FilterFactory.createEcuFilter(model.getBussesToEcusBySignal(signal)),
				FilterFactory.createCPUPortFilter(model, Collections.singleton(signal)),
				signal);
		this.signalName = getShortNameFromElement(signal);
		// signalName is assigned before registration, so the model already sees the final name
		// during registration.
		model.registerSigName(this);
	}

	@Override
	public final String getSignalName() {
		return signalName;
	}

}
