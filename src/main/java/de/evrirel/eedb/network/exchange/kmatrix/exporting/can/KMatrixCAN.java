/*
 * Specialises the K-matrix export for a CAN bus by handing the base class a signal-matrix message
 * filter built for the CANMessage class.
 */
package de.evrirel.eedb.network.exchange.kmatrix.exporting.can;

import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrix;
import de.evrirel.eedb.network.exchange.kmatrix.exporting.KMatrix;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

public class KMatrixCAN extends KMatrix
{
	/**
	 * The factory, configuration and bus pass through to the base class unchanged.
	 */
	public KMatrixCAN(Factory ff, Configuration pConfig, CANBus pBus)
	{
		super(ff, new SignalMatrix.MessageFilter(ff, CANMessage.class), pConfig, pBus);
	}
}
