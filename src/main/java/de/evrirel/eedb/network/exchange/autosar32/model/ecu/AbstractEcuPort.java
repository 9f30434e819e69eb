/*
 * Base for ECU ports bound to one bus message. It passes the bus and message names to the
 * message-element base and keeps the communication direction given at construction, which getDir
 * returns.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.ecu;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractBusMessageElement;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractModelElement;

import org.autosar.x322.COMMUNICATIONDIRECTIONTYPE;

public abstract class AbstractEcuPort extends AbstractBusMessageElement {
	COMMUNICATIONDIRECTIONTYPE.Enum dir;

	enum Direction {
		Rx, Tx
	}

	public AbstractEcuPort(AutosarExportModel32 model, final AbstractModelElement parent, final String busName, final String msgName, COMMUNICATIONDIRECTIONTYPE.Enum dir, final IDBObject ... idbObjects) {
		super(model, parent, busName, msgName, idbObjects);
		this.dir = dir;
	}

	public final COMMUNICATIONDIRECTIONTYPE.Enum getDir() {
		return this.dir;
	}

}
