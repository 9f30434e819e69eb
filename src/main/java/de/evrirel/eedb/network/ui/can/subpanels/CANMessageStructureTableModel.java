package de.evrirel.eedb.network.ui.can.subpanels;

import de.evrirel.eedb.network.businessobjects.can.IllegalRemoveSignalPositionException;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.tellevo.swing.table.SortableOverColumnsTableModel;
import de.tellevo.swing.table.TableActions;

import java.util.HashSet;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Table model for message structures.
 * <p>
 * <strong>Note:</strong> This model uses the Message Structure itself to read and write data rather than holding its
 * own data and updating to Message Structure.
 */
public class CANMessageStructureTableModel extends SortableOverColumnsTableModel<SignalPosition> 
	implements TableActions {
	
	private static ResourceBundle resGUI = GUIResources.getBundle();

    /** Column names. */
    private static final String[] COLUMN_NAMES = {
        resGUI.getString("CANMessageStructure.Table.ColumnHeader.Signal"),
        resGUI.getString("CANMessageStructure.Table.ColumnHeader.StartByte"),
        resGUI.getString("CANMessageStructure.Table.ColumnHeader.StartBit"),
        resGUI.getString("CANMessageStructure.Table.ColumnHeader.Offset"),
        resGUI.getString("CANMessageStructure.Table.ColumnHeader.Length"),
        resGUI.getString("CANMessageStructure.Table.ColumnHeader.MultiplexLabel"),
        resGUI.getString("CANMessageStructure.Table.ColumnHeader.MultiplexCode")
    };
    /** Column classes. */
    private static final Class<?>[] COLUMN_CLASSES = {
        String.class, Integer.class, Integer.class, Integer.class, Integer.class, Boolean.class, Integer.class
    };
    
    /** Sorting columns. */
    private static final int[][] SORTING_COLUMNS = {
        {0, 1, 2, 6, 4},
        {1, 2, 6, 0, 4},
        {2, 1, 6, 0, 4},
        {3, 0, 1, 2, 4},
        {4, 1, 2, 6, 0},
        {5, 0, 1, 2, 4},
        {6, 1, 2, 4, 0}
    };
    /** The message structure currently shown. */
    private MessageStructure messageStructure;
    /** The database factory. */
    private Factory factory;

    /**
     * Creates a new model.
     */
    public CANMessageStructureTableModel() {
        super(COLUMN_NAMES, COLUMN_CLASSES, SORTING_COLUMNS, 1);
    }

    /** {@inheritDoc}
     * Is not supported.
     */
    public boolean addRow(final Integer position) {
        // Blank rows at a position are not allowed; rows come only from addRow(Object) with a
        // Signal.
        throw new UnsupportedOperationException();
    }

    /**
     * Adds a new row (in fact a signal position for the given signal) to the table model.
     * @param row
     *            the {@link Signal} to be added
     * @return always true
     */
    public boolean addRow(final Object row) {
        // build a new SignalPosition
        final SignalPosition signalPosition = getMessageStructure().addSignal((Signal)row);
        addRowObject(signalPosition);
        return true;
    }

    /**
     * Returns the message structure for this table.
     * @return the messageStructure
     */
    public MessageStructure getMessageStructure() {
        return messageStructure;
    }
    
    /**
     * Returns the signal position for the given row.
     * @param row
     *            the row of the selected signal position
     * @return the signal position
     */
    public SignalPosition getSignalPosition(final int row) {
        return this.getRowObject(row);
    }

    /** {@inheritDoc} */
    public Object getValueAt(final int row, final int col) {
        final SignalPosition signalPosition = getSignalPosition(row);
        switch (col) {
        case 0:
            return signalPosition.getSignal().getName();
        case 1:
            return signalPosition.getStartByte();
        case 2:
            return signalPosition.getStartBit();
        case 3:
            // offset is depending on word type (intel / motorola) of the signal
            if (signalPosition.getSignal().isWordTypeIntel()) {
                // Intel signals show the first bit position and all others show the last;
                // setValueAt column 3 always writes the first bit position.
                return signalPosition.getFirstBitPosition();
            } else {
                return signalPosition.getLastBitPosition();
            }
        case 4:
            return signalPosition.getSignal().getLength();
        case 5:
            return (signalPosition.isMultiplexFlag() ? Boolean.TRUE : Boolean.FALSE);
        case 6:
            return signalPosition.getMultiplexCode();
        default:
            throw new IllegalStateException("Parameter col is greater than the number of columns");
        }
    }


    /**
     * {@inheritDoc}
     * The MUX Code is only editable if the MUX flag is not set. The signal name and length columns are never
     * editable.
     */
    public boolean isCellEditable(final int rowIndex, final int columnIndex) {
        final SignalPosition signalPosition = getSignalPosition(rowIndex);
        if (columnIndex == 6) {
            return !signalPosition.isMultiplexFlag();
        } else {
            // Column 6 is editable only when the MUX flag is off. Apart from that, only the signal
            // name and length columns are locked.
            return columnIndex != 0 && columnIndex != 4;
        }
    }

    /** {@inheritDoc}. */
    public void removeRows(final int[] rowIndexes) {
        // Positions are collected before the rows are removed, because row indexes are no longer
        // valid afterwards.
        final Set<SignalPosition> signalPositionsToBeRemoved = new HashSet<SignalPosition>();
        for (int rowIndex : rowIndexes) {
            signalPositionsToBeRemoved.add(getSignalPosition(rowIndex));
        }

        try {
            super.removeRows(rowIndexes);
            for (final Iterator<SignalPosition> it = signalPositionsToBeRemoved.iterator(); it.hasNext(); ) {
                final SignalPosition signalPosition = it.next();
                getMessageStructure().removeSignalPositionIgnoringRangeAndZu1References(factory, signalPosition);
                // Each position leaves the set as soon as it is removed, so the catch block puts
                // back only the ones that were not removed yet, the failing one included.
                it.remove();
            }
        } catch (IllegalRemoveSignalPositionException ex) {
            // put back the rows whose signal positions could not be removed
            for (SignalPosition pos : signalPositionsToBeRemoved) {
                addRowObject(pos);
            }
            EEDBOptionPane.showMessageDialog(ex);
        }
        fireTableDataChanged();
    }

    /**
     * Sets the row objects to the values of the Message Structure's signal positions.
     */
    private void resetSignalPositions() {
        // Passing null here is taken as a request for all signal positions, not only those of one
        // configuration.
        this.setRowObjects(getMessageStructure().getSignalPositions(null));
    }

    /**
     * Sets the Message Structure for this table to display.
     * @param newMessageStructure
     *            the messageStructure to set
     */
    public void setMessageStructure(final MessageStructure newMessageStructure) {
        this.messageStructure = newMessageStructure;
        this.resetSignalPositions();
    }

    /** {@inheritDoc}. */
    public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
        final SignalPosition signalPosition = this.getSignalPosition(rowIndex);
        switch (columnIndex) {
        case 1:
            try {
                signalPosition.setStartByte((Integer)aValue);
                fireTableCellUpdated(rowIndex, columnIndex);
            } catch (IllegalArgumentException e) {
                // A rejected value is only logged; the cell keeps its old value and no update is
                // fired from this branch.
                e.printStackTrace();
            }
            break;
        case 2:
            try {
                signalPosition.setStartBit((Integer)aValue);
                fireTableCellUpdated(rowIndex, columnIndex);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            break;
        case 3:
            try {
                signalPosition.setFirstBitPosition((Integer)aValue);
                fireTableCellUpdated(rowIndex, columnIndex);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            break;
        case 5:
            if (aValue != null) {
                signalPosition.setMultiplexFlag(((Boolean)aValue).booleanValue());                    
            }
            // Changing the MUX flag can change whether column 6 of other rows is editable and how
            // the bit view groups them, so every row is refreshed.
            fireTableRowsUpdated(0, getRowCount() - 1);
            break;
        case 6:
            final Integer muxCode = (Integer)aValue;
            signalPosition.setMultiplexCode(muxCode);
            break;
        default:
            throw new IllegalStateException("Parameter col is greater than the number of columns");
        }
        // This fires again for cases 1 to 3, after the event already fired inside their try
        // blocks.
        fireTableCellUpdated(rowIndex, columnIndex);
    }

    /** 
     * Sets the factory used when removing signal positions from the message structure.
     * @param factory the factory to set
     * */
    public void setFactory(final Factory factory) {
        // Must be set before removeRows, which passes it on to the structure.
        this.factory = factory;
    }
}
