/*
 * Rubber-band selection rectangle. acceptModification anchors a zero-size frame at the press
 * point, and modify stretches it toward the pointer. finishModification adds every ECU, bus and
 * connection that intersects the frame to the selection, then discards the frame. While pos is
 * null the frame draws nothing and intersects nothing.
 */
package de.tellevo.bustopologie;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JMenuItem;

class SelectionFrame implements GraphObject {
	private final BusTopology busTopology;

	SelectionFrame(BusTopology busTopology) {
		this.busTopology = busTopology;
	}

	public boolean contains(int x, int y) {
		// The frame itself is never hit-tested, so a click never picks it.
		return false;
	}

	public boolean acceptModification(int x, int y, boolean multiselection) {
		pos = new Rectangle(new Point(x,y));
		return true;
	}

	public boolean modify(int x, int y, boolean multiselection) {
		// Normalizes against the anchor lastX/lastY so width and height stay non-negative: an
		// anchor x of 50 and a pointer x of 30 give x 30 and width 20.
		if (x >= busTopology.lastX) {
			pos.x = busTopology.lastX;
			pos.width = x - pos.x;
		} else {
			pos.x = x;
			pos.width = busTopology.lastX - x;
		}
		if (y >= busTopology.lastY) {
			pos.y = busTopology.lastY;
			pos.height = y - busTopology.lastY;
		} else {
			pos.y = y;
			pos.height = busTopology.lastY - y;
		}
		return true;
	}

	public boolean finishModification(int x, int y, boolean multiselection) {
		if (pos != null && !pos.isEmpty()) {
			Collection<GraphObject> elements = new ArrayList<GraphObject>(
					busTopology.ecus);
			elements.addAll(busTopology.busses);
			elements.addAll(busTopology.conns);
			for (GraphObject e : elements)
				if (e.intersects(pos))
					busTopology.addToSelection(e);
		}
		pos = null;
		return true;
	}

	public void draw(Graphics2D g, GraphObject.State selected) {
		if (pos != null) {
			g.setPaint(Color.BLACK);
			// Dashed outline with 2-pixel dashes and 2-pixel gaps.
			g.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10,
					new float[] { 2, 2 }, 0));
			g.draw(pos);
		}
	}

	Rectangle pos;

	public Rectangle getBorder() {
		return pos != null ? pos : new Rectangle();
	}

	public boolean intersects(Rectangle r) {
		return pos != null && pos.intersects(r);
	}

	public List<JMenuItem> popupMenuItems(int x, int y) {
		return Collections.emptyList();
	}
}
