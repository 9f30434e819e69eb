/*
 * Table model for the logical values of a signal encoding, with one row per value and two columns:
 * the numeric value and its description. setSignalEncoding stores the encoding and reloads the
 * rows from its logical encodings, or from an empty set when it is null. addRow and removeRows
 * change the encoding and the row list together, so an encoding must be set before either is
 * called. Cell edits write straight into the row's SignalEncodingLogicalValue and fire a
 * single-cell update. valueFormat holds radix 10 or 16 and starts at 16; this model only stores it
 * and announces changes.
 */
package de.evrirel.eedb.network.ui.can.subpanels;

import de.evrirel.eedb.network.businessobjects.can.AbstractSignalEncodingAttributes;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingLogicalValue;
import de.evrirel.eedb.network.ui.GUIResources;
import de.tellevo.swing.table.SortableOverColumnsTableModel;
import de.tellevo.swing.table.TableActions;

import java.math.BigInteger;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Set;

public class SignalEncodingLogicalValueTableModel extends SortableOverColumnsTableModel<SignalEncodingLogicalValue>
									  implements TableActions {

    private static ResourceBundle resGUI = GUIResources.getBundle();
    private static final Class[] COLUMN_CLASSES = new Class[]{ Integer.class, String.class };
    private static final String[] COLUMN_NAMES = new String[]{
        resGUI.getString("CANSignal.Table.ColumnHeader.Value"),
        resGUI.getString("CANSignal.Table.ColumnHeader.Description")
    };
    public static final int COL_VALUE = 0;
    public static final int COL_DESC = 1;
    private static final int[][] SORTING_COLUMNS = new int[][]{{0,1},{1,0}};
    public static final int[] MIN_COL_WIDTH = new int[]{100, 100};
    public static final int[] MAX_COL_WIDTH = new int[]{200, 1000};
    public static final int[] PREFERRED_COL_WIDTH = new int[]{100, 550};
	private AbstractSignalEncodingAttributes signalEncoding;

    public static final int DECIMAL = 10;
    public static final int HEXADECIMAL = 16;
    private int valueFormat;

    public SignalEncodingLogicalValueTableModel() {
        super(COLUMN_NAMES, COLUMN_CLASSES, SORTING_COLUMNS);
        setValueFormat(HEXADECIMAL);
	}

	/**
	 * The position argument is ignored: the encoding creates the new logical value, and it is
	 * appended to the rows. With no encoding set, this throws a NullPointerException.
	 */
	public boolean addRow(Integer position) {
		SignalEncodingLogicalValue logicalValue = getSignalEncoding().addLogicalValue();

        addRowObject(logicalValue);
        return true;
	}

	public AbstractSignalEncodingAttributes getSignalEncoding() {
		return signalEncoding;
	}

	/**
	 * Column 0 returns the stored value unchanged, without applying valueFormat. Any other index
	 * throws IllegalStateException, including a negative one, despite the message.
	 */
	public Object getValueAt(int row, int col) {
		SignalEncodingLogicalValue logicalValue = getLogicalValue(row);

        switch(col) {
            case COL_VALUE:
                return logicalValue.getValue();
            case COL_DESC:
                return logicalValue.getDescription();
        }

        throw new IllegalStateException("Parameter col is greater than the number of columns");
    }

    private SignalEncodingLogicalValue getLogicalValue(int row) {
        return getRowObject(row);
    }

    /**
     * Every cell is editable, including the value column.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return true;
    }

    /**
     * The row objects are all looked up before super.removeRows shifts the indexes. The set means
     * that duplicate indexes remove each value from the encoding only once.
     */
    public void removeRows(int[] rowIndexes) {

		Set logicalValuesThatWillBeRemoved = new HashSet();
        for (int rowIndexe : rowIndexes) {
            logicalValuesThatWillBeRemoved.add(getLogicalValue(rowIndexe));
        }

        Iterator it = logicalValuesThatWillBeRemoved.iterator();
		while(it.hasNext()) {
			SignalEncodingLogicalValue logicalValue = (SignalEncodingLogicalValue) it.next();
			getSignalEncoding().removeLogicalValue(logicalValue);
		}

		super.removeRows(rowIndexes);
	}

	private void resetLogicalValues() {
		if(getSignalEncoding() != null) {
			setRowObjects(getSignalEncoding().getLogicalEncodings());
		}
		else {
			setRowObjects(Collections.EMPTY_SET);
		}
	}

	public void setSignalEncoding(AbstractSignalEncodingAttributes newSignalEncoding) {
		this.signalEncoding = newSignalEncoding;
		resetLogicalValues();
	}

	/**
	 * In the value column, null becomes zero and a negative BigInteger is silently ignored; for
	 * example, -3 keeps the old value, but the cell update still fires. A non-BigInteger input
	 * throws ClassCastException.
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		SignalEncodingLogicalValue logicalValue = getLogicalValue(rowIndex);

        switch(columnIndex) {
            case COL_VALUE:
                if (aValue == null) {
                    logicalValue.setValue(BigInteger.ZERO);
                }
                else {
                    BigInteger newValue = (BigInteger)aValue;

                    if (newValue.compareTo(BigInteger.ZERO) >= 0) {
                        logicalValue.setValue(newValue);
                    }
                }
                break;
            case COL_DESC:
                // A null description is passed to the setter as is.
                logicalValue.setDescription((String)aValue);
                break;
            default:
                throw new IllegalStateException("Parameter col is greater than the number of columns");
        }

        fireTableCellUpdated(rowIndex,columnIndex);
	}

    /**
     * Only radix 10 or 16 is accepted; for example, 8 throws IllegalArgumentException.
     * fireTableDataChanged repaints every cell so renderers can pick up the new format.
     */
    public void setValueFormat(int pValueFormat) {
        if (pValueFormat != DECIMAL && pValueFormat != HEXADECIMAL) {
            throw new IllegalArgumentException("ValueFormat can be only DECIMAL (10) or HEXADECIMAL (16).");
        }

        valueFormat = pValueFormat;
        fireTableDataChanged();
    }

    public int getValueFormat() {
        return valueFormat;
    }
}
