/*
 * Shows the reviews returned by the factory's readAllReviewsWithReminderDateUntilToday, with
 * reminder date, review name and the full name of one manager. Rows appear only after
 * readAllReminderReviews or readReminderReviewsForUser has run with a factory set; until then the
 * row count is zero. addRow and removeRows do nothing, so rows cannot be changed through
 * TableActions.
 */
package de.evrirel.eedb.network.ui.review.models;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.review.Review;
import de.evrirel.eedb.network.factory.Factory;
import de.tellevo.swing.table.TableActions;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ReminderTableModel extends AbstractTableModel implements
        TableActions {
	
    /**
     * Null until a read method succeeds; getRowCount counts null as zero rows.
     */
    private List<Review> reviews;
    private Factory factory;

    private static final int COL_WIEDERVORLAGE_DATE = 0;
    private static final int COL_REVIEW_NAME = 1;
    private static final int COL_REVIEW_MANAGER = 2;

    private static final String COLUMN_NAMES[]=
    {
        "Wiedervorlage-Datum",
        "Review",
        "Benutzer"
    };

    @Override
	public int getColumnCount() 
    {
        return COLUMN_NAMES.length;
    }

    @Override
	public String getColumnName(final int pColumnIndex) 
    {
        return COLUMN_NAMES[pColumnIndex];
    }

    @Override
	public Object getValueAt(final int pRowIndex,
                             final int pColumnIndex) 
    {
    	// rows beyond the current list are shown empty
    	if (pRowIndex >= reviews.size())
        {
    		return "";
    	}
    	Review lReview = reviews.get(pRowIndex);
    	
        switch (pColumnIndex)
        {
            case COL_WIEDERVORLAGE_DATE:
                // A new formatter on each call avoids sharing a SimpleDateFormat, which is not
                // thread-safe; a review without a reminder shows an empty (null) cell.
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                return (lReview.getReminder() != null) ? df.format(lReview.getReminder()) : null;
	        case COL_REVIEW_NAME: return lReview.getName();
	        case COL_REVIEW_MANAGER: 
	        {
	            String lUserName="";
	            
	            if(!lReview.getManagers().isEmpty())
	            {
	                // Takes whichever manager the set's iterator yields first; with no managers
	                // the cell shows an empty string.
	                UserAsRole firstManager = lReview.getManagers().iterator().next(); 
	                lUserName=firstManager.getCompleteName();            
	            }
	            
	            return lUserName;
	        }
            default: throw new IllegalStateException("pColumnIndex="+pColumnIndex);
        }
    }

	/* (non-Javadoc)
	 * @see de.tellevo.swing.table.TableActions#addRow(Integer)
	 */
	public boolean addRow(Integer position)
	{
		// Always refuses, so no row is ever added here.
		return false;
	}

	/* (non-Javadoc)
	 * @see de.tellevo.swing.table.TableActions#removeRows(int[])
	 */
	public void removeRows(int[] pRowIndex)
	{
	}
	    
	public Factory getFactory()
	{
		return factory;
	}

	public void setFactory(final Factory pFactory)
	{
		this.factory = pFactory;
	}

	public void readAllReminderReviews()
	{
		// Without a factory the previous rows remain.
		if (factory == null)
		{
			return;
		}
		
		// Replaces the rows without firing a table event.
		reviews = factory.readAllReviewsWithReminderDateUntilToday();
	}
	
	public void readReminderReviewsForUser(final UserAsRole pUser)
	{
		if (factory == null)
		{
			return;
		}
		
		// Keeps only the reviews for which isManager is true for the given user.
		List<Review> lReminderReviews = new ArrayList<Review>();
		for (Review lReview : factory.readAllReviewsWithReminderDateUntilToday())
		{
			// only reviews managed by the given user
            if (lReview.isManager(pUser))
			{
                lReminderReviews.add(lReview);
            }
		}
		
        this.reviews = lReminderReviews;	
	}
	@Override
	public int getRowCount() 
	{
		int result = 0;
		if(reviews != null)
		{	
			result = reviews.size();
		}
		return result; 
	}
		
	public Review getReviewAt(int pPosition)
	{
	    // Throws if no read has run or the position is out of range.
	    return reviews.get(pPosition);
	}

	public void clearRows()
	{
		// The size is captured before clearing so the event covers the old rows, e.g. three
		// reviews fire deletion of rows 0 to 2; the list is cleared in place.
		if(reviews != null && !reviews.isEmpty())
		{
			int size = reviews.size();
			reviews.clear();
			fireTableRowsDeleted(0, size - 1);
		}	
	}
}
