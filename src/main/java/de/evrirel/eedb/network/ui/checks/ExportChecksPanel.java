/*
 * Wraps an ExportChecksTableModel in a sortable table inside a scroll pane that fills the panel.
 * setData registers the given Configuration with the factory and hands the result and the factory
 * to the model. It then loads every check from the CheckRegistry as rows, so for each check the
 * table shows whether the configuration holds a deselection for it.
 */
package de.evrirel.eedb.network.ui.checks;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.checks.CheckRegistry;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.GUIResources;
import de.tellevo.swing.table.JNewSortingTable;

import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.TableColumn;

/**
 * Diese Klasse stellt das Panel für das Setzen der Exportprüfregeln für sessionspezifische Attribute
 * bereit.
 */

public class ExportChecksPanel extends JPanel {
    
    public final static ResourceBundle RES_GUI = GUIResources.getBundle();
    
    private JNewSortingTable tableChecks;
    private JScrollPane scrollPaneChecks;

    private final ExportChecksTableModel checksTableModel = new ExportChecksTableModel();
    private Configuration obj;
    
    public ExportChecksPanel(boolean showGlobalSelection) {
        super();

        setLayout( new FormLayout( new ColumnSpec[] { ColumnSpec.decode( "default:grow(1.0)" ) },
            new RowSpec[] { RowSpec.decode( "fill:default:grow(1.0)" ) } ) );

        // Calling the getter builds the scroll pane and, through it, the table with its column
        // setup.
        add( getScrollPaneChecks(), new CellConstraints( "1,1" ) );
    }

    protected JScrollPane getScrollPaneChecks() {
        if( scrollPaneChecks == null ) {
            scrollPaneChecks = new JScrollPane();
            scrollPaneChecks.setName( "scrollPaneChecks" );
            scrollPaneChecks.setViewportView( getTableChecks() );
        }
        return scrollPaneChecks;
    }

    protected JNewSortingTable getTableChecks() {
        if( tableChecks == null ) {
            tableChecks = new JNewSortingTable();
            tableChecks.setName( "tableChecks" );
            tableChecks.setModel( checksTableModel );

            // Spezialrenderer für Type-Spalte mit Icons
            TableColumn typeCol = tableChecks.getColumnModel().getColumn( ConsistencyChecksTableModel.COL_CLASS );
            // The icon column gets no header text, and ObjectTypeRenderer paints its ElementType
            // cell values.
            typeCol.setHeaderValue( null );
            typeCol.setCellRenderer( new ObjectTypeRenderer() );

            tableChecks.setColumnSizeToFit( 0, 2, 1 );
            tableChecks.setToolTipProvider( new ToolTips() );
        }
        return tableChecks;
    }
    
    public void setData(Factory fct, DBObject o) {
        // The argument must be a Configuration or the cast fails; when registration yields null,
        // the model is left unchanged and the table keeps its former contents.
        obj = fct.registerObject((Configuration)o);
        if (obj != null) {
            // getValueAt reads the config for every row's tick, so it is set before the rows are
            // loaded.
            checksTableModel.setConfig(obj);
            checksTableModel.setFactory(fct);
            checksTableModel.setRowObjects( new ArrayList(
                    CheckRegistry.getInstance( ).getAllChecks( )) );
        }
    }
}
