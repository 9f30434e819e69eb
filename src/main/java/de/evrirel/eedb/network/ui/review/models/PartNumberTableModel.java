/*
 * Shows the part numbers of a review as a single column of strings kept in the review itself.
 * setModel must be called first; edits, additions and removals are applied to the review, and
 * edits and additions then reload the rows from the review's part number list. Adding stops at
 * Review.getMaxPartnumbers(), and every cell's editability follows the review's isEditable flag.
 */
package de.evrirel.eedb.network.ui.review.models;

import de.evrirel.eedb.network.businessobjects.review.Review;
import de.tellevo.swing.table.SortableOverColumnsTableModel;

import java.util.List;

/**
 * TableModel of the part numbers of a review
 */
public class PartNumberTableModel extends SortableOverColumnsTableModel
{
	private Review mReview;
	private static final int COLUMN_PARTNUMBER = 0;
	private static final String COLUMN_NAMES[]={
		"Teilenummern (max. 10)",
	};

	private int[][] sortingColumns = {{COLUMN_PARTNUMBER}};
	
	public PartNumberTableModel()
	{
		setSortingColumns(sortingColumns);
	}
	
	public int getColumnCount()
	{
		return COLUMN_NAMES.length;
	}
	
	public String getColumnName(int pColumnIndex)
	{
		return COLUMN_NAMES[pColumnIndex];
	}

	public Object getValueAt(int pRowIndex, int pColumnIndex)
	{
		String lPartNumber = (String)getRowObject(pRowIndex);
		switch(pColumnIndex)
		{
			case COLUMN_PARTNUMBER:
				return lPartNumber;		
			default: throw new IllegalStateException("pColumnIndex="+pColumnIndex);
		}
	}
	
	public void setValueAt(Object pValue, int pRowIndex, int pColumnIndex)
	{
		switch(pColumnIndex)
		{
			case COLUMN_PARTNUMBER:
			{
				// The edited number is removed at its index and appended at the end, so it moves
				// to the last position; for [A,B,C], editing row 0 to X gives [B,C,X].
				List<String> lRows = getRowObjects();
				lRows.remove(pRowIndex);
				lRows.add((String)pValue);
				mReview.setPartNumbers(lRows);
				setRowObjects(mReview.getPartNumbers());
			}
			// no default here, also set for unknown indices
		}
		
		// Fired for any column, including unknown ones.
		fireTableCellUpdated(pRowIndex,pColumnIndex);
	}
	
	private final void setReview(final Review pReview)
	{
		mReview = pReview;
		setRowObjects(pReview.getPartNumbers());
	}
	
	public void removeRows(final int[] pRowIndexes)
	{
		for(int i=pRowIndexes.length-1; i>=0; i--)
		{
			// Each index is resolved to its string and removed from the review by value before the
			// base class removes the rows.
			String lPartnumber = (String)getRowObject(pRowIndexes[i]);
			mReview.removePartNumber(lPartnumber);
		}
		
		super.removeRows(pRowIndexes);
	}
	
	public boolean addRow()
	{
		// When the count already equals the maximum, no placeholder is added and false is
		// returned.
		if (mReview.getPartNumbers().size() == Review.getMaxPartnumbers())
		{
			return false;
		}
		mReview.addPartNumber(" neue Teilenummer");
		
		setRowObjects(mReview.getPartNumbers());
		
		return true;
	}
	
	public void setModel(final Review pReview)
	{
		setReview(pReview);
	}
	@Override
	public boolean isCellEditable(int pRowIndex, int pColumnIndex)
	{
		// All cells share the review's editable state regardless of row or column.
		return mReview.isEditable();
	}
}
