/*
 * Wraps a list of row objects as a Swing table model, together with column names, column classes
 * and, for each selectable column, the group of columns to sort by. Every method that changes the
 * rows fires the matching table event, so attached views stay in step. Filtering is left to
 * subclasses: setFilter stores the text and then calls updateFilteredRowObjects, which they must
 * override. A static map keyed by the id of the object from getFilterTarget keeps the last filter
 * text, and restoreFilter applies it again later.
 */
package de.tellevo.swing.table;

import de.evrirel.eedb.network.businessobjects.DBObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public abstract class SortableOverColumnsTableModel<T> extends AbstractTableModel implements SortableOverColumns<T> {
	/**
	 * Static, so it is shared by every instance and outlives any one model. It only empties when
	 * resetFilterMap is called.
	 */
	private static final HashMap<BigInteger, String> FILTER_MAP = new HashMap<BigInteger, String>();
	
	/**
	 * The setRowObjects(List) overloads keep the caller's list itself, so later changes made
	 * directly to that list fire no table events.
	 */
	private transient List<T> rowObjects = new ArrayList<T>();
	private int initiallySelectedColumn;
	private String[] columnNames;
	private Class<?>[] columnClasses;
	/**
	 * Indexed by selected column, and each entry lists the columns to compare in order. For
	 * example {{0},{1,0}} sorts by column 1 when column 1 is selected, and breaks ties with column
	 * 0.
	 */
	private int[][] sortingColumns;
	protected String filter;

	public SortableOverColumnsTableModel(String[] pColumnNames, Class<?>[] pColumnClasses, int[][] pSortingColumns, int pInitiallySelectedColumn) {
		setColumnClasses(pColumnClasses);
		setColumnNames(pColumnNames);
		setSortingColumns(pSortingColumns);
		setInitiallySelectedColumn(pInitiallySelectedColumn);
	}

	public SortableOverColumnsTableModel(String[] pColumnNames, Class<?>[] pColumnClasses, int[][] pSortingColumns) {
		this(pColumnNames, pColumnClasses, pSortingColumns, 0);
	}

	public SortableOverColumnsTableModel(String[] pColumnNames, Class<?>[] pColumnClasses) {
		// An empty array makes getSortingColumns(int) return null for every column, so no initial
		// sort happens.
		this(pColumnNames, pColumnClasses, new int[0][]);
	}	
	
	/**
	 * Leaves names, classes and sorting columns null until the protected setters are called. With
	 * null names the model reports zero columns.
	 */
	public SortableOverColumnsTableModel() {
    }
	
	public SortableOverColumnsTableModel(String[] pColumnNames) {
	    setColumnNames(pColumnNames);
	}

	public int getInitiallySelectedColumn() {
		return initiallySelectedColumn;
	}

	public int getRowCount() {
		return getRowObjects() == null ? 0 : getRowObjects().size();
	}

	public T getRowObject(int pRowIndex) {
		// Returns null instead of throwing when the index is out of range or no list is set.
		return getRowObjects() == null || pRowIndex >= getRowObjects().size() || pRowIndex < 0 ? null : getRowObjects().get(pRowIndex);
	}

	public List<T> getRowObjects() {
		return rowObjects;
	}

	/**
	 * Copies the collection into a new list. A List argument resolves to setRowObjects(List)
	 * instead, which keeps the reference.
	 */
	public void setRowObjects(Collection< ? extends T> pRowObjects) {
		rowObjects = new ArrayList<T>(pRowObjects);
		fireTableDataChanged();
	}

    public void addRowObject(T o) {
        rowObjects.add(o);
        // Fires for the new last index only. For example, a size of 5 after the add fires rows
        // 4..4.
        fireTableRowsInserted(rowObjects.size()-1, rowObjects.size()-1);
    }
    
    public void addRowObject(T o, int position) {
        rowObjects.add(position, o);
        fireTableRowsInserted(position, position);
    }
    
    public void addRowObjects(Collection<? extends T> col) {
        if (col != null && !col.isEmpty()) {
            rowObjects.addAll(col);
            // With 3 existing rows and 2 added, the size is 5 and rows 3..4 are reported inserted.
            fireTableRowsInserted(rowObjects.size()-col.size(), rowObjects.size()-1);
        }
    }

    public void addRowObjectAtBeginning(T o) {
        rowObjects.add(0, o);
        fireTableRowsInserted(0, 0);
    }
    
    public void setRowObjects(List<T> pRowObjects) {
        this.setRowObjects(pRowObjects, true);
    }

	/**
	 * When fireTableChange is false, views keep their old row count until some event is fired.
	 */
	public void setRowObjects(List<T> pRowObjects, boolean fireTableChange) {
		this.rowObjects = pRowObjects;
		if (fireTableChange) {
		    fireTableDataChanged();
		}
	}

	public void setInitiallySelectedColumn(int pInitiallySelectedColumn) {
		this.initiallySelectedColumn = pInitiallySelectedColumn;
	}

	public String[] getColumnNames() {
		return columnNames;
	}

	protected void setColumnNames(String[] pColumnNames) {
		this.columnNames = pColumnNames;
	}

	public Class<?>[] getColumnClasses() {
		return columnClasses;
	}

	protected void setColumnClasses(Class<?>[] pColumnClasses) {
		this.columnClasses = pColumnClasses;
	}

	public int[][] getSortingColumns() {
		return sortingColumns;
	}

	protected void setSortingColumns(int[][] pSortingColumns) {
		this.sortingColumns = pSortingColumns;
	}

	@Override
	public Class<?> getColumnClass(int pColumnIndex) {
		// With no classes set, every column is reported as String.
		return getColumnClasses() == null ? String.class : getColumnClasses()[pColumnIndex];
	}

	@Override
	public int getColumnCount() {
		return getColumnNames() == null ? 0 : getColumnNames().length;
	}

	@Override
	public String getColumnName(int pColumn) {
		// The column index must lie in 0..getColumnCount()-1.
		return getColumnNames()[pColumn];
	}
	
	/* (non-Javadoc)
	 * @see de.tellevo.swing.table.SortableOverColumns#getSortingColumns(int)
	 */
	@Override
    public int[] getSortingColumns(int pSelectedColumn) {
		// Returns null for an index out of range. For example, with 2 entries both -1 and 2 give
		// null.
		return pSelectedColumn < 0 || getSortingColumns().length <= pSelectedColumn ? null : getSortingColumns()[pSelectedColumn];
	}
	
    public void clearRowObjects() {
        // The guard keeps an empty list from firing a deleted event for the range 0..-1.
        if (!rowObjects.isEmpty()) {
            int size = rowObjects.size();
            rowObjects.clear();
            fireTableRowsDeleted(0, size-1);
        }
    }

    public void removeRow(int i) {
        rowObjects.remove(i);
        fireTableRowsDeleted(i, i);
    }
    
    public void removeRows(int[] rowIndeces) {
        // Sorts the caller's array in place, then removes rows from the highest index down so
        // lower indices stay valid. For {1,3}, row 3 goes first; going in ascending order would
        // shift old row 3 to 2.
        Arrays.sort(rowIndeces);

        for (int i=rowIndeces.length-1; i>=0 ; i--) {
            int rowIndex = rowIndeces[i];
            rowObjects.remove(rowIndex);
            fireTableRowsDeleted(rowIndex, rowIndex);
        }   
    }
    
    protected void writeObject(ObjectOutputStream out) throws IOException {
        throw new UnsupportedOperationException();
    }

    protected void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        throw new UnsupportedOperationException();
    }


    /**
     * Order matters here: the field is set before the subclass rebuilds the rows from it, and only
     * then are views told to reload. Pass store as false when reapplying a filter that is already
     * stored.
     */
    public void setFilter(String searchFilter, boolean store) {
        filter = searchFilter;
        updateFilteredRowObjects();
        fireTableDataChanged();
        if (store) {
            storeFilter();
        }
    }

    private void storeFilter() {
        // The base getFilterTarget returns null, so nothing is stored unless a subclass overrides
        // it.
        if (getFilterTarget() != null
                && getFilterTarget().getId() != null) {
            FILTER_MAP.put(getFilterTarget().getId(), filter);
        }
    }


    protected DBObject getFilterTarget() {
        return null;
    }

    protected void restoreFilter(DBObject filterTarget) {
        if (filterTarget != null
                && filterTarget.getId()!=null) {
            String storedFilter = FILTER_MAP.get(filterTarget.getId());
            if (storedFilter != null) {
                // Passes store as false, so restoring does not write the same value back to the
                // map.
                setFilter(storedFilter, false);
            }
        }
    }

    public static void resetFilterMap() {
        FILTER_MAP.clear();
    }

    protected void updateFilteredRowObjects() {
        // The base version throws, so setFilter fails unless a subclass overrides this method.
        throw new UnsupportedOperationException("You must implement this message for filter support !");
    }

    public final String getFilter() {
        return filter;
    }
    
}
