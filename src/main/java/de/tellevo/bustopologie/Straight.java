package de.tellevo.bustopologie;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

/**
 * A straight line between two points, drawn as a polygon around it. Subclasses build the
 * polygon from the end points and the width in {@link #computePolygon()}.
 */
abstract class Straight {

	/** first end point, may be null */
	Point p1;

	/** second end point, may be null */
	Point p2;

	/** half width of the line */
	int width;

	/** outline of the line; null while there is none */
	Path2D pol;

	/**
	 * Sets both end points and rebuilds the outline.
	 */
	void set(final Point pp1, final Point pp2) {
		p1 = pp1;
		p2 = pp2;
		// The outline depends on both points, so it is rebuilt only after both are set; assigning
		// p1 or p2 directly leaves pol stale.
		computePolygon();
	}

	/**
	 * Builds {@link #pol} from the end points and the width.
	 */
	protected abstract void computePolygon();

	/**
	 * @return the distance between the end points
	 */
	double length() {
		// Throws NullPointerException while either end point is null.
		return p1.distance(p2);
	}

	/**
	 * @return the point halfway between the end points
	 */
	Point2D.Double center() {
		// Dividing by 2.0 keeps the half for odd sums: x of 1 and 4 give 2.5.
		return new Point2D.Double((p1.x + p2.x) / 2.0, (p1.y + p2.y) / 2.0);
	}

	/**
	 * @return true if the point lies within the outline
	 */
	public boolean contains(final int x, final int y) {
		// Without an outline no point is inside.
		return pol != null && pol.contains(x, y);
	}

	/**
	 * @return the bounds of the outline, or null if there is none
	 */
	public Rectangle getBorder() {
		return (pol == null) ? null : pol.getBounds();
	}

	/**
	 * @return true if the outline meets the rectangle
	 */
	public boolean intersects(final Rectangle r) {
		// Without an outline nothing is met.
		return pol != null && pol.intersects(r);
	}
}
