/*
 * Renders a table cell as an icon alone: the okay icon for WITH_TRIGG, the error icon for
 * WITHOUT_TRIGG, and no icon for any other value. The cell text is always cleared. getInstance
 * hands out one shared instance, and both icons are loaded from resources when the class
 * initializes.
 */
package de.evrirel.eedb.network.ui.global.subpanels;

import com.jgoodies.uif_lite.application.ResourceUtils;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public final class TriggeringColumnCellRenderer extends DefaultTableCellRenderer {

    public static final String WITH_TRIGG = "WITH_TRIGG";
    public static final String WITHOUT_TRIGG = "WITHOUT_TRIGG";
    private static final Icon EXISTENT_TRIGGERING = ResourceUtils.getIcon("okay.icon");
    private static final Icon NON_EXISTENT_TRIGGERING = ResourceUtils.getIcon("error.icon");
    private static final TriggeringColumnCellRenderer RENDERER = new TriggeringColumnCellRenderer();

    public static TriggeringColumnCellRenderer getInstance() {
        return RENDERER;
    }

    public Icon getExistentTriggeringIcon() {
        return EXISTENT_TRIGGERING;
    }

    public Icon getNonExistentTriggeringIcon() {
        return NON_EXISTENT_TRIGGERING;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        JLabel component = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        Icon icon = null;
        component.setText("");
        // Compares by reference, so only these constant strings, or the same interned literal,
        // select an icon; an equal string built at runtime shows no icon.
        if (value == TriggeringColumnCellRenderer.WITH_TRIGG) {
            icon = this.getExistentTriggeringIcon();
        } else {
            if (value == TriggeringColumnCellRenderer.WITHOUT_TRIGG) {
                icon = this.getNonExistentTriggeringIcon();
            }
        }
        component.setIcon(icon);
        return component;
    }

}
