/*
 * Base for decorators of header nodes that carry no business object: the partial object is null,
 * text uses the bold tree font and the titled-border colour, and asking for detail panels throws
 * UnsupportedOperationException.
 */
package de.evrirel.eedb.network.ui.tree.decorator;

import de.evrirel.eedb.network.ui.util.PartialClassName;

import java.awt.Color;
import java.awt.Font;

import javax.swing.UIManager;

/**
 * Decorator for showing tree nodes which represent a header.
 * 
 */
public abstract class HeaderDecorator extends AbstractDecorator {
    /**
     * Both values are read from UIManager once, when the class loads, so every header decorator
     * shares them.
     */
    private final static Font font = UIManager.getFont("Tree.font").deriveFont(Font.BOLD);
    private static Color foreground = UIManager.getColor("TitledBorder.titleColor");

    @Override
    public Class[] getDetailPanels() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Font getFont() {
        return font;
    }

    @Override
    public Color getForeground() {
        return foreground;
    }

    /**
     * @return <code>null</code>, as no object exists.
     */
    @Override
    public Object getPartialObject() {
        return null;
    }

    @Override
    public String toString() {
        return PartialClassName.getName(this) + ": " + getText();
    }
}
