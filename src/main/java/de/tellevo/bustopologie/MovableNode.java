/*
 * Base for draggable topology nodes, whose subclasses implement mod to apply a drag offset
 * measured from the topology's lastX/lastY. modify previews a drag by applying the offset to a
 * clone and publishing that clone as the topology's only shadow element. finishModification clears
 * the preview, applies the offset to the node itself and updates its connections.
 */
package de.tellevo.bustopologie;

import java.awt.Color;

/**
 * Superklasse einer Busverbundotope mit der Moeglichkeit zum Bewegen.
 *
 */
abstract class MovableNode implements GraphObject, Cloneable {
	private final BusTopology busTopology;
	final Object obj;
	String name;
	Color bg = Color.LIGHT_GRAY;
	Color fg = Color.BLACK;

	protected MovableNode(BusTopology busTopology, Object o) {
		this.busTopology = busTopology;
		obj = o;
	}

	public abstract boolean move(int dx, int dy);

	@Override
	public MovableNode clone() {
		try {
			return (MovableNode) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
	}

	public boolean modify(int x, int y, boolean multiselection) {
		int dx = x - busTopology.lastX;
		int dy = y - busTopology.lastY;
		// Object.clone copies shallowly, so the copy shares obj and any other referenced objects
		// with this node.
		MovableNode copy = clone();
		if ((dx != 0 || dy != 0) && copy.mod(dx, dy, multiselection)) {
			busTopology.shadowElements.clear();
			busTopology.shadowElements.add(copy);
			busTopology.addShadowConnection(this, copy);
			return true;
		} else {
			busTopology.shadowElements.clear();
			return false;
		}
	}

	public boolean finishModification(int x, int y, boolean multiselection) {
		busTopology.shadowElements.clear();
		int dx = x - busTopology.lastX;
		int dy = y - busTopology.lastY;
		if ((dx == 0 && dy == 0) || !mod(dx, dy, multiselection)) {
			return false;
		} else {
			busTopology.updateConnections(this);
			return true;
		}
	}

	protected abstract boolean mod(int dx, int dy, boolean multiselection);
}
