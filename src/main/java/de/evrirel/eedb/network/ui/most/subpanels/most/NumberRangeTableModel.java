/*
 * Exposes the value ranges of a ParameterNumberProperty as a sortable four-column table of min,
 * max, name and description. setProperty loads the property's ranges as rows. Adding and removing
 * rows changes the property itself as well as the row list, so the table and the property stay in
 * step. Subclasses supply the column-specific behaviour the base leaves open, such as min and max
 * values.
 */
package de.evrirel.eedb.network.ui.most.subpanels.most;

import de.evrirel.eedb.network.businessobjects.most.NumberBigIntegerRange;
import de.evrirel.eedb.network.businessobjects.most.ParameterNumberProperty;
import de.evrirel.eedb.network.ui.GUIResources;
import de.tellevo.swing.table.SortableOverColumnsTableModel;
import de.tellevo.swing.table.TableActions;

import java.util.Collections;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Tablemodel für die Wertebereiche einer ParameterNumberProperty. Enthält eine Menge
 * von NumberRange-Objekten
 */
public abstract class NumberRangeTableModel extends SortableOverColumnsTableModel<NumberBigIntegerRange>
        implements TableActions {
    private static ResourceBundle resGUI = GUIResources.getBundle();
    private static final Class<?>[] COLUMN_CLASSES = {Integer.class, Integer.class, String.class, String.class};

    protected static final String[] COLUMN_NAMES = {"Min", "Max", NumberRangeTableModel.resGUI
            .getString("ElementTableModel2.MOSTFBlockModel.column.name"), NumberRangeTableModel.resGUI
                .getString("CANSignal.Table.ColumnHeader.Description")};

    public static final int COL_MIN = 0;
    public static final int COL_MAX = 1;
    public static final int COL_NAME = 2;
    public static final int COL_DESC = 3;

    /**
     * Two sort orders for the superclass, each listing all four columns: the first starts with
     * min, the second with max.
     */
    protected static final int[][] SORTING_COLUMNS = new int[][] {
        new int[] {COL_MIN, COL_MAX, COL_NAME, COL_DESC},
        new int[] {COL_MAX, COL_NAME, COL_DESC, COL_MIN}

    };

    public static final int[] MIN_COL_WIDTH = new int[] {100, 100, 200, 200};
    public static final int[] MAX_COL_WIDTH = new int[] {200, 200, 400, 500};
    public static final int[] PREFERRED_COL_WIDTH = new int[] {100, 100, 200, 200};

    private ParameterNumberProperty property;

    public NumberRangeTableModel() {
        super(COLUMN_NAMES, COLUMN_CLASSES, SORTING_COLUMNS);

    }

    @Override
    public boolean addRow(Integer position) {
        NumberBigIntegerRange range = getProperty().addRange();
        addRowObject(range);
        return true;
    }

    public ParameterNumberProperty getProperty() {
        return property;
    }

    public Object getValueAt(int row, int col) {
        NumberBigIntegerRange range = getRange(row);
        switch (col) {
            case COL_NAME : {
                // The base class answers only the name and description columns and returns null
                // for min, max and any other column.
                return range.getName();
            }
            case COL_DESC : {
                return range.getDescription();
            }
        }
        return null;
    }

    protected NumberBigIntegerRange getRange(int row) {
        return getRowObject(row);
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return true;
    }

    /**
     * Ranges are collected before any row is removed, so every index still points at its original
     * row; duplicate indexes collapse in the set, and each range is removed from the property
     * before the rows leave the table.
     */
    public void removeRows(int[] rowIndexes) {
        Set<NumberBigIntegerRange> rangesThatWillBeRemoved = new HashSet<NumberBigIntegerRange>();

        for (int rowIndex : rowIndexes) {
            rangesThatWillBeRemoved.add(getRange(rowIndex));
        }

        for (NumberBigIntegerRange range : rangesThatWillBeRemoved) {
            getProperty().removeRange(range);
        }
        super.removeRows(rowIndexes);
    }

    private void resetRanges() {
        if (getProperty() != null) {
            setRowObjects(getProperty().getRanges());
        } else {
            // A null property gives an empty table instead of keeping the previous rows.
            setRowObjects(Collections.EMPTY_SET);
        }
    }

    public void setProperty(ParameterNumberProperty p) {
        property = p;
        resetRanges();
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        NumberBigIntegerRange range = getRange(rowIndex);
        switch (columnIndex) {
            case COL_NAME : {
                range.setName((String) aValue);
                break;
            }
            case COL_DESC : {
                range.setDescription((String) aValue);
                break;
            }
        }
        // A cell-update event is fired for every column, even those the switch does not write.
        fireTableCellUpdated(rowIndex, columnIndex);
    }

    public void setValueFormat(int pValueFormat) {

    }


}
