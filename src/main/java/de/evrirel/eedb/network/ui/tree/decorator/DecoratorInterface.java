package de.evrirel.eedb.network.ui.tree.decorator;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.factory.PartialObjectProxy;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;

/**
 * Describes the usage of a decorator to show a name and an icon for a
 * user object in a tree.
 */
public interface DecoratorInterface extends PartialObjectProxy {
    /**
     * Returns array of Detail-Panels.
     * 
     * @return the array of classes of detail panels
     */
    Class<CaptionPanel>[] getDetailPanels();
    
    /**
     * Returns the user object which will be visualized.
     *
     * @return Returns the user object.
     */
    Object getUserObject();

    /**
     * @return True if the decorated object is a container<br>
     *         otherwise false
     */
    boolean isContainer();

    /**
     * Return true if this Object was found in the databse, otherwise false<br>
     * for this decorator!
     * 
     * @return flag, indicating whether element was found.
     */
    boolean isContained();

    /**
     * @return The icon for the decorated object.
     */
    Icon getIcon();

    /**
     * @return The font for the decorated object.<br>
     *         Default is the standard font of the tree qca-Font.<br>
     *         but decorate can overwrite this method to create a new font
     */
    Font getFont();

    /**
     * @return String with information to use as tooltip. If the object is
     *         deleted, the ToolTip "Element has been deleted" is shown.
     * 
     */
    String getToolTipText();

    /**
     * @return The text for the tree element to represent the decorated object.
     */
    String getText();

    /**
     * @return The color to use as foreground color, currently. <br>
     *         Default is null..<br>
     *         but decorator can overwrite this
     */
    Color getForeground();

    /**
     * Implementations cast the argument to their own type, so the wrong type throws
     * ClassCastException.
     */
    public void setUserObject(Object userObject);
}
