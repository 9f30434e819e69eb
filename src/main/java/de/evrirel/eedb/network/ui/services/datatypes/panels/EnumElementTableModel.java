/*
 * Table model listing the EnumElements of one EnumDataType in two columns: numeric value and
 * synonym. Cell edits are written directly onto the element objects. Adding and removing rows also
 * changes the underlying type, so setEnumDataType must be given a non-null type first. valueFormat
 * is only stored here; changing it fires a full data-changed event so that renderers reading it
 * redraw every row.
 */
package de.evrirel.eedb.network.ui.services.datatypes.panels;

import de.evrirel.eedb.network.businessobjects.services.datatypes.EnumDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.EnumElement;
import de.tellevo.swing.table.SortableOverColumnsTableModel;
import de.tellevo.swing.table.TableActions;

import java.math.BigInteger;
import java.util.HashSet;
import java.util.Set;

public class EnumElementTableModel extends SortableOverColumnsTableModel<EnumElement> implements TableActions {

	public static final int COL_VALUE = 0;

	public static final int COL_DESC = 1;

	public static final int DECIMAL = 10;

	public static final int HEXADECIMAL = 16;

	private static final Class<?>[] COLUMN_CLASSES = new Class[] { Integer.class, String.class };

	private static final String[] COLUMN_NAMES = new String[] { "Value", "Synonym" };

	/**
	 * Each entry lists the sort column first and its tie-breaker second: value then synonym, or
	 * synonym then value.
	 */
	private static final int[][] SORTING_COLUMNS = new int[][] { { COL_VALUE, COL_DESC }, { COL_DESC, COL_VALUE }, };

	private EnumDataType enumDataType;

	private int valueFormat;

	public EnumElementTableModel() {
		super(COLUMN_NAMES, COLUMN_CLASSES, SORTING_COLUMNS);
		setValueFormat(HEXADECIMAL);
	}

	@Override
	public boolean addRow(Integer position) {
		// The position is ignored. getEnumDataType must be non-null, or the call fails before any
		// row is added.
		EnumElement enumElement = getEnumDataType().createEnumElement();
		addRowObject(enumElement);
		return true;
	}

	public EnumDataType getEnumDataType() {
		return enumDataType;
	}

	@Override
	public Object getValueAt(final int row, final int col) {
		EnumElement e = getRowObject(row);

		switch (col) {
		case COL_VALUE:
			return e.getValue();

		case COL_DESC:
			return e.getSynonym();

		default:
			throw new IllegalStateException("Parameter col is greater than the number of columns");
		}
	}

	@Override
	public boolean isCellEditable(final int rowIndex, final int columnIndex) {
		return true;
	}

	@Override
	public void removeRows(final int[] rowIndexes) {
		// The elements are collected before super.removeRows shifts indices. Using a set removes
		// each element from the type once, even if an index is repeated.
		Set<EnumElement> values = new HashSet<>();

		for (int row : rowIndexes) {
			values.add(getRowObject(row));
		}
		for (EnumElement e : values) {
			enumDataType.removeEnumElement(e);
		}
		super.removeRows(rowIndexes);
	}

	public void setEnumDataType(EnumDataType dataType){
		this.enumDataType = dataType;
		// With null, the type reference is cleared but the old rows stay in the table.
		if(enumDataType != null){
			this.setRowObjects(dataType.getEnumElements());
		}
	}

	@Override
	public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
		EnumElement e = getRowObject(rowIndex);

		switch (columnIndex) {
		case COL_VALUE:
			// A cleared cell becomes zero. A negative value such as -5 is ignored, and the update
			// event below just redraws the old value.
			if (aValue == null) {
				e.setValue(BigInteger.ZERO);
			} else {
				BigInteger newValue = (BigInteger) aValue;

				if (newValue.compareTo(BigInteger.ZERO) >= 0) {
					e.setValue(newValue);
				}
			}
			break;
		case COL_DESC:
			e.setSynonym((String) aValue);
			break;
		default:
			throw new IllegalStateException("Parameter col is greater than the number of columns");
		}
		fireTableCellUpdated(rowIndex, columnIndex);
	}

	public void setValueFormat(int pValueFormat) {
		// Only 10 and 16 are accepted. Any other value throws before the state changes.
		if(pValueFormat != DECIMAL && pValueFormat != HEXADECIMAL){
			throw new IllegalArgumentException("ValueFormat can be only DECIMAL (10) or HEXADECIMAL (16).");
		}
		valueFormat = pValueFormat;
		this.fireTableDataChanged();
	}

	public int getValueFormat() {
		return valueFormat;
	}

}
