/*
 * Describes one CAN TP address on a bus and exports it as a CANTPADDRESS entry. The short name is
 * "TA_" followed by the address, so address 18 gives "TA_18". The net element name is the bus's
 * short name. Export writes only the short name and the address value.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.cluster.tp;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;

import java.util.Collection;
import java.util.List;

import org.autosar.schema.r40.CANTPADDRESS;
import org.autosar.schema.r40.CANTPCONFIG;

public class AsrTPCANAddress extends AbstractAsrTpAddress<CANTPCONFIG.TPADDRESSS> {

	public AsrTPCANAddress(
	                AutosarExportModel41 model,
	                AsrTPCANConfig part4AsrTPCANConfig,
	                Bus bus,
	                Collection<ECU> ecus, Long address, List<IDBObject> uuids) {
		// The bus filter and the ECU filter limit the element, and the uuids list is handed to the
		// base class together with the address.
		super(model,
		      part4AsrTPCANConfig,
		      FilterFactory.createBusFilter(bus),
		      FilterFactory.createEcuFilter(ecus),
		      FilterFactory.noFilter(),
		      address,
		      uuids
		      		);
		this.setShortNameFromConstant("TA_" + address);
		this.netElementName = this.getShortNameFromElement(bus);
	}

	@Override
	protected void exportInternal(final AutosarExportContext41 context, final CANTPCONFIG.TPADDRESSS tpADDRESSES) {
		final CANTPADDRESS tpADDRESS = registerForUUID(context, tpADDRESSES.addNewCANTPADDRESS());

		tpADDRESS.addNewSHORTNAME().setStringValue(this.getShortName());

		// String.valueOf writes the address in decimal, so 18 becomes "18".
		tpADDRESS.addNewTPADDRESS().setStringValue(String.valueOf(this.getTPAddress()));

	}
}
