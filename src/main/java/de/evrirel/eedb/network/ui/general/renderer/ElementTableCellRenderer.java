/*
 * Table renderer that shows named elements by name and with the icon of their class.
 */
package de.evrirel.eedb.network.ui.general.renderer;

import de.evrirel.eedb.network.businessobjects.INameable;
import de.evrirel.eedb.network.businessobjects.Nameable;
import de.evrirel.eedb.network.ui.ElementResources;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows elements in a table cell with their name and the icon of their class.
 */
public class ElementTableCellRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        // Sets colours and the default text from the value.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // The icon is reset on every call, since the one renderer paints all cells and would
        // otherwise carry over a previous cell's icon.
        setIcon((value instanceof Nameable) ? ElementResources.getIcon((Nameable) value) : null);
        // Values without a name keep the text set by the superclass.
        if (value instanceof INameable) {
            setText(((INameable) value).getName());
        }
        return this;
    }
}
