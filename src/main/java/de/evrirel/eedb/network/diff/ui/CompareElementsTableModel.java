package de.evrirel.eedb.network.diff.ui;

import de.evrirel.eedb.network.businessobjects.Differentiable;
import de.evrirel.eedb.network.diff.AddNode;
import de.evrirel.eedb.network.diff.ChangeNode;
import de.evrirel.eedb.network.diff.DiffAttribute;
import de.evrirel.eedb.network.diff.DiffCalculator;
import de.evrirel.eedb.network.diff.DiffNode;
import de.evrirel.eedb.network.diff.DiffResources;
import de.evrirel.eedb.network.diff.RemoveNode;
import de.evrirel.eedb.network.ui.GUIResources;
import de.tellevo.swing.table.SortableOverColumnsTableModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Table model for the attributes of the selected diff node.  
 */
public class CompareElementsTableModel extends SortableOverColumnsTableModel
{    
    /** The resource bundle which is used to get the header column names. */
    private static ResourceBundle resGUI = GUIResources.getBundle();
    
    // Attributes ---------------------------------------------------------------------------------
    
    private DiffNode diffNode;

	// Static attribute initialization ------------------------------------------------------------

	/** Array of header names for the table model. */
    private static final String[] columnName = new String[]
	{
        resGUI.getString("CompareElements.Table.ColumnHeader.Attribute"),
        resGUI.getString("CompareElements.Table.ColumnHeader.Element1"),
        resGUI.getString("CompareElements.Table.ColumnHeader.Element2")
	};
    
    // Methods ------------------------------------------------------------------------------------
    
    public int getColumnCount()
    {
    	// The column count follows the node type, so setDiffNode must fire a structure change
    	// whenever the type changes.
    	if(this.diffNode instanceof ChangeNode) {
        	return 3;
        }
        return 2;
    }

    /**
     * A ChangeNode fills three columns: name, old value, new value. Add and Remove nodes fill only
     * name and value. Any other column, or any other node type, gives null.
     */
    public Object getValueAt(final int rowIndex, final int columnIndex)
    {
    	
		if (getDiffNode() instanceof ChangeNode) {
			final DiffAttribute attribute = getDiffAttribute(rowIndex);
			switch (columnIndex) {
			case 0:
				return DiffResources.translateAttributeName(attribute.getName());
			case 1:
				return attribute.getValue1();
			case 2:
				return attribute.getValue2();
			}
		} else if (getDiffNode() instanceof AddNode || getDiffNode() instanceof RemoveNode) {
			final DiffAttribute attribute = getDiffAttribute(rowIndex);
			switch (columnIndex) {
			case 0:
				return DiffResources.translateAttributeName(attribute.getName());
			case 1:
				return attribute.getValue1(); 
			}
		}
		return null;
    }
 
	private DiffAttribute getDiffAttribute(final int rowIndex) {
        return (DiffAttribute) getRowObjects().get(rowIndex);
    }

	/**
	 * Columns 1 and 2 report the class of the compared element, not of the attribute value.
	 */
	public Class getColumnClass(int columnIndex)
    {
        // Column class of the table. This is the standard column class for displaying the 
        // columns, but should be overwritten for needed custom behaviour.
        
        if(this.diffNode instanceof ChangeNode) {
        		final ChangeNode changeNode = (ChangeNode) getDiffNode();
        		switch (columnIndex) {
        			case 0:
        				// Common value for attribute
        				return String.class;
        			case 1:
        				return changeNode.getDifferentiable1().getClass();
        			case 2:
        				// Value which is different between both elements
        				return changeNode.getDifferentiable2().getClass();
        		}
        }
        else if(this.diffNode instanceof AddNode) {
        		final AddNode addNode = (AddNode) getDiffNode();
        		switch (columnIndex) {
        			case 0:
        				return String.class;
        			case 1:
        				return addNode.getDifferentiable().getClass();
        		}
        }
        
        if(this.diffNode instanceof RemoveNode) {
        		final RemoveNode removeNode = (RemoveNode) getDiffNode();
        		switch (columnIndex) {
        			case 0:
        				return String.class;
	            	case 1:
	            		return removeNode.getDifferentiable().getClass();
            }
        }
        
        // Default
        return Object.class;
    }

    /**
     * The headers of the value columns show the compared element's full HTML name. Any column
     * without an element gets an empty header.
     */
    public String getColumnName(int column)
    {
        switch(column) {
        	case 0:
        		return(columnName[0]);
        	case 1:
        		if(this.diffNode instanceof ChangeNode) {
        			final ChangeNode changeNode = (ChangeNode) this.diffNode;
            		return DiffResources.getCompleteHtmlDiffName(changeNode.getDifferentiable1());
            	}
        		else if(this.diffNode instanceof AddNode) {
            		final AddNode addNode = (AddNode) this.diffNode;
            		return DiffResources.getCompleteHtmlDiffName(addNode.getDifferentiable());
            	}
        		else if(this.diffNode instanceof RemoveNode) {
	        		final RemoveNode removeNode = (RemoveNode) this.diffNode;
	        		return DiffResources.getCompleteHtmlDiffName(removeNode.getDifferentiable());
        		}
        		break;
        	case 2:
        		if(this.diffNode instanceof ChangeNode) {
        			final ChangeNode changeNode = (ChangeNode) this.diffNode;
            		return DiffResources.getCompleteHtmlDiffName(changeNode.getDifferentiable2());
            	}
        		break;
        }
        return "";
    }    

	public DiffNode getDiffNode() {
		return this.diffNode;
	}

	/**
	 * Rows are DiffAttributes. A null node clears the table. A ChangeNode uses its own attributes.
	 * For Add and Remove nodes, a row is built for each attribute the element has, with no second
	 * value.
	 */
	public void setDiffNode(final DiffNode diffNode) {
		this.diffNode = diffNode;
		if(diffNode == null) {
			setRowObjects(Collections.EMPTY_LIST);
		} else if(diffNode instanceof ChangeNode) {
			final ChangeNode changeNode = (ChangeNode) diffNode;
				setRowObjects(changeNode.getDiffAttributes());
		} else {
			final List<DiffAttribute> diffAttributes = new ArrayList<DiffAttribute>();
			final Differentiable differentiable;
			if(diffNode instanceof AddNode) {
				final AddNode addNode = (AddNode) diffNode;
				differentiable = addNode.getDifferentiable();				
			}
			else {
				final RemoveNode removeNode = (RemoveNode) diffNode;
				differentiable = removeNode.getDifferentiable();
			}
			final Collection diffAttributeNames = differentiable.getAllDiffAttributes();
			final Iterator iter = diffAttributeNames.iterator();
			while (iter.hasNext()) {
				final String diffAttributeName = (String) iter.next();
				try {
					diffAttributes.add(new DiffAttribute(diffAttributeName, DiffCalculator.getValue(differentiable, diffAttributeName), null));
				} catch (Exception ex) {
					// A failure reading any single attribute aborts the whole table fill as an
					// unchecked exception.
					throw new RuntimeException(ex);
				}
			}
			setRowObjects(diffAttributes);
		}
		// A structure change, not a data change, is required because the column count and headers
		// depend on the node type.
		fireTableStructureChanged();
	}


    
	/** 
	 * Returns the columns to be taken into account when sorting by the given column. First column 
	 * is the primary sorted column, second column the column to sort after the primary. When
     * more colums exists the order of the array is the order of the sorting priority.
     * Note: It is possible that complete other columns than the selectedColumn are shown, 
     * because they might be more informative but do not necessarily hold the data which is used
     * for sorting.
     */
    @Override
    public int[] getSortingColumns(int selectedColumn)
	{
        /** Create an array and gives it back. Values of this array:
		 * column no: The column number to get the value from
		 * -----------------------------------------------------------------------------------------
		 */
		// Check, which column was selected and return the correct array
        
        switch (selectedColumn)
        {
            // First column was selected
            case 0:
                // Only the attribute-name column can be sorted. Every other column returns null.
                return new int[] { 0 };
        }
        
        return null;
	}
}
