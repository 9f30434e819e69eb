/*
 * An ECU is drawn as a rounded box pos with eight resize handles in modPoints, placed at the
 * corners and edge midpoints and indexed by the NW to W constants, which also index modCursors.
 * acceptModification stores the handle that was hit in modMode, and mod dispatches to modN, modS,
 * modE and modW, which snap the matching edges to the grid. The handles are recomputed after each
 * change to pos (construction, setLocation, clone, mod, move) so that hit testing and drawing
 * match the box. The location setters and move also call busTopology.updateConnections.
 * distanceToRectangle and lineToRectangle give the geometry for linking the box to a rectangular
 * span.
 */
package de.tellevo.bustopologie;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Collections;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

class EcuNode extends MovableNode {

	// modCursors is indexed by the following:

	/** NorthWest-Corner */
	private static final int NW=0;

	/** North-Border */
	private static final int N =1;

	/** NorthEast-Corner */
	private static final int NE=2;

	/** East-Border */
	private static final int E =3;

	/** SouthEast-Corner */
	private static final int SE=4;

	/** South-Border */
	private static final int S =5;

	/** SouthWest-Corner */
	private static final int SW=6;

	/** West-Border */
	private static final int W =7;

	/**
	 * The order follows the handle constants, so modCursors[modMode] is the cursor for the handle
	 * that was hit.
	 */
	private final int[] modCursors = new int[]{Cursor.NW_RESIZE_CURSOR, Cursor.N_RESIZE_CURSOR,
			Cursor.NE_RESIZE_CURSOR, Cursor.E_RESIZE_CURSOR, Cursor.SE_RESIZE_CURSOR,
			Cursor.S_RESIZE_CURSOR, Cursor.SW_RESIZE_CURSOR,
			Cursor.W_RESIZE_CURSOR};

	// ----
	// size and location

	// rectangle
	Rectangle pos = new Rectangle(100, 100, 100, 20);
	private final BusTopology busTopology;

	private Point[] modPoints = new Point[8]; // a point for every corner and every border

	/**
	 * Handles are computed at once, so contains and draw work before the first move.
	 */
	public EcuNode(BusTopology busTopology, Object obj, String name) {
		super(busTopology, obj);
		this.busTopology = busTopology;
		this.name = name;
		computeModPoints();
	}

	/** @return copy of size and location */
	public Rectangle getLocation() {
		// A copy is returned so callers cannot change pos without the handles being recomputed.
		return (Rectangle) pos.clone();
	}

	/** set size and location, compute ModPoints accordingly */
	public void setLocation(Rectangle r) {
		pos.x=r.x; pos.y=r.y; pos.width = r.width; pos.height = r.height;
		computeModPoints();
		busTopology.updateConnections(this);
	}

	/**sets only location, not size */
	public void setLocation(Point p) {
		pos.x=p.x; pos.y=p.y;
		computeModPoints();
		busTopology.updateConnections(this);
	}

	@Override
	public EcuNode clone() {
		EcuNode c = (EcuNode) super.clone();
		// The rectangle is copied and the handles rebuilt, so the clone shares no mutable geometry
		// with the original.
		c.pos = (Rectangle) pos.clone();
		c.modPoints = new Point[8];
		c.computeModPoints();
		return c;
	}

	// distance between this box and the rectangle spanned by the two intervalls
	public double distanceToRectangle(int x1, int x2, int y1, int y2) {
		// Each axis gap is zero when the spans overlap; for the box (100,100,100,20) and x
		// 250..260, y 110..110, dx=250-200=50 and dy=0, giving 50.0.
		assert(x1<=x2 && y1 <= y2);
			int dy=0, dx=0;
			if (y2 < pos.y) {
				dy=pos.y - y2;
			} else if (pos.y +pos.height < y1) {
				dy=y1-pos.y-pos.height;
			}
			if (x2 < pos.x) {
				dx=pos.x-x2;
			} else if (pos.x+pos.width < x1) {
				dx=x1 - pos.x - pos.width;
			}
			return Math.sqrt(dx*dx+dy*dy);
	}

	/** @return end points of a line connecting this box to the given intervalls */
	public BusTopology.Pair<Point> lineToRectangle(int x1, int x2, int y1, int y2, int width) {
		// The inset is at most half the box so the two bounds cannot cross; Points serve as
		// intervals for bestSpot, and its result's x fields form the first end point and its y
		// fields the second.
		int lineWidthX = Math.min(width, pos.width/2);
		int lineWidthY = Math.min(width, pos.height/2);
		Point px = BusTopology.bestSpot(new Point(pos.x+lineWidthX, pos.x+pos.width-lineWidthX), new Point(x1, x2));
		Point py = BusTopology.bestSpot(new Point(pos.y+lineWidthY, pos.y+pos.height-lineWidthY), new Point(y1, y2));
		return new BusTopology.Pair<Point>(new Point(px.x, py.x), new Point(px.y, py.y));
	}

	@Override
	public boolean contains(int x, int y) {
		// test for selection handles
		for (int i = 0; i < 8; i++) {
			// Handles are tested first because they lie on the border and reach outside pos.
			if (busTopology.hitPoint(modPoints[i], x, y)) return true;
		}
		return pos.contains(x, y);
	}

	@Override
	public void draw(Graphics2D g, GraphObject.State state) {
		// draw box
		Color c1 = busTopology.getColor(bg, state).brighter();
		Color c2 = busTopology.getColor(bg, state);
		float x1 = pos.x;
		float y1 = pos.y;
		float x2 = pos.x;
		float y2 = pos.y + pos.height;
		// x1 equals x2, so the gradient runs vertically from the brighter top to the base colour
		// at the bottom.
		Paint color = new GradientPaint(x1, y1, c1, x2, y2, c2);
		g.setPaint(color);
		g.fillRoundRect(pos.x, pos.y, pos.width, pos.height, 5, 5);
		g.setPaint(bg);
		g.setStroke(new BasicStroke());
		g.drawRoundRect(pos.x, pos.y, pos.width, pos.height, 5, 5);
		// One renderer is shared by all ECUs, so its colour, text and font are set again before
		// each paint into pos.
		busTopology.ecuRenderer.setForeground(busTopology.getColor(fg, state));
		busTopology.ecuRenderer.setText(name);
		busTopology.ecuRenderer.setFont(busTopology.ecuFont);
		SwingUtilities.paintComponent(g, busTopology.ecuRenderer, busTopology, pos);
		// draw selection handles
		if (state == GraphObject.State.SELECTED) {
			g.setPaint(busTopology.selectionColor);
			g.setStroke(busTopology.selectionStroke);
			g.draw(pos);
			for (int i = 0; i < 8; i++) {
				busTopology.drawSelectionPoint(g, modPoints[i]);
			}
		}
	}

	@Override
	public Rectangle getBorder() {
		return pos.getBounds();
	}

	// ----
	// modification handling
	// ----

	/** which border is modified */
	private int modMode;

	@Override
	public boolean acceptModification(int x, int y, boolean multiselection) {
		// The loop variable is the field itself; when nothing is hit it ends at 8, which mod's
		// default case ignores.
		for (modMode = 0; modMode < 8; modMode++) {
			if (busTopology.hitPoint(modPoints[modMode], x, y)) {
				busTopology.setCursor(Cursor.getPredefinedCursor(modCursors[modMode]));
				return true;
			}
		}
		return false;
	}

	@Override
	protected boolean mod(int dx, int dy, boolean multiselection) {
		boolean res = false;
		switch (modMode) {
		// The non-short-circuit | makes both edges move; || would skip the second once the first
		// had changed.
		case NW : res = modN(dx,dy) | modW(dx,dy); break;
		case N  : res = modN(dx,dy); break;
		case NE : res = modN(dx,dy) | modE(dx,dy); break;
		case E  : res = modE(dx,dy); break;
		case SE : res = modS(dx,dy) | modE(dx,dy); break;
		case S  : res = modS(dx,dy); break;
		case SW : res = modS(dx,dy) | modW(dx,dy); break;
		case W  : res = modW(dx,dy); break;
		default: break;
		}
		computeModPoints();
		return res;
	}

	private boolean modN(int dx, int dy) {
		int y = busTopology.normToGrid(pos.y+dy);
		// The top is kept above the bottom: with top 100 and bottom 120, dragging to 140 gives
		// floorToGrid(119).
		if(y>=pos.y+pos.height) y = busTopology.floorToGrid(pos.y+pos.height-1);
		if(y==pos.y) return false;
		// The height grows by the amount the top rises, so the bottom edge stays put.
		pos.height += pos.y-y;
		pos.y = y;
		return true;
	}

	private boolean modW(int dx, int dy) {
		int x = busTopology.normToGrid(pos.x+dx);
		if(x>=pos.x+pos.width) x = busTopology.floorToGrid(pos.x+pos.width-1);
		if(x==pos.x) return false;
		pos.width += pos.x-x;
		pos.x = x;
		return true;
	}

	private boolean modS(int dx, int dy) {
		int y = busTopology.normToGrid(pos.y+pos.height+dy);
		// This mirrors modN, keeping the bottom at least ceilToGrid(top+1).
		if(y<=pos.y) y = busTopology.ceilToGrid(pos.y+1);
		if(y==pos.y+pos.height) return false;
		pos.height = y-pos.y;
		return true;
	}

	private boolean modE(int dx, int dy) {
		int x = busTopology.normToGrid(pos.x+pos.width+dx);
		if(x<=pos.x) x = busTopology.ceilToGrid(pos.x+1);
		if(x==pos.x+pos.width) return false;
		pos.width = x-pos.x;
		return true;
	}

	@Override
	public boolean move(int dx, int dy) {
		// Only the top-left corner is snapped; the size is kept.
		int x = busTopology.normToGrid(pos.x + dx);
		int y = busTopology.normToGrid(pos.y + dy);
		if(x == pos.x && y == pos.y) return false;
		pos.x = x; pos.y = y;
		computeModPoints();
		busTopology.updateConnections(this);
		return true;
	}

	private void computeModPoints() {
		modPoints[NW] = new Point(pos.x,pos.y);
		// Midpoints use integer division, so a width of 101 puts the N handle 50 from the left
		// edge.
		modPoints[N] = new Point(pos.x+pos.width/2,pos.y);
		modPoints[NE] = new Point(pos.x+pos.width,pos.y);
		modPoints[E] = new Point(pos.x+pos.width,pos.y+pos.height/2);
		modPoints[SE] = new Point(pos.x+pos.width,pos.y+pos.height);
		modPoints[S] = new Point(pos.x+pos.width/2,pos.y+pos.height);
		modPoints[SW] = new Point(pos.x,pos.y+pos.height);
		modPoints[W] = new Point(pos.x,pos.y+pos.height/2);
	}

	@Override
	public boolean intersects(Rectangle r) {
		return pos.intersects(r);
	}

	@Override
	public List<JMenuItem> popupMenuItems(int x, int y) {
		return Collections.emptyList();
	}
}
