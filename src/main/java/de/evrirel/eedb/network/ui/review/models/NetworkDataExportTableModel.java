/*
 * Lists export settings for review requirement attributes as review item name, attribute name and
 * an export flag, of which only the flag is editable. setData fills the rows with registered
 * copies of all stored attributes; loadConfigurationReviewItemAttributes applies a saved
 * configuration to them; findNewReviewItemAttributes and removeOldReviewItemAttributes align the
 * rows with the attributes the factory computes. Every method that compares rows matches them by
 * the pair of review item name and attribute name. setFactory has to come first, and the three
 * sync methods do nothing unless the factory is a DBFactory or MemDBFactory.
 */
package de.evrirel.eedb.network.ui.review.models;

import de.evrirel.eedb.network.businessobjects.ReleaseException;
import de.evrirel.eedb.network.businessobjects.review.ReviewRequirementExportAttribute;
import de.evrirel.eedb.network.factory.DBFactory;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.MemDBFactory;
import de.evrirel.eedb.network.ui.GUIResources;
import de.tellevo.swing.table.SortableOverColumnsTableModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;

public class NetworkDataExportTableModel extends
		SortableOverColumnsTableModel<ReviewRequirementExportAttribute> {

	public static final int COL_REVIEW = 0;
	public static final int COL_ATTRIBUTE = 1;
	public static final int COL_EXPORT = 2;
	
	/**
	 * Declared before COLUMN_NAMES because static fields initialize in textual order; placed after
	 * it, COLUMN_NAMES would read a null bundle.
	 */
	private static ResourceBundle resGUI = GUIResources.getBundle();
	
	@Override
	public int getColumnCount() {
		return COLUMN_NAMES.length;
	}

	/**
	 * The Boolean class for the export column lets a JTable show that column as a checkbox.
	 */
	private static final Class<?>[] COLUMN_CLASSES = {
		String.class,
        String.class,
        Boolean.class
		};
	
	private static final String COLUMN_NAMES[]={
		resGUI.getString("NetworkDataExport.Table.ColumnHeader.review"),
		resGUI.getString("NetworkDataExport.Table.ColumnHeader.attribute"),
		resGUI.getString("NetworkDataExport.Table.ColumnHeader.export")
		};

	/**
	 * Three sort orders, each starting with a different column and using the other two as
	 * tie-breakers.
	 */
	private static final int SORTING_COLUMNS[][]={ 
		{ COL_REVIEW, COL_ATTRIBUTE, COL_EXPORT},
		{ COL_ATTRIBUTE, COL_REVIEW, COL_EXPORT},
		{ COL_EXPORT, COL_REVIEW, COL_ATTRIBUTE}
		};

	private Factory fct;
	
	public NetworkDataExportTableModel()
	{
		super(COLUMN_NAMES, COLUMN_CLASSES, SORTING_COLUMNS);
	}
	
	public void setFactory(Factory fct)
	{
		this.fct = fct;
	}
	public Factory getFactory()
	{
		return fct;
	}
	
	public void clearRows()
	{
		super.clearRowObjects();
	}
	
	public void setData()
	{
		// Without a factory the current rows stay untouched.
		if (getFactory() != null)
		{
			clearRows();
			Collection<ReviewRequirementExportAttribute> origObjects = getFactory().readAllObjects(ReviewRequirementExportAttribute.class);
			// The rows are the registered copies, so flag edits apply to those rather than to the
			// objects that were read.
			Collection<ReviewRequirementExportAttribute> clones = getFactory().registerAllObjects(origObjects);
			setRowObjects(clones);
		}
	}
	
    public Object getValueAt(int rowIndex, int columnIndex) 
    {
        Object ret = null;
        
        ReviewRequirementExportAttribute attribute = getRowObject(rowIndex);        
        switch(columnIndex){
        case COL_REVIEW: {
            ret = attribute.getReviewItemName();
            break;
        }
        case COL_ATTRIBUTE: {
            ret = attribute.getAttributeName();            
            break;
        }
        case COL_EXPORT: {
            ret = attribute.getExport();                        
            break;
        }
        // An unknown column yields null rather than an exception.
        default:{
        }
        }
        return ret;
    }
    
	/**
	 * Returns true if column is editable
	 */
	@Override
    public boolean isCellEditable(int row, int col)
    {
		return (col == COL_EXPORT);
    }

	/**
	 * Sets the export flag of the given row
	 */
	@Override
    public void setValueAt(Object obj, int row, int col) 
    {
		ReviewRequirementExportAttribute attribute = getRowObject(row);
        
		// Only a Boolean in the export column is stored; any other value is ignored, yet the
		// update event is still fired.
		if (col == COL_EXPORT && obj instanceof Boolean)
		{
			attribute.setExport((Boolean)obj);
		}
        
        fireTableCellUpdated(row, col);
    }
	
	/**
	 * 
	 * @param entries configuration data
	 */
	public void loadConfigurationReviewItemAttributes(List<ReviewRequirementExportAttribute> entries) {

		// only for DBFactory and MemDBFactory
		if (!(fct instanceof DBFactory) && !(fct instanceof MemDBFactory))
		{
			return;
		}
		
		List<ReviewRequirementExportAttribute> newElems = new ArrayList<ReviewRequirementExportAttribute>();
		// Working list of the current rows; the flags below are changed directly on these objects.
		List<ReviewRequirementExportAttribute> tabElems = this.getRowObjects();
		
		// mark all elements with unselected.
		for (ReviewRequirementExportAttribute item : tabElems) {
			// Resetting first means any row the configuration does not name ends up unselected.
			// Example: rows (R1,a) and (R1,b) both true, configuration holds only (R1,a)=true, so
			// a stays true and b becomes false.
			item.setExport(false);
		}
		
		// check entries and copy the missing data.
		for (ReviewRequirementExportAttribute o : entries) {
			if (o != null) {
				ReviewRequirementExportAttribute foundEntry = null;
				for (ReviewRequirementExportAttribute tabAttr : tabElems) {
					// The first row with the same review item name and attribute name takes the
					// configured flag; configuration entries without a match become new rows.
					if (tabAttr.getReviewItemName().equals(o.getReviewItemName()) 
							&& tabAttr.getAttributeName().equals(o.getAttributeName()) )
					{
						foundEntry = tabAttr;
						break;
					}
				}
				if (foundEntry == null){
					// The configuration entry is copied rather than added directly; the copies are
					// registered with the factory before display.
					ReviewRequirementExportAttribute attr =	new ReviewRequirementExportAttribute();
					attr.setReviewItemName(o.getReviewItemName());
					attr.setAttributeName(o.getAttributeName());
					attr.setExport(o.getExport());
					newElems.add(attr);		
				}
				else {
					foundEntry.setExport(o.getExport());
				}
			}
		}
		
		// Display new entries (entries, which are only in the configuration, but not in the table)
		if (!newElems.isEmpty()) {
			// New rows are appended only after the loop, so matching sees just the rows present
			// before this call; two identical unmatched entries therefore both become rows.
			this.addRowObjects(getFactory().registerAllObjects(newElems));	
		}
	}
	
	/**
	 * Adds the computed review item attributes which are not yet in the table
	 */
	public void findNewReviewItemAttributes() {
				
		// only for DBFactory and MemDBFactory
		if (!(fct instanceof DBFactory) && !(fct instanceof MemDBFactory))
		{
			return;
		}
		
		List<ReviewRequirementExportAttribute> newElems = new ArrayList<ReviewRequirementExportAttribute>();
		// The computed attributes are the reference that the current rows are compared against.
		Collection<ReviewRequirementExportAttribute> revElems = fct.computeNetworkDataTableElements();
		List<ReviewRequirementExportAttribute> tabElems = this.getRowObjects();
		
		// check entries and copy the missing data.
		for (ReviewRequirementExportAttribute o : revElems) {
			if (o != null) {
				boolean found = false;
				for (ReviewRequirementExportAttribute tabAttr : tabElems) {
					if (tabAttr.getReviewItemName().equals(o.getReviewItemName())
							&& tabAttr.getAttributeName().equals(o.getAttributeName()))
					{
						found = true;
						break;
					}
				}
				if (!found) {
					ReviewRequirementExportAttribute attr =	new ReviewRequirementExportAttribute();
					attr.setReviewItemName(o.getReviewItemName());
					attr.setAttributeName(o.getAttributeName());
					// Attributes that first appear through computation start with export enabled.
					attr.setExport(true);
					newElems.add(attr);				
				}
			}
		}
		
		// Display new entries (entries, which are computed, but not in the table)
		if (!newElems.isEmpty()) {
			this.addRowObjects(getFactory().registerAllObjects(newElems));	
		}
	}
	
	/**
	 * Deletes the table entries which are no longer among the computed review item attributes
	 * 
	 * @throws ReleaseException 
	 */
	public void removeOldReviewItemAttributes() throws ReleaseException {
				
		// only for DBFactory and MemDBFactory
		if (!(fct instanceof DBFactory) && !(fct instanceof MemDBFactory))
		{
			return;
		}
		
		// Row indexes to drop; rows are not removed inside the scan, so the indexes stay valid
		// while collecting.
		ArrayList<Integer> oldElems = new ArrayList<Integer>();
		Collection<ReviewRequirementExportAttribute> revElems = fct.computeNetworkDataTableElements();
		
		for (int i = 0; i < this.getRowCount(); i++){
			ReviewRequirementExportAttribute tabAttr = this.getRowObject(i);
			boolean found = false;
			for (ReviewRequirementExportAttribute o : revElems) {
				if (o != null) {
					if (tabAttr.getReviewItemName().equals(o.getReviewItemName())
							&& tabAttr.getAttributeName().equals(o.getAttributeName()))
					{
						found = true;
						break;
					}
				}
			}
			if (!found) {
				// The stale attribute is deleted through the factory at once, while its row is
				// removed only after the scan.
				getFactory().deleteObject(tabAttr);
				// Entries are only in the table
				oldElems.add(i);
			}
		}
		
		// Remove the old entries from the table, starting with the last one
		for (int i = (oldElems.size()-1); i >= 0; i--){
			// Removing from the highest index down keeps lower indexes valid; with indexes 1 and
			// 3, row 3 goes first and index 1 still points at the same row.
			removeRow(oldElems.get(i).intValue());
		}
	}
}
