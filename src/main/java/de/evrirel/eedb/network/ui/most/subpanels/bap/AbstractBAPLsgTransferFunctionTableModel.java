/*
 * Base class for Swing table models whose rows are the transfer functions of one BAPConfig. Rows
 * are never changed directly by add or remove calls. addRow(Object) and removeRows both reload the
 * whole list from the current config through resetTransfers, so the table shows whatever the
 * config holds at that moment. Subclasses supply the column layout, getValueAt, setValueAt and
 * isCellEditable, and fetch their row objects through getTransfer.
 */
package de.evrirel.eedb.network.ui.most.subpanels.bap;

import de.evrirel.eedb.network.businessobjects.most.AbstractBAPTransferFunction;
import de.evrirel.eedb.network.businessobjects.most.BAPConfig;
import de.evrirel.eedb.network.ui.GUIResources;
import de.tellevo.swing.table.SortableOverColumnsTableModel;
import de.tellevo.swing.table.TableActions;

import java.util.ArrayList;
import java.util.ResourceBundle;

public abstract class AbstractBAPLsgTransferFunctionTableModel extends SortableOverColumnsTableModel implements TableActions {
    /**
     * Source of all rows; while it is null the table shows an empty list.
     */
    private BAPConfig bapConfig;
	protected static final ResourceBundle resGUI = GUIResources.getBundle();
	
	protected AbstractBAPLsgTransferFunctionTableModel( ) {
        super();
	}
    
	/**
	 * Can't add empty row for transfer functions.
	 * 
	 * @see de.tellevo.swing.table.TableActions#addRow(java.lang.Integer)
	 */
	public boolean addRow(Integer position) {
		// Rows only ever come from the config, so inserting an empty row at a position is refused
		// outright.
		throw new UnsupportedOperationException( );
	}
	
	/**
	 * @see de.tellevo.swing.table.TableActions#addRow(java.lang.Object)
	 */
	public boolean addRow(Object row) {
       // The argument is ignored; the row appears only if the config's list already contains it
       // when the list is reread.
       resetTransfers( );
        
        return true;
	}
    
    public BAPConfig getBAPConfig( ) {
        return bapConfig;
    }
    
    public AbstractBAPTransferFunction getTransfer(int row) {
    	// Unchecked cast; a row object of another type fails with ClassCastException.
    	return (AbstractBAPTransferFunction)getRowObject(row);
    }
	
	/**
	 * Should be overridden by sub-classes
	 * 
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public abstract Object getValueAt(int row, int col);
	
	/**
	 * Should be overridden by sub-classes
	 * 
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
    public abstract boolean isCellEditable(int rowIndex, int columnIndex);
	
	/**
	 * @see de.tellevo.swing.table.TableActions#removeRows(int[])
	 */
    public void removeRows(int[] rowIndexes) {
        // The indexes are ignored; rows disappear only if they are already gone from the config
        // when it is reread.
        resetTransfers( );
    }
	
    private void resetTransfers( ) {
        if (bapConfig != null) {
            setRowObjects(getBAPConfig( ).getTransferFunctions( ));
        } else {
        	// A fresh empty list, so the table is cleared rather than keeping rows of an earlier
        	// config.
        	setRowObjects(new ArrayList( ));
        }
    }
    
    public void setBAPConfig(BAPConfig newBapConfig) {
        // Passing null empties the table through resetTransfers.
        bapConfig = newBapConfig;
        
        resetTransfers( );
    }
    
	/**
	 * Should be overridden by sub-classes
	 * 
	 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
	 */
	public abstract void setValueAt(Object aValue, int rowIndex, int columnIndex);
}
