package de.evrirel.eedb.network.ui.general.renderer;

import de.evrirel.eedb.network.ui.ElementResources;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JList;

/**
 * Shows the elements of one class with their name and the icon of that class.
 */
public class GenericElementListCellRendererWithIcon extends ElementListCellRenderer {

    private final Icon icon;

    /**
     * @param clazz the element class whose icon is shown on every row
     */
    public GenericElementListCellRendererWithIcon(Class<?> clazz) {
        // Looked up once, here, and then used for every row.
        this.icon = ElementResources.getIcon(clazz);
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // Replaces the icon set by the superclass, also for values that are not Nameable and for
        // null.
        setIcon(icon);
        return this;
    }
}
