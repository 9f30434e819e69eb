/*
 * Pairs one ECU with one bus so the pair can serve as a map key for connection data.
 */
package de.evrirel.eedb.network.ui.topology;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;

/**
 * Verbindet ein Bus- mit einem Steuergeraeteobjekt
 */
class ECU2Bus {
    final ECU ecu;
    final Bus bus;

    ECU2Bus( ECU ecu, Bus bus ) {
        this.ecu = ecu;
        this.bus = bus;
    }

    @Override
    public int hashCode() {
        return ecu.hashCode() ^ bus.hashCode();
    }

    @Override
    public boolean equals( Object rhs ) {
        // Equality is by identity of both parts, and the XOR hash stays consistent with it because
        // identical objects share hash codes.
        return rhs instanceof ECU2Bus && ecu == ((ECU2Bus) rhs).ecu && bus == ((ECU2Bus) rhs).bus;
    }

    @Override
    public String toString() {
        return ecu.getName() + " - " + bus.getName();
    }
}
