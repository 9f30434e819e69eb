/*
 * Shows the configs of one AbstractBAPLsg as three columns: name, a heartbeat value and a
 * variable-DLC flag. The heartbeat column depends on the segment's isFunctionLSG flag. When the
 * flag is true, the column uses the BAPFLsgConfig heartbeat time; otherwise it uses the
 * BAPALsgConfig heartbeat factor. setLsg swaps the header names to match. For adding and removing,
 * the segment and each config are first passed to a Factory, and the change is then made on the
 * objects the factory returns. setFactory and setLsg must therefore be called before addRow or
 * removeRows.
 */
package de.evrirel.eedb.network.ui.most.subpanels.bap;

import de.evrirel.eedb.network.businessobjects.most.AbstractBAPLsg;
import de.evrirel.eedb.network.businessobjects.most.AbstractBAPLsgConfig;
import de.evrirel.eedb.network.businessobjects.most.BAPALsgConfig;
import de.evrirel.eedb.network.businessobjects.most.BAPFLsgConfig;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.GUIResources;
import de.tellevo.swing.table.SortableOverColumnsTableModel;
import de.tellevo.swing.table.TableActions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Rows are edited in place through setValueAt; structural changes go through the Factory, which is
 * set separately from the segment.
 */
public class BAPLsgConfigTableModel extends SortableOverColumnsTableModel implements TableActions {
	
	/** The logical segment */
	private AbstractBAPLsg lsg;
    private static ResourceBundle resGUI = GUIResources.getBundle( );

    /** Column names for an alsg. */
    private static final String[] COLUMN_NAMES_ALSG = new String[] {
        resGUI.getString("BAPLsgConfig.Table.ColumnHeader.Config"), //$NON-NLS-1$
        resGUI.getString("BAPLsgConfig.Table.ColumnHeader.HeartbeatFactor"), //$NON-NLS-1$
		resGUI.getString("BAPLsgConfig.Table.ColumnHeader.UseVarDLC") }; //$NON-NLS-1$
    
    /** Column names for an flsg. */
    private static final String[] COLUMN_NAMES_FLSG = new String[] {
        resGUI.getString("BAPLsgConfig.Table.ColumnHeader.Config"), //$NON-NLS-1$
        resGUI.getString("BAPLsgConfig.Table.ColumnHeader.HeartbeatTime"), //$NON-NLS-1$
		resGUI.getString("BAPLsgConfig.Table.ColumnHeader.UseVarDLC") }; //$NON-NLS-1$

    /** Sorting columns. */
    private static final int[][] SORTING_COLUMNS = new int[][] { { 0, 1 }, { 1, 0 } };

	/**
	 * Shared by both header sets; column 1 is declared Integer for both heartbeat values.
	 */
	private static final Class[] COLUMN_CLASSES = new Class[] { String.class, Integer.class, Boolean.class };

    /**
     * Initialize a new instance of <code>BAPLsgConfigTableModel</code>.
     */
    public BAPLsgConfigTableModel() {
    	// Starts with the alsg headers; setLsg switches to the flsg headers when the segment is a
    	// function LSG.
    	super(COLUMN_NAMES_ALSG, COLUMN_CLASSES, SORTING_COLUMNS, 1);
    }
	/**
	 * Can't add empty row for configs.
	 * 
	 * @see de.tellevo.swing.table.TableActions#addRow(java.lang.Integer)
	 */
    public boolean addRow(Integer position) {
        // Configs exist only as objects, so an empty row at a position is refused.
        throw new UnsupportedOperationException( );
    }

     /**
      * @see de.tellevo.swing.table.TableActions#addRow(java.lang.Object)
      */
    public boolean addRow(Object row) {
	    // The change is made on the object the factory returns for the segment, not on the lsg
	    // field itself; a null factory fails here with NullPointerException.
	    AbstractBAPLsg registeredLsg = getFactory().registerObject(getLsg());        
	    
        // The new config is registered as well, so the segment and the config passed to
        // addLsgConfig both come from the factory.
        AbstractBAPLsgConfig registeredConfig = (AbstractBAPLsgConfig)getFactory().registerObject(row);
        registeredLsg.addLsgConfig(registeredConfig);
        
        // The list is reread from the registered segment afterwards, so the new row shows up where
        // the segment's list puts it.
        setRowObjects(registeredLsg.getLSGConfigs( ));
        
        return true;
	}
    
    public AbstractBAPLsg getLsg( ) {
    	return lsg;
    }
    
    public AbstractBAPLsgConfig getConfig(int row) {
    	// Unchecked cast of the stored row object.
    	return (AbstractBAPLsgConfig)getRowObject(row);    	
    }

	/**
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int row, int col) { 
		// Get the config
		AbstractBAPLsgConfig config = getConfig(row);
		
		// Return the value
		switch (col) {
			case 0: {
				return config.getName( );
			}
            case 1: {
                // The value read depends on the segment's kind, not on the config itself; see
                // getHearbeatDetail.
                return getHearbeatDetail(config);
            }
			case 2: {
				// Boxed to a Boolean object to match the Boolean entry in COLUMN_CLASSES.
				return (config.isUseVarDLC( ) ? Boolean.TRUE : Boolean.FALSE);
			}
			default: {
				// Any index outside 0 to 2.
				throw new IllegalStateException("Parameter col is greater than the number of columns"); //$NON-NLS-1$
			}
		}
	}
	
    /**
     * Picks the subtype from the segment's isFunctionLSG flag, so every row must be of the
     * matching config class or the cast throws ClassCastException; needs a non-null segment.
     */
    private Number getHearbeatDetail(AbstractBAPLsgConfig config) {
        if (getLsg().isFunctionLSG()) {
            return ((BAPFLsgConfig)config).getHeartbeatTime();
        } else {
            return ((BAPALsgConfig)config).getHeartbeatFactor();
        }
    }
    
    /**
     * Write counterpart of getHearbeatDetail, choosing the subtype by the same flag, so reads and
     * writes always use the same field.
     */
    private void setHearbeatDetail(AbstractBAPLsgConfig config, Integer value) {
        if (getLsg().isFunctionLSG()) {
            ((BAPFLsgConfig)config).setHeartbeatTime(value);
        } else {
            ((BAPALsgConfig)config).setHeartbeatFactor(value);
        }
    }

    /**
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// All columns are editable.
        return true;
	}

	/**
	 * @see de.tellevo.swing.table.TableActions#removeRows(int[])
	 */
    public void removeRows(int[] rowIndexes) {
    	// Collect all distinct configs to remove first.
    	Set configsThatWillBeRemoved = new HashSet( );
    	
		// Looking up all configs before any removal keeps the indexes valid, and the set drops
		// duplicate indexes.
		for (int rowIndexe : rowIndexes) {
			configsThatWillBeRemoved.add(getConfig(rowIndexe));
		}
		
    	// Removal is made on the registered segment, the same way addRow adds configs.
    	AbstractBAPLsg registeredLsg = getFactory().registerObject(getLsg());
    	
    	Iterator it = configsThatWillBeRemoved.iterator( );
		
  		while (it.hasNext( )) {
			// Each config is registered before removal, so the removed object matches what the
			// registered segment holds.
			AbstractBAPLsgConfig config = (AbstractBAPLsgConfig)getFactory().registerObject(it.next( ));
			
			registeredLsg.removeLsgConfig(config);
		}
    	
		// Let the parent do it's work
		super.removeRows(rowIndexes);
    }
    
    
    private void resetConfigs( ) {
        if (lsg != null) {
            // The segment's list becomes the row list as it is.
            setRowObjects(getLsg( ).getLSGConfigs( ));
        } else {
            // With no segment the table is emptied.
            setRowObjects(new ArrayList( ));
        }
    }
    
    public void setLsg(AbstractBAPLsg newLsg) {
    	lsg = newLsg;
    	
    	// A null segment falls back to the alsg headers.
    	if (lsg != null && lsg.isFunctionLSG()) {
    	    this.setColumnNames(COLUMN_NAMES_FLSG);
    	} else {
            this.setColumnNames(COLUMN_NAMES_ALSG);
    	}
    	
    	// Rows are reloaded before the structure event, so listeners that rebuild the columns
    	// already see the new rows.
    	resetConfigs( );
    	
    	// A structure event is needed because the header names may have changed; a plain
    	// data-changed event would not refresh them.
    	fireTableStructureChanged( );
    }

	/**
	 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// Get the config
		AbstractBAPLsgConfig config = getConfig(rowIndex);
		
		// Set the value
		switch (columnIndex) {
            case 0: {
                // Rejected values are only logged, not shown to the user.
                try {
                    // Cast to String; a setter that rejects the name with IllegalArgumentException
                    // leaves it unchanged.
                    config.setName((String)aValue);
                } catch (IllegalArgumentException exc) {
                    exc.printStackTrace( );
                }
                break;
            }
			case 1: {
                try {
                    // Routed through setHearbeatDetail so the cast follows the segment's kind; a
                    // null segment throws NullPointerException, which is not caught here.
                    this.setHearbeatDetail(config, (Integer)aValue);
                } catch (IllegalArgumentException exc) {
                    // Even after a caught exception, the cell update below still fires, so the
                    // table rereads and shows the unchanged value.
                    exc.printStackTrace( );
                }
				break;
			}
			case 2: {
                try {
                    // A null value leaves the flag unchanged instead of failing when unboxed.
                    if (null != aValue) {
                        config.setUseVarDLC(((Boolean)aValue).booleanValue( ));
                    }
                } catch (IllegalArgumentException exc) {
                    exc.printStackTrace( );
                }				
				break;
			}
			default: {
				// Any index outside 0 to 2; no cell update event is fired in that case.
				throw new IllegalStateException("Parameter col is greater than the number of columns"); //$NON-NLS-1$
			}
		}
        
		// Fire the cell updated event
        fireTableCellUpdated(rowIndex, columnIndex);
		
	}
    /**
     * the factory.
     */
    private Factory factory;

    /**
     * @return the factory
     */
    public Factory getFactory( ) {
      // Null until setFactory is called.
      return factory;
    }

    /**
     * @param factory the factory to set
     */
    public void setFactory(Factory factory) {
        // Must be set before addRow or removeRows, as both dereference getFactory() directly.
        this.factory = factory;
    }
}
