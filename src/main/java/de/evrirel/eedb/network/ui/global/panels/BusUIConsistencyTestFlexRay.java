/*
 * Supplies a FlexRay signal matrix to the consistency panel, built from the factory, its
 * configuration and getOriginalVersionOfObject applied to the bus cast to FlexRayChannel.
 */
package de.evrirel.eedb.network.ui.global.panels;

import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrix;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixFlexRay;

public class BusUIConsistencyTestFlexRay extends BusUIConsistencyTest {

        protected SignalMatrix getSignalMatrix() {
        return new SignalMatrixFlexRay(this.getFactory(), this.getFactory().getConfiguration(), this.getFactory().getOriginalVersionOfObject(getBus()));
    }

    protected FlexRayChannel getBus() {
        return (FlexRayChannel) super.getBus();
    }

}
