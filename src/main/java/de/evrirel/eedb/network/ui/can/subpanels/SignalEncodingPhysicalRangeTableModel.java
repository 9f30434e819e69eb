/*
 * Table model for the physical ranges of a signal encoding, with six columns: raw lower and upper
 * bound, factor, offset, a display-only physical range text and a unit. setSignalEncoding stores
 * the encoding and reloads the rows from its physical encodings, or from an empty set when it is
 * null. addRow and removeRows update the encoding and the row list together, so an encoding must
 * be set first. Edits are written into the row's SignalEncodingPhysicalRange, followed by a
 * single-cell update event.
 */
package de.evrirel.eedb.network.ui.can.subpanels;

import de.evrirel.eedb.network.businessobjects.can.AbstractSignalEncodingAttributes;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingPhysicalRange;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.tellevo.swing.table.SortableOverColumnsTableModel;
import de.tellevo.swing.table.TableActions;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public class SignalEncodingPhysicalRangeTableModel extends SortableOverColumnsTableModel<SignalEncodingPhysicalRange>
									  implements TableActions {

    /**
     * The entries line up with COLUMN_NAMES and the COL_ constants. setValueAt casts edited values
     * to Long, BigDecimal or MOSTUnit to match them.
     */
    private static final Class[] COLUMN_CLASSES = new Class[]{ Long.class, Long.class, BigDecimal.class, BigDecimal.class, String.class, MOSTUnit.class };
	private static final String[] COLUMN_NAMES = new String[]{"Untergrenze", "Obergrenze", "Faktor", "Offset", "Physikalischer Bereich", "Einheit"};

    public static final int COL_MINVALUE = 0;
    public static final int COL_MAXVALUE = 1;
    public static final int COL_FACTOR = 2;
    public static final int COL_OFFSET = 3;
    public static final int COL_PHYSICALRANGE = 4;
    public static final int COL_UNIT = 5;

	private AbstractSignalEncodingAttributes signalEncoding;
    private static final int[][] SORTING_COLUMNS = new int[][]{{0,1},{1,0}};

    public SignalEncodingPhysicalRangeTableModel() {
        super(COLUMN_NAMES, COLUMN_CLASSES, SORTING_COLUMNS, 0);
	}

	/**
	 * The position argument is ignored: the encoding creates the range, and it is appended as a
	 * new row. With no encoding set, this throws a NullPointerException.
	 */
	public boolean addRow(Integer position) {
		SignalEncodingPhysicalRange physicalRange = getSignalEncoding().addPhysicalRange();

        addRowObject(physicalRange);
        return true;
	}

	public AbstractSignalEncodingAttributes getSignalEncoding() {
		return signalEncoding;
	}

	/**
	 * The physical range text is requested with Locale.ENGLISH, so it does not depend on the
	 * default locale of the JVM.
	 */
	public Object getValueAt(int row, int col) {
		SignalEncodingPhysicalRange physicalRange = getPhysicalRange(row);

        switch(col) {
            case COL_MINVALUE:
                return physicalRange.getMinValueAsInteger();
            case COL_MAXVALUE:
                return physicalRange.getMaxValueAsInteger();
            case COL_FACTOR:
                return physicalRange.getFactor();
            case COL_OFFSET:
                return physicalRange.getOffset();
            case COL_PHYSICALRANGE:
                return physicalRange.getRangeAsString(Locale.ENGLISH);
            case COL_UNIT:
                return physicalRange.getUnit();
        }

        throw new IllegalStateException("Parameter col is greater than the number of columns");
    }

    private SignalEncodingPhysicalRange getPhysicalRange(int row) {
        return getRowObject(row);
    }

    /**
     * Only the physical range column is read-only. setValueAt has no case for it and would throw
     * if it were reached.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if(columnIndex == COL_PHYSICALRANGE) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Ranges are collected before super.removeRows shifts the indexes. The set makes duplicate
     * indexes remove a range from the encoding only once.
     */
    public void removeRows(int[] rowIndexes) {
		Set physicalValuesThatWillBeRemoved = new HashSet();
        for (int rowIndexe : rowIndexes) {
            physicalValuesThatWillBeRemoved.add(getPhysicalRange(rowIndexe));
        }

		Iterator it = physicalValuesThatWillBeRemoved.iterator();
		while(it.hasNext()) {
			SignalEncodingPhysicalRange physicalRange = (SignalEncodingPhysicalRange) it.next();
			getSignalEncoding().removePhysicalRange(physicalRange);
		}

		super.removeRows(rowIndexes);
	}

	private void resetPhysicalValues() {
		if(getSignalEncoding() != null) {
			setRowObjects(getSignalEncoding().getPhysicalEncodings());
		}
		else {
			setRowObjects(Collections.EMPTY_SET);
		}
	}

	public void setSignalEncoding(AbstractSignalEncodingAttributes newSignalEncoding) {
		this.signalEncoding = newSignalEncoding;
		resetPhysicalValues();
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		SignalEncodingPhysicalRange physicalRange = getPhysicalRange(rowIndex);
		switch(columnIndex) {
			// For either bound, null resets it to 0 and a negative Long is ignored; for example,
			// -5 keeps the previous bound. Non-negative values are converted with
			// BigInteger.valueOf.
			case COL_MINVALUE:
                if (aValue == null) {
					physicalRange.setMinValue(0);
                }
                else {
                    if ((Long)aValue >= 0) {
                        physicalRange.setMinValue(BigInteger.valueOf((Long)aValue));
                    }
                }
                break;
			case COL_MAXVALUE:
                if (aValue == null) {
					physicalRange.setMaxValue(0);
                }
                else {
                    if ((Long)aValue >= 0) {
                        physicalRange.setMaxValue(BigInteger.valueOf((Long)aValue));
                    }
                }
                break;
			// A null factor or offset leaves the old value in place, but the cell update still
			// fires.
			case COL_FACTOR:
                if (aValue != null) {
					physicalRange.setFactor((BigDecimal)aValue);
                }
                break;
			case COL_OFFSET:
				if (aValue != null) {
					physicalRange.setOffset((BigDecimal)aValue);
                }
                break;
            case COL_UNIT:
				// The unit is set even when null, so clearing the cell clears the unit.
				physicalRange.setUnit((MOSTUnit)aValue);
                break;
            default:
                throw new IllegalStateException("Parameter col is greater than the number of columns");
        }

        fireTableCellUpdated(rowIndex,columnIndex);
	}
}
