package de.evrirel.eedb.network.ui.general.renderer;

import de.evrirel.eedb.network.businessobjects.INameable;
import de.evrirel.eedb.network.businessobjects.Nameable;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.tree.decorator.PartialObjectDecorator;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows elements in a list with their name and the icon of their class. Values without a name keep
 * the default rendering.
 */
public class ElementListCellRenderer extends DefaultListCellRenderer {

    /**
     * Shared instance for lists that need no own state in their renderer.
     */
    private static ElementListCellRenderer instance;

    /**
     * Created on the first call and then shared by every list that uses it.
     */
    public static ElementListCellRenderer getInstance() {
        if (instance == null) {
            instance = new ElementListCellRenderer();
        }
        return instance;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // An INameable gets its name as text, and a null name gives an empty row. Only a Nameable
        // also gets a class icon; other values keep the superclass's icon, which is none unless
        // the value is an Icon.
        if (value instanceof INameable) {
            setText(((INameable) value).getName());
        }
        if (value instanceof Nameable) {
            setIcon(ElementResources.getIcon((Nameable) value));
        }
        return this;
    }

    /**
     * Sets the text colour of an unselected row; a selected row keeps the selection colour so it
     * stays readable.
     */
    public void setForeground(Color color, boolean isSelected) {
        // A selected row keeps the selection colour set by the superclass.
        if (!isSelected) {
            setForeground(color);
        }
    }

    /**
     * @return the tooltip describing the given element
     */
    public String getToolTipText(Object value) {
        // The tooltip comes from PartialObjectDecorator, whatever the value's type.
        return PartialObjectDecorator.getToolTipText(value);
    }
}
