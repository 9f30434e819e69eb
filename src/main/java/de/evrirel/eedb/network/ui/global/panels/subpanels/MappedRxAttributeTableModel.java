/*
 * Table model for an ECU's mapped receive attributes, with one row per attribute and seven
 * columns: module, message structure, signal, timeout default, timeout time and two flags. setEcu
 * loads the rows, and setBus supplies the bus that the default column depends on. getValueAt reads
 * the current user and configuration on each call and masks all cells of a row unless the user may
 * view its structure, module and signal. Every cell is read-only, and addRow refuses insertions.
 */
package de.evrirel.eedb.network.ui.global.panels.subpanels;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.can.MappedRxAttribute;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.tellevo.swing.table.SortableOverColumnsTableModel;
import de.tellevo.swing.table.TableActions;
import de.tellevo.util.ObfuscatedObject;

import java.util.ResourceBundle;

public class MappedRxAttributeTableModel extends
        SortableOverColumnsTableModel<MappedRxAttribute> implements TableActions
{
    /** Message structure name in the column 1 */
    public static final int COL_MSG = 1;

    /** Signal name in the column 2 */
    public static final int COL_SIGNAL = 2;

    /** Module name in the column 0 */
    public static final int COL_MODULE = 0;

    /**
     * Columns 3 and 4 hold configuration-dependent values; columns 5 and 6 hold flags shown as
     * booleans.
     */
    public static final int COL_DEFAULT = 3;

    public static final int COL_TIMEOUT = 4;

    public static final int COL_FKT_TO = 5;

    public static final int COL_SIB = 6;

    private static ResourceBundle resGUI = GUIResources.getBundle();

    /**
     * Indexed by the COL_ constants: three name strings, two wrapped values and two booleans, in
     * the same order as COLUMN_NAMES.
     */
    private static final Class<?>[] COLUMN_CLASSES = {
        String.class,
        String.class,
        String.class,
        ObfuscatedObject.class,
        ObfuscatedObject.class,
        Boolean.class,
        Boolean.class
    };

    /** Column names */
    private static final String[] COLUMN_NAMES =
    {
        resGUI.getString("ECU.MappedRxAttributeTable.ColumnHeader.Module"),
        resGUI.getString("ECU.MappedRxAttributeTable.ColumnHeader.Structure"),
        resGUI.getString("ECU.MappedRxAttributeTable.ColumnHeader.Signal"),
        resGUI.getString("ECU.MappedRxAttributeTable.ColumnHeader.Default"),
        resGUI.getString("ECU.MappedRxAttributeTable.ColumnHeader.TimeoutTime"),
        resGUI.getString("ECU.MappedRxAttributeTable.ColumnHeader.FktGW"),
        resGUI.getString("ECU.MappedRxAttributeTable.ColumnHeader.SIB")
    };

    /** Columns to sort by */
    private static final int[][] SORTING_COLUMNS =
    {
        { COL_MODULE, COL_MSG, COL_SIGNAL, COL_DEFAULT, COL_TIMEOUT, COL_FKT_TO, COL_SIB},
        { COL_MSG, COL_MODULE, COL_SIGNAL, COL_DEFAULT, COL_TIMEOUT, COL_FKT_TO, COL_SIB},
        { COL_SIGNAL, COL_MODULE, COL_MSG, COL_DEFAULT, COL_TIMEOUT, COL_FKT_TO, COL_SIB},
        { COL_DEFAULT, COL_MODULE, COL_MSG, COL_SIGNAL, COL_TIMEOUT, COL_FKT_TO, COL_SIB},
        { COL_TIMEOUT, COL_MODULE, COL_MSG, COL_SIGNAL, COL_DEFAULT, COL_FKT_TO, COL_SIB},
        { COL_FKT_TO, COL_MODULE, COL_MSG, COL_SIGNAL, COL_DEFAULT, COL_TIMEOUT, COL_SIB},
        { COL_SIB, COL_MODULE, COL_MSG, COL_SIGNAL, COL_DEFAULT, COL_TIMEOUT, COL_FKT_TO},
    };
    
    /**
     * Owner of the rows; its mapped receive attributes become the row objects in setEcu.
     */
    private ECU ecu;

    /**
     * Needed for the default column; while it is null, that column holds an empty wrapped value.
     */
    private Bus bus;

    /**
     * Initializes the data model
     */
    public MappedRxAttributeTableModel()
    {
        super(COLUMN_NAMES);
        // Entry i of SORTING_COLUMNS starts with column i and lists the other six columns after
        // it, giving one sort order per column.
        setSortingColumns(SORTING_COLUMNS);
        setColumnClasses(COLUMN_CLASSES);
    }

    /**
     * Gives the signal transfer to the passed row
     *
     * @param rowIndex the selected row
     * @return the timeout timing attribute
     */
    private MappedRxAttribute getSignalTransferTimeout(int rowIndex)
    {
        // Returns the row's MappedRxAttribute unchanged.
        return getRowObject(rowIndex);
    }

    /**
     * {@inheritDoc}
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    public Object getValueAt(int rowIndex, int columnIndex)
    {
    	// The user and configuration are fetched again for every cell, so changes to either show
    	// up on the next repaint.
    	UserAsRole user = UIController.getUIController().getFactory().getUser();
        Configuration cfg = UIController.getConfigurationRegistered();

        MappedRxAttribute mappedRx = getSignalTransferTimeout(rowIndex);
        MessageStructure struct = null;
        // Internal signal transfers have no message structure; struct stays null and the structure
        // view check is skipped.
        if(!mappedRx.getSignalTransfer().isInternal())
        	struct = mappedRx.getSignalTransfer().getSubInfo().getSignalPosition().getOwner();
        Module module = mappedRx.getModuleInstance().getModule();
        Signal signal = mappedRx.getSignalTransfer().getSignal();
        
        // A row is visible only if all three view checks pass. For example, if the user may view
        // the module and structure but not the signal, then visible is false and every cell of
        // that row is masked.
        boolean visible = (struct == null || struct.isAllowedToView(user)) &&
        				module.isAllowedToView(user) && 
        				signal.isAllowedToView(user);
        
        switch (columnIndex)
        {
            // The name is masked when visible is false.
            case COL_MODULE : return ObfuscatedObject.obfuscate(module.getName(),!visible);
            // Internal transfers show the literal "intern" instead of a masked structure name.
            case COL_MSG : return struct == null ? "intern" : ObfuscatedObject.obfuscate(struct.getName(), !visible);
            case COL_SIGNAL : return ObfuscatedObject.obfuscate(signal.getName(), !visible);
            // The default value needs both the configuration and the bus; without a bus, a null
            // value is wrapped instead.
            case COL_DEFAULT : return new ObfuscatedObject<Object>(bus != null ? mappedRx.getTimeoutDefault(cfg, bus) : null, !visible);
            case COL_TIMEOUT : return new ObfuscatedObject<Object>(mappedRx.getTimeOutTime(cfg), !visible);
            // For hidden rows the flag columns show false instead of a masked value, which keeps
            // them consistent with their Boolean column class.
            case COL_FKT_TO : return visible ? (mappedRx.getTimeOutControlledPrim(cfg).getValue()): false;
            case COL_SIB : return visible ? (mappedRx.getSibPrim(cfg).getValue()): false;
        }
        // Column indexes outside 0 to 6 yield null.
        return null;
    }

    /**
     * Every listed column, and any other index, is read-only.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        switch (columnIndex)
        {
            case COL_MODULE : return false;
            case COL_MSG : return false;
            case COL_SIGNAL : return false;
            case COL_DEFAULT : return false;
            case COL_TIMEOUT : return false;
            case COL_FKT_TO : return false;
            case COL_SIB : return false;
        }
        return false;
    }

    public ECU getEcu()
    {
        return ecu;
    }

    public void setEcu(ECU pEcu)
    {
        this.ecu = pEcu;
        // Replaces all rows with the new ECU's mapped receive attributes.
        setRowObjects(ecu.getMappedRxAttributes());
    }

    public void setBus(Bus regBus)
    {
        bus = regBus;
        // The bus changes only the default column, so a data-changed event makes the table read
        // every cell again.
        this.fireTableDataChanged();
    }

    public boolean addRow(Integer position)
    {
        // Inserting rows is not supported; this always reports false.
        return false;
    }
}
