/*
 * Lists the BAPConfig objects held by an AbstractBAPLsgConfig, one per row, with a name column and
 * six Integer columns. Adding rows only rereads the list from the owning config. Removing rows
 * first detaches each selected config from its owner and then lets the base class drop the rows.
 * Edits go straight into the BAPConfig and fire a single-cell update; the name column is
 * read-only.
 */
package de.evrirel.eedb.network.ui.most.subpanels.bap;

import de.evrirel.eedb.network.businessobjects.most.AbstractBAPLsgConfig;
import de.evrirel.eedb.network.businessobjects.most.BAPConfig;
import de.evrirel.eedb.network.ui.GUIResources;
import de.tellevo.swing.table.SortableOverColumnsTableModel;
import de.tellevo.swing.table.TableActions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Every column can be sorted: it compares by itself first and then by the remaining columns in
 * index order, e.g. column 3 sorts by 3, 0, 1, 2, 4, 5, 6.
 */
public class BAPBapConfigTableModel extends SortableOverColumnsTableModel implements TableActions {
    /**
     * Owner of the rows; null leaves the table empty.
     */
    private AbstractBAPLsgConfig lsgConfig;
    private static ResourceBundle resGUI = GUIResources.getBundle( );

    /** Column names. */
    private static final String[] COLUMN_NAMES = new String[] {
        resGUI.getString("BAPBapConfig.Table.ColumnHeader.Config"), //$NON-NLS-1$
        resGUI.getString("BAPBapConfig.Table.ColumnHeader.PVMajor"), //$NON-NLS-1$
		resGUI.getString("BAPBapConfig.Table.ColumnHeader.PVMinor"), //$NON-NLS-1$
        resGUI.getString("BAPBapConfig.Table.ColumnHeader.SGClass"), //$NON-NLS-1$
		resGUI.getString("BAPBapConfig.Table.ColumnHeader.SGSub"), //$NON-NLS-1$
		resGUI.getString("BAPBapConfig.Table.ColumnHeader.DFMajor"), //$NON-NLS-1$
		resGUI.getString("BAPBapConfig.Table.ColumnHeader.DFMinor") }; //$NON-NLS-1$

    /** Sorting columns. */
    private static final int[][] SORTING_COLUMNS =
        new int[][] { { 0, 1, 2, 3, 4, 5, 6 }, { 1, 0, 2, 3, 4, 5, 6 }, { 2, 0, 1, 3, 4, 5, 6 },
                      { 3, 0, 1, 2, 4, 5, 6 }, { 4, 0, 1, 2, 3, 5, 6 }, 
                      { 5, 0, 1, 2, 3, 4, 6 }, {6, 0, 1, 2, 3, 4, 5 } };

	/**
	 * Column 0 is String and columns 1 to 6 are Integer, matching the getters used in getValueAt.
	 */
	private static final Class[] COLUMN_CLASSES = new Class[] { String.class, Integer.class, Integer.class, 
                                                                Integer.class, Integer.class, Integer.class, Integer.class };

    /**
     * Initialize a new instance of <code>BAPBapConfigTableModel</code>.
     */
    public BAPBapConfigTableModel() {
    	// Column names, classes and sort order are handed to the base class in one call, not
    	// through setters.
    	super(COLUMN_NAMES, COLUMN_CLASSES, SORTING_COLUMNS, 1);
    }

	/**
	 * @see de.tellevo.swing.table.TableActions#addRow(java.lang.Integer)
	 */
    public boolean addRow(Integer position) {
        // Rows come only from the owning config, so no empty row can be inserted at a position.
        throw new UnsupportedOperationException( );
    }

     /**
      * @see de.tellevo.swing.table.TableActions#addRow(java.lang.Object)
      */
    public boolean addRow(Object row) {
        // The argument is ignored; the rows are reread from the owning config.
        resetConfigs( );
        return true;
    }
    
    /**
     * @see de.tellevo.swing.table.TableActions#addRows(java.util.Collection)
     */
    public boolean addRows(Collection configs) {
        // Same as addRow(Object): the collection is ignored and the list is reread from the owning
        // config.
        resetConfigs( );
        return true;
    }
    
    public AbstractBAPLsgConfig getLsgConfig( ) {
    	return lsgConfig;
    }
    
    public BAPConfig getBapConfig(int row) {
    	// Unchecked cast of the stored row object.
    	return (BAPConfig)getRowObject(row);    	
    }

	/**
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int row, int col) { 
		// Get the BAP config
		BAPConfig bapConfig = getBapConfig(row);
		
		// Return the value
		switch (col) {
			case 0: {
				return bapConfig.getName( );
			}
            case 1: {
                return bapConfig.getPvMajor( );
            }
			case 2: {
				return bapConfig.getPvMinor( );
			}
            case 3: {
                return bapConfig.getSgClass();
            }
			case 4: {
				return bapConfig.getSgSub( );
			}
            case 5: {
                return bapConfig.getDfMajor( );
            }
            case 6: {
                return bapConfig.getDfMinor( );
            }    
			default: {
				// Any index outside 0 to 6.
				throw new IllegalStateException("Parameter col is greater than the number of columns"); //$NON-NLS-1$
			}
		}
	}

	/**
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// The columns are editable except for the first one.
        return columnIndex != 0;
	}

	/**
	 * @see de.tellevo.swing.table.TableActions#removeRows(int[])
	 */
    public void removeRows(int[] rowIndexes) {
    	// Collect all distinct configs to remove first.
    	Set configsThatWillBeRemoved = new HashSet( );
    	
		// All configs are looked up by index before any is removed, so the indexes still refer to
		// the rows as they were shown.
		for (int rowIndexe : rowIndexes) {
			// Duplicate indexes collapse into one set entry, so each config is removed from its
			// owner only once.
			configsThatWillBeRemoved.add(getBapConfig(rowIndexe));
		}
		
    	Iterator it = configsThatWillBeRemoved.iterator( );
		
  		while (it.hasNext( )) {
			BAPConfig bapConfig = (BAPConfig)it.next( );
			
			// Needs a non-null owner from setLsgConfig; with none, getLsgConfig() returns null and
			// this call throws NullPointerException.
			getLsgConfig().removeBapConfig(bapConfig);
		}
    	
		// Let the parent do it's work
		super.removeRows(rowIndexes);
    }
    
    private void resetConfigs( ) {
        if (lsgConfig != null) {
            // The owner's list becomes the row list, so the rows follow the owner's own order.
            setRowObjects(getLsgConfig().getBapConfigs( ));
        } else {
        	setRowObjects(new ArrayList( ));
        }
    }
    
    public void setLsgConfig(AbstractBAPLsgConfig newLsgConfig) {
    	// A new owner reloads the rows at once; null clears them.
    	lsgConfig = newLsgConfig;
    	
    	resetConfigs( );
    }

	/**
	 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// Get the BAP config
		BAPConfig bapConfig = getBapConfig(rowIndex);
		
		// Set the value
		switch (columnIndex) {
			case 1: {
                // Cast to Integer; an editor delivering another type fails with
                // ClassCastException.
                bapConfig.setPvMajor((Integer)aValue);
				break;
			}
			case 2: {
                bapConfig.setPvMinor((Integer)aValue);
				break;
			}
            case 3: {
                bapConfig.setSgClass((Integer)aValue);
                break;
            }
            case 4: {
                bapConfig.setSgSub((Integer)aValue);
                break;
            }
            case 5: {
                bapConfig.setDfMajor((Integer)aValue);
                break;
            }
            case 6: {
                bapConfig.setDfMinor((Integer)aValue);
                break;
            }
			default: {
				// Column 0 has no case, so a direct call for the name throws here, just like an
				// index above 6.
				throw new IllegalStateException("Parameter col is greater than the number of columns"); //$NON-NLS-1$
			}
		}
        
		// Fire the cell updated event
        fireTableCellUpdated(rowIndex, columnIndex);
		
	}
}
