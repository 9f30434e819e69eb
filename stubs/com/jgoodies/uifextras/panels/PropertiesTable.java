/*
 * Stand-in for com.jgoodies.uifextras.panels.PropertiesTable (JGoodies UIF extras), which no
 * registry serves. Written from the project's calls only: a scrollable, read-only two-column table
 * of key-value pairs, sorted by key.
 */
package com.jgoodies.uifextras.panels;

import java.util.Map;
import java.util.TreeMap;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class PropertiesTable extends JScrollPane {

    private final String[] columnNames;

    private final JTable table = new JTable();

    /**
     * @param pData the pairs to show
     * @param pColumnNames the headers of the key and the value column
     */
    public PropertiesTable(Map<?, ?> pData, String[] pColumnNames) {
        columnNames = pColumnNames;
        table.setAutoResizeMode(getAutoResizeMode());
        setViewportView(table);
        setData(pData);
    }

    /**
     * Hook for the table's column resize mode, read once at construction.
     */
    protected int getAutoResizeMode() {
        return JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS;
    }

    /**
     * Replaces the rows by the pairs of the map.
     */
    public void setData(Map<?, ?> pData) {
        Map<String, String> sorted = new TreeMap<String, String>();
        for (Map.Entry<?, ?> entry : pData.entrySet()) {
            sorted.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
        }
        Object[][] rows = new Object[sorted.size()][];
        int i = 0;
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            rows[i++] = new Object[] { entry.getKey(), entry.getValue() };
        }
        table.setModel(new DefaultTableModel(rows, columnNames) {
            @Override
            public boolean isCellEditable(int pRow, int pColumn) {
                return false;
            }
        });
    }
}
