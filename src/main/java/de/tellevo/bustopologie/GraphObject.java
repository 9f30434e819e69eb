/*
 * Declares what a graph element offers: hit tests against a point or rectangle, a bounding
 * rectangle, drawing in one of three states, a modification sequence answered with booleans, and
 * popup menu items for a position.
 */
package de.tellevo.bustopologie;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.JMenuItem;

interface GraphObject {
    public enum State {
        SELECTED, SHADOW, NORMAL
    }

    public boolean contains(int x, int y);

    public Rectangle getBorder();

    public void draw(Graphics2D g, State state);

    public boolean acceptModification(int pX, int pY, boolean multiselection);

    public boolean modify(final int dx, final int dy, final boolean multiselection);

    public boolean finishModification(final int x, final int y, final boolean multiselection);

    public boolean intersects(final Rectangle r);

    public List<JMenuItem> popupMenuItems(int x, int y);

}
