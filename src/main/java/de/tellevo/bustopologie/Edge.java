/*
 * Represents a drawable connection between one ECU node and one bus node. update() picks the bus
 * segment whose bounding rectangle lies nearest the ECU, asks the ECU for the line to that
 * segment, and stores the two end points, or clears them when no segment qualifies.
 * computePolygon() turns those end points into a closed outline of the edge's thickness,
 * optionally with arrow heads. draw() fills and outlines that shape with colours resolved through
 * the owning BusTopology. The edge rejects direct edits and offers no popup items.
 */
package de.tellevo.bustopologie;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.util.Collections;
import java.util.List;

import javax.swing.JMenuItem;

/**
 * 
 * Edges (connections) in Bus topology graph. Edges are updated based on
 * BusNode and EcuNode and may be drawn with arrows at either end.
 * 
 *
 */
class Edge extends Straight implements GraphObject {

    private final BusTopology busTopology;
    EcuNode ecu;
    BusNode bus;
    boolean arrow1 = false;     // arrow at first end point
    boolean arrow2 = false;     // arrow at second end point
    /**
     * A null border or inner colour makes draw() fall back to the bus background colour.
     */
    Color border = null;
    Color inner = null;

    Edge(BusTopology busTopology, final EcuNode e, final BusNode b) {
        this.busTopology = busTopology;
        // Thickness follows the bus; arrows stay off and both colours stay null, so draw() uses
        // bus.bg.
        width = b.width;
        ecu = e;
        bus = b;
        // Runs last because update() reads ecu and bus, which must already be assigned.
        update();
    }

    Edge(BusTopology busTopology, final EcuNode e, final BusNode b, int width, boolean arrow1, boolean arrow2, Color border, Color inner) {
        this.busTopology = busTopology;
        this.ecu = e;
        this.bus = b;
        this.arrow1 = arrow1;
        this.arrow2 = arrow2;
        this.width = width;
        this.border = border;
        this.inner = inner;
        update();
    }

    /**
     * Finds the closest bus segment and sets the edge between the ecu node and
     * this segment
     * 
     * @return whether this edge changed
     */
    public boolean update() {

        BusNode.Segment seg = null;
        // The linear scan keeps the first segment with the strictly smallest distance, so ties go
        // to the lower index.
        double min = Double.MAX_VALUE;

        for (int i = 0; i < bus.segmentCount(); i++) {
            BusNode.Segment s = bus.getSegment(i);
            double dst = ecu.distanceToRectangle(s.getMinX(), s.getMaxX(), s.getMinY(), s.getMaxY());
            if (dst < min) {
                seg = s;
                min = dst;
            }
        }
        // seg is null if there are no segments or no finite distance was found;
        // an overlapping ecu (distance 0) gets no edge
        if ((seg != null) && (min > 0)) {
            BusTopology.Pair<Point> pp = ecu.lineToRectangle(seg.getMinX(), seg.getMaxX(), seg.getMinY(), seg.getMaxY(), seg.width);
            // Reports a change when either end point differs; a null current end point counts as
            // changed because Point.equals(null) is false.
            boolean res = !pp.t1.equals(p1) || !pp.t2.equals(p2);
            set(pp.t1, pp.t2);
            return res;
        } else {
            // Reports a change only if the edge had an end point that is now cleared.
            boolean res = (p1 != null) || (p2 != null);
            set(null, null);
            return res;
        }
    }

    @Override
    protected void computePolygon() {
        if ((p1 != null) && (p2 != null)) {
            pol = new Path2D.Double();

            double dx = p2.x - p1.x;
            double dy = p2.y - p1.y;
            double length = Math.sqrt(dx * dx + dy * dy);
            // (ddx, ddy) has length width, and its perpendicular (-ddy, ddx) offsets each side, so
            // the outline is 2*width thick. Example: width 2, p1 (0,0), p2 (100,0) gives ddx 2,
            // ddy 0 and corners (0,2), (0,-2), (100,-2), (100,2).
            double ddx = width * dx / length; // direction scaled to edge width
            double ddy = width * dy / length;

            // Arrow tips stop bus.width+1 short of their end point along the line.
            double ddx1 = (bus.width + 1) * dx / length; // scaled to bus width
            double ddy1 = (bus.width + 1) * dy / length;

            double ddx2 = (width + 3) * dx / length;     // width +3
            double ddy2 = (width + 3) * dy / length;

            // Arrow bases sit width+13 in from the end point, and the barbs reach width+3 to each
            // side, 3 beyond the shaft.
            double ddx3 = (width + 10 + 3) * dx / length; // width +13
            double ddy3 = (width + 10 + 3) * dy / length;

            // Both arrow branches emit their points in the same rotational order as the plain
            // ends, so the closed path runs once around the shape without crossing itself.
            if (arrow1) {
                double xb = p1.x + ddx3;
                double yb = p1.y + ddy3;
                pol.moveTo(xb - ddy, yb + ddx);
                pol.lineTo(xb - ddy2, yb + ddx2);
                pol.lineTo(p1.x + ddx1, p1.y + ddy1);
                pol.lineTo(xb + ddy2, yb - ddx2);
                pol.lineTo(xb + ddy, yb - ddx);
            } else {
                pol.moveTo(p1.x - ddy, p1.y + ddx);
                pol.lineTo(p1.x + ddy, p1.y - ddx);
            }
            if (arrow2) {
                double xb = p2.x - ddx3;
                double yb = p2.y - ddy3;
                pol.lineTo(xb + ddy, yb - ddx);
                pol.lineTo(xb + ddy2, yb - ddx2);
                pol.lineTo(p2.x - ddx1, p2.y - ddy1);
                pol.lineTo(xb - ddy2, yb + ddx2);
                pol.lineTo(xb - ddy, yb + ddx);
            } else {
                pol.lineTo(p2.x + ddy, p2.y - ddx);
                pol.lineTo(p2.x - ddy, p2.y + ddx);
            }
            pol.closePath();
        } else {
            // Without both end points there is nothing to draw; draw() checks pol for null.
            pol = null;
        }
    }

    @Override
    public boolean modify(final int pDx, final int pDy, final boolean multiselection) {
        // Edges reject dragging and resizing; their geometry comes from update().
        return false;
    }

    @Override
    public boolean acceptModification(int pX, int pY, boolean multiselection) {
        return false;
    }

    @Override
    public boolean finishModification(final int x, final int y, final boolean multiselection) {
        return false;
    }

    @Override
    public void draw(final Graphics2D g, final State state) {
        if (pol != null) {
            // A 1-pixel, butt-capped stroke outlines the filled shape.
            g.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, 0));
            g.setPaint(busTopology.getColor(inner == null ? bus.bg : inner, state));
            g.fill(pol);
            g.setPaint(busTopology.getColor(border == null ? bus.bg : border, state));
            g.draw(pol);
            // A selected edge also gets its centre line drawn with the topology's selection stroke
            // and colour.
            if (state == State.SELECTED) {
                g.setStroke(busTopology.selectionStroke);
                g.setPaint(busTopology.selectionColor);
                g.draw(new Line2D.Double(p1, p2));
            }
        }
    }

    @Override
    public List<JMenuItem> popupMenuItems(int x, int y) {
        return Collections.emptyList();
    }

}
