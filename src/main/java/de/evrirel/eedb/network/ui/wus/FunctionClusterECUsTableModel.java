package de.evrirel.eedb.network.ui.wus;

import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.wus.WUSEcuAssignment;
import de.evrirel.eedb.network.businessobjects.wus.WUSFunctionCluster;
import de.evrirel.eedb.network.factory.Factory;
import de.tellevo.swing.table.SortableOverColumnsTableModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Tablemodel für die ECU-Zuordnungen eines Funktionsclusters, entweder die anfragenden oder die
 * direkten (anbietenden): Steuergerät und RWUF. Rows are the cluster's assignment objects.
 */
public class FunctionClusterECUsTableModel extends SortableOverColumnsTableModel<WUSEcuAssignment> {

    public static final int COL_ECU = 0;
    public static final int COL_RWUF = 1;

    private static final String[] COLUMN_NAMES = { "Steuergerät", "RWUF" };

    private static final Class<?>[] COLUMN_CLASSES = { String.class, Boolean.class };

    /**
     * Sorting by ECU orders by name, then by RWUF. Sorting by RWUF orders by flag, then by ECU
     * name.
     */
    private static final int[][] SORTING_COLUMNS = { { COL_ECU, COL_RWUF }, { COL_RWUF, COL_ECU } };

    /** Panel whose editable state decides whether RWUF can be changed. */
    private final WUSDetailsUI panel;

    /** true for the requesting, false for the direct ECUs. */
    private final boolean requesting;

    private WUSFunctionCluster functionCluster;

    private Factory factory;

    /**
     * setFactory must be called before addRow, and setModel with a cluster before addRow or
     * removeRows.
     */
    public FunctionClusterECUsTableModel(WUSDetailsUI panel, boolean requesting) {
        super(COLUMN_NAMES, COLUMN_CLASSES, SORTING_COLUMNS);
        this.panel = panel;
        this.requesting = requesting;
    }

    public void setFactory(Factory factory) {
        this.factory = factory;
    }

    /**
     * Shows the assignments of the cluster of this table's kind; null empties the table.
     */
    public void setModel(WUSFunctionCluster cluster) {
        // Kept even when null. addRow and removeRows need a cluster to be set.
        functionCluster = cluster;
        if (cluster == null) {
            setRowObjects(Collections.<WUSEcuAssignment> emptyList());
        } else {
            setRowObjects(cluster.getEcuAssignments(requesting));
        }
    }

    /**
     * Assigns the ECU to the cluster as a new requesting or direct assignment, without RWUF.
     */
    public void addRow(ECU ecu) {
        WUSEcuAssignment assignment = new WUSEcuAssignment();
        // The ECU as registered with the factory is assigned, not the object passed in.
        assignment.setEcu(factory.registerObject(ecu));
        assignment.setRequest(requesting);
        // The registered object replaces the new one, and it is that object the cluster and the
        // table receive.
        assignment = factory.registerNewObject(assignment);
        // The cluster is changed before the table, so the new row shows an assignment the cluster
        // already holds.
        functionCluster.addEcuAssignment(assignment);
        addRowObject(assignment);
    }

    /**
     * Removes the assignments of the given model rows from the cluster and from the table.
     */
    @Override
    public void removeRows(int[] rowIndexes) {
        List<WUSEcuAssignment> toDelete = new ArrayList<WUSEcuAssignment>();
        // Indexes are model rows, not view rows. The objects are collected before anything is
        // removed, because removing shifts the indexes.
        for (int rowIndex : rowIndexes) {
            toDelete.add(getRowObject(rowIndex));
        }
        // The cluster drops the assignments before the table rows go.
        functionCluster.removeEcuAssignments(toDelete);
        super.removeRows(rowIndexes);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        WUSEcuAssignment assignment = getRowObject(rowIndex);
        switch (columnIndex) {
            case COL_ECU:
                return assignment.getEcu().getName();
            case COL_RWUF:
                return assignment.isRwuf();
        }
        // Any other column gives null.
        return null;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if (columnIndex == COL_RWUF) {
            // The value must be a Boolean, as the Boolean column's editor supplies.
            getRowObject(rowIndex).setRwuf((Boolean) aValue);
            fireTableCellUpdated(rowIndex, columnIndex);
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Only RWUF is editable, and only while the panel is editable. This is asked again at
        // every edit.
        return columnIndex == COL_RWUF && panel.isEditable();
    }
}
