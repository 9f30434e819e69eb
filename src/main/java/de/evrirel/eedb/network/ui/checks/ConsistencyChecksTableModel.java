/*
 * Backs a sortable table of checks with a tick-box column whose state is kept in a set owned by
 * the model, not in the checks. getValueAt reads each cell from the row's check or from that set.
 * setValueAt changes the set only for COL_SEL, while selectAll, clearAll and clearRowObjects
 * change it as a whole. getSelectedChecks turns the set back into a list in current row order.
 */
package de.evrirel.eedb.network.ui.checks;

import de.evrirel.eedb.network.checks.AbstractCheck;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.GUIResources;
import de.tellevo.swing.table.SortableOverColumnsTableModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Die Klasse stellt das Tabellenmodell der Dialogpanels bereit.
 */
public class ConsistencyChecksTableModel extends SortableOverColumnsTableModel<AbstractCheck> {
    
    // Ressource Holder
    public final static ResourceBundle RES_GUI = GUIResources.getBundle(); 
    
    // Spalten
    public final static int COL_SEL = 0;

    public final static int COL_CLASS = 1;

    public final static int COL_ID = 2;

    public final static int COL_NAME = 3;

    public final static int COL_DESCIPTION = 4;

    /**
     * Header texts by column index, with an empty header for the tick column; positions here, in
     * COL_CLASSES and in SORT_ORDER must match the COL_ constants.
     */
    private final static String[] COL_NAMES =
        {
            "",
            RES_GUI.getString( "ConsistencyChecksTableModel.column.type" ),
            RES_GUI.getString( "ConsistencyChecksTableModel.column.id" ),
            RES_GUI.getString( "ConsistencyChecksTableModel.column.name" ),
            RES_GUI.getString( "ConsistencyChecksTableModel.column.description" ) };

    private final static Class< ? >[] COL_CLASSES =
        {
            Boolean.class,
            ElementResources.ElementType.class,
            Integer.class,
            String.class,
            String.class };


    /**
     * One key list per column, in column order; every column except the ID column adds COL_ID
     * after its own index.
     */
    private final static int[][] SORT_ORDER =
        {
            { COL_SEL, COL_ID },
            { COL_CLASS, COL_ID },
            { COL_ID },
            { COL_NAME, COL_ID },
            { COL_DESCIPTION, COL_ID } };

    /**
     * Ticked checks, held by object and not by row index, so a tick follows its check when rows
     * are reordered; membership uses the checks' equals and hashCode.
     */
    private Set< AbstractCheck > selected;

    public ConsistencyChecksTableModel() {
        super( COL_NAMES, COL_CLASSES, SORT_ORDER, COL_ID );
        selected = new HashSet< AbstractCheck >();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * javax.swing.table.TableModel#getValueAt(int,
     * int )
     */
    @Override
    public Object getValueAt( int rowIndex, int columnIndex ) {
        AbstractCheck check = getRowObject( rowIndex );

        switch( columnIndex ) {
            case COL_SEL:
                return selected.contains( check );
            case COL_CLASS:
                return new ElementResources.ElementType( check.getCheckObjectClass() );
            case COL_ID:
                return check.getId();
            case COL_NAME:
                return check.getName();
            case COL_DESCIPTION:
                return check.getDescription();
            default:
                return null;
        }
    }

    @Override
    public boolean isCellEditable( int row, int col ) {
        return col == COL_SEL;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * javax.swing.table.TableModel#setValueAt(java.lang.Object, int,
     * int )
     */
    @Override
    public void setValueAt( Object obj, int row, int col ) {
        AbstractCheck check = getRowObject( row );
        if( COL_SEL == col ) {
            // Only a Boolean true ticks the row; false, null or any other type removes the check
            // from the set.
            if( obj instanceof Boolean && ((Boolean)obj).booleanValue() ) {
                selected.add( check );
            } else {
                selected.remove( check );
            }
        }
        fireTableCellUpdated( row, col );
    }

    public void selectAll() {
        selected.addAll( getRowObjects() );
        // A whole-table event, because every row's tick can change at once.
        fireTableDataChanged();
    }
    
    public void clearAll() {
        selected.clear();
        fireTableDataChanged();
    }

    @Override
    public void clearRowObjects() {
        super.clearRowObjects();
        // Empties the selection along with the rows, so no check from an earlier row set stays
        // ticked.
        selected.clear();
    }

    public List< AbstractCheck > getSelectedChecks() {
        List< AbstractCheck > res = new ArrayList< AbstractCheck >();

        // Walks the rows rather than the set, so the result follows the current row order and
        // leaves out ticked checks that are no longer rows; with nothing ticked it is empty.
        for( AbstractCheck c : getRowObjects() ) {
            if( selected.contains( c ) ) {
                res.add( c );
            }
        }
        return res;
    }

}
