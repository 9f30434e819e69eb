/*
 * Shows the rows of a wrapped table model in sorted order through an array that maps each view row
 * to a model row. Reads, edits and editability checks go through rowMap before reaching the real
 * model. The array is rebuilt and sorted only in setRealTableModel, using the sorting columns of
 * the model's initially selected column. It sorts only when the model implements
 * SortableOverColumns and has such columns.
 */
package de.tellevo.swing.table;

import java.util.Arrays;
import java.util.Comparator;

import javax.swing.table.TableModel;

public class SortingTableModel extends TableModelProxy {
	/**
	 * Entry i holds the model row shown at view row i.
	 */
	private Integer[] rowIndexes = new Integer[0];

	/**
	 * The first column that differs decides. For sortColumns {2,0}, rows that are equal in column
	 * 2 are ordered by column 0.
	 */
	public static int compareRows(TableModel model, int[] sortColumns, int row1, int row2) {
		for (int col : sortColumns) {
			int res = compareObjects(model.getValueAt(row1, col), model.getValueAt(row2, col));
			if (res != 0) {
				return res;
			}
		}
		return 0;
	}

	@SuppressWarnings("unchecked")
	public static int compareObjects(Object lhs, Object rhs) {
		if (lhs == rhs) {
			return 0;
		} else if (lhs == null) {
			return -1;
		} else if (rhs == null) {
			return 1;
		} else if (lhs instanceof String && rhs instanceof String) {
		    return ((String) lhs).compareToIgnoreCase((String) rhs);
		} else {
			return ((Comparable) lhs).compareTo(rhs);
		}
	}

	public Object getRowObject(int rowIndex) {
        TableModel realTableModel = this.getRealTableModel();
        if (realTableModel instanceof SortableOverColumns) {
            SortableOverColumns sortableRealModel = (SortableOverColumns) realTableModel;
            return sortableRealModel.getRowObject(rowMap(rowIndex));
		} else {
			return null;
		}
	}
	
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
		return this.getRealTableModel().getValueAt(rowMap(rowIndex), columnIndex);
	}

	private void initializeRowIndexes() {
		// Reuses the array when its length still matches, but always resets it to the identity
		// order 0..n-1.
		if (rowIndexes == null || this.getRealTableModel().getRowCount() != rowIndexes.length) {
			rowIndexes = new Integer[this.getRealTableModel().getRowCount()];
		}

		for (int i = 0; i < rowIndexes.length; i++) {
			rowIndexes[i] = i;
		}
	}
	
	@Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
		return this.getRealTableModel().isCellEditable(rowMap(rowIndex), columnIndex);
	}

	public int rowMap(int row) {
		// Throws ArrayIndexOutOfBoundsException for a row outside the array built at the last
		// model change.
		return rowIndexes[row];
	}
	
	@Override
	public void setRealTableModel(TableModel newRealTableModel) {
	    super.setRealTableModel(newRealTableModel);
		// Runs after super, so getRealTableModel already returns the new model when the index
		// array is sized.
		initializeRowIndexes();
		if (newRealTableModel instanceof SortableOverColumns) {
			SortableOverColumns mod = (SortableOverColumns) newRealTableModel;
			int[] sortColumns = mod.getSortingColumns(mod.getInitiallySelectedColumn());
			if (sortColumns != null) {
				sort(rowIndexes, newRealTableModel, sortColumns);
			}
		}
	}

	/**
	 * Sorts the given array in place. Its entries are model row numbers passed to compareRows.
	 */
	public static void sort(Integer[] rowIndices, final TableModel model, final int[] sortColumns) {
		Arrays.sort(rowIndices, new Comparator<Integer>() {
			@Override
			public int compare(Integer lhs, Integer rhs) {
				return compareRows(model, sortColumns, lhs, rhs);
			}
		});
	}

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        this.getRealTableModel().setValueAt(aValue, rowMap(rowIndex), columnIndex);
    }
    
	public Integer[] getRowIndexes() {
		return rowIndexes;
	}
}
