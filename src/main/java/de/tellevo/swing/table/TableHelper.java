package de.tellevo.swing.table;

import javax.swing.JTable;

public class TableHelper {
    
    /**
     * Computes the width of the column from its longest text (header or cell)
     * 
     * @param table The table
     * @param colIndex The column index
     * @param extra Extra width
     * @return the width of the maximum content
     */
    public static final int computeMaxColumnSize(JTable table, int colIndex, int extra) {
        // The header text is the starting candidate, so the width never falls below what the
        // header needs.
        String maxValue =table.getColumnName(colIndex);
        for (int i=0;i<table.getModel().getRowCount(); i++) {
            Object val = table.getValueAt(i, colIndex);
            // Compares character counts, not pixel widths, so a shorter string of wide glyphs can
            // be passed over.
            if (val!=null && val.toString().length()>maxValue.length()) {
                maxValue = val.toString();
            }
        }
        // extra is added after measuring, to give padding beyond the text.
        return  table.getFontMetrics(table.getFont()).stringWidth(maxValue)+extra;
    }

}
