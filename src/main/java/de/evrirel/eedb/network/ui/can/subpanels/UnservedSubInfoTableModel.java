package de.evrirel.eedb.network.ui.can.subpanels;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.can.UnservedSubInfo;
import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.communication.AbstractSubInfo;
import de.tellevo.swing.table.SortableOverColumnsTableModel;
import de.tellevo.swing.table.TableActions;
import de.tellevo.util.ObfuscatedObject;

import java.util.ResourceBundle;

public class UnservedSubInfoTableModel extends SortableOverColumnsTableModel<UnservedSubInfo>
									   implements TableActions {

    protected static final ResourceBundle resGUI = ResourceBundle.getBundle("GUI");
    
    private static final Class<?>[] COLUMN_CLASSES = new Class[]{
        String.class,
        String.class,
        ObfuscatedObject.class,
        ObfuscatedObject.class };

    private static final String[] MOST_COLUMN_NAMES = new String[]{
        "FBlock.Function.Optype",
        "Parameter / Signal",
        resGUI.getString("CANProcessingModule.Table.ColumnHeader.StartByte"),
        resGUI.getString("CANProcessingModule.Table.ColumnHeader.StartBit")
    };

    private static final String[] COLUMN_NAMES = new String[] {
        resGUI.getString("CANProcessingModule.Table.ColumnHeader.Message"),
        resGUI.getString("CANProcessingModule.Table.ColumnHeader.Signal"),
        resGUI.getString("CANProcessingModule.Table.ColumnHeader.StartByte"),
        resGUI.getString("CANProcessingModule.Table.ColumnHeader.StartBit")
    };

    /**
     * There is one sort sequence per column, and each starts with that column's own index.
     */
    private static final int[][] SORTING_COLUMNS = new int[][]{ {0,2,3}, {1,0,2,3}, {2,3,0,1}, {3,2,0,1} };

    private UserAsRole user;

    public UnservedSubInfoTableModel(boolean forMost) {
        super((forMost)?MOST_COLUMN_NAMES:COLUMN_NAMES, COLUMN_CLASSES, SORTING_COLUMNS, 0);
    }

    public void setUser(UserAsRole user) {
        this.user = user;
    }

    public AbstractInfo getInfo(int rowIndex) {
        return getRowObject(rowIndex).getInfo();
    }

    public AbstractSubInfo getSubInfo(int rowIndex) {
        return getRowObject(rowIndex).getSubInfo();
    }

    /**
     * Info and sub info are read again for every cell, so visibility follows the current user on
     * each repaint.
     */
    public Object getValueAt(int row, int col) {
        AbstractInfo info = getInfo(row);
        AbstractSubInfo subInfo = getSubInfo(row);

        boolean obfuscate = (!info.isAllowedToView(user) || !info.isAllowedToView(user, subInfo));

        switch(col) {
            case 0:
                return info.getName();
            case 1:
                // A row without sub info shows null in columns 1 to 3 instead of a wrapped value.
                return (subInfo != null)?ObfuscatedObject.obfuscate(subInfo.getName(), obfuscate):null;
            case 2:
                return (subInfo != null)?new ObfuscatedObject<>(info.getStartByte(subInfo), obfuscate):null;
            case 3:
                return (subInfo != null)?new ObfuscatedObject<>(info.getStartBit(subInfo), obfuscate):null;
            default:
                throw new IllegalStateException("Parameter col is greater than the number of columns");
        }
    }

    /**
     * Returning false tells callers that adding a row is not supported; removeRows below is
     * likewise a no-op.
     */
    public boolean addRow(Integer position) {
        return false;
    }

    public void removeRows(int[] pRowIndexes) {
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

}
