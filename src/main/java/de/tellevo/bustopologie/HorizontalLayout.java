/*
 * Rewrites all positions of a BusTopology into a fixed grid. Busses become vertical lines of
 * busLength at x 150, 250 and onward. Single-bus ECUs are stacked 30 apart beside their bus, and
 * unconnected ECUs are stacked at the left. ECUs on several busses go in rows below everything
 * else, centred under their busses.
 */
package de.tellevo.bustopologie;

import java.awt.Point;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Horizontal layout for Bus topology.
 * 
 *
 */
public class HorizontalLayout {

    /**
     * The vertical extent of every bus, 300 by default.
     */
    final int busLength;

    public HorizontalLayout() {
        this(300);
    }

    public HorizontalLayout(int busLength) {
        this.busLength = busLength;
    }

    /**
     * Places the busses side by side and stacks the ECUs along their bus;
     * ECUs on several busses are placed below, unconnected ECUs on the left
     * 
     * @param topos original <em>layout</em> will be changed to horizontal layout
     */
    public void layout(BusTopology topos) {
        final int dy = 30;

        Map<Object, Integer> busX = new HashMap<>();
        Map<Object, Integer> busY = new HashMap<>();

        int x = 150;

        for (Object bus : topos.getBusses()) {
            topos.setBusLocation(bus, new Point(x, 0), new Point(x, busLength));
            busX.put(bus, x);
            busY.put(bus, 0);
            x += 100;
        }

        // compute ECU positions
        Map<Object, Integer> ecuX = new HashMap<>();
        Map<Object, Integer> ecuN = new HashMap<>();
        Map<Object, Object> ecuB = new HashMap<>();

        // For each ECU, ecuN counts connections, ecuX sums the bus x values and ecuB keeps the
        // last bus seen; a repeated pair counts twice.
        for (Object[] e : topos.getConnections()) {
            Integer n = ecuN.get(e[0]);
            Integer ecux = ecuX.get(e[0]);

            if (n == null) {
                n = 0;
                ecux = 0;
            }

            ecuN.put(e[0], n + 1);
            ecuX.put(e[0], ecux + busX.get(e[1]));
            ecuB.put(e[0], e[1]);
        }

        int y = 0;
        int my = 0;
        for (Object ecu : topos.getEcus()) {
            int lx;
            int ly;

            // An unconnected ECU goes in the column at x 0 with its own running y.
            if (ecuN.get(ecu) == null) {
                lx = 50;
                ly = y;
                y += dy;
            } else if (ecuN.get(ecu).equals(1)) {
                Object bus = ecuB.get(ecu);
                lx = busX.get(bus);
                ly = busY.get(bus);
                busY.put(bus, ly + dy);
            } else {
                continue;
            }

            if (ly > my) {
                my = ly;
            }

            // ECUs sit 50 left of the bus x; my tracks the lowest row used so far.
            topos.setEcuLocation(ecu, new Point(lx - 50, ly));
        }

        // Multi-bus ECUs start one row below that row and sit at the mean bus x minus 50; for
        // example, busses at 150 and 250 give x 150.
        y = my + dy;

        for (Object ecu : topos.getEcus()) {
            if ((ecuN.get(ecu) != null) && !ecuN.get(ecu).equals(1)) {
                topos.setEcuLocation(ecu, new Point(ecuX.get(ecu) / ecuN.get(ecu) - 50, y));
                y += dy;
            }
        }
    }
}
