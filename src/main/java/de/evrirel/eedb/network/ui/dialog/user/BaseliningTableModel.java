/*
 * Table model showing one BaselineControl per row in three read-only columns: name, date and
 * editability. Column names, classes and one sort order per column are handed to the sortable base
 * class, and every cell value is computed afresh from the row object in getValueAt.
 */
package de.evrirel.eedb.network.ui.dialog.user;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.businessobjects.baselining.BaselineControl;
import de.tellevo.swing.table.SortableOverColumnsTableModel;

import java.util.Collection;
import java.util.Date;

/**
 * Table model listing baselines with name, date and editability.
 */
public class BaseliningTableModel extends SortableOverColumnsTableModel<BaselineControl> {
    
    /**
     * These indices must match the positions in COLUMN_CLASSES, COLUMN_NAMES and the rows of
     * SORTING_COLUMNS.
     */
    public static final int COL_NAME = 0;
    public static final int COL_DATE = 1;        
    public static final int COL_EDITABLE = 2;

    private static final Class<?>[] COLUMN_CLASSES = new Class<?>[] { String.class, Date.class, Boolean.class };    
    private static final String[] COLUMN_NAMES = new String[] { "Name", "Datum", "Editierbar" };    
    /**
     * One sort order per column. Sorting by a column uses that column first and then the others as
     * tie-breakers. The table opens sorted by date.
     */
    private static final int[][] SORTING_COLUMNS = new int[][] {
            new int[] { COL_NAME, COL_DATE, COL_EDITABLE },
            new int[] { COL_DATE, COL_NAME, COL_EDITABLE },
            new int[] { COL_EDITABLE, COL_DATE, COL_NAME }
    };
    
    public BaseliningTableModel(Collection<BaselineControl> collection) {
        // COL_DATE is passed as the initial sort column.
        super(COLUMN_NAMES,COLUMN_CLASSES,SORTING_COLUMNS,COL_DATE);
        setRowObjects(collection);
    }
    
    public Object getValueAt(int row,int col) {
        BaselineControl bc = getRowObject(row);
        switch (col) {
        case COL_NAME:
            if (ApplicationContext.isDevelopment()) {
                // In development mode the scheme name is appended with every "BUSNET_HEAD_"
                // removed, e.g. name "B1" and scheme "BUSNET_HEAD_X" give "B1 ->X".
                return String.format("%s ->%s", bc.getName(), bc.getSchemeName().replaceAll("BUSNET_HEAD_", ""));
            }
            return bc.getName();
        case COL_DATE:
            return bc.getDate();
        case COL_EDITABLE:
            // Autoboxed to Boolean, matching the class declared for this column.
            return bc.getType().isEditable();
        }
        // Any column outside 0 to 2, including negative ones, ends up here.
        throw new IllegalStateException("Parameter col is greater than the number of columns");
    }    
    
    /**
     * No cell is editable; the table is used for selection only.
     */
    @Override
    public boolean isCellEditable(int rowIndex,int columnIndex) {
        return false;
    }    
}
