/*
 * Common base for exported I-signal kinds: it hands bus and message names, the bus, ECU and
 * CPU-port filters and the database objects used for UUID generation straight to the bus-message
 * element base. Each subclass must supply getRef, the path of the element its system-signal
 * reference points to.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.isignal;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractBusMessageElement;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.IBusFilter;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.ICPUPortFilter;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.IEcuFilter;

import java.math.BigInteger;

import org.autosar.schema.r40.ARPACKAGE;

public abstract class AbstractASRISignal extends AbstractBusMessageElement<ARPACKAGE.ELEMENTS> {
	protected BigInteger initValue;

	public AbstractASRISignal( AutosarExportModel41 model, AbstractModelElement parent,
		String busName, String msgName,
		IBusFilter busFilter,
		IEcuFilter ecuFilter,
		ICPUPortFilter cpuPortFilter,
		IDBObject... idbObjects ) {
		super( model, parent, busName, msgName, busFilter, ecuFilter, cpuPortFilter, idbObjects );
	}

	/**
	 * Must return the path of an element already registered in the model, since ASRISignalGroup
	 * writes it unchecked into SYSTEMSIGNALGROUPREF.
	 */
	protected abstract String getRef();
}
