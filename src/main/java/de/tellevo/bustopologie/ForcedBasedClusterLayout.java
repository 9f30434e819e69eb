/*
 * Arranges a bus topology in two stages using simulated forces over bounding rectangles. In the
 * first stage, each connected component is handled on its own: each bus with its ECUs becomes one
 * cluster node and each gateway ECU becomes its own node. Clusters repel each other, gateways
 * repel clusters and other gateways, and a gateway is also pulled toward the clusters it links. In
 * the second stage, each whole component becomes one node, and components are drawn together until
 * within 10 units while overlaps push them apart. After each stage, placeNodes() moves every
 * object by the shift of its node's centre.
 */
package de.tellevo.bustopologie;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * Force based cluster layout. Clusters, gateways and connected components are
 * arranged by a force based layout.
 * 
 *
 */
public class ForcedBasedClusterLayout extends AbstractForceBasedLayout {

    /**
     * TNode for a set of objects, represented by their bounding rectangle.
     * 
     * 
     */
    abstract static class TSet extends TNode {
        /**
         * The bounding box tracked during the simulation. c is its centre and moves with it, while
         * orgc keeps the starting centre for setLocation().
         */
        Rectangle2D.Double r = new Rectangle2D.Double();
        Pair c = new Pair();
        Pair orgc = new Pair();

        protected abstract Collection<Object> objects();

        /**
         * Needs at least one object: rec starts null and is only set inside the loop, so reading
         * rec.x would otherwise throw.
         */
        protected void init(BusTopology topos, Collection<Object> objs) {

            Rectangle rec = null;

            for (Object o : objs) {
                if (rec == null) {
                    rec = topos.getBorder(o);
                } else {
                    // Takes the union of each object's border; for example, (0,0,10,10) and
                    // (20,5,10,10) give (0,0,30,15).
                    rec = rec.union(topos.getBorder(o));
                }
            }

            r = new Rectangle2D.Double(rec.x, rec.y, rec.width, rec.height);
            orgc = new Pair(r.getCenterX(), r.getCenterY());
            c = new Pair(r.getCenterX(), r.getCenterY());
        }

        @Override
        void move(Pair d) {
            r.x += d.x;
            r.y += d.y;
            c.x += d.x;
            c.y += d.y;
        }

        @Override
        void setLocation(BusTopology top) {
            // moves objects relative to their new center
            int dx = (int) Math.round(c.x - orgc.x);
            int dy = (int) Math.round(c.y - orgc.y);
            for (Object o : objects()) {
                top.move(o, dx, dy);
            }
        }
    }

    static class TCL extends TSet {
        final Object bus;
        final Collection<Object> ecus;

        TCL(BusTopology topos, Object bus, Collection<Object> ecus) {
            this.bus = bus;
            this.ecus = ecus;
            // init() runs after bus and ecus are assigned because objects() reads them; TGW and
            // TCC keep the same order for ecu and cc.
            init(topos, objects());
        }

        @Override
        protected Collection<Object> objects() {
            // Builds a fresh list on each call, so adding the bus leaves ecus unchanged.
            Collection<Object> res = new ArrayList<>(ecus);
            res.add(bus);
            return res;
        }

        @Override
        public String toString() {
            return bus.toString();
        }
    }

    static class TGW extends TSet {
        final Object ecu;
        /**
         * The clusters this gateway links; layout() fills this after construction, and
         * forceBetweenGWAndCluster() uses it for the pull.
         */
        final List<TCL> clusters = new ArrayList<>();

        TGW(BusTopology topos, Object ecu) {
            this.ecu = ecu;
            init(topos, objects());
        }

        @Override
        protected Collection<Object> objects() {
            return Collections.singleton(ecu);
        }

        @Override
        public String toString() {
            return ecu.toString();
        }
    }

    static class TCC extends TSet {
        final LayoutHelper.CC cc;

        TCC(BusTopology topos, LayoutHelper.CC cc) {
            this.cc = cc;
            init(topos, objects());
        }

        @Override
        protected Collection<Object> objects() {
            // Collects every gateway ECU, bus and cluster ECU of the component, so the bounding
            // box covers the whole component.
            Collection<Object> res = new ArrayList<>();
            for (LayoutHelper.GW gw : cc.gateways) {
                res.add(gw.ecu);
            }
            for (LayoutHelper.CL cl : cc.clusters) {
                res.add(cl.bus);
                res.addAll(cl.ecus);
            }
            return res;
        }

    }

    /**
     * Returns the signed horizontal gap between r1 and r2 beyond a margin f. It is positive when
     * r2 lies right of r1, negative when r2 lies left, and 0 when they overlap or are within f.
     * Example: r1 at x 0 with width 10 and r2 at x 30 with f 0 gives 20; r2 at x -40 with width 10
     * gives -30.
     */
    private static double distanceX(Rectangle2D.Double r1, Rectangle2D.Double r2, double f) {
        if (r1.x + r1.width + f < r2.x) {
            return r2.x - (r1.x + r1.width + f);
        } else if (r2.x + r2.width + f < r1.x) {
            return r2.x + r2.width + f - r1.x;
        } else {
            return 0;
        }
    }

    /**
     * Works like distanceX on the vertical axis.
     */
    private static double distanceY(Rectangle2D.Double r1, Rectangle2D.Double r2, double f) {
        if (r1.y + r1.height + f < r2.y) {
            return r2.y - (r1.y + r1.height + f);
        } else if (r2.y + r2.height + f < r1.y) {
            return r2.y + r2.height + f - r1.y;
        } else {
            return 0;
        }
    }

    /**
     * computes vector based repulsion between two clusters (if disjoint)
     */
    private static Pair repulsionBetweenDisjointSets(TSet c1, TSet c2) {
        double dx = distanceX(c1.r, c2.r, 0);
        double dy = distanceY(c1.r, c2.r, 0);

        // Negating the gap turns it into a vector from c2 toward c1, which is passed to repulsion
        // with parameter 500.
        return repulsion(-dx, -dy, 500);
    }

    /**
     * computes center based repulsion between two clusters (if intersecting)
     */
    private static Pair repulsionBetweenIntersectingSets(TSet c1, TSet c2) {
        // Returns the unit vector between the centres, halved: centres (10,0) and (0,0) give (0.5,
        // 0) whatever the overlap depth.
        double dx = c1.c.x - c2.c.x;
        double dy = c1.c.y - c2.c.y;
        double l = Math.sqrt(dx * dx + dy * dy) * 2;
        return new Pair(dx / l, dy / l);
    }

    /**
     * computes either disjoint or intersecting force
     */
    private static Pair repulsionBetweenSets(TSet c1, TSet c2) {
        // Intersecting boxes overlap on both axes, so both gaps would be 0; the centre-based push
        // is used instead.
        if (c1.r.intersects(c2.r)) {
            return repulsionBetweenIntersectingSets(c1, c2);
        } else {
            return repulsionBetweenDisjointSets(c1, c2);
        }
    }

    /**
     * computes forces between a Gateway and a Cluster
     */
    private static Pair forceBetweenGWAndCluster(TGW gw, TCL cl) {
        if (gw.r.intersects(cl.r)) {
            return repulsionBetweenIntersectingSets(gw, cl);
        } else {
            Pair f = repulsionBetweenDisjointSets(gw, cl);
            // Linked clusters add a pull proportional to the gap beyond 20 units; for example, an
            // x gap of 120 gives 0.01 * 100 = 1.0 on top of the repulsion.
            if (gw.clusters.contains(cl)) {
                double dx = distanceX(gw.r, cl.r, 20);
                double dy = distanceY(gw.r, cl.r, 20);
                f.x += 0.01 * dx;
                f.y += 0.01 * dy;
            }
            return f;
        }
    }

    /**
     * computes forces between two CCs
     */
    private static Pair forceBetweenCCs(TCC cc1, TCC cc2) {
        if (cc1.r.intersects(cc2.r)) {
            return repulsionBetweenIntersectingSets(cc1, cc2);
        } else {
            double dx = distanceX(cc1.r, cc2.r, 10);
            double dy = distanceY(cc1.r, cc2.r, 10);

            // Disjoint components are only attracted, at 0.06 per unit of gap beyond 10. Gaps of
            // 10 or less give no force, and overlaps are pushed apart. For example, an x gap of 60
            // yields 3.0.
            return new Pair(0.06 * dx, 0.06 * dy);
        }
    }

    @Override
    Pair computeForce(TNode n1, TNode n2) {
        if (n1 instanceof TCL && n2 instanceof TCL) {
            // clusters
            return repulsionBetweenSets((TCL) n1, (TCL) n2);
        } else if (n1 instanceof TGW && n2 instanceof TCL) {
            // gateways and clusters
            return forceBetweenGWAndCluster((TGW) n1, (TCL) n2);
        } else if (n1 instanceof TCL && n2 instanceof TGW) {
            // A cluster/gateway pair reuses the gateway/cluster force, negated.
            return computeForce(n2, n1).minus();
        } else if (n1 instanceof TCC && n2 instanceof TCC) {
            // try to separate ccs.
            return forceBetweenCCs((TCC) n1, (TCC) n2);
        } else if (n1 instanceof TGW && n2 instanceof TGW) {
            return repulsionBetweenSets((TGW) n1, (TGW) n2);
        } else {
            // Any remaining pair goes to the base class.
            return super.computeForce(n1, n2);
        }
    }

    /**
     * Computes a force based layout for the clusters and gateways of one
     * connected component
     * 
     * @param topos
     * @param cls
     * @param gws
     */
    public void layout(BusTopology topos, Collection<LayoutHelper.CL> cls, Collection<LayoutHelper.GW> gws) {
        // Maps each cluster to its node so that gateways link the very TCL instances placed in the
        // node list.
        Map<LayoutHelper.CL, TCL> clusters = new HashMap<>();

        List<TNode> nodes = new ArrayList<>();

        // create clusters
        for (LayoutHelper.CL cl : cls) {
            TCL tcl = new TCL(topos, cl.bus, cl.ecus);
            clusters.put(cl, tcl);
            nodes.add(tcl);
        }

        for (LayoutHelper.GW gw : gws) {
            TGW tgw = new TGW(topos, gw.ecu);
            for (LayoutHelper.CL cl : gw.clusters) {
                tgw.clusters.add(clusters.get(cl));
            }
            nodes.add(tgw);
        }

        layout(nodes);

        placeNodes(topos, nodes);
    }

    /**
     * Computes a force based layout for the position of CCs
     * 
     * @param topos
     * @param ccs
     */
    public void arrangeConnectedComponents(BusTopology topos, Collection<LayoutHelper.CC> ccs) {
        List<TNode> nodes = new ArrayList<>();

        // create elements for each component
        for (LayoutHelper.CC cc : ccs) {
            // Component boxes are measured here, so they reflect any moves made earlier.
            nodes.add(new TCC(topos, cc));
        }

        layout(nodes);

        placeNodes(topos, nodes);
    }

    // force based layout for clusters and ccs
    public void layout(BusTopology topos, Collection<LayoutHelper.CC> ccs) {
        // first layout within clusters
        for (LayoutHelper.CC cc : ccs) {
            // Clusters inside each component are placed first, so the component boxes built
            // afterwards enclose the rearranged objects.
            layout(topos, cc.clusters, cc.gateways);
        }

        // now layout among each other
        arrangeConnectedComponents(topos, ccs);
    }

}
