/*
 * Renders table cells with the standard default-renderer look and colors, but with the cell text
 * always horizontally centered.
 */
package de.tellevo.swing.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Centers the text of the table cell.
 */

public class CenteredRenderer extends DefaultTableCellRenderer {

    /**
     * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
     *      java.lang.Object, boolean, boolean, int, int)
     */
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int col) {

        Component res = super
                .getTableCellRendererComponent(table, value, isSelected,
                        hasFocus, row, col);
        // The alignment is set after the superclass call, which prepares and returns this same
        // label, so the centering is applied to every rendered cell.
        setHorizontalAlignment(CENTER);
        return res;
    }

}
