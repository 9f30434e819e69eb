/*
 * Supplies a CAN signal matrix to the consistency panel, built from the factory, its configuration
 * and getOriginalVersionOfObject applied to the bus cast to CANBus.
 */
package de.evrirel.eedb.network.ui.global.panels;

import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrix;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixCAN;

public class BusUIConsistencyTestCAN extends BusUIConsistencyTest {

    protected SignalMatrix getSignalMatrix() {
        return new SignalMatrixCAN(this.getFactory(), this.getFactory().getConfiguration(), this.getFactory().getOriginalVersionOfObject(getBus()));
    }

    protected de.evrirel.eedb.network.businessobjects.global.CANBus getBus() {
        return (CANBus) super.getBus();
    }
}
