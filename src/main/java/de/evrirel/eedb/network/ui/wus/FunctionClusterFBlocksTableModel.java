package de.evrirel.eedb.network.ui.wus;

import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.wus.WUSFBlockAssignment;
import de.evrirel.eedb.network.businessobjects.wus.WUSFunctionCluster;
import de.evrirel.eedb.network.factory.Factory;
import de.tellevo.swing.table.SortableOverColumnsTableModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Tablemodel für die FBlock-Zuordnungen eines Funktionsclusters, entweder die anfragenden oder die
 * zugeordneten (anbietenden): F-Block und RWUF. Rows are the cluster's assignment objects.
 */
public class FunctionClusterFBlocksTableModel extends SortableOverColumnsTableModel<WUSFBlockAssignment> {

    public static final int COL_FBLOCK = 0;
    public static final int COL_RWUF = 1;

    private static final String[] COLUMN_NAMES = { "F-Block", "RWUF" };

    private static final Class<?>[] COLUMN_CLASSES = { String.class, Boolean.class };

    /**
     * Sorting by FBlock orders by name, then by RWUF. Sorting by RWUF orders by flag, then by
     * FBlock name.
     */
    private static final int[][] SORTING_COLUMNS = { { COL_FBLOCK, COL_RWUF }, { COL_RWUF, COL_FBLOCK } };

    /** Panel whose editable state decides whether RWUF can be changed. */
    private final WUSDetailsUI panel;

    /** true for the requesting, false for the assigned FBlocks. */
    private final boolean requesting;

    private WUSFunctionCluster functionCluster;

    private Factory factory;

    /**
     * setFactory and setModel with a cluster are needed before addRow. removeRows also needs the
     * cluster.
     */
    public FunctionClusterFBlocksTableModel(WUSDetailsUI panel, boolean requesting) {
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
        // Kept even when null. Adding and removing rows need a cluster to be set.
        functionCluster = cluster;
        if (cluster == null) {
            setRowObjects(Collections.<WUSFBlockAssignment> emptyList());
        } else {
            setRowObjects(cluster.getFblockAssignments(requesting));
        }
    }

    /**
     * Assigns the FBlock to the cluster as a new requesting or assigned assignment, without RWUF.
     */
    public void addRow(ProcessingModule fBlock) {
        WUSFBlockAssignment assignment = new WUSFBlockAssignment();
        // The FBlock as registered with the factory is assigned, not the object passed in.
        assignment.setFBlock(factory.registerObject(fBlock));
        assignment.setRequest(requesting);
        // The registered assignment replaces the new one and is the object added to both the
        // cluster and the table.
        assignment = factory.registerNewObject(assignment);
        // The cluster gets the assignment before the table shows it.
        functionCluster.addFblockAssignment(assignment);
        addRowObject(assignment);
    }

    /**
     * Removes the assignments of the given model rows from the cluster and from the table.
     */
    @Override
    public void removeRows(int[] rowIndexes) {
        List<WUSFBlockAssignment> toDelete = new ArrayList<WUSFBlockAssignment>();
        // These are model indexes. The row objects are collected first because removing rows
        // shifts the remaining indexes.
        for (int rowIndex : rowIndexes) {
            toDelete.add(getRowObject(rowIndex));
        }
        // The cluster loses the assignments before the table loses the rows.
        functionCluster.removeFblockAssignments(toDelete);
        super.removeRows(rowIndexes);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        WUSFBlockAssignment assignment = getRowObject(rowIndex);
        switch (columnIndex) {
            case COL_FBLOCK:
                return assignment.getFBlock().getName();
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
        // Only RWUF is editable, and only while the panel is editable. This is checked at every
        // edit.
        return columnIndex == COL_RWUF && panel.isEditable();
    }
}
