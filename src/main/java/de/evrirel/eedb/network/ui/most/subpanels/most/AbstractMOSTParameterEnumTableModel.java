package de.evrirel.eedb.network.ui.most.subpanels.most;

import de.evrirel.eedb.network.businessobjects.most.ParameterEnumerationCase;
import de.tellevo.swing.table.SortableOverColumnsTableModel;

/**
 * Table model for enumeration cases whose values can be shown in decimal or hexadecimal; the
 * format starts as hexadecimal.
 */
public abstract class AbstractMOSTParameterEnumTableModel extends SortableOverColumnsTableModel<ParameterEnumerationCase> {

	private static final int DECIMAL = 10;
	private static final int HEXADECIMAL = 16;

	/** holds the format of the values */
	private int format = HEXADECIMAL;

	public AbstractMOSTParameterEnumTableModel(final String[] pColumnNames, final int[][] pSortingCols) {
		super(pColumnNames);
		setSortingColumns(pSortingCols);
		setValueFormat(HEXADECIMAL);
	}

	/**
	 * Mutator. Determines whether the values
	 * should be displayed in hex or decimal.
	 * Fires a fireTableDataChanged() event.
	 * @param pValueFormat the value format
	 */
	public void setValueFormat(final int pValueFormat) {

		// Only radix 10 or 16 is accepted; any other value throws and leaves the current format
		// unchanged.
		if ((pValueFormat != DECIMAL) && (pValueFormat != HEXADECIMAL)) {
			throw new IllegalArgumentException("ValueFormat can be only DECIMAL (" + DECIMAL + ") or HEXADECIMAL ("
					+ HEXADECIMAL + ").");
		}

		format = pValueFormat;
		// Every visible value depends on the format, so the whole table is redrawn rather than
		// single cells.
		fireTableDataChanged();

	}

	/**
	 * @return true, if the values are given in HEX
	 */
	protected boolean isHex() {
		return format == HEXADECIMAL;
	}
}
