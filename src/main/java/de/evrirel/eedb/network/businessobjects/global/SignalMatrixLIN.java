package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

/**
 * This object represents the LIN Signal Matrix in the E/E Database.
 */
public class SignalMatrixLIN extends SignalMatrix {

	public SignalMatrixLIN(final Factory ff, final Configuration pConfig, final LINBus pBus) {
		// Only LINFrame messages pass the filter for this bus.
		super(ff, new MessageFilter(ff, LINFrame.class), pConfig, pBus);
	}
}
