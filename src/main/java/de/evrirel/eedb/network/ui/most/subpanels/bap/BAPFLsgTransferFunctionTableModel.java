package de.evrirel.eedb.network.ui.most.subpanels.bap;

import de.evrirel.eedb.network.businessobjects.most.BAPFLsgTransferFunction;
import de.evrirel.eedb.network.businessobjects.most.BAPFunction;

import java.util.Collection;

public class BAPFLsgTransferFunctionTableModel extends AbstractBAPLsgTransferFunctionTableModel {

	/** Column names. */
	private final static String[] COLUMN_NAMES =
		new String[] { resGUI.getString("BAPTransferFunctions.Table.ColumnHeader.Function"), //$NON-NLS-1$
                       resGUI.getString("BAPTransferFunctions.Table.ColumnHeader.Message"), //$NON-NLS-1$
                       resGUI.getString("BAPTransferFunctions.Table.ColumnHeader.RxTx"), //$NON-NLS-1$
                       resGUI.getString("BAPTransferFunctions.Table.ColumnHeader.Interface"), //$NON-NLS-1$
                       resGUI.getString("BAPTransferFunctions.Table.ColumnHeader.Datatype"), //$NON-NLS-1$
                       resGUI.getString("BAPTransferFunctions.Table.ColumnHeader.Length"), //$NON-NLS-1$
                       resGUI.getString("BAPTransferFunctions.Table.ColumnHeader.ProcessingTimer"), //$NON-NLS-1$
                       resGUI.getString("BAPTransferFunctions.Table.ColumnHeader.HeartbeatOn") }; //$NON-NLS-1$
	
	/** Sorting columns. */
	private final static int[][] SORTING_COLUMNS =
		new int[][] { { 0, 1 }, { 1, 0 }, null, null, null, null, null, null };
	
	/** Column classes. */
	private final static Class[] COLUMN_CLASSES =
		new Class[] { String.class, String.class, String.class, String.class, String.class,
		              Integer.class, Integer.class, Boolean.class };
				
	/**
	 * Constructor
	 */
	public BAPFLsgTransferFunctionTableModel() {
		super( );
		
        setColumnClasses(COLUMN_CLASSES);

		setColumnNames(COLUMN_NAMES);
		
		setSortingColumns(SORTING_COLUMNS);
		
		// Set the initially selected column
		setInitiallySelectedColumn(1);
	}
	
	/**
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int row, int col) {
		// Get the business object
		BAPFLsgTransferFunction tf = (BAPFLsgTransferFunction)getTransfer(row);
		
		// Evaluate the column index
		switch (col) {
			case 0: {
				return tf.getFunction( ).getName( );
			}
			case 1: {
				return tf.getMessagesString( );
			}
			case 2: {
				return tf.getType( );
			}
			case 3: {
				return tf.getSegment( );
			}
			case 4: {
				return tf.getDataType( );
			}
			case 5: {
				return tf.getLength( );
			}
			case 6: {
				return tf.getProcessingTimer( );
			}
			case 7: {
				return tf.isHeartbeatOn( ) ? Boolean.TRUE : Boolean.FALSE;
			}
			default: {
				throw new IllegalStateException("Parameter col is greater than the number of columns"); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return columnIndex > 1;
    }
    
	/**
	 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// Get the business object
		BAPFLsgTransferFunction tf = (BAPFLsgTransferFunction)getTransfer(rowIndex);
		
		// Evaluate the column index
		switch (columnIndex) {
			case 0: {
				tf.setFunction((BAPFunction)aValue);
				break;
			}
			case 1: {
				tf.setMessages((Collection)aValue);
				break;
			}
			case 2: {
				tf.setType((String)aValue);
				break;
			}
			case 3: {
				tf.setSegment((String)aValue);
				break;
			}
			case 4: {
				tf.setDataType((String)aValue);
				break;
			}
			case 5: {
				tf.setLength((Integer)aValue);
				break;
			}
			case 6: {
				tf.setProcessingTimer((Integer)aValue);
				break;
			}
			case 7: {
				if (null != aValue) {
					tf.setHeartbeatOn(((Boolean)aValue).booleanValue( ));
				}
				break;
			}
			default: {
				throw new IllegalStateException("Parameter col is greater than the number of columns"); //$NON-NLS-1$
			}
		}
		
		// Fire table cell updated
		fireTableCellUpdated(rowIndex, columnIndex);
	}
}
