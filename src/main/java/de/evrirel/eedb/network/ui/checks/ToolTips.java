package de.evrirel.eedb.network.ui.checks;

import de.tellevo.swing.table.JNewSortingTable;

/**
 * Tooltips for the cells of the check and history tables: the text of the cell's value, so that
 * long descriptions cut off in the cell and the type names behind the icons of the
 * ObjectTypeRenderer can be read. Empty cells have no tooltip.
 */
public class ToolTips implements JNewSortingTable.ToolTipProvider {

    @Override
    public String getToolTip(JNewSortingTable pTable, int pRow, int pCol) {
        // Row and column are view indexes, as JTable.getValueAt expects them.
        Object value = pTable.getValueAt(pRow, pCol);
        String text = (value == null) ? null : value.toString();
        // An empty text would show an empty tooltip box, but null shows none. A null from toString
        // is treated the same way.
        return (text == null || text.length() == 0) ? null : text;
    }
}
