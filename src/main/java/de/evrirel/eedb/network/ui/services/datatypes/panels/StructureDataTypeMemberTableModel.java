/*
 * Table model for the members of a StructureDataType, with five columns: position, tag value,
 * name, mandatory flag and referenced data type. It builds on AbstractPositionableTableModel, and
 * updateData passes the member list to both the ordered list and the rows. Edits to every column
 * except position are written directly onto the member objects. Adding and removing members go
 * through the data type as well. valueFormat is only stored and announced by a full data-changed
 * event, for renderers that read it.
 */
package de.evrirel.eedb.network.ui.services.datatypes.panels;

import de.evrirel.eedb.network.businessobjects.services.datatypes.AbstractDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.StructureDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.StructureDataTypeMember;
import de.evrirel.eedb.network.ui.global.subpanels.AbstractPositionableTableModel;
import de.tellevo.swing.table.TableActions;

import java.math.BigInteger;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class StructureDataTypeMemberTableModel extends AbstractPositionableTableModel<StructureDataTypeMember> implements TableActions {

	public static final int COL_POS = 0;

	public static final int COL_VALUE = 1;

	public static final int COL_NAME = 2;

	public static final int COL_MANDATORY = 3;

	public static final int COL_DATATYPE = 4;

	public static final int DECIMAL = 10;

	public static final int HEXADECIMAL = 16;

	private static final Class<?>[] COLUMN_CLASSES = new Class[] { Integer.class, Integer.class, String.class, Boolean.class, AbstractDataType.class };

	private static final String[] COLUMN_NAMES = new String[] { "Pos", "Value", "Synonym", "Mandatory", "Datatype-Ref" };

	/**
	 * Sorting by position uses no tie-breaker. Every other column falls back to the value, and
	 * sorting by value falls back to position.
	 */
	private static final int[][] SORTING_COLUMNS = new int[][] { { COL_POS }, { COL_VALUE, COL_POS }, { COL_NAME, COL_VALUE }, { COL_MANDATORY, COL_VALUE },
			{ COL_DATATYPE, COL_VALUE } };

	private StructureDataType dataType;

	private int valueFormat;

	public StructureDataTypeMemberTableModel() {
		super(COLUMN_NAMES, COLUMN_CLASSES, SORTING_COLUMNS);
		setValueFormat(HEXADECIMAL);
	}

	@Override
	public boolean addRow(Integer position) {
		// The position argument is ignored, and dataType must already be set through setDataType.
		StructureDataTypeMember m = getDataType().createNewStructureMember();
		addRowObject(m);
		return true;
	}

	public StructureDataType getDataType() {
		return dataType;
	}

	@Override
	public Object getValueAt(final int row, final int col) {
		StructureDataTypeMember m = getRowObject(row);

		switch (col) {
		case COL_POS:
			return m.getPosition();
		case COL_VALUE:
			// The Value column shows the member's tag, not a separate value field.
			return m.getTag();

		case COL_NAME:
			return m.getName();

		case COL_MANDATORY:
			return m.isMandatory();
		case COL_DATATYPE:
			return m.getDataType();

		default:
			throw new IllegalStateException("Parameter col is greater than the number of columns");
		}
	}

	@Override
	public boolean isCellEditable(final int rowIndex, final int columnIndex) {
		// Only the position column is read-only; every column after it can be edited.
		return columnIndex > COL_POS;
	}

	@Override
	public void removeRows(final int[] rowIndexes) {
		// Members are gathered before super.removeRows shifts indices. The set makes sure each is
		// removed from the type only once, even for repeated indices.
		Set<StructureDataTypeMember> values = new HashSet<>();

		for (int row : rowIndexes) {
			values.add(getRowObject(row));
		}
		for (StructureDataTypeMember e : values) {
			dataType.removeStructureMember(e);
		}
		super.removeRows(rowIndexes);
	}

	public void setDataType(StructureDataType dataType) {
		// Setting the type reloads the rows immediately through updateData, and null empties the
		// table.
		this.dataType = dataType;
		updateData();
	}

	@Override
	public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
		StructureDataTypeMember e = getRowObject(rowIndex);

		switch (columnIndex) {
		case COL_VALUE:
			// A cleared cell sets the tag to zero. A negative tag such as -1 is ignored and the
			// cell redraws its old value.
			if (aValue == null) {
				e.setTag(BigInteger.ZERO);
			} else {
				BigInteger newValue = (BigInteger) aValue;

				if (newValue.compareTo(BigInteger.ZERO) >= 0) {
					e.setTag(newValue);
				}
			}
			break;
		case COL_NAME:
			e.setName((String) aValue);
			break;
		case COL_MANDATORY:
			e.setMandatory((Boolean) aValue);
			break;
		case COL_DATATYPE:
			e.setDataType((AbstractDataType) aValue);
			break;
		default:
			throw new IllegalStateException("Parameter col is greater than the number of columns");
		}
		fireTableCellUpdated(rowIndex, columnIndex);
	}

	public void setValueFormat(int pValueFormat) {
		// Only 10 and 16 are accepted. Anything else throws before valueFormat or the table
		// changes.
		if (pValueFormat != DECIMAL && pValueFormat != HEXADECIMAL) {
			throw new IllegalArgumentException("ValueFormat can be only DECIMAL (10) or HEXADECIMAL (16).");
		}
		valueFormat = pValueFormat;
		this.fireTableDataChanged();
	}

	public int getValueFormat() {
		return valueFormat;
	}

	@Override
	public void updateData() {
		if (dataType != null) {
			// The same member list goes to the positionable base's ordered list and to the visible
			// rows, in that order.
			setOrderedList(dataType.getStructureMembers());
			setRowObjects(dataType.getStructureMembers());
		} else {
			// Without a type the table shows an empty list rather than keeping the previous type's
			// members.
			setRowObjects(Collections.<StructureDataTypeMember>emptyList());
		}
	}
}
