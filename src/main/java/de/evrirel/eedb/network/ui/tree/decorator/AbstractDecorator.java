package de.evrirel.eedb.network.ui.tree.decorator;

import java.awt.Color;

import javax.swing.Icon;

/**
 * Show the text of an object and the icon.
 * 
 */
public abstract class AbstractDecorator implements DecoratorInterface {
    /**
     * 
     * @return by default <code>null</code>, indiciating that a standard color is used.
     */
    @Override
    public Color getForeground() {
        // Null means the tree uses its standard color.
        return null;
    }

    @Override
    public String getToolTipText() {
        // By default the tooltip is the display text.
        return getText();
    }

    /**
     * By default <code>null</code> is returned as a icon, so no icon is shown.
     */
    @Override
    public Icon getIcon() {
        return null;
    }

    /**
     * Always contained, since only contained objects are in trees.
     * 
     * @return <code>true</code>.
     */
    @Override
    public boolean isContained() {
        // Subclasses override this when an element can be missing from the database.
        return true;
    }

    @Override
    public Object getDecoratorObject() {
        return getPartialObject();
    }

}
