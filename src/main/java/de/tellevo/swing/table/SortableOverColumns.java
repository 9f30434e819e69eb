package de.tellevo.swing.table;

import javax.swing.table.TableModel;

/**
 * Sortable table model with settings
 */
public interface SortableOverColumns<T> extends TableModel {

	/**
	 * Gives the column structure for integrated column sorting
	 * 
	 * @param pColumnModelIndex
	 *            the column whose sorting is requested
	 * @return array with primary, secondary, ... columns
	 */
	int[] getSortingColumns(int pColumnModelIndex);

	/**
	 * Gives the row object for selection setting
	 * 
	 * @param modelRow
	 *            the row to get
	 * @return the object behind the row
	 */
	public T getRowObject(int modelRow);
	
	/**
	 * The initially sorted column.
	 * 
	 * @return the column index to sort for
	 */
	public int getInitiallySelectedColumn();
}
