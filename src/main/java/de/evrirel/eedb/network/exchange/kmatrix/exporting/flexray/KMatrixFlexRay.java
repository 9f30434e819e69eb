/*
 * Sets up the FlexRay channel variant of KMatrix by passing the base class a
 * SignalMatrix.MessageFilter parameterised with PDU.class, plus the configuration and channel, and
 * adds nothing else.
 */
package de.evrirel.eedb.network.exchange.kmatrix.exporting.flexray;

import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrix;
import de.evrirel.eedb.network.exchange.kmatrix.exporting.KMatrix;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

public class KMatrixFlexRay extends KMatrix {

	public KMatrixFlexRay(Factory ff, Configuration pConfig, FlexRayChannel pBus) {
		super(ff, new SignalMatrix.MessageFilter(ff, PDU.class), pConfig, pBus);
	}

}
