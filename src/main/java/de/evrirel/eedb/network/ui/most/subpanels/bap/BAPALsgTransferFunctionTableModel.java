/*
 * Shows each transfer function of a BAPConfig, cast to BAPALsgTransferFunction, as nine columns:
 * function name, messages, RxTx type, interface segment, data type, length, retry counter, retry
 * timer and a cache flag. getValueAt and setValueAt use the same column numbers, and so do the
 * three column arrays. A new column must therefore be added in all five places at the same index.
 * Each edit writes straight into the business object and then fires a single-cell update.
 */
package de.evrirel.eedb.network.ui.most.subpanels.bap;

import de.evrirel.eedb.network.businessobjects.most.BAPALsgTransferFunction;
import de.evrirel.eedb.network.businessobjects.most.BAPFunction;

import java.util.Collection;

/**
 * Only columns 0 and 1 get sort keys, each using the other as tie-breaker; the null entries give
 * columns 2 to 8 none.
 */
public class BAPALsgTransferFunctionTableModel extends AbstractBAPLsgTransferFunctionTableModel {

	/** Column names. */
	private final static String[] COLUMN_NAMES =
		new String[] { resGUI.getString("BAPTransferFunctions.Table.ColumnHeader.Function"), //$NON-NLS-1$
                       resGUI.getString("BAPTransferFunctions.Table.ColumnHeader.Message"), //$NON-NLS-1$
                       resGUI.getString("BAPTransferFunctions.Table.ColumnHeader.RxTx"), //$NON-NLS-1$
                       resGUI.getString("BAPTransferFunctions.Table.ColumnHeader.Interface"), //$NON-NLS-1$
                       resGUI.getString("BAPTransferFunctions.Table.ColumnHeader.Datatype"), //$NON-NLS-1$
                       resGUI.getString("BAPTransferFunctions.Table.ColumnHeader.Length"), //$NON-NLS-1$
                       resGUI.getString("BAPTransferFunctions.Table.ColumnHeader.MaxRetryCounter"), //$NON-NLS-1$
                       resGUI.getString("BAPTransferFunctions.Table.ColumnHeader.MaxRetryTimer"), //$NON-NLS-1$
                       resGUI.getString("BAPTransferFunctions.Table.ColumnHeader.CacheAvailable") }; //$NON-NLS-1$
	
	/** Sorting columns. */
	private final static int[][] SORTING_COLUMNS =
		new int[][] { { 0, 1 }, { 1, 0 }, null, null, null, null, null, null, null };
	
	/** Column classes. */
	private final static Class[] COLUMN_CLASSES =
		new Class[] { String.class, String.class, String.class, String.class, String.class,
		              Integer.class, Integer.class, Integer.class, Boolean.class };
				
	/**
	 * Constructor
	 */
	public BAPALsgTransferFunctionTableModel() {
		// The no-argument base constructor is used, so the column setup is applied afterwards by
		// the setters below.
		super( );
		
        // Entries must match what getValueAt returns: Integer for columns 5 to 7 and Boolean for
        // column 8, which a JTable renders as a check box.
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
		BAPALsgTransferFunction tf = (BAPALsgTransferFunction)getTransfer(row);
		
		// Evaluate the column index
		switch (col) {
			case 0: {
				// Dereferences the function directly, so a transfer function without one throws
				// NullPointerException here.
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
				return tf.getMaxRetryCounter( );
			}
			case 7: {
				return tf.getMaxRetryTimer( );
			}
			case 8: {
				// Boxed to a Boolean object to match the Boolean entry in COLUMN_CLASSES.
				return tf.isCacheAvailable( ) ? Boolean.TRUE : Boolean.FALSE;
			}
			default: {
				// Reached for any index outside 0 to 8, negative ones included.
				throw new IllegalStateException("Parameter col is greater than the number of columns"); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Columns 0 and 1 (function and messages) are read-only, so their cases in setValueAt are
        // reached only by direct calls, not by cell editing.
        return columnIndex > 1;
    }
	
	/**
	 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// Get the business object
		BAPALsgTransferFunction tf = (BAPALsgTransferFunction)getTransfer(rowIndex);
		
		// Evaluate the column index
		switch (columnIndex) {
			case 0: {
				tf.setFunction((BAPFunction)aValue);
				break;
			}
			case 1: {
				// Raw Collection cast; the element type is not checked here.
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
				// Cast to Integer; an editor that delivers a String or another type fails here
				// with ClassCastException.
				tf.setLength((Integer)aValue);
				break;
			}
			case 6: {
				tf.setMaxRetryCounter((Integer)aValue);
				break;
			}
			case 7: {
				tf.setMaxRetryTimer((Integer)aValue);
				break;
			}
			case 8: {
				// A null value leaves the cache flag unchanged instead of failing when unboxed.
				if (null != aValue) {
					tf.setCacheAvailable(((Boolean)aValue).booleanValue( ));
				}
				break;
			}
			default: {
				// Any index outside 0 to 8; no cell update event is fired in that case.
				throw new IllegalStateException("Parameter col is greater than the number of columns"); //$NON-NLS-1$
			}
		}
		
		// Fire table cell updated
		fireTableCellUpdated(rowIndex, columnIndex);
	}
}
