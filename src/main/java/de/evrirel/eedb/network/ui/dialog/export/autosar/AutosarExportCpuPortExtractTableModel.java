package de.evrirel.eedb.network.ui.dialog.export.autosar;

import de.evrirel.eedb.network.ui.GUIResources;
import de.tellevo.swing.table.SortableOverColumnsTableModel;
import de.tellevo.swing.table.TableActions;

import java.util.ResourceBundle;

/**
 * {@link TableModel} for the table listing the item for whom the extract files shall be
 * created.
 *
 */
public class AutosarExportCpuPortExtractTableModel extends SortableOverColumnsTableModel<EcuExtractTableItem> implements
        TableActions
{
    /** Column index for the table column which contains the ECU*/
    public static final int COL_ECU = 0;

    /** Column index for the table column which contains the CPU Port*/
    public static final int COL_CPUPORT = 1;

    /** Column index for the table column which contains the boolean flag for basis CPU Port*/
    public static final int COL_BASIS_CPUPORT = 2;

    /**
     * The header strings are read once when the class loads, so a missing resource key fails on
     * first use of this model.
     */
    private static final ResourceBundle RES_GUI = GUIResources.getBundle();
    // concerning columns
    private static final Class<?>[] COLUMN_CLASSES = {
            String.class, String.class, Boolean.class};
    private static final String[] COLUMN_NAMES = {
            RES_GUI.getString("Autosar4ExportEcuExtractTableModel.Table.ColumnHeader.ECU"),
            RES_GUI.getString("Autosar4ExportEcuExtractTableModel.Table.ColumnHeader.CPU-Port"),
            RES_GUI.getString("Autosar4ExportEcuExtractTableModel.Table.ColumnHeader.Basis-CPU-Port")};
    /**
     * Each entry gives the tie-break order when sorting on one column, for example sorting on the
     * CPU port column orders by port, then ECU, then basis flag.
     */
    private static final int[][] SORTING_COLUMNS = { {COL_ECU, COL_CPUPORT, COL_BASIS_CPUPORT }, {COL_CPUPORT, COL_ECU, COL_BASIS_CPUPORT}, {COL_BASIS_CPUPORT, COL_ECU, COL_CPUPORT}};

    /**
     * Creates the table model with the columns
     */
    public AutosarExportCpuPortExtractTableModel()
    {
        super(COLUMN_NAMES, COLUMN_CLASSES, SORTING_COLUMNS, COL_ECU);
    }

    /**
     * {@inheritDoc}
     */
    public Object getValueAt(final int rowIndex, final int columnIndex)
    {
        EcuExtractTableItem item = getRowObject(rowIndex);
        switch (columnIndex) {
        case COL_ECU:
            // An item without an ECU or port shows an empty string instead of throwing.
            return ((item.getEcu() != null) ? item.getEcu().getName() : "");
        case COL_CPUPORT:
            return (item.getCPUPort() != null ? item.getCPUPort().getName() : "");
        case COL_BASIS_CPUPORT:
            return Boolean.valueOf(item.isBasisCPUPort());
        default:
            throw new IllegalStateException("Parameter col is greater than the number of columns");
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setValueAt(Object aValue, int rowIndex, int column)
    {
        EcuExtractTableItem item = getRowObject(rowIndex);
        switch (column) {
        case COL_CPUPORT:
            // The editor supplies a port name, which the item resolves back to a Port object.
            item.setCPUPort((String) aValue);
            break;
        case COL_BASIS_CPUPORT:
            item.setBasisCPUPort(((Boolean) aValue).booleanValue());
            break;
        default:
            // The ECU column is never edited because isCellEditable returns false for it, so
            // reaching this branch is an error.
            throw new IllegalStateException("Parameter col is greater than the number of columns");
        }
        // Only the changed row is refired; editing the port can change whether the basis cell is
        // editable in that same row.
        fireTableRowsUpdated(rowIndex, rowIndex);
    }

    /**
     * {@inheritDoc}
     */
    public boolean addRow(Integer position)
    {
        // adding rows is not supported here
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isCellEditable(final int rowIndex, final int columnIndex)
    {
        EcuExtractTableItem item = getRowObject(rowIndex);
        switch (columnIndex) {
        case COL_ECU:
            return false;
        case COL_CPUPORT:
            // A port can be chosen only when the ECU has at least one CPU port.
            return !item.getCPUPortList().isEmpty();
        case COL_BASIS_CPUPORT:
            // The basis flag becomes editable only after a port has been chosen.
            return (item.getCPUPort() != null);
        default:
            return false;
        }
    }
}
