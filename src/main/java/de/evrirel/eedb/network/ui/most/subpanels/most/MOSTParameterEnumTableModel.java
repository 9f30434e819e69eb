package de.evrirel.eedb.network.ui.most.subpanels.most;

import de.evrirel.eedb.network.businessobjects.most.IllegalOptypeCallTransformation;
import de.evrirel.eedb.network.businessobjects.most.ParameterCasedProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterEnumerationCase;
import de.evrirel.eedb.network.businessobjects.most.ParameterEnumerationProperty;
import de.evrirel.eedb.network.ui.GUIResources;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ResourceBundle;

/**
 * Table of non-reserved enumeration cases with a single code column; reserved ranges are edited in
 * MOSTParameterEnumReservedRangesTableModel.
 */
public class MOSTParameterEnumTableModel extends AbstractMOSTParameterEnumTableModel
{
	protected ParameterEnumerationProperty casedProperty;
	
	public static final int COLUMN_INDICATOR = 0;
	public static final int COLUMN_SYMBOLICNAME = 1;
	public static final int COLUMN_FIELDS = 2;
	
	private static ResourceBundle resGUI = GUIResources.getBundle();
	
	/** describes the sorting by columns order */
	static final int[][] SORTING_COLUMNS = { { COLUMN_INDICATOR }, 
												 		{ COLUMN_SYMBOLICNAME }, 
												 		{ COLUMN_FIELDS } };

	/**
	 * The order must match COLUMN_INDICATOR, COLUMN_SYMBOLICNAME and COLUMN_FIELDS (0 to 2).
	 */
	private static final String[] COLUMN_NAMES = {
											resGUI.getString("MOSTParameterCasedProperty.Table.ColumnHeader.Code"),
											resGUI.getString("MOSTParameterCasedProperty.Table.ColumnHeader.SymbolicName"),
											resGUI.getString("MOSTParameterCasedProperty.Table.ColumnHeader.Fields")};
	
    /**
	 * Creates a new MOSTParameterEnumTableModel object.
	 */
	public MOSTParameterEnumTableModel() 
	{
		super(COLUMN_NAMES, SORTING_COLUMNS);
	}

	
    /**
     * Appends a new parameter enumeration case to the cased property 
     * and adjusts the table model.
     */
    public void addCase() 
    {
    	ParameterEnumerationCase caseProp =  (ParameterEnumerationCase)getCasedProperty().addCase(); 
    	// The case is explicitly marked non-reserved, so the filter keeps it in this table.
    	caseProp.setReserved(false);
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
	    	getCasedProperty().deleteCase(getRowObject(pRow));
	    }
	    catch (IllegalOptypeCallTransformation e)
	    {
	    	// Rethrown unchecked, so the caller need not handle IllegalOptypeCallTransformation.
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
    		// Row indexes refer to the current rows, which are rebuilt only after the loop, so
    		// every index stays valid.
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
    	// A full data change is fired because removing a range may alter more than one displayed
    	// cell.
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
     * non-reserved cases. To be called after a case has been added
     * or removed from the cased property.
     */
    private void resetPropertyCases() 
    {
    	Collection<ParameterEnumerationCase> enumValues = new ArrayList<ParameterEnumerationCase>();    
		
    	for(ParameterEnumerationCase casedProp: (Collection<ParameterEnumerationCase>) (Collection) getCasedProperty().getCases())
    	{
    		// Only non-reserved cases are kept; this is the complement of the reserved ranges
    		// table, so each case appears in exactly one of the two tables.
    		if(casedProp.isReserved() == false)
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
			case COLUMN_INDICATOR:
				// toDecString(false) gives the decimal form; setValueAt passes whatever text is
				// edited in to setRange.
				return this.isHex() ? enumCase.getIndicator().toHexString() : enumCase.getIndicator().toDecString(false);
				
			case COLUMN_SYMBOLICNAME:
				return enumCase.getSymbolicName();
				
			case COLUMN_FIELDS:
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
			case COLUMN_INDICATOR:
				// The whole indicator text is parsed by setRange; the cast requires the editor to
				// deliver a String.
				enumCase.setRange((String)pValue);
				break;
				
			case COLUMN_SYMBOLICNAME:
				enumCase.setSymbolicName((String)pValue);
				break;
				
			case COLUMN_FIELDS:
				enumCase.setDescription((String)pValue);
				break;

			default:
				break;
		}
        
        fireTableCellUpdated(pRow, pColumn);
	}
}
