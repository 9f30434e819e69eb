/*
 * Signal matrix for a CAN bus that collects only nodes whose message is a CANMessage, through a
 * MessageFilter passed as its node filter.
 */
package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

public class SignalMatrixCAN extends SignalMatrix
{

    public SignalMatrixCAN(final Factory ff, final Configuration pConfig, final CANBus pBus)
    {
        super(ff, new MessageFilter(ff, CANMessage.class), pConfig, pBus);
    }

}
