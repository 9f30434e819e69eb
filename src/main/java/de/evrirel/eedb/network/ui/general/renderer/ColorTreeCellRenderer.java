package de.evrirel.eedb.network.ui.general.renderer;

import java.awt.Color;

import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Tree cell renderer whose subclasses colour the text of each node.
 */
public class ColorTreeCellRenderer extends DefaultTreeCellRenderer {

    /**
     * Sets the text colour of an unselected node; a selected node keeps the selection colour so it
     * stays readable.
     */
    public void setForeground(Color color, boolean selected) {
        // A selected node gets the selection colour in place of the given one, so callers can pass
        // the same colour either way.
        setForeground(selected ? getTextSelectionColor() : color);
    }
}
