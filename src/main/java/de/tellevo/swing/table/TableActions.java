/*
 * Declares adding a row at a position and removing selected rows.
 */
package de.tellevo.swing.table;

public interface TableActions {

    public boolean addRow(Integer insertPosition) ;
    
    public void removeRows(int[] selectedRows);

}
