/*
 * Picks the line width for drawing a bus: 2 for LIN buses, 3 for every other bus.
 */
package de.evrirel.eedb.network.ui.topology;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.LINBus;

/**
 * Ermittelt die Busdicke aus dem Bustyp
 */
public final class BusWidthHelper {
    public static int busWidth(Bus bus) {
        return bus instanceof LINBus ? 2 : 3;
    }
}
