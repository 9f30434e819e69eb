/*
 * Table model for the cases of a boolean parameter. Column 0 is handled by the inherited case
 * model, and columns 1 and 2 read and write the true and false descriptions of the
 * BitFieldPosition in each row. Reads, edits and editability all reach the cases by row index
 * through getPropertyCase.
 */
package de.evrirel.eedb.network.ui.most.subpanels;

import de.evrirel.eedb.network.businessobjects.most.BitFieldPosition;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.most.subpanels.most.MOSTParameterPropertyCaseTableModel;

import java.util.ResourceBundle;

public class ParameterBooleanTableModel extends MOSTParameterPropertyCaseTableModel 
{
	private static ResourceBundle resGUI = GUIResources.getBundle();

	/**
	 * The header texts are looked up once when the class loads, so a missing key makes class
	 * initialization fail.
	 */
	private final static String[]	COL_NAMES	 		= new String[] { 	resGUI.getString( "MOSTParameterCasedProperty.Table.ColumnHeader.Indicator" ),
        													resGUI.getString( "MOSTParameterCasedProperty.Table.ColumnHeader.Field.True" ),
        											    	resGUI.getString( "MOSTParameterCasedProperty.Table.ColumnHeader.Field.False" )
        														   };
    
    /**
     * One ordering per column: each inner array begins with that column and then cycles through
     * the other two, for example {1, 2, 0} for column 1.
     */
    private static final int[][] SORT_COLUMNS 			= {{0, 1, 2}, { 1, 2, 0 }, { 2, 0, 1 }};
	
    
   
    public ParameterBooleanTableModel()
    {
        super();
        setColumnNames( COL_NAMES );
        setSortingColumns( SORT_COLUMNS );
    }
  
    
	@Override
	public Object getValueAt(int row, int col) 
	{
		// Each row's case is cast to BitFieldPosition before the column is checked, so a case of
		// another type throws ClassCastException even for column 0.
		BitFieldPosition bitFieldPos = (BitFieldPosition) getPropertyCase(row);
		
		switch ( col )
		{
		    case 0	:
		        return super.getValueAt( row, col );
		    case 1	:
		    	
		    	return bitFieldPos.getTrueDescription();
		    case 2	:
		    	return bitFieldPos.getFalseDescription();
		}
		
		
		// Any column index outside 0 to 2 yields null.
		return null;
		
	}
	
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) 
	{
	    // The description columns are always editable
	    if ( columnIndex == 1 || columnIndex == 2 )
	    {
	        return true;
	    }
	    else
	    {
	        return super.isCellEditable(rowIndex, columnIndex);
	    }
	}
	
	
	public  void setTrueDescription(int row, String description)
	{
		BitFieldPosition bitFieldPos = (BitFieldPosition) getPropertyCase( row );
		bitFieldPos.setTrueDescription( description );
	}
	
	public  void setFalseDescription(int row, String description)
	{
		BitFieldPosition bitFieldPos = (BitFieldPosition) getPropertyCase( row );
		bitFieldPos.setFalseDescription( description );
	}
	
	 /** Updates the value of a table cell.
     * 
     * @param pValue      New value of cell
     * @param pRow      Row index of cell
     * @param pColumn   Column index of cell
     */
    public void setValueAt( Object pValue, int pRow, int pColumn )
    {
        // Column 0 text goes to the inherited setRange; the separate checks act only on 0, 1 or 2,
        // and the value is always cast to String.
        if ( pColumn == 0 )
        {
            setRange(pRow, (String) pValue);
        }
        
        if ( pColumn == 1 )
        {
        	setTrueDescription( pRow, (String) pValue);
        }
        
        if ( pColumn == 2 )
        {
        	setFalseDescription( pRow, (String) pValue);
        }
        
        
        // The update event is fired for every column index, even one that matched no branch.
        fireTableCellUpdated( pRow, pColumn );
    }

	

}
