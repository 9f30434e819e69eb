/*
 * Backs an editable two-column table of identifier and mapping pairs drawn from a mapping table's
 * entries, sortable by either column through the superclass. setMappingTable must run first,
 * because it supplies the rows and the mapping table that adding and removing rows also change.
 */
package de.evrirel.eedb.network.ui.review.models;

import de.evrirel.eedb.network.businessobjects.review.ReviewMappingTable;
import de.evrirel.eedb.network.businessobjects.review.ReviewMappingTableEntry;
import de.tellevo.swing.table.SortableOverColumnsTableModel;
import de.tellevo.swing.table.TableActions;

public class ReviewMappingTableModel extends SortableOverColumnsTableModel<ReviewMappingTableEntry> implements TableActions {
	
	public static final int COL_ID = 0;
	
	public static final int COL_MAPPING = 1;

	private static final Class<?>[] COLUMN_CLASSES = {String.class, String.class};
	
	private static final String[] COLUMN_NAMES = {"ID", "Mapping"}; //$NON-NLS-1$
	
	/**
	 * One ordering per column, naming that column first and the other column second.
	 */
	private static final int[][] SORTING_COLUMNS = {
					{COL_ID,COL_MAPPING},
					{COL_MAPPING,COL_ID}};
	
	ReviewMappingTable mappingTable;
	
	
	public ReviewMappingTableModel()
	{
		super(COLUMN_NAMES,COLUMN_CLASSES, SORTING_COLUMNS);
	}
	
	@Override
	public Object getValueAt(int row, int col)
	{
		ReviewMappingTableEntry rowObject = getRowObject(row);
		
		switch(col)
		{
		case COL_ID: 
			return rowObject.getIdentifier();
		case COL_MAPPING: 
			return rowObject.getMapping();
		default:
			// Only columns 0 and 1 exist, and any other index raises an error instead of returning
			// a value.
			throw new IllegalStateException("Parameter col is greater than the number of columns"); //$NON-NLS-1$
		}
	}
	
	@Override
	public void setValueAt(Object aValue, int row, int col)
	{
		ReviewMappingTableEntry entry = getRowObject(row);

		// Values are cast to String, and any other column index is ignored.
		switch(col)
		{
		case COL_ID:
			entry.setIdentifier((String)aValue);
			break;
		case COL_MAPPING:
			entry.setMapping((String)aValue);
			break;
		}
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return true;
	}


	@Override
	public boolean addRow(Integer position) {
		// The requested position is ignored; the new entry comes from the mapping table and is
		// appended.
		addRowObject(mappingTable.addNewEntry());
		return true;
	}


	@Override
	public void removeRows(int[] rowIndexes) {
		// Entries leave the mapping table before the superclass drops the rows, because
		// getRowObject still needs those rows to resolve each index.
		for(int row: rowIndexes)
			mappingTable.removeEntry(getRowObject(row));
		
		super.removeRows(rowIndexes);
	}
	
	public void setMappingTable(ReviewMappingTable mappingTable) {
		this.mappingTable = mappingTable;
		
		setRowObjects(mappingTable.getEntries());
	}
	
}
