/*
 * Lays out ECUs and busses by simulated forces. computeNodes() wraps every ECU and bus of a
 * BusTopology in a force node and records which ECUs each bus connects. The overridden
 * computeForce() supplies the pairwise forces to the inherited layout(nodes), and placeNodes()
 * then writes the positions back. Busses push each other apart through their end points. Each ECU
 * is pushed off every bus and is also pulled toward the busses it is connected to. A bus is
 * tracked as its two end points and moved as a rigid whole.
 */
package de.tellevo.bustopologie;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Force based layout for ecus and busses. Inter- and intra-cluster
 * relationships are not considered.
 * 
 *
 */
public class ForceBasedLayout extends AbstractForceBasedLayout {

    /**
     * TNode for a bus, represented by its two end points.
     * 
     * 
     */
    static class TBus extends TNode {
        final Pair p1 = new Pair();
        final Pair p2 = new Pair();

        final Object bus;

        /**
         * ECUs connected to this bus; only these feel the attraction in computeForce().
         */
        final Set<TEcu> ecus = new HashSet<>();

        TBus(BusTopology top, Object bus) {
            this.bus = bus;

            // Takes the first two location points, so the list needs at least two entries; move()
            // shifts both by the same amount so the bus keeps its shape.
            List<Point> points = top.getBusLocation(bus);
            p1.x = points.get(0).x;
            p1.y = points.get(0).y;
            p2.x = points.get(1).x;
            p2.y = points.get(1).y;
        }

        @Override
        void move(Pair d) {
            p1.add(d);
            p2.add(d);
        }

        @Override
        void setLocation(BusTopology top) {
            // Moves the real bus by the rounded offset between the simulated first end point and
            // its current first point; for example, p1.x 152.6 against 150 shifts it by 3.
            Point p = top.getBusLocation(bus).get(0);
            top.move(bus, (int) Math.round(p1.x - p.x), (int) Math.round(p1.y - p.y));
        }

        @Override
        public String toString() {
            return bus.toString();
        }

    }

    /**
     * computes repulsion between two busses
     */
    private static Pair repulsionBetweenBusses(TBus bus1, TBus bus2) {
        Pair res = new Pair(0, 0);

        // Each of the four end-point pairings contributes a repulsion with the same parameter 50,
        // and the results are summed.
        final double distanz = 50;
        res.add(repulsion(bus1.p1, bus2.p1, distanz));
        res.add(repulsion(bus1.p1, bus2.p2, distanz));
        res.add(repulsion(bus1.p2, bus2.p1, distanz));
        res.add(repulsion(bus1.p2, bus2.p2, distanz));

        return res;
    }

    /**
     * computes repulsion between bus and node
     */
    private static Pair repulsionBetweenEcuAndBusOpt(TEcu ecu, TBus bus) {
        Pair ep = ecu.center;

        final double eq = 1000;

        // The branches treat the bus as a vertical segment at x = p1.x with p1 above p2. Above or
        // below it, the ECU is pushed from the nearer end point; beside it, the ECU is pushed only
        // horizontally.
        if (ep.y < bus.p1.y) {
            return repulsion(ep, bus.p1, eq);
        } else if (ep.y > bus.p2.y) {
            return repulsion(ep, bus.p2, eq);
        } else {
            // Only the horizontal offset from the bus line is passed, so no vertical push arises
            // while the ECU is level with the bus.
            return repulsion(ep.x - bus.p1.x, 0, eq);
        }
    }

    /**
     * computes attraction between bus and node. Attraction aims to keep the
     * ecus over their busses
     */
    private static Pair attractionBetweenEcuAndBusOpt(TEcu ecu, TBus bus) {
        Pair ep = ecu.center;

        if (ep.y < bus.p1.y) {
            return attraction(ep, bus.p1);
        } else if (ep.y > bus.p2.y) {
            return attraction(ep, bus.p2);
        } else {
            // A linear pull toward the bus line; for example, an ECU at x 100 beside a bus at x
            // 150 gets (0.3, 0).
            final double A = 0.006;
            return new Pair(A * (bus.p1.x - ep.x), 0);
        }
    }

    private static Pair attraction(Pair p1, Pair p2) {
        if ((p1 != null) && (p2 != null)) {
            double dx = p2.x - p1.x;
            double dy = p2.y - p1.y;
            // A linear spring whose force grows with distance; for example, an offset of (50,
            // -100) gives (0.3, -0.6). Null points give no force.
            final double f = 0.006; // attraction factor
            return new Pair(f * dx, f * dy);
        } else {
            return new Pair(0, 0);
        }
    }

    /**
     * Inserts two ecus in a bus (topo names all equal)
     */
    public static void insertSimpleModel(BusTopology top) {
        String bus = "bus";
        String[] node = { "n1", "n2", "n3", "n4", "n5", "n6", "n7", "n8" };

        top.addBus(bus, bus);

        int x = 0;
        // Only the first two names are used; the ECUs land at (0,0) and (50,50), both connected to
        // the one bus.
        for (int i = 0; i < 2; i++) {
            top.addEcu(node[i], node[i]);
            top.setEcuLocation(node[i], new Point(x * 50, x * 50));
            top.addConnection(node[i], bus);
            x++;
        }
    }

    /**
     * Computes TNodes for all Ecus and Busses
     * 
     * @param topos
     * @return ecus and busses as list of TNode
     */
    List<TNode> computeNodes(BusTopology topos) {
        Map<Object, TEcu> ecus = new HashMap<>();
        Map<Object, TBus> busses = new HashMap<>();

        for (Object ecu : topos.getEcus()) {
            // ECU nodes are built first, so each bus links the same TEcu instances that go into
            // the node list.
            ecus.put(ecu, new TEcu(topos, ecu));
        }
        for (Object bus : topos.getBusses()) {
            TBus b = new TBus(topos, bus);
            busses.put(bus, b);
            for (Object ecu : topos.getConnectedEcus(bus)) {
                b.ecus.add(ecus.get(ecu));
            }
        }

        // ECU nodes come before bus nodes; the order within each group follows HashMap iteration.
        List<TNode> nodes = new ArrayList<>(ecus.values());
        nodes.addAll(busses.values());

        return nodes;
    }

    @Override
    Pair computeForce(TNode n1, TNode n2) {
        if (n1 instanceof TBus && n2 instanceof TBus) {
            return repulsionBetweenBusses((TBus) n1, (TBus) n2);
        } else if (n1 instanceof TBus && n2 instanceof TEcu) {
            // A bus/ECU pair reuses the ECU/bus computation with the force negated.
            return computeForce(n2, n1).minus();
        } else if (n1 instanceof TEcu && n2 instanceof TBus) {
            TEcu ecu = (TEcu) n1;
            TBus bus = (TBus) n2;
            Pair res = repulsionBetweenEcuAndBusOpt(ecu, bus);
            // Only ECUs connected to this bus are attracted; unconnected ones feel repulsion
            // alone.
            if (bus.ecus.contains(ecu)) {
                res.add(attractionBetweenEcuAndBusOpt(ecu, bus));
            }
            return res;
        } else {
            // Other pairs, such as two ECUs, use the base class force.
            return super.computeForce(n1, n2);
        }
    }

    /**
     * Aligns ecus connected to busses
     * 
     * @param topos
     */
    public void layout(BusTopology topos) {

        List<TNode> nodes = computeNodes(topos);

        // placeNodes() runs after layout(nodes), so the final simulated positions are the ones
        // written to topos.
        layout(nodes);

        placeNodes(topos, nodes);
    }

}
