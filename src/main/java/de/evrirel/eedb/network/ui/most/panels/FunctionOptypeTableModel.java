/*
 * A Swing table model that lists the optype calls of one AbstractFunction in three columns:
 * optype, channel and a comma-separated list of argument position names. Each row is resolved by
 * index against the function's optype calls ordered by optype, so rows always reflect the
 * function's current state rather than a copy. Adding and removing go through the function and
 * then fire a full table refresh. Only the channel column can be edited, and only while the model
 * is not read-only.
 */
package de.evrirel.eedb.network.ui.most.panels;

import de.evrirel.eedb.network.businessobjects.ModelViolation;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.most.AbstractFunction;
import de.evrirel.eedb.network.businessobjects.most.AbstractOptype;
import de.evrirel.eedb.network.businessobjects.most.OptypeCall;
import de.evrirel.eedb.network.businessobjects.most.OptypeCallPosition;
import de.evrirel.eedb.network.errorhandling.IllegalAssociationException;
import de.tellevo.swing.table.SortableOverColumnsTableModel;

import java.util.HashSet;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Set;

public class FunctionOptypeTableModel extends SortableOverColumnsTableModel<VersionPart> 
{	
	private AbstractFunction function;
	private boolean readOnly;
	private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");
	
	public static final int COLUMN_OPTYPE = 0;
	public static final int COLUMN_CHANNEL = 1;
	public static final int COLUMN_ARGUMENT = 2;
	public static final String COLUMN_NAME_OPTYPE = resGUI.getString("MOSTFunction.ColumnHeader.OPType"); 
	public static final String COLUMN_NAME_CHANNEL = resGUI.getString("MOSTFunction.ColumnHeader.Channel"); 
	public static final String COLUMN_NAME_ARGUMENT = resGUI.getString("MOSTFunction.ColumnHeader.Argument");
	
	public static final String[] COLUMN_NAMES =
		{COLUMN_NAME_OPTYPE, COLUMN_NAME_CHANNEL, COLUMN_NAME_ARGUMENT};
	
	public static final Class<?>[] COLUMN_CLASSES =
		{AbstractOptype.class, OptypeCall.Channel.class, String.class};
	
	/**
	 * Each column sorts by its own values only, for example column 1 by channel.
	 */
	private static final int[][] SORTING_COLUMNS = {{0}, {1}, {2}};
	
	/**
	 * Create an empty editable table model.
	 */
	public FunctionOptypeTableModel()
	{
		// A model built this way has no function, so it shows zero rows until setFunction is
		// called.
		this(false);
	}
	 
	/**
	 * Create an empty table model.
	 * @param _readOnly      If true, create an read-only table model.
	 */
	public FunctionOptypeTableModel(boolean _readOnly)
	{
		super(COLUMN_NAMES, COLUMN_CLASSES, SORTING_COLUMNS);
		readOnly = _readOnly;
	}
	
	/**
	 * Create an editable table model for the given function.
	 * @param function	the function whose optype calls are shown
	 */
	public FunctionOptypeTableModel(AbstractFunction function)
	{
		this(false);
		this.function = function;
	}
	
	 /**
     * Append a new {@link OptypeCall} to the table.
      */
     public void addOpTypeCall(AbstractOptype opType) {
     	// A ModelViolation from addOptype is caught and dropped. The table is refreshed in either
     	// case, and a rejected optype simply does not show up.
     	try{
     		getFunction().addOptype(opType);;
     	} catch (ModelViolation mv){}
     	
 		fireTableDataChanged();
     }

	@Override
	public int getColumnCount() 
	{
		return COLUMN_NAMES.length;
	}

	@Override
	public String getColumnName(int col) 
	{
		return COLUMN_NAMES[col];
	}

	AbstractFunction getFunction() 
	{
		return function;
	}

	public OptypeCall getOpTypeCall(int i) 
	{
		// The ordered optype calls are converted to an array on every call, so row i is the i-th
		// call in optype order at that moment. An index outside the range throws
		// ArrayIndexOutOfBoundsException.
		return (OptypeCall) getFunction().getOptypeCallsOrderByOptype().toArray()[i];
	}
	
	@Override
	public int getRowCount() 
	{
		// With no function set the table has zero rows, so getValueAt is never asked for a row.
		return getFunction() != null ? getFunction().getOptypes().size() : 0;
	}

	@Override
	public Object getValueAt(int row, int col) 
	{
		OptypeCall opTypeCall = getOpTypeCall(row);
		
		switch (col) 
		{
			case COLUMN_OPTYPE:
			{
				return opTypeCall.getOptype();
			}
			
			case COLUMN_CHANNEL:
			{
				return opTypeCall.getChannel();
			}
			
			case COLUMN_ARGUMENT:
			{
				// The position names are joined with ", " and no separator after the last one. For
				// example, positions A, B and C give "A, B, C", and a call with no positions gives
				// an empty string.
				StringBuffer buf = new StringBuffer();
				Iterator<OptypeCallPosition> i = opTypeCall.getOptypeCallPositions().iterator();
				while (i.hasNext()) 
				{
					OptypeCallPosition pos = i.next();
					buf.append(pos.getName());
					if (i.hasNext()) 
					{
						buf.append(", "); 
					}
				}
				return buf.toString();
			}
		}
		
		// Reached only for a column index other than 0, 1 or 2.
		return null;
	}
	

	/**
	 * Remove an {@link OptypeCall} from the function.
	 * @param i	Index in the table
	 * @throws IllegalAssociationException
	 */
	public void removeOpTypeCall(int i) throws IllegalAssociationException 
	{
		OptypeCall optypeCall = getOpTypeCall(i);
		
		// The whole optype is removed from the function, not just the call object.
		getFunction().removeOptype(optypeCall.getOptype());
		fireTableDataChanged();
	}
	
	/**
	 * Remove an array of {@link OptypeCall} from the function.
	 * @param rows the index values of the rows
	 * @throws IllegalAssociationException
	 */
	public void removeOpTypeCalls(int[] rows) throws IllegalAssociationException
	{
		// All rows are resolved to calls before anything is removed. Removing as we go would shift
		// the indices of the rows that follow. The set also means each selected call is removed
		// once.
		Set<OptypeCall> optypeCallsToBeDeleted = new HashSet<OptypeCall>();
    	
    	for (int row : rows)
    	{
        	OptypeCall optypeCall = getOpTypeCall(row);	
        	optypeCallsToBeDeleted.add(optypeCall);
		}

    	try
    	{
        	for (OptypeCall optypeCallToBeDeleted : optypeCallsToBeDeleted)
        	{
        		getFunction().removeOptype(optypeCallToBeDeleted.getOptype());
        	}
    	}
    	finally
    	{
    		// The refresh runs even if a removal throws, so the table shows any calls that were
    		// already removed before the exception propagates.
    		fireTableDataChanged();
    	}		
	}
	
	/**
	 * Set a new function.
	 */
	void setFunction(AbstractFunction newFunction) {
		this.function = newFunction;
		// The new function must not be null. Its ordered calls also become the sorter's row
		// objects, so sorting works on the same list that getOpTypeCall indexes.
		setRowObjects(newFunction.getOptypeCallsOrderByOptype());
		fireTableDataChanged();
	}
	
	/**
     * @return Class of the column
     */
    @Override
    public Class<?> getColumnClass(final int columnIndex) {
        return COLUMN_CLASSES[columnIndex];
    }
    
	@Override
	public void setValueAt(Object pValue, int pRowIndex, int pColumnIndex)
	{
		OptypeCall opTypeCall = getOpTypeCall(pRowIndex);
		
		if (pColumnIndex == COLUMN_CHANNEL)
		{
			// The value must be an OptypeCall.Channel, the class that getColumnClass reports for
			// this column. Values for other columns are ignored, although an update event is still
			// fired for the cell.
			opTypeCall.setChannel((OptypeCall.Channel) pValue);
		}
		  		
		fireTableCellUpdated(pRowIndex, pColumnIndex);
	}
	  
	@Override
	public boolean isCellEditable(int pRowIndex, int pColumnIndex)
	{
		// For example, with readOnly false the channel cell of any row is editable, while the
		// optype and argument columns never are.
		return (pColumnIndex == COLUMN_CHANNEL) && !readOnly; 
	}
	
	/**
	 * Set whether this table model should be read-only.
	 * @param _readOnly		new read-only property
	 */
	public void setReadOnly(boolean _readOnly)
	{
		readOnly = _readOnly;
	}
}
