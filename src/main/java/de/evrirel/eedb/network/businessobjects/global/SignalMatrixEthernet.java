/*
 * Signal matrix for one Ethernet bus, built with a MessageFilter for the EthernetPDU class; all
 * behaviour is inherited from SignalMatrix.
 */
package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetPDU;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

/**
 * This object represents the Ethernet Signal Matrix in the E/E Database.
 */
public class SignalMatrixEthernet extends SignalMatrix {

	public SignalMatrixEthernet(final Factory ff, final Configuration pConfig, final EthernetBus pBus) {
		super(ff, new MessageFilter(ff, EthernetPDU.class), pConfig, pBus);
	}	
}
