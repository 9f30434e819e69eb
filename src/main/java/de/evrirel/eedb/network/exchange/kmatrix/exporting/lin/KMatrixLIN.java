/*
 * Sets up a K-Matrix export for a LIN bus by handing the base KMatrix a message filter built for
 * LINFrame, together with the factory, configuration and bus.
 */
package de.evrirel.eedb.network.exchange.kmatrix.exporting.lin;

import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrix;
import de.evrirel.eedb.network.exchange.kmatrix.exporting.KMatrix;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

/**
 * K-Matrix LIN export
 */

public class KMatrixLIN extends KMatrix
{
  public KMatrixLIN(Factory ff, Configuration pConfig, LINBus pBus)
  {
    super(ff, new SignalMatrix.MessageFilter(ff, LINFrame.class), pConfig, pBus);
  }
}
