package de.evrirel.eedb.network.ui.can.subpanels;

import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.util.MathUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.table.AbstractTableModel;

/**
 * Table Model for the Bit View Panel in a Message Structure. It holds 8 Columns (one for each bit of a byte) and
 * therefore a variable number of rows (one for each byte). Each cell may hold several Signal Positions.
 */
public class CANMessageStructureBitViewTableModel extends AbstractTableModel {
    /** The bit order: bit 0 to bit 7 from left to right. */
    public static final int BITORDER_0_TO_7 = 0;
    /** The bit order: bit 7 to bit 0 from left to right. */
    public static final int BITORDER_7_TO_0 = 1;

    /** The number of bits per byte. */
    private static final int BITS_IN_BYTE = 8;
    /** The current bit order. */
    private int bitOrder = BITORDER_7_TO_0;
    /** The MessageStructure this model holds the data for. */
    private MessageStructure messageStructure;
    /** The currently selected MUX group (null stands for 'no MUX'). */
    private Integer selectedGroup;
    /** A Map with Signal Positions as keys and its ordinal number in the legend as value. Filled in method
     * setSelectedGroup().
     */
    private transient Map signalPosition2OrdiecutiveNumberMap = new HashMap();
    /** The Signal Positions of the selected MUX group, arranged by bit position and byte (buffer) position.
     */
    private transient Set[][] muxGroupSignalPositions;

    /**
     * Parameter <code>column</code> is used as other parameter <code>bitOrder</code> indicates.
     * @param column
     *            the column number
     * @return the bit number for the column
     */
    private int columnToBit(final int column) {
        if (bitOrder == BITORDER_0_TO_7) {
            return column;
        } else {
            // For example, with 7-to-0 ordering column 0 shows bit 7 and column 7 shows bit 0.
            return BITS_IN_BYTE - column - 1;
        }
    }

    /**
     * @return the bit order.
     */
    public int getBitOrder() {
        return bitOrder;
    }

    /**
     * Returns the number of columns, which is {@link #BITS_IN_BYTE}.
     * @return the number of columns, which is {@link #BITS_IN_BYTE}
     */
    public int getColumnCount() {
        return BITS_IN_BYTE;
    }

    /**
     * Returns "0", ..., "7" depending on bitOrder and column.
     * @param column
     *            a column in the table
     * @return "0", ..., "7"
     */
    public String getColumnName(final int column) {
        return String.valueOf(columnToBit(column));
    }

    /**
     * Returns the message structure shown in this table.
     * @return the messageStructure
     */
    public MessageStructure getMessageStructure() {
        return messageStructure;
    }

    /**
     * {@inheritDoc}
     * Returns a correct row number only if Message Structure and declared length or calculated length are not null.
     */
    public int getRowCount() {
        // The row count is the larger of the declared and the calculated byte length, so rows past
        // the calculated length show as empty cells.
        return getMessageStructure() == null ? 0 :
        MathUtil.max(getMessageStructure().getDeclaredLength(),
            getMessageStructure().getCalculatedLength()).intValue();
    }

    /** @return the currently selected group in the MUX group combo box. */
    public Integer getSelectedGroup() {
        return selectedGroup;
    }

    /**
     * Returns the ordinal number of the given signal position as to be found in the ordinal number
     * legend.
     * @return the ordinal number of the given signal position
     * @param signalPosition
     *            the signal position
     */
    public Integer getSignalPositionOrdiecutiveNumber(final SignalPosition signalPosition) {
        return (Integer)signalPosition2OrdiecutiveNumberMap.get(signalPosition);
    }

    /**
     * Returns a Set of all Signal Positions in the current MUX group.
     * @param muxGroup
     *            the currently selected group in the MUX group combo box
     * @return a set of all signal positions in the MUX group
     */
    private Set getSignalPositions(final Integer muxGroup) {
        // Collects the positions of the currently loaded MUX grid. The muxGroup argument is not
        // read here; the grid must be loaded first, and its second dimension must cover the
        // calculated length.
        final Set signalPositions = new HashSet();
        for (int bitPos = 0; bitPos < BITS_IN_BYTE; bitPos++) {
            for (int bytePos = 0; bytePos < messageStructure.getCalculatedLength().intValue(); bytePos++) {
                signalPositions.addAll(muxGroupSignalPositions[bitPos][bytePos]);
            }
        }
        return signalPositions;
    }

    /**
     * Returns a Set
     * of the Signal Positions at view table position.
     * @param rowIndex
     *            the row number
     * @param columnIndex
     *            the column number
     * @return the set of signal positions, or null if there is none for the position
     */
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        if (muxGroupSignalPositions == null ||
        rowIndex >=  getMessageStructure().getCalculatedLength().intValue()) {
            return null;
        }
        // The grid is indexed by bit first and then byte, so the column is mapped to a bit before
        // the lookup.
        return muxGroupSignalPositions[columnToBit(columnIndex)][rowIndex];
    }

    /**
     * Recalculate the signalPosition2OrdiecutiveNumberMap.
     * @param sortedSignalPositions
     *            the sorted set of signal positions
     */
    private void recalculateSignalPosition2OrdiecutiveNumberMap(final SortedSet sortedSignalPositions) {
        // A new map is created instead of clearing the old one, and ordinals follow the TreeSet's
        // natural order of signal positions, starting at 0.
        signalPosition2OrdiecutiveNumberMap = new HashMap();
        int pos = 0; // ordinal number (0, 1, 2, ...)
        for (final Iterator it = sortedSignalPositions.iterator(); it.hasNext(); ) {
            signalPosition2OrdiecutiveNumberMap.put(it.next(), Integer.valueOf(pos++));
        }
    }

    /**
     * Set the bit order.
     * @param newBitOrder
     *            the bit order
     */
    public void setBitOrder(final int newBitOrder) {
        if (newBitOrder != BITORDER_0_TO_7 && newBitOrder != BITORDER_7_TO_0) {
            throw new IllegalArgumentException("Unsupported Bit Order in BitViewTable");
        }
        bitOrder = newBitOrder;
        // The structure event resets the column headers, which change with the bit order.
        fireTableStructureChanged();
        fireTableDataChanged();
    }

    /**
     * Sets the MessageStructure for this table to display
     * @param newMessageStructure
     *            the messageStructure to set
     */
    public void setMessageStructure(final MessageStructure newMessageStructure) {
        messageStructure = newMessageStructure;
        // Switching the structure always drops back to "no MUX", which reloads the grid for the
        // new structure.
        setSelectedGroup(null);
        fireTableDataChanged();
    }
    
    /**
     * Sets all data according to the newly selected group, i.e. the legend with all Signal Positions in group and the table content.
     * @param muxGroup
     *            the MUX group to be used to set the table values
     */
    private void setSelectedGroup(final Integer muxGroup) {
        if (getMessageStructure() != null) {
            selectedGroup = muxGroup;
            // The grid has to be loaded before getSignalPositions, which reads it.
            muxGroupSignalPositions = getMessageStructure().getMUXGroupSignalPositions(UIController.
                getConfigurationRegistered(), muxGroup);
            
            SortedSet sortedSignalPositions = new TreeSet(getSignalPositions(muxGroup));
            recalculateSignalPosition2OrdiecutiveNumberMap(sortedSignalPositions);
            fireTableDataChanged();
        } else {
            // With no structure, the previous grid and legend map stay in place; getRowCount
            // returns 0 then, so no cell is drawn.
            selectedGroup = null;
        }
    }

    /**
     * Sets all data according to the newly selected group, i.e. the
     * <ul>
     * <li>legend with all Signal Positions in group</li>
     * <li>table content</li>
     * </ul>.
     * @param muxGroup
     *            the MUX group to be used to set the table values or null (no Multiplex)
     */
    public void setSelectedGroup(final Object muxGroup) {
        // Anything that is not an Integer, such as the combo box's "no multiplexor" text, means no
        // MUX group.
        if (muxGroup instanceof Integer) {
            setSelectedGroup((Integer)muxGroup);
        } else {
            setSelectedGroup((Integer)null);
        }
    }
}
