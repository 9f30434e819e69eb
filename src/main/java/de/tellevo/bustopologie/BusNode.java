/*
 * A bus is kept as an axis-aligned polyline of grid points in pos. It is drawn as one thick
 * stroke, hit-tested and bounded through Segment objects that getSegment builds on demand from
 * consecutive points, and can be moved whole, reshaped at a corner or extended from an end.
 * acceptModification records modIdx, extend and modSeg for the handle that was hit, and mod reads
 * them, so it must be called first. setLocation, move and the segment add and delete methods
 * report the new geometry through busTopology.updateConnections. cluster finds the ECUs linked
 * only to this bus, and the selection and layout menu actions use it.
 */
package de.tellevo.bustopologie;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Represents busses in the graph:
 * A bus is an orthogonal, piecewise straight polygon.
 */
class BusNode extends MovableNode {

	/**
	 * The base polygon.
	 * Use setLocation to change it.
	 */
	ArrayList<Point> pos = new  ArrayList<Point> (Arrays.asList(new Point(300,300), new Point(300,500)));
	// half width of the bus segments, the drawn line is 2 * width + 1 wide
	int width = 3;

	// ----
	// modification mode
	// ----

	// if the user is drawing off the bus the bus should be extended
	boolean extend;
	// which corner point is modified
	int modIdx;
	// segment at the extended end, only used if extend is true
	int modSeg;

	private final BusTopology busTopology;

	/**
	 * Create a new bus with 1 segment
	 */
	BusNode(BusTopology busTopology, Object obj, String n, Color bg, int w) {
		// pos keeps its default two-point vertical polyline from (300,300) to (300,500) until
		// setLocation replaces it.
		super(busTopology, obj);
		this.busTopology = busTopology;
		name = n;
		this.bg = bg;
		this.width = w;
	}

	// deep copy of the polyline
	@Override
	public BusNode clone() {
		// The list is rebuilt with cloned points because mod and move change Point objects in
		// place, and those edits would otherwise reach the original.
		BusNode c = (BusNode) super.clone();
		c.pos = new ArrayList<Point>();
		for (Point p :pos) { c.pos.add((Point) p.clone());}
		return c;
	}

	/**
	 * set location to the polyline given
	 * @param ps
	 * @throws IllegalArgumentException if given polyline is not valid:
	 * fewer than 2 points, segments of zero length, diagonal segments,
	 * or segments not alternating between horizontal and vertical.
	 */
	public void setLocation(Point... ps) {
		// pos is cleared before validation finishes, so a rejected polyline leaves pos holding the
		// points accepted before the failing one, and the given Point objects are stored as they
		// are, not copied.
		if(ps.length <= 1) throw new IllegalArgumentException("at least 2 points expected");
		pos.clear();
		pos.add(ps[0]);
		// vertical is the orientation of the previous segment, null before the first one; for
		// example, (0,0),(0,10),(20,10) is accepted, while (0,0),(0,10),(0,20) throws for
		// consecutive vertical segments.
		Boolean vertical = null;
		for (int i = 1; i< ps.length; i++) {
			if(ps[i].x == ps[i-1].x) {
				if(ps[i].y==ps[i-1].y) throw new IllegalArgumentException("bus segment with zero length");
				if(vertical != null && vertical.booleanValue()) throw new IllegalArgumentException("consecutive vertical bus segments");
				vertical = true;
			} else if (ps[i].y==ps[i-1].y) {
				if(vertical != null && !vertical.booleanValue()) throw new IllegalArgumentException("consecutive horizontal bus segments");
				vertical = false;
			} else throw new IllegalArgumentException("diagonal bus segments");
			pos.add(ps[i]);
		}
		busTopology.updateConnections(this);
	}

	/**
	 * A line-segment with the BusNode's width
	 */
	public final class Segment extends Straight {
		public Segment(Point p1, Point p2) {
			assert(p1.x==p2.x || p1.y==p2.y);
			// The width is taken from the bus when the segment is built, so a later change to the
			// bus width needs new segments.
			width = BusNode.this.width;
			set(p1, p2);
		}
		@Override
		protected void computePolygon() {
			// The polygon is the segment widened by width on each side and lengthened by width
			// past each end; for p1=(0,0), p2=(10,0) and width 3, ddx=3 and ddy=0, which gives
			// corners (-3,3),(-3,-3),(13,-3),(13,3).
			if(p1==null || p2==null) { pol=null; return; }
			pol = new Path2D.Double();
			double dx = p2.x-p1.x;
			double dy = p2.y-p1.y;
			double length = Math.sqrt(dx*dx + dy*dy);
			double ddx = width*dx / length;
			double ddy = width*dy / length;
			pol.moveTo(p1.x-ddx-ddy, p1.y-ddy+ddx);
			pol.lineTo(p1.x-ddx+ddy, p1.y-ddy-ddx);
			pol.lineTo(p2.x+ddx+ddy, p2.y+ddy-ddx);
			pol.lineTo(p2.x+ddx-ddy, p2.y+ddy+ddx);
			pol.closePath();
		}
		int getMinX() { return p1.x<=p2.x ? p1.x : p2.x; }
		int getMaxX() { return p1.x>=p2.x ? p1.x : p2.x; }
		int getMinY() { return p1.y<=p2.y ? p1.y : p2.y; }
		int getMaxY() { return p1.y>=p2.y ? p1.y : p2.y; }
		/**
		 * Segments are axis-aligned, so a segment that is not vertical is horizontal.
		 */
		boolean isVertical() { return p1.x==p2.x; }
	}

	/**
	 * @return the number of segments of this bus
	 */
	public int segmentCount() { return pos.size()-1; }

	/**
	 * @param i index of segment to construct
	 * @return segment i.e. i'st line of the polyline
	 */
	public Segment getSegment(int i) {
		// A fresh Segment is built on each call, and it shares the Point objects of pos; i runs
		// from 0 to segmentCount()-1.
		return new Segment(pos.get(i), pos.get(i+1));
	}

	/**
	 * remove points from polyline not being corner points
	 */
	public void cleanup() {
		// Only interior points equal to a neighbour are dropped, and both ends are always kept;
		// for example, (0,0),(0,0),(0,50),(40,50) becomes (0,0),(0,50),(40,50).
		ArrayList<Point> keep = new ArrayList<Point>();
		keep.add(pos.get(0));
		for (int i=1; i<pos.size()-1; i++) {
			if(!pos.get(i).equals(pos.get(i-1)) && !pos.get(i).equals(pos.get(i+1))) {
				keep.add(pos.get(i));
			}
		}
		keep.add(pos.get(pos.size()-1));
		pos = keep;
	}

	@Override
	public boolean contains(int x, int y) {
		// Corner handles are tested before the segment polygons, so a click near a corner handle
		// counts as a hit.
		for (Point p : pos) if(busTopology.hitPoint(p, x, y)) return true;
		for (int i = 0; i < segmentCount(); i++) {
			if (getSegment(i).contains(x, y)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void draw(Graphics2D g, GraphObject.State state) {
		// borders
		Path2D path = new Path2D.Double();
		// The stroke width 2*width+1 matches the Segment polygon, and the round caps reach width
		// past each end, as the polygon does.
		path.moveTo(pos.get(0).x, pos.get(0).y);
		for (int i = 1; i < pos.size(); i++) {
			path.lineTo(pos.get(i).x, pos.get(i).y);
		}
		g.setPaint(busTopology.getColor(bg, state));
		g.setStroke(new BasicStroke(2*width+1,BasicStroke.CAP_ROUND,BasicStroke.JOIN_MITER));
		g.draw(path);

		// The selection outline and a handle at each point are drawn over the bus stroke.
		if (state == GraphObject.State.SELECTED) {
			g.setPaint(busTopology.selectionColor);
			g.setStroke(busTopology.selectionStroke);
			g.draw(path);
			for (Point p : pos) {
				busTopology.drawSelectionPoint(g, p);
			}
		}

		// labels
		if (name != null && busTopology.markBusses.isSelected()) {
			// Ties keep the earlier segment because the comparison is strict, and lengths are cut
			// to int; with a name 60 wide, horizontal segments of 50 and 40 and a vertical one of
			// 100, hLen is 50 < 60, so the label goes on the vertical segment.
			FontMetrics metrics = g.getFontMetrics();
			int w = metrics.stringWidth(name);
			Segment hl = null;
			Segment ml = null;
			int hLen = 0;
			int mLen = 0;
			// longest horizontal segment and longest segment overall
			for (int i = 0; i < segmentCount(); i++) {
				Segment s = getSegment(i);
				if (!s.isVertical() && (hl == null || hLen < s.length())) {
					hLen = (int) s.length(); hl = s;
				}
				if (ml == null || mLen < s.length()) {
					mLen = (int) s.length(); ml = s;
				}
			}
			// label is mostly horizontal, so take largest horizontal segment if long enough
			Segment s = (hl != null && w <= hLen ? hl : ml);
			Point2D.Double p = s.center();
			g.setPaint(busTopology.getColor(fg, state));
			if (s.isVertical()) {
				// The text baseline lies on the stroke's left edge, half of 2*width+1 from the
				// centre line, and starts w/2 above the centre, so the text rotated clockwise runs
				// down across the bus centred on the segment; rotating back restores the
				// transform.
				p.x = p.x - width - 0.5; p.y-=w/2.0;
				g.rotate(Math.PI/2, p.x, p.y);
				g.drawString(name, (float) p.x, (float) p.y);
				g.rotate(-Math.PI / 2, p.x, p.y);
			} else {
				// The baseline lies on the stroke's lower edge, and the text starts w/2 left of
				// the centre, so it is centred over the bus.
				p.y = p.y + width + 0.5; p.x-=w/2.0;
				g.drawString(name, (float) p.x, (float) p.y);
			}
		}
	}

	@Override
	public Rectangle getBorder() {
		// The starting rectangle has negative size, and Rectangle.union then returns the other
		// rectangle, so the result is the union of the segment borders alone.
		Rectangle r = new Rectangle(0, 0, -1, -1);
		for (int i = 0; i < segmentCount(); i++) {
			r = r.union(getSegment(i).getBorder());
		}
		return r;
	}

	@Override
	public boolean acceptModification(int x, int y, boolean multiselection) {
		// The first point hit wins; extending applies only to an end point and only when
		// multiselection is set.
		for(int i=0; i < pos.size(); i++) {
			if(busTopology.hitPoint(pos.get(i), x, y)) {
				modIdx = i;
				extend = multiselection && (modIdx==0 || modIdx==pos.size()-1);
				if(extend) {
					modSeg = modIdx==0 ? 0 : pos.size()-2;
					// A vertical end segment is extended by a horizontal one, so the cursor shows
					// horizontal resizing, and the reverse holds for a horizontal end segment.
					if(getSegment(modSeg).isVertical()) {
						busTopology.setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
					} else {
						busTopology.setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
					}
				} else {
					busTopology.setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
				}
				return true;
			}
		}
		return false;
	}

	@Override
	protected boolean mod(int dx, int dy, boolean multiselection) {
		Point modPoint = pos.get(modIdx);
		// The target is snapped to the grid, and false is returned when the snapped point equals
		// the current one.
		int x = busTopology.normToGrid(modPoint.x + dx);
		int y = busTopology.normToGrid(modPoint.y + dy);
		if(x == modPoint.x && y == modPoint.y) return false;
		// The new end point copies the old end and moves only across the end segment, so the added
		// segment is perpendicular; a move along the segment adds a duplicate point, which cleanup
		// removes.
		if(extend) {
			Segment seg = getSegment(modSeg);
			Point p = new Point(modPoint);
			if(seg.isVertical()) {
				p.x = x;
			} else {
				p.y = y;
			}
			if(modIdx == 0) {
				pos.add(0,p);
			} else {
				pos.add(p);
			}
			cleanup();
			return true;
		}
		// Each neighbour shares one coordinate with modPoint, and that coordinate is moved with
		// it; this must happen before modPoint changes because adaptNeighbours compares against
		// the old values. For example, moving the middle of (0,0),(0,100),(100,100) to (20,120)
		// gives (20,0),(20,120),(100,120).
		if(modIdx>0) {
			adaptNeighbours(modPoint, pos.get(modIdx-1), x, y);
		}
		if(modIdx+1 < pos.size()) {
			adaptNeighbours(modPoint, pos.get(modIdx+1), x, y);
		}
		modPoint.x = x;
		modPoint.y = y;
		cleanup();
		return true;
	}

	/**
	 * @return all ECUs connected to this bus only,
	 * not to any other bus
	 */
	public Set<EcuNode> cluster() {
		// An ECU that has any edge to another bus is dropped, and an ECU with no edges never
		// appears.
		Set<EcuNode> others = new HashSet<EcuNode>();
		Set<EcuNode> these = new HashSet<EcuNode>();
		for (Edge c : busTopology.conns) {
			if (c.bus == this) these.add(c.ecu); else others.add(c.ecu);
		}
		these.removeAll(others);
		return these;
	}

	/**
	 * replace the selection by this bus and its cluster of ECUs
	 */
	public void selectBusAndEcus() {
		busTopology.selection.clear();
		busTopology.selection.add(this);
		busTopology.selection.addAll(cluster());
	}

	/**
	 * call LayoutHelper to arrange this bus and its cluster of ECUs
	 * @see de.tellevo.bustopologie.LayoutHelper
	 * @param d bus distribution
	 */
	public void layoutCluster(LayoutHelper.Distribution d) {
		// Nothing happens without a layoutHelper; the helper receives the model objects (obj), not
		// the nodes.
		if(busTopology.layoutHelper!=null) {
			ArrayList<Object> ecus = new ArrayList<Object>();
			for (EcuNode ecu : cluster()) {
				ecus.add(ecu.obj);
			}
			busTopology.storeState();
			busTopology.layoutHelper.layoutCluster(busTopology, obj, ecus, d);
		}
	}

	public void addSegmentAtBeginning(int length) {
		Point p = pos.get(0);
		// The new segment is perpendicular to the first one, and a positive length puts it to the
		// right or downward; for a vertical first segment starting at (300,300) with length 50,
		// (350,300) is inserted at index 0.
		if (getSegment(0).isVertical()) {
			pos.add(0, new Point(p.x+length, p.y));
		} else {
			pos.add(0, new Point(p.x, p.y+length));
		}
		busTopology.updateConnections(this);
	}

	public void addSegmentAtEnd(int length) {
		Point p = pos.get(pos.size()-1);
		// This mirrors addSegmentAtBeginning, using the last segment (index pos.size()-2) and
		// appending the new point.
		if (getSegment(pos.size()-2).isVertical()) {
			pos.add(new Point(p.x+length, p.y));
		} else {
			pos.add(new Point(p.x, p.y+length));
		}
		busTopology.updateConnections(this);
	}

	public void deleteFirstSegment() {
		// At least two points, and so one segment, always remain.
		if (pos.size()>2) {
			pos.remove(0);
			busTopology.updateConnections(this);
		}
	}

	public void deleteLastSegment() {
		if (pos.size()>2) {
			pos.remove(pos.size()-1);
			busTopology.updateConnections(this);
		}
	}

	private void adaptNeighbours(Point modPoint, Point p, int x, int y) {
		if(modPoint.x == p.x) {
			assert(modPoint.y != p.y);
			p.x = x;
		} else {
			assert(modPoint.y == p.y);
			assert(modPoint.x != p.x);
			p.y = y;
		}
	}

	@Override
	public boolean move(int dx, int dy) {
		// The snapped first point decides whether anything moved; each point is then snapped on
		// its own, and since shared coordinates snap alike, the segments stay axis-aligned.
		int x = busTopology.normToGrid(pos.get(0).x + dx);
		int y = busTopology.normToGrid(pos.get(0).y + dy);
		if(x == pos.get(0).x && y == pos.get(0).y) return false;
		for (Point p : pos) {
			p.x = busTopology.normToGrid(p.x+dx);
			p.y = busTopology.normToGrid(p.y+dy);
		}
		busTopology.updateConnections(this);
		return true;
	}

	@Override
	public boolean intersects(Rectangle r) {
		for (int i = 0; i < segmentCount(); i++) {
			if (getSegment(i).intersects(r)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public List<JMenuItem> popupMenuItems(int x, int y) {
		List<JMenuItem> res = new ArrayList<JMenuItem>();
		JMenuItem m;
		m = new JMenuItem(new AbstractAction("Cluster wählen") {
			@Override
			public void actionPerformed(ActionEvent e) {
				selectBusAndEcus();
				busTopology.repaint();
			}});
		res.add(m);
		if(busTopology.layoutHelper!=null) {
			JMenu layoutMenu = new JMenu("Cluster ausrichten");
			res.add(layoutMenu);
			m = new JMenuItem(new AbstractAction("Bus rechts") {
				@Override
				public void actionPerformed(ActionEvent e) {
					layoutCluster(LayoutHelper.Distribution.RIGHT);
					busTopology.repaint();
				}});
			layoutMenu.add(m);
			m = new JMenuItem(new AbstractAction("Bus mittig") {
				@Override
				public void actionPerformed(ActionEvent e) {
					layoutCluster(LayoutHelper.Distribution.MIDDLE);
					busTopology.repaint();
				}});
			layoutMenu.add(m);
			m = new JMenuItem(new AbstractAction("Bus links") {
				@Override
				public void actionPerformed(ActionEvent e) {
					layoutCluster(LayoutHelper.Distribution.LEFT);
					busTopology.repaint();
				}});
			layoutMenu.add(m);
		}
		// Deleting is offered for the first segment, or else for the last, and only when more than
		// one segment exists; adding is offered at the first point, or else at the last, with
		// length 50.
		if (segmentCount()>1 && getSegment(0).contains(x,y)) {
			m = new JMenuItem(new AbstractAction("Segment löschen", null) {
				@Override
				public void actionPerformed(ActionEvent e) {
					deleteFirstSegment();
					busTopology.repaint();
				}});
			res.add(m);
		} else if (segmentCount()>1 && getSegment(segmentCount()-1).contains(x,y)) {
			m = new JMenuItem(new AbstractAction("Segment löschen", null) {
				@Override
				public void actionPerformed(ActionEvent e) {
					deleteLastSegment();
					busTopology.repaint();
				}});
			res.add(m);
		}
		if(busTopology.hitPoint(pos.get(0), x, y)) {
			m = new JMenuItem(new AbstractAction("Segment hinzufügen", null) {
				@Override
				public void actionPerformed(ActionEvent e) {
					addSegmentAtBeginning(50);
					busTopology.repaint();
				}});
			res.add(m);
		} else if(busTopology.hitPoint(pos.get(pos.size()-1), x, y)) {
			m = new JMenuItem(new AbstractAction("Segment hinzufügen", null) {
				@Override
				public void actionPerformed(ActionEvent e) {
					addSegmentAtEnd(50);
					busTopology.repaint();
				}});
			res.add(m);
		}
		return res;
	}
}
