package de.evrirel.eedb.network.ui.most.subpanels.most;

import de.evrirel.eedb.network.businessobjects.most.IllegalOptypeCallTransformation;
import de.evrirel.eedb.network.businessobjects.most.ParameterCasedProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterEnumerationCase;
import de.evrirel.eedb.network.businessobjects.most.ParameterEnumerationProperty;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.util.IntegerRange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ResourceBundle;

/**
 * Table of reserved enumeration cases, each shown as a start and end value; the non-reserved cases
 * are in MOSTParameterEnumTableModel.
 */
public class MOSTParameterEnumReservedRangesTableModel extends AbstractMOSTParameterEnumTableModel 
{
	/** this is the property being displayed and edited by this table */
    protected ParameterEnumerationProperty casedProperty;
	
	public static final int COLUMN_START = 0;
	public static final int COLUMN_END = 1;
	public static final int COLUMN_NAME = 2;
	public static final int COLUMN_DESCRIPTION = 3;
	
    private static ResourceBundle resGUI = GUIResources.getBundle();

	/**
	 * The order must match the COLUMN_* indexes 0 to 3.
	 */
	private static final String[] COLUMN_NAMES =
    {
		resGUI.getString("MOSTParameterCasedProperty.Table.ColumnHeader.Start"),
		resGUI.getString("MOSTParameterCasedProperty.Table.ColumnHeader.End"),
        resGUI.getString("MOSTParameterCasedProperty.Table.ColumnHeader.SymbolicName"),
        resGUI.getString("MOSTParameterCasedProperty.Table.ColumnHeader.Fields")
    };
	
    /** describes the sorting by column order */
    static final int[][] SORTING_COLUMNS =
    {
        { COLUMN_START },
        { COLUMN_END },
        { COLUMN_NAME },
        { COLUMN_DESCRIPTION }
    };
    
	/**
	 * Creates a new MOSTParameterEnumReservedRangesTableModel object.
	 */
	public MOSTParameterEnumReservedRangesTableModel() 
	{
		super(COLUMN_NAMES, SORTING_COLUMNS);
	}
	
	/**
     * Appends a new parameter enumeration case to the cased property 
     * and adjusts the table model.
     */
    public void addCase() 
    {
    	// The new case is marked reserved before the rows are rebuilt; otherwise the filter in
    	// resetPropertyCases would hide it.
    	ParameterEnumerationCase caseProp =  (ParameterEnumerationCase)getCasedProperty().addCase(); 
    	caseProp.setReserved(true);
    	resetPropertyCases();
    }

    /**
     * Deletes a value case from the cased property and adjusts the table model.
     * @param pRow number of the row to delete
     */
    public void deleteCase(int pRow) 
    {
    	try
	    {
	    	// The row is mapped to a case object before deletion, so the case is removed from the
	    	// property, not from the filtered list by position.
	    	getCasedProperty().deleteCase(getRowObject(pRow));
	    }
	    catch (IllegalOptypeCallTransformation e)
	    {
	    	// The checked exception is rethrown unchecked, so callers from Swing need no handler.
	    	throw new RuntimeException(e);
	    }
	    resetPropertyCases();
    }

    /**
     * Deletes multiple cases from cased property and adjusts the table model.
     * @param pRows numbers of the rows to delete
     */
    public void deleteCases(int[] pRows) 
    {
    	for (int row : pRows) 
        {
    		// All cases are looked up before the rows are rebuilt, so indexes stay valid during
    		// the loop; failures are dropped silently.
    		getCasedProperty().deleteCaseNoException(getPropertyCase(row));
        }
        resetPropertyCases();
    }
    
    /**
     * deletes the range samples in the represented indicator of the designated row. 
     * @param pRow the setIndex of the designated indicator row
     */
    public void deleteRange(int pRow) 
    {
    	getPropertyCase(pRow).getIndicator().deleteRange();
    	fireTableDataChanged();
    }	
    
	/**
	 * Returns the casedProperty.
	 * @return ParameterCasedProperty
	 */
	public ParameterCasedProperty getCasedProperty() 
    {
        return casedProperty;
    }
    
    /**
     * Returns the property case associated with the designated row.
     */
    public ParameterEnumerationCase getPropertyCase(int pRow) 
    {
        return getRowObject(pRow);
    }
    
    /**
     * Resets the row objects from the cased property, keeping only the
     * reserved cases. To be called after a case has been added
     * or removed from the cased property.
     */
    private void resetPropertyCases() 
    {
    	// A new list is built each time, so the row list and the property's case collection are
    	// separate collections.
    	Collection<ParameterEnumerationCase> enumValues = new ArrayList<ParameterEnumerationCase>();    

    	// The raw cast is needed because getCases() is not typed as ParameterEnumerationCase; a
    	// case of another type would throw ClassCastException.
    	for(ParameterEnumerationCase casedProp: (Collection<ParameterEnumerationCase>) (Collection) getCasedProperty().getCases())
    	{
    		if(casedProp.isReserved())
    		{
    			enumValues.add(casedProp);
    		}
    	}
    	
        setRowObjects(enumValues);        
    }
	
	/**
	 * Sets the casedProperty.
	 * @param casedProperty The casedProperty to set
	 */
	public void setCasedProperty(ParameterEnumerationProperty casedProperty) 
    {
        this.casedProperty = casedProperty;
        resetPropertyCases();
    }
    
    
    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    @Override
    public Object getValueAt(int pRow, int pColumn) 
    {
		ParameterEnumerationCase enumCase = getPropertyCase(pRow);
		
		switch (pColumn) 
		{
			case COLUMN_START:
				// The hex flag chosen by the user decides the display format; the string from
				// toHexString is what setValueAt receives back after editing.
				return this.isHex() ? IntegerRange.toHexString(enumCase.getLowestValue()) : enumCase.getLowestValueAsString();
				
			case COLUMN_END:
				return this.isHex() ? IntegerRange.toHexString(enumCase.getHighestValue()) : enumCase.getHighestValueAsString();
				
			case COLUMN_NAME:
				return enumCase.getSymbolicName();
				
			case COLUMN_DESCRIPTION:
				return enumCase.getDescription();

			default:
				return null;
		}
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) 
    {
		return true;
	}
    
	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
	 */
    @Override
    public void setValueAt(Object pValue, int pRow, int pColumn) 
    {
		ParameterEnumerationCase enumCase = getPropertyCase(pRow);
		
		switch (pColumn) 
		{
			case COLUMN_START:
				enumCase.getIndicator().setLowestValue((String)pValue);
				break;
				
			case COLUMN_END:
				// The end column goes through setHighestOrEqualValue, unlike the start column
				// which uses setLowestValue.
				enumCase.getIndicator().setHighestOrEqualValue((String)pValue);
				break;
			
			case COLUMN_NAME:
				enumCase.setSymbolicName((String)pValue);
				break;
				
			case COLUMN_DESCRIPTION:
				enumCase.setDescription((String)pValue);
				break;

			default:
				break;
		}
        
        // Only this cell is refreshed, even when changing the start or end value changes the
        // range.
        fireTableCellUpdated(pRow, pColumn);
	}
}
