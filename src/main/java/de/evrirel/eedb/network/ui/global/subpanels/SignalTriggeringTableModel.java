/*
 * Supplies a read-only Swing table of the signal triggerings that belong to one CAN message
 * triggering, with one row per CANSignalTriggering. setTriggering loads the rows from the message
 * triggering, and setSignalMatrix supplies the matrix that the optional in/out column consults.
 * getValueAt resolves each row's signal position, structure, signal and message. It hides every
 * cell but the in/out one when the factory user may not view any of these, and it reads send type,
 * repetitions and inactive value under the registered configuration. Adding and removing rows do
 * nothing.
 */
package de.evrirel.eedb.network.ui.global.subpanels;

import de.evrirel.eedb.network.businessobjects.can.CANSignalTriggering;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrix;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixEntry;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.tellevo.swing.table.SortableOverColumnsTableModel;
import de.tellevo.swing.table.TableActions;
import de.tellevo.util.ObfuscatedObject;

import java.util.Collections;
import java.util.ResourceBundle;

public class SignalTriggeringTableModel extends SortableOverColumnsTableModel<CANSignalTriggering> implements TableActions {

    /**
     * Column indexes match the positions in both header arrays: send type is column 1 and active
     * repetitions is column 2, so the numbering does not follow declaration order.
     */
    public static final int COL_NAME = 0;
    public static final int COL_ACTIVE = 2;
    public static final int COL_SENDTYPE = 1;
    public static final int COL_INACTIVE = 3;
    public static final int COL_BYTE = 4;
    public static final int COL_BIT = 5;
    public static final int COL_MUX = 6;
    public static final int COL_INOUT = 7;

    /**
     * Tooltip text per column index; the byte, bit, mux and in/out columns get empty strings.
     */
    public static final String[] TOOLTIPS = new String[] { "Signal", "GenSigSendType", "GenSigActiveRepetitions", "GenSigInactiveValue", "", "", "", "" };
    protected final static ResourceBundle resGUI = GUIResources.getBundle();
    /**
     * Header set used when the constructor is asked to show the error column; it adds the in/out
     * column at index 7, whose values come from getError.
     */
    private static final String[] COLUMN_NAMES_WITH_ERROR = { resGUI.getString("CANSignalTriggering.Table.ColumnHeader.Signal"),
            resGUI.getString("CANSignalTriggering.Table.ColumnHeader.SendType"), resGUI.getString("CANSignalTriggering.Table.ColumnHeader.ActiveRepetitions"),
            resGUI.getString("CANSignalTriggering.Table.ColumnHeader.InactiveValue"), resGUI.getString("CANSignalTriggering.Table.ColumnHeader.Byte"),
            resGUI.getString("CANSignalTriggering.Table.ColumnHeader.Bit"), "MuxGruppe", resGUI.getString("CANProcessingModule.Table.ColumnHeader.InOut") };
    /**
     * Header set without the in/out column: it has only seven entries, so COL_INOUT is not a
     * visible column in this mode.
     */
    private static final String[] COLUMN_NAMES_WITHOUT_ERROR = { resGUI.getString("CANSignalTriggering.Table.ColumnHeader.Signal"),
            resGUI.getString("CANSignalTriggering.Table.ColumnHeader.SendType"), resGUI.getString("CANSignalTriggering.Table.ColumnHeader.ActiveRepetitions"),
            resGUI.getString("CANSignalTriggering.Table.ColumnHeader.InactiveValue"), resGUI.getString("CANSignalTriggering.Table.ColumnHeader.Byte"), resGUI.getString("CANSignalTriggering.Table.ColumnHeader.Bit"),
            "MuxGruppe" };
    /**
     * One row per column index, each starting with that column and followed by one further column
     * handed to the base class for ordering; for example row 4 pairs start byte with start bit,
     * and row 5 pairs bit with byte.
     */
    private static final int[][] SORTING_COLUMNS = new int[][] { new int[] { 0, 4 }, new int[] { 1, 0 }, new int[] { 2, 0 }, new int[] { 3, 0 },
            new int[] { 4, 5 }, new int[] { 5, 4 }, new int[] { 6, 0 }, new int[] { 7, 0 } };
    /**
     * Every column except in/out holds the wrapper objects built in getValueAt; in/out holds the
     * plain string from getError.
     */
    private static final Class<?>[] COLUMN_CLASSES = new Class<?>[] { ObfuscatedObject.class, ObfuscatedObject.class, ObfuscatedObject.class,
            ObfuscatedObject.class, ObfuscatedObject.class, ObfuscatedObject.class, ObfuscatedObject.class, String.class };

    /**
     * Message triggering whose signal triggerings form the rows; findEntry also reads its message
     * for the matrix lookup.
     */
    private MessageTriggering msgTriggering;

    /**
     * Matrix consulted for the in/out column; while it is null, findEntry and getError return null
     * for every row.
     */
    private SignalMatrix signalMatrix;

    /**
     * Picks the header set by the flag, then installs the sort orders and column classes and
     * preselects the start byte column.
     */
    public SignalTriggeringTableModel(boolean showErrorColumn) {
        super(showErrorColumn ? COLUMN_NAMES_WITH_ERROR : COLUMN_NAMES_WITHOUT_ERROR);
        this.setSortingColumns(SORTING_COLUMNS);
        this.setColumnClasses(COLUMN_CLASSES);
        this.setInitiallySelectedColumn(COL_BYTE);
    }

    /**
     * Takes caller-supplied header sets and, unlike the other constructor, sets no sorting
     * columns, column classes or initial column.
     */
    public SignalTriggeringTableModel(boolean showErrorColumn, String[] colNamesWithError, String[] colNamesWithoutError) {
        super(showErrorColumn ? colNamesWithError : colNamesWithoutError);
    }

    public CANSignalTriggering getTriggering(int rowIndex) {
        return this.getRowObject(rowIndex);
    }

    protected Factory getFactory() {
        return UIController.getUIController().getFactory();
    }

    @Override
    public Object getValueAt(int row, int col) {
        // Each lookup step tolerates a missing predecessor: a null triggering, signal position or
        // signal leaves the later values null.
        CANSignalTriggering t = this.getTriggering(row);
        Configuration cfg = UIController.getConfigurationRegistered();
        SignalPosition sigPos = (t != null) ? t.getSignalPosition() : null;
        MessageStructure str = (sigPos != null) ? sigPos.getMessageStructure() : null;
        Message msg = (t != null) ? t.getOwner().getMessage() : null;
        Signal signal = (sigPos != null) ? sigPos.getSignal() : null;
        // visible is true only if each of signal, structure and message that is present allows the
        // factory user to view it, and a missing one counts as allowed. For example, a viewable
        // signal inside a message the user may not view gives false, so the cell is wrapped with
        // the hidden flag set.
        boolean visible = (signal == null || signal.isAllowedToView(this.getFactory().getUser()))
                && (str == null || str.isAllowedToView(this.getFactory().getUser()))
                && (msg == null || msg.isAllowedToView(this.getFactory().getUser()));
        switch (col) {
            case COL_NAME:
                return ObfuscatedObject.create(signal == null ? null : signal.getName(), !visible);
            case COL_SENDTYPE:
                // The three DBC attribute columns read the attribute value valid under the
                // registered configuration and cast it to Comparable so the column can be ordered.
                return ObfuscatedObject.create((Comparable) t.getDBCGenSigSendTypePrim(cfg).getValue(), !visible);
            case COL_ACTIVE:
                return ObfuscatedObject.create((Comparable) t.getDBCGenSigActiveRepetitionsPrim(cfg).getValue(), !visible);
            case COL_INACTIVE:
                return ObfuscatedObject.create((Comparable) t.getDBCGenSigInactiveValuePrim(cfg).getValue(), !visible);
            case COL_BYTE:
                return ObfuscatedObject.create(sigPos == null ? null : sigPos.getStartByte(), !visible);
            case COL_BIT:
                return ObfuscatedObject.create(sigPos == null ? null : sigPos.getStartBit(), !visible);
            case COL_MUX:
                return ObfuscatedObject.create(sigPos == null ? null : sigPos.getMultiplexCode(), !visible);
            case COL_INOUT:
                // Returned unwrapped, so this column is never hidden.
                return this.getError(t);
            default:
                return "";
        }
    }

    /**
     * Derives the in/out status from the row's matrix entry. It returns NO_SENDER when no served
     * sender exists but receivers do, and NO_RECEIVER in the opposite case. It returns null when
     * there is no entry, or when both lists are empty or both are filled.
     */
    protected Object getError(CANSignalTriggering t) {
        SignalMatrixEntry entry = this.findEntry(t);
        if (entry == null) {
            return null;
        }
        if (entry.getSendersServed().isEmpty() && !entry.getReceivers().isEmpty()) {
            return "NO_SENDER";
        }
        if (!entry.getSendersServed().isEmpty() && entry.getReceivers().isEmpty()) {
            return "NO_RECEIVER";
        }
        return null;
    }
    
    /**
     * Looks up the matrix entry by the current message triggering's message and the row's signal
     * position, each first passed through the factory's getOriginalVersionOfObject; returns null
     * while no matrix is set.
     */
    public SignalMatrixEntry findEntry(CANSignalTriggering t) {
        if (this.signalMatrix == null) {
            return null;
        }
        return this.signalMatrix.findEntry(this.getFactory().getOriginalVersionOfObject(this.msgTriggering.getMessage()),
                this.getFactory().getOriginalVersionOfObject(t.getSignalPosition()));
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    public boolean addRow(Signal signal) {
        return false;
    }

    @Override
    public void removeRows(int[] rowIndexes) {

    }

    /**
     * Replaces all rows with the signal triggerings of the given message triggering, or with none
     * for null, and notifies listeners.
     */
    public void setTriggering(MessageTriggering t) {
        this.msgTriggering = t;
        setRowObjects((t == null) ? Collections.EMPTY_SET : t.getSignalTriggerings());
        this.fireTableDataChanged();
    }

    public MessageTriggering getTriggering() {
        return this.msgTriggering;
    }

    @Override
    public boolean addRow(Integer position) {
        return false;
    }

    /**
     * Fires no table event; in/out cells pick up the new matrix the next time they are read.
     */
    public void setSignalMatrix(SignalMatrix sigMatrix) {
        this.signalMatrix = sigMatrix;
    }

}
