/*
 * Builds the Ethernet variant of the KMatrix signal matrix. The constructor gives the base class a
 * SignalMatrix.MessageFilter parameterised with EthernetPDU.class, along with the configuration
 * and bus. Entry creation is overridden so that entries come out as EthernetSignalMatrixEntry
 * objects.
 */
package de.evrirel.eedb.network.exchange.kmatrix.exporting.ethernet;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.communication.AbstractSubInfo;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetPDU;
import de.evrirel.eedb.network.businessobjects.global.AbstractTriggering;
import de.evrirel.eedb.network.businessobjects.global.EthernetSignalMatrixEntry;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrix;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixEntry;
import de.evrirel.eedb.network.exchange.kmatrix.exporting.KMatrix;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

public class KMatrixEthernet extends KMatrix {

	public KMatrixEthernet(Factory ff, Configuration pConfig, EthernetBus pBus) {
		super(ff, new SignalMatrix.MessageFilter(ff, EthernetPDU.class), pConfig, pBus);
	}

	/**
	 * Every entry made through this hook is an EthernetSignalMatrixEntry carrying the triggering,
	 * message, info, sub-info and the configuration returned by getConfiguration().
	 */
	@Override
	protected SignalMatrixEntry createNewEntry(AbstractTriggering trg, Message msg, AbstractInfo info,
			AbstractSubInfo subInfo) {
		return new EthernetSignalMatrixEntry(trg, msg, info, subInfo, getConfiguration());
	}

}
