/*
 * Swing panel for editing a boolean parameter property. A combo box picks the base type, and a
 * sortable table backed by a ParameterBooleanTableModel lists the property's cases, with add and
 * remove buttons. setModel hands one property to both the panel and the table model, then fixes
 * the width of the first column. The combo box listener writes each selection back into that same
 * property. Every child component is built lazily by its getter and placed once by initialize in
 * the constructor, so setModel has to run before the user touches the combo box or the buttons.
 */
package de.evrirel.eedb.network.ui.most.subpanels;

import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.most.ParameterBooleanProperty;
import de.evrirel.eedb.network.ui.common.PanelAddRemove;
import de.tellevo.swing.table.JNewSortingTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ParameterBooleanPropertyUIJG extends CaptionPanel
{
	/**
	 * The bundle is loaded once per class from the base name GUI; a missing key makes getString
	 * throw MissingResourceException when the label or separator is first built.
	 */
	private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");

	private JNewSortingTable booleanTable;
    private JComponent rangeSeparator;
    private PanelAddRemove 	panelAddRemove;
    private JComboBox baseTypeComboBox;
    private JLabel baseTypeLabel;
    /**
     * Property currently shown; it stays null until setModel is called, and the combo box listener
     * dereferences it.
     */
    private ParameterBooleanProperty booleanProperty;

    /**
     * Created with the panel and never replaced, so the table built in getBooleanTable stays bound
     * to it while setModel only swaps the property inside it.
     */
    private ParameterBooleanTableModel booleanTableModel = new ParameterBooleanTableModel();
    
    
    
    public ParameterBooleanPropertyUIJG()
    {
        super();
        initialize();
        setName ( "ParameterBooleanPropertyUIJG" );  
    }
    
    
    @Override
    public void setModel( Object pObject )
    {
        // The cast throws ClassCastException for anything that is not a ParameterBooleanProperty;
        // the column width is applied again after each model change.
        setBooleanProperty( ( ParameterBooleanProperty ) pObject );
        setColumnWidthBooleanTable();
    }

    
    private void setBooleanProperty( ParameterBooleanProperty pProperty )
    {        
        booleanProperty = pProperty;
        // The table model switches first; when the base type string is null, the combo box keeps
        // whatever it showed for the previous property.
        booleanTableModel.setCasedProperty( pProperty );
        
        if ( booleanProperty.getBaseTypeString() != null )
        {
            // valueOf needs the stored string to match an enum constant name exactly, for example
            // UnsignedByte, or it throws IllegalArgumentException; setSelectedItem fires the item
            // listener, which writes the selection's toString straight back into the property.
            getBaseTypeComboBox().setSelectedItem( ParameterBooleanProperty.ParameterBooleanBaseType.valueOf( booleanProperty.getBaseTypeString() ));
        }
        
    }
    
    
    private void initialize()
    {
        CellConstraints cc = new CellConstraints();
        
        // Three columns (label, gap, growing field) and five rows: base type in row 1, a paragraph
        // gap, the separator in row 3, a related gap, and the add/remove panel in row 5, which
        // fills and takes all extra height.
        setLayout(new FormLayout(new ColumnSpec[]
                               {FormFactory.DEFAULT_COLSPEC, 
                                FormFactory.RELATED_GAP_COLSPEC,
                                ColumnSpec.decode("default:grow(1.0)")},
                                
                                
                                new RowSpec[]{FormFactory.DEFAULT_ROWSPEC,
                                FormFactory.PARAGRAPH_GAP_ROWSPEC,
                                FormFactory.DEFAULT_ROWSPEC,
                                FormFactory.RELATED_GAP_ROWSPEC,
                                RowSpec.decode("fill:default:grow(1.0)")}));
        
        // A default CellConstraints places the label at column 1, row 1.
        add( getBaseTypeLabel(), cc );
        // Left alignment keeps the combo box at its preferred width instead of stretching with the
        // growing column 3.
        add( getBaseTypeComboBox(), new CellConstraints(3, 1, CellConstraints.LEFT, CellConstraints.DEFAULT));
        add( getPanelAddRemove(), new CellConstraints(1, 5, 3, 1) );
        add( getRangeSeparator(), new CellConstraints(1, 3, 3, 1));
        
    }

    protected JLabel getBaseTypeLabel()
    {
        if (baseTypeLabel == null)
        {
            baseTypeLabel = new JLabel();
            baseTypeLabel.setText( resGUI.getString( "ParameterNumberProperty.Label.BaseType" ) );
            baseTypeLabel.setName( "baseTypeLabel" );
        }
        return baseTypeLabel;
    }
    
    protected JComboBox getBaseTypeComboBox()
    {
        if ( baseTypeComboBox == null )
        {
            // The choices are fixed to these four constants, in this order, whatever property is
            // loaded.
            baseTypeComboBox = new JComboBox  (
                                    new Object[] 
                                            { 
                                                ParameterBooleanProperty.ParameterBooleanBaseType.Boolean, 
                                                ParameterBooleanProperty.ParameterBooleanBaseType.UnsignedByte, 
                                                ParameterBooleanProperty.ParameterBooleanBaseType.UnsignedWord, 
                                                ParameterBooleanProperty.ParameterBooleanBaseType.UnsignedLong
                                            } 
                                                     );
            
            baseTypeComboBox.addItemListener(   new ItemListener() 
                                                    {
                                                        // JComboBox fires this for both the deselected and
                                                        // the selected item on a change; each call reads the
                                                        // current selection, so the property ends up with
                                                        // the new item's toString.
                                                        public void itemStateChanged( ItemEvent pEvent )
                                                        {
                                                            booleanProperty.setBaseTypeString(  baseTypeComboBox.getSelectedItem().toString() );
                                                        }
                                                     }
                                                     );
            baseTypeComboBox.setName( "baseTypeComboBox" );
        }
        return baseTypeComboBox;
    }
    
    
    protected PanelAddRemove getPanelAddRemove()
    {
        if (panelAddRemove == null)
        {
            panelAddRemove = new PanelAddRemove();
            
            panelAddRemove.getRemoveButton().addActionListener(
                    new ActionListener()
                        {
                            public void actionPerformed( ActionEvent pEvent )
                            {
                                // The selected rows and the lead index are both read before
                                // deleteCases alters the rows, so moveSelectionIndex receives the
                                // index as it was before removal.
                                int[] selectedRowIndexes = getBooleanTable().getSelectedSortedRows();
                                int index = getBooleanTable().getSelectedRow();
                                
                                booleanTableModel.deleteCases( selectedRowIndexes );
                                
                                panelAddRemove.moveSelectionIndex( index );
                            }
                        }
                    );
            
            panelAddRemove.getAddButton().addActionListener(
                    new ActionListener()
                        {
                            public void actionPerformed( ActionEvent pEvent )
                            {
                                booleanTableModel.addCase();
                                
                            }
                        }
                    );
            
            
            // Requesting the table here builds it on first use and puts it into the panel's scroll
            // pane, so this panel and getBooleanTable share one JNewSortingTable.
            panelAddRemove.getScrollPane().setViewportView( getBooleanTable() );
            panelAddRemove.setName( "panelAddRemove" );
            
        }
        return panelAddRemove;
    }
    
    
    protected JComponent getRangeSeparator()
    {
        if ( rangeSeparator == null )
        {
            rangeSeparator = DefaultComponentFactory.getInstance().createSeparator( resGUI.getString( "ParameterBooleanPropertyUIJG.separator.valueRanges" ));
            rangeSeparator.setName( "rangeSeparator" );
        }
        return rangeSeparator;
    }
    
    
    protected  JNewSortingTable getBooleanTable()
    {
        if ( booleanTable == null )
        {
            // Bound to the shared booleanTableModel, so the table shows whichever property
            // setModel last passed in.
            booleanTable = new JNewSortingTable( booleanTableModel );
            booleanTable.setName( "booleanTable" );
        }
        return booleanTable;
    }
    
    
    private void setColumnWidthBooleanTable()
    {
        // Column 0 holds the value that the table model routes to setRange; equal minimum and
        // maximum widths pin it to 100 pixels, leaving the remaining width to the description
        // columns.
        TableColumnModel columnModel = getBooleanTable().getColumnModel();
        TableColumn c1 = columnModel.getColumn( 0 );
        c1.setMaxWidth( 100 );
        c1.setMinWidth( 100 );
        
    } 
}
