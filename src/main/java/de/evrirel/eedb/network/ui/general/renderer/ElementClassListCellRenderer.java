/*
 * List renderer that shows Class values by their display name and icon from ElementResources.
 */
package de.evrirel.eedb.network.ui.general.renderer;

import de.evrirel.eedb.network.ui.ElementResources;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows element classes with their display name and icon.
 */
public class ElementClassListCellRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        // Applies selection colours and the default text first; values that are not a Class keep
        // that default.
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof Class) {
            setText(ElementResources.getName((Class<?>) value));
            setIcon(ElementResources.getIcon((Class<?>) value));
        }
        // The same component is returned for every cell.
        return this;
    }
}
