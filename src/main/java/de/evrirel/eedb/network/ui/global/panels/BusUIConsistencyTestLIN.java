/*
 * Supplies a LIN signal matrix to the consistency panel, built from the factory, its configuration
 * and getOriginalVersionOfObject applied to the bus cast to LINBus.
 */
package de.evrirel.eedb.network.ui.global.panels;

import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrix;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixLIN;

public class BusUIConsistencyTestLIN extends BusUIConsistencyTest {

    protected SignalMatrix getSignalMatrix() {
        return new SignalMatrixLIN(this.getFactory(), this.getFactory().getConfiguration(), this.getFactory().getOriginalVersionOfObject(this.getBus()));
    }

    protected LINBus getBus() {
        return (LINBus) super.getBus();
    }
}
