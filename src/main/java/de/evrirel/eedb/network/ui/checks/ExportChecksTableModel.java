/*
 * A table model for the same five columns as the consistency check table, except that the tick
 * column is stored in a Configuration and not in the model. A check counts as ticked when the
 * configuration holds no deselected export check with its id. Unticking adds such an entry,
 * registered as a new object with the factory, and ticking removes it. setConfig and setFactory
 * must be called before cells are read or edited.
 */
package de.evrirel.eedb.network.ui.checks;

import de.evrirel.eedb.network.checks.AbstractCheck;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.sessionmanagement.ConfigurationExportCheck;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.GUIResources;
import de.tellevo.swing.table.SortableOverColumnsTableModel;

import java.util.ResourceBundle;

/**
 * Die Klasse stellt das Tabellenmodell der Dialogpanels bereit.
 */
public class ExportChecksTableModel extends SortableOverColumnsTableModel<AbstractCheck> {
    
    // Ressource Holder
    public final static ResourceBundle RES_GUI = GUIResources.getBundle(); 
    
    // Spalten
    public final static int COL_SEL = 0;

    public final static int COL_CLASS = 1;

    public final static int COL_ID = 2;

    public final static int COL_NAME = 3;

    public final static int COL_DESCIPTION = 4;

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


    private final static int[][] SORT_ORDER =
        {
            { COL_SEL, COL_ID },
            { COL_CLASS, COL_ID },
            { COL_ID },
            { COL_NAME, COL_ID },
            { COL_DESCIPTION, COL_ID } };

    /**
     * Both stay null until setConfig and setFactory are called; getValueAt needs config for
     * COL_SEL, and unticking needs both.
     */
    private Configuration config;
    private Factory fct;

    public ExportChecksTableModel() {
        super( COL_NAMES, COL_CLASSES, SORT_ORDER, COL_ID );
    }

    @Override
    public Object getValueAt( int rowIndex, int columnIndex ) {
        AbstractCheck check = getRowObject( rowIndex );

        switch( columnIndex ) {
            case COL_SEL:
                // Example: with no deselected entry for the check with id 7 this returns true;
                // after the user unticks that row, an entry for 7 exists and this returns false.
                return config.getDeselectedCheckByCheckId( check.getId() ) == null;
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

    @Override
    public void setValueAt( Object obj, int row, int col ) {
        AbstractCheck check = getRowObject( row );
        if( COL_SEL == col ) {
            // The value is unboxed, so it must be a non-null Boolean.
            if( (Boolean)obj ) {
                ConfigurationExportCheck deselectedCheck = config.getDeselectedCheckByCheckId( check.getId() );
                // Ticking a row that has no entry leaves the configuration unchanged.
                if (deselectedCheck != null) {
                    config.removeDeselectedExportCheck( deselectedCheck );
                }
            } else {
                ConfigurationExportCheck test = new ConfigurationExportCheck( check.getId() );
                fct.registerNewObject( test );
                config.addDeselectedExportCheck( test );
            }
        }
        fireTableCellUpdated( row, col );
    }

    public void setConfig( Configuration config ) {
        this.config = config;
    }

    public void setFactory(Factory fct) {
        this.fct = fct;
    }
}
