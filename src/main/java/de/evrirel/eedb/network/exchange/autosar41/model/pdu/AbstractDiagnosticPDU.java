/*
 * Base for diagnostic PDUs, which always report the transport-protocol context and report the DoIP
 * context only when built with isDoIP set. Both constructors derive the bus filter from the bus
 * and pass -1 as the mux group. The first takes the message by name with explicit ECU and CPU-port
 * filters; the second takes the message object and builds the CPU-port filter from its structure.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.pdu;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackagePDU;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.ICPUPortFilter;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.IEcuFilter;

import org.apache.xmlbeans.XmlObject;

public abstract class AbstractDiagnosticPDU<T extends XmlObject> extends AbstractPDU<T> {
	private final boolean doIpContext;

	public AbstractDiagnosticPDU( AutosarExportModel41 model, PackagePDU p, Bus bus, String msgName, boolean isDoIP, IEcuFilter ecuFilter, ICPUPortFilter cpuPortFilter, IDBObject... uuidRelevants ) {
		// The name-based AbstractPDU constructor also sets the short name and UUID discriminator
		// from msgName.
		super( model, p, bus, msgName, FilterFactory.createBusFilter( bus ), ecuFilter, cpuPortFilter, -1, uuidRelevants );
		this.doIpContext = isDoIP;
	}

	public AbstractDiagnosticPDU( AutosarExportModel41 model, PackagePDU p, Bus bus, Message msg, boolean isDoIP, IEcuFilter ecuFilter ) {
		super( model, p, bus, msg, FilterFactory.createBusFilter( bus ), ecuFilter, -1 );
		this.doIpContext = isDoIP;
	}

	@Override
	public boolean isInAutosarDoIpContext() {
		return doIpContext;
	}

	@Override
	public boolean isInAutosarTpContext() {
		// Unconditionally true for every diagnostic PDU, regardless of doIpContext.
		return true;
	}
}
