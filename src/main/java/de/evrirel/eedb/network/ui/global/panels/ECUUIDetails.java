/*
 * Shows and edits the protocol details of one ECU: the protocol identifier and source node
 * identifier fields write each "number" change back into the ECU, while the DoIP address and
 * diagnostic class fields are read-only and open a ConfigurableRelationDialog when clicked. A
 * vertical split pane holds a topology tree table of the ECU's modules, narrowed by a filter
 * field, above a list of its MOST function block instances with add and remove buttons. All
 * components are built lazily by their getters and placed once by initialize. Listeners act on the
 * ECU given to setECU, and updateContent reloads inherited values, the tree and the divider.
 */
package de.evrirel.eedb.network.ui.global.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.can.InheritableLinDiagnosticClass;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlockInstance;
import de.evrirel.eedb.network.ui.common.ConfigurableCheckBox;
import de.evrirel.eedb.network.ui.common.PanelAddRemove;
import de.evrirel.eedb.network.ui.common.PanelAddRemoveEditConfigurable;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.JToolTipList;
import de.evrirel.eedb.network.ui.dialog.element.ConfigurableRelationDialog;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.general.renderer.ConfigurableListCellRenderer;
import de.evrirel.eedb.network.ui.treetable.InheritedIntegerHexCellRenderer;
import de.evrirel.eedb.network.ui.treetable.TopoTreePanel;
import de.evrirel.eedb.network.ui.treetable.TopoTreeTable;
import de.evrirel.eedb.network.ui.treetable.TopoTreeTableModel;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.inheritable.InheritedValue;
import de.tellevo.swing.text.JIntegerHexField;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

/**
 * Panel showing protocol details for a ECU.
 */
public class ECUUIDetails extends CaptionPanel {
    
    /**
     * Shared by all instances and supplies the caption and label texts; getString throws a
     * MissingResourceException if a key is absent.
     */
    private static ResourceBundle resGUI =  ResourceBundle.getBundle("GUI");
    private JList fblockList;
    private PanelAddRemove fblockPanel;
    private JComponent fblockSeparator;
    private JComponent moduleSeparator;
    private JIntegerHexField identifierField, sourceNodeIdField, doIPAddressField;
    private JLabel identifierLabel, sourceNodeIdLabel, doIPAddressLabel;
    /**
     * The viewed ECU, null until setECU is called; the field listeners, the dialogs and
     * updateContent all reach it through getECU().
     */
    private ECU ecu;
    private TopoTreePanel modulesTreePanel;
    private TopoTreeTableModel topoTreeTableModel;
    private TopoTreeTable topoTreeTable;
    private ConfigurableCheckBox klemme15CheckBox;
    private JLabel klemmenstatusLabel;
    private JSplitPane splitPane;
    private JPanel modulePanel;
    private JPanel mostPanel;
    private JLabel linDiagnosticClassLabel;
    private JTextField linDiagnosticClassText;
    private JTextField moduleFilter;
    private JLabel moduleFilterLabel;
    
    /**
     * Creates a new instance.
     */
    public ECUUIDetails() {
        super();
        // Builds every child component through its lazy getter, so the whole layout exists before
        // any ECU is set.
        initialize();
        setName( "ECUUIDetails" );
    }
    
    /**
     * Sets model (i.e. the viewed element).
     * 
     * @param object the model to be set
     */
    public void setModel( Object object ) {
        // The cast throws ClassCastException for anything that is not an ECU, while null passes
        // the cast and goes on to setECU.
        setECU( ( ECU ) object );
    }
    
    public void disableInput() {
        super.disableInput();
        // Runs after the superclass disables input, so the module tree can still be filtered while
        // the other fields are locked.
        getModuleFilter().setEditable( true );
    }
    
    /**
     * Sets the viewed ECU to the given one.
     * 
     * @param newEcu the ECU that should be viewed
     */
    public void setECU( ECU newEcu ) {
        // Assigned first so that any "number" change fired by the setNumber calls below is written
        // back to the new ECU and not to the previous one.
        ecu = newEcu;
        getIdentifierField().setNumber( getECU().getProtocolId() );
        getSourceNodeIdField().setNumber( getECU().getSourceNodeIdentifier() );
        
        // Binds the checkbox to the ECU's CLAMP15_REF attribute before updateContent refreshes its
        // look.
        getKlemme15CheckBox().init( newEcu, ECU.CLAMP15_REF );
        // Rebuilds the function block list from the new ECU; updateContent then fills in the
        // inherited values, the tree and the divider position.
        initializeLists();
        updateContent();
    }
    
    /**
     * Gets the viewed ECU.
     * 
     * @return the viewed ECU, may be null
     */
    public ECU getECU() {
        return ecu;
    }
    
    private void initialize() {
        setCaption( resGUI.getString( "ECU.TabPane.Protocol" ) );
        setPanelClassification( DETAILS );
        setBorder( Borders.DIALOG_BORDER );
        // Eleven columns and five rows: rows 1 and 3 hold the label and field pairs, and row 5
        // grows to take all spare height for the split pane. Columns 1 to 3 carry the identifier
        // and DoIP address, columns 5 to 8 the source node identifier and diagnostic class, and
        // columns 9 to 11 the clamp state and module filter.
        setLayout( new FormLayout( new ColumnSpec[] { // Columns
                ColumnSpec.decode( "right:default" ),
                FormFactory.RELATED_GAP_COLSPEC, // 2
                ColumnSpec.decode( "120dlu" ), ColumnSpec.decode( "5dlu" ),
                ColumnSpec.decode( "right:default" ),
                FormFactory.RELATED_GAP_COLSPEC,
                ColumnSpec.decode( "15dlu" ), // 7
                ColumnSpec.decode( "110dlu" ),
                ColumnSpec.decode( "right:5dlu:grow(0.5)" ),
                ColumnSpec.decode( "right:50dlu:grow(0.5)" ),
                ColumnSpec.decode( "right:20" ) }, new RowSpec[] { // Rows
                FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, // 2
                FormFactory.DEFAULT_ROWSPEC,
                FormFactory.RELATED_GAP_ROWSPEC, // 4
                RowSpec.decode( "fill:default:grow(1.0)" ), } ) );
        
        // The no-argument CellConstraints places the label at column 1, row 1.
        add( getIdentifierLabel(), new CellConstraints() );
        add( getIdentifierField(), new CellConstraints( 3, 1 ) );
        
        add( getDoIPAddressLabel(), new CellConstraints( 1, 3 ) );
        add( getdoIPAddressField(), new CellConstraints( 3, 3 ) );
        
        add( getSourceNodeIdLabel(), new CellConstraints( 5, 1 ) );
        // Spans columns 7 and 8, so the field reaches past the narrow 15dlu column.
        add( getSourceNodeIdField(), new CellConstraints( 7, 1, 2, 1 ) );
        
        add( getLinDiagnosticClassLabel(), new CellConstraints( 5, 3 ) );
        add( getLinDiagnosticClassText(), new CellConstraints( 7, 3 ) );
        
        add( getKlemmenstatusLabel(), new CellConstraints( 10, 1 ) );
        add( getKlemme15CheckBox(), new CellConstraints( 11, 1 ) );
        
        // Right-aligned in the growing column 9 so that the label sits against the filter field in
        // column 10.
        add( getModuleFilterLabel(), new CellConstraints( 9, 3,
                CellConstraints.RIGHT, CellConstraints.CENTER ) );
        add( getModuleFilter(), new CellConstraints( 10, 3 ) );
        // Spans all eleven columns in the growing row 5.
        add( getSplitPane(), new CellConstraints( 1, 5, 11, 1 ) );
    }
    
    protected JSplitPane getSplitPane() {
        if ( splitPane == null ) {
            splitPane = new JSplitPane();
            splitPane.setName( "splitPane" );
            // Equal resize weight shares extra height between both halves; the 400-pixel divider
            // also feeds the height estimate in updateContent.
            splitPane.setResizeWeight( 0.5 );
            splitPane.setDividerLocation( 400 );
            splitPane.setBorder( null );
            splitPane.setOneTouchExpandable( true );
            // With a vertical split the left component becomes the top half and the right
            // component the bottom half.
            splitPane.setOrientation( JSplitPane.VERTICAL_SPLIT );
            splitPane.setLeftComponent( getModulePanel() );
            splitPane.setRightComponent( getMOSTPanel() );
        }
        return splitPane;
    }
    
    private JPanel getModulePanel() {
        if ( modulePanel == null ) {
            modulePanel = new JPanel();
            modulePanel.setName( "modulePanel" );
            modulePanel.setBorder( null );
            // Row 3 grows so the tree panel takes the height, and the function block separator in
            // row 5 ends this top half, just above the list in the lower half.
            modulePanel.setLayout( new FormLayout( new ColumnSpec[] { // Columns
                    ColumnSpec.decode( "default:grow(1.0)" ) },
                    new RowSpec[] { // Rows
                            FormFactory.DEFAULT_ROWSPEC,
                            FormFactory.RELATED_GAP_ROWSPEC, // 2
                            RowSpec.decode( "fill:default:grow(1.0)" ),
                            FormFactory.DEFAULT_ROWSPEC, // 4
                            RowSpec.decode( "BOTTOM:MIN:NONE" ),
                            FormFactory.NARROW_LINE_GAP_ROWSPEC } ) );
            modulePanel.add( getModuleSeparator(), new CellConstraints( 1, 1 ) );
            modulePanel.add( getModulesTreePanel(), new CellConstraints( 1, 3 ) );
            modulePanel.add( getFblockSeparator(), new CellConstraints( 1, 5 ) );
        }
        return modulePanel;
    }
    
    private JPanel getMOSTPanel() {
        if ( mostPanel == null ) {
            mostPanel = new JPanel();
            mostPanel.setName( "mostPanel" );
            mostPanel.setBorder( null );
            // A narrow gap row comes before the growing row that holds the add and remove panel.
            mostPanel.setLayout( new FormLayout( new ColumnSpec[] { // Columns
                    ColumnSpec.decode( "default:grow(1.0)" ) },
                    new RowSpec[] { // Rows
                            FormFactory.NARROW_LINE_GAP_ROWSPEC,
                            RowSpec.decode( "fill:default:grow(1.0)" ) } ) );
            mostPanel.add( getFblockPanel(), new CellConstraints( 1, 2 ) );
        }
        return mostPanel;
    }
    
    protected JLabel getIdentifierLabel() {
        if ( identifierLabel == null ) {
            identifierLabel = new JLabel();
            identifierLabel.setText( resGUI.getString( "NewECUUIDetails.Identifier" ) );
            identifierLabel.setName( "identifierLabel" );
        }
        return identifierLabel;
    }
    
    protected JLabel getSourceNodeIdLabel() {
        if ( sourceNodeIdLabel == null ) {
            sourceNodeIdLabel = new JLabel();
            sourceNodeIdLabel.setText( resGUI.getString( "NewECUUIDetails.SourceNodeIdentifier" ) );
            sourceNodeIdLabel.setName( "sourceNodeIdLabel" );
        }
        return sourceNodeIdLabel;
    }
    
    protected JLabel getDoIPAddressLabel() {
        if ( doIPAddressLabel == null ) {
            doIPAddressLabel = new JLabel();
            doIPAddressLabel.setText( resGUI.getString( "NewECUUIDetails.DoIPAddress" ) );
            doIPAddressLabel.setName( "doIPAddressLabel" );
        }
        return doIPAddressLabel;
    }
    
    protected JIntegerHexField getIdentifierField() {
        if ( identifierField == null ) {
            // Built with the shared 50dlu label and 32dlu field column specs returned by the
            // helper methods at the end of the class.
            identifierField = new JIntegerHexField( getHexLabelLength(), getHexFieldLength() );
            // Caps entered values at 99999999.
            identifierField.setMaxValue( 99999999 );
            identifierField.addPropertyChangeListener( new PropertyChangeListener() {
                
                public void propertyChange( PropertyChangeEvent e ) {
                    // Only the "number" property is written back; other property changes are
                    // ignored.
                    if ( e.getPropertyName().equals( "number" ) ) {
                        // Writes straight into the ECU, so an ECU has to be set before the field
                        // is edited.
                        getECU().setProtocolId( getIdentifierField().getNumber() );
                    }
                }
            } );
            identifierField.setName( "identifierField" );
        }
        return identifierField;
    }
    
    protected JIntegerHexField getSourceNodeIdField() {
        if ( sourceNodeIdField == null ) {
            sourceNodeIdField = new JIntegerHexField( getHexLabelLength(), getHexFieldLength() );
            sourceNodeIdField.setMaxValue( 99999999 );
            // Same cap and write-back as the identifier field, aimed at the ECU's source node
            // identifier.
            sourceNodeIdField.addPropertyChangeListener( new PropertyChangeListener() {
                
                public void propertyChange( PropertyChangeEvent e ) {
                    if ( e.getPropertyName().equals( "number" ) ) {
                        getECU().setSourceNodeIdentifier( getSourceNodeIdField().getNumber() );
                    }
                }
            } );
            sourceNodeIdField.setName( "sourceNodeIdField" );
        }
        return sourceNodeIdField;
    }
    
    protected JIntegerHexField getdoIPAddressField() {
        if ( doIPAddressField == null ) {
            doIPAddressField = new JIntegerHexField( getHexLabelLength(), getHexFieldLength() );
            doIPAddressField.setName( "doIPAddressField" );
            
            // The text stays disabled: the value changes only through the dialog a click opens,
            // and updateContent reloads it from the ECU's inherited DO_IP_ADDRESS value.
            doIPAddressField.getIntegerTextField().setEnabled( false );
            doIPAddressField.getIntegerTextField().addMouseListener( new MouseListener() {
                
                public void mouseReleased( MouseEvent e ) {
                }
                
                public void mousePressed( MouseEvent e ) {
                }
                
                public void mouseExited( MouseEvent e ) {
                }
                
                public void mouseEntered( MouseEvent e ) {
                }
                
                public void mouseClicked( MouseEvent e ) {
                    // Clicks do nothing unless the panel is editable.
                    if ( isEditable() ) {
                        // Records the field's current hex mode under the DO_IP_ADDRESS key in the
                        // renderer's shared map before the dialog opens, so renderers that look up
                        // that attribute see the field's display mode.
                        InheritedIntegerHexCellRenderer.HEX_MODE_MAP.put( ECU.DO_IP_ADDRESS,
                                doIPAddressField.isHexMode() );
                        ConfigurableRelationDialog d = new ConfigurableRelationDialog( getECU(),
                                new ConfigurableAttributeRef[] { ECU.DO_IP_ADDRESS } );
                        d.open();
                        // Runs once open() returns and reloads the DoIP address together with the
                        // rest of the view from the ECU.
                        updateContent();
                    }
                }
            } );
        }
        return doIPAddressField;
    }
    
    protected JLabel getKlemmenstatusLabel() {
        if ( klemmenstatusLabel == null ) {
            klemmenstatusLabel = new JLabel();
            klemmenstatusLabel.setText( resGUI.getString( "NewECUUIDetails.Klemmenstatus" ) );
            klemmenstatusLabel.setName( "klemmenstatusLabel" );
        }
        return klemmenstatusLabel;
    }
    
    private ConfigurableCheckBox getKlemme15CheckBox() {
        if ( klemme15CheckBox == null ) {
            klemme15CheckBox = new ConfigurableCheckBox();
            klemme15CheckBox.setName( "klemme15CheckBox" );
        }
        return klemme15CheckBox;
    }
    
    protected JTextField getModuleFilter() {
        if ( moduleFilter == null ) {
            moduleFilter = new JTextField();
            // Keeps the default height and fixes the preferred width at 300 pixels.
            moduleFilter.setPreferredSize( new Dimension( 300, ( int ) moduleFilter
                    .getPreferredSize().getHeight() ) );
            moduleFilter.setName( "moduleFilter" );
            moduleFilter.addKeyListener( new KeyListener() {
                
                public void keyTyped( KeyEvent e ) {
                }
                
                public void keyPressed( KeyEvent e ) {
                }
                
                public void keyReleased( KeyEvent e ) {
                    // Every key release refreshes the whole view, so the tree is rebuilt under the
                    // current filter text and the divider position is recomputed as well.
                    updateContent();
                }
            } );
        }
        return moduleFilter;
    }
    
    protected JLabel getModuleFilterLabel() {
        if ( moduleFilterLabel == null ) {
            moduleFilterLabel = new JLabel( "Elementfilter:   " );
            moduleFilterLabel.setName( "moduleFilterLabel" );
        }
        return moduleFilterLabel;
    }
    
    /**
     * Gets the module separator.
     * 
     * @return the module separator
     */
    protected JComponent getModuleSeparator() {
        if ( moduleSeparator == null ) {
            moduleSeparator = DefaultComponentFactory.getInstance().createSeparator( "Module" );
            moduleSeparator.setName( "moduleSeparator" );
        }
        return moduleSeparator;
    }
    
    /**
     * Gets the module panel.
     * 
     * @return the modules panel
     */
    protected TopoTreePanel getModulesTreePanel() {
        if ( modulesTreePanel == null ) {
            // Wraps the same tree table that updateContent refreshes.
            modulesTreePanel = new TopoTreePanel( getTopoTreeTable() );
            modulesTreePanel.setName( "usedModulesPanel" );
        }
        return modulesTreePanel;
    }
    
    protected TopoTreeTable getTopoTreeTable() {
        if ( topoTreeTable == null ) {
            topoTreeTable = new TopoTreeTable( getTopoTreeTableModel() );
            topoTreeTable.setName( "topoTreeTable" );
            // Header groups are created once here; the model listener below updates them after
            // later changes in the tree's structure.
            topoTreeTable.createHeaderGroups();
        }
        return topoTreeTable;
    }
    
    protected TopoTreeTableModel getTopoTreeTableModel() {
        if ( topoTreeTableModel == null ) {
            // Built from the UI controller's factory, with the module filter field registered on
            // the model before any refresh takes place.
            topoTreeTableModel = new TopoTreeTableModel( UIController.getUIController().getFactory() );
            topoTreeTableModel.addModuleFilter( getModuleFilter() );
            // Insertions, removals and structure changes update the header groups, while plain
            // node changes leave them as they are.
            topoTreeTableModel.addTreeModelListener( new TreeModelListener() {
                
                public void treeStructureChanged( TreeModelEvent e ) {
                    getTopoTreeTable().updateHeaderGroups();
                }
                
                public void treeNodesRemoved( TreeModelEvent e ) {
                    getTopoTreeTable().updateHeaderGroups();
                }
                
                public void treeNodesInserted( TreeModelEvent e ) {
                    getTopoTreeTable().updateHeaderGroups();
                }
                
                public void treeNodesChanged( TreeModelEvent e ) {
                }
            } );
        }
        return topoTreeTableModel;
    }
    
    /**
     * Gets the Fblock separator.
     * 
     * @return the Fblock separator
     */
    protected JComponent getFblockSeparator() {
        if ( fblockSeparator == null ) {
            fblockSeparator = DefaultComponentFactory.getInstance().createSeparator(
                    "MOST Funktionsblöcke" );
            fblockSeparator.setName( "fblockSeparator" );
        }
        return fblockSeparator;
    }
    
    /**
     * Gets the Fblock panel.
     * 
     * @return the Fblock panel
     */
    protected PanelAddRemove getFblockPanel() {
        if ( fblockPanel == null ) {
            // Receives this panel as its owner; both button listeners below rebuild the list after
            // they act.
            fblockPanel = new PanelAddRemoveEditConfigurable( this );
            fblockPanel.getAddButton().addActionListener( new ActionListener() {
                
                public void actionPerformed( ActionEvent e ) {
                    addFBlock();
                    // The list is rebuilt even after a canceled dialog, when nothing has changed.
                    initializeLists();
                }
            } );
            fblockPanel.getRemoveButton().addActionListener( new ActionListener() {
                
                public void actionPerformed( ActionEvent e ) {
                    // Each selected instance is removed from the ECU; with no selection the loop
                    // does nothing and the list is only rebuilt.
                    Object[] selectedBlockObjs = getFblockList().getSelectedValues();
                    for ( Object selectedBlockObj : selectedBlockObjs ) {
                        getECU().removeFBlockInstance( ( MOSTFBlockInstance ) selectedBlockObj );
                    }
                    initializeLists();
                }
            } );
            // The list becomes the scroll pane's view, so the selection the remove button reads is
            // this list's.
            fblockPanel.getScrollPane().setViewportView( getFblockList() );
            fblockPanel.setName( "fblockPanel" );
        }
        return fblockPanel;
    }
    
    /**
     * Gets the Fblock list.
     * 
     * @return the Fblock list
     */
    protected JList getFblockList() {
        if ( fblockList == null ) {
            fblockList = new JToolTipList();
            fblockList.setCellRenderer( new ConfigurableListCellRenderer() );
            fblockList.setName( "fblockList" );
        }
        return fblockList;
    }
    
    private void initializeLists() {
        // Copies into a new list so sorting never reorders the ECU's own collection; the order
        // comes from the instances' natural ordering.
        List<MOSTFBlockInstance> fBlocks = new ArrayList<>( getECU().getFBlockInstances() );
        Collections.sort( fBlocks );
        // Replaces the list model, which clears any previous selection.
        getFblockList().setListData( fBlocks.toArray() );
    }
    
    private void addFBlock() {
        // Lets the user pick several MOSTFBlock elements from the factory in one dialog.
        ElementListDialog dialog = new ElementListDialog( getFactory(), MOSTFBlock.class,
                ListSelectionModel.MULTIPLE_INTERVAL_SELECTION, false );
        dialog.open();
        
        // A canceled dialog leaves the ECU unchanged.
        if ( dialog.hasBeenCanceled() )
            return;
        
        for ( Object f : dialog.getSelectedObjects() ) {
            // registerObject turns each selection into the factory's registered object, and the
            // contains check skips blocks the ECU already has, so a block picked again is not
            // added twice.
            MOSTFBlock fBlock = ( MOSTFBlock ) getFactory().registerObject( f );
            if ( !getECU().getFBlocks().contains( fBlock ) ) {
                getECU().addFBlock( fBlock );
            }
        }
    }
    
    private void updateContent() {
        // Repaints the checkbox and the list even when no ECU is set; every step below needs one.
        getKlemme15CheckBox().updateUI();
        getFblockList().updateUI();
        if ( getECU() != null ) {
            // Reloads the tree for the ECU under the registered configuration, then sets the model
            // on the table again so it picks up the new root.
            getTopoTreeTableModel().refreshRootNode( ecu,
                    UIController.getConfigurationRegistered() );
            getTopoTreeTable().setTreeTableModel( getTopoTreeTableModel() );
            // The value is resolved for the registered configuration; a null result clears the
            // text field.
            InheritedValue<InheritableLinDiagnosticClass.LinDiagnosticClass> diagClassValue = ECU.DIAGNOSTIC_CLASS_PRIM_REF
                    .get( getECU(), UIController.getConfigurationRegistered() );
            getLinDiagnosticClassText().setText(
                    diagClassValue != null ? diagClassValue.toString() : null );
            
            InheritedValue<Integer> doIPAddressValue = ECU.DO_IP_ADDRESS.get( getECU(),
                    UIController.getConfigurationRegistered() );
            // Shows the resolved inherited DoIP address in the read-only hex field.
            getdoIPAddressField().setNumber( doIPAddressValue.getValue() );
            
            // The top half's share of the height follows the modules' fraction of modules plus
            // block instances.
            int moduleCount = getECU().getModules().size();
            int fBlocks = getECU().getFBlockInstances().size();
            double percentage;
            // With no block instances the module tree gets the whole height.
            if ( fBlocks == 0 ) {
                percentage = 1;
            } else if ( moduleCount == 0 ) {
                // With block instances but no modules the tree keeps 18 percent of the height.
                percentage = 0.18;
            } else {
                // Example: 3 modules and 7 instances give 0.3, which is kept; 1 module and 9
                // instances give 0.1, raised to 0.225; 19 modules and 1 instance give 0.95,
                // lowered to 0.9.
                percentage = moduleCount / ( double ) ( moduleCount + fBlocks );
                if ( percentage < 0.225 ) {
                    percentage = 0.225;
                } else if ( percentage > 0.9 ) {
                    percentage = 0.9;
                }
            }
            // The usable height of the split pane is scaled; before the pane has been laid out,
            // twice the initial divider location stands in for it.
            int height = splitPane.getHeight() > 0 ? splitPane.getHeight()
                    - splitPane.getDividerSize() : splitPane.getDividerLocation() * 2;
            // Example: a 610-pixel pane with a 10-pixel divider and a share of 0.3 puts the
            // divider at 180.
            height = ( int ) ( height * percentage );
            splitPane.setDividerLocation( height );
        }
    }
    
    @Override
    protected void contextConfigChanged() {
        super.contextConfigChanged();
        // Refreshes only while the panel is visible; a hidden panel keeps its old content until
        // setECU or another refresh runs.
        if ( isVisible() ) {
            updateContent();
        }
    }
    
    @Override
    protected void configAssignmentChanged( Object configurable, Object source ) {
        super.configAssignmentChanged( configurable, source );
        // Only assignment changes on the viewed ECU refresh the view, and the null check keeps
        // equals from being called on a missing ECU.
        if ( getECU() != null && getECU().equals( configurable ) ) {
            updateContent();
        }
    }
    
    private Component getLinDiagnosticClassLabel() {
        if ( linDiagnosticClassLabel == null ) {
            linDiagnosticClassLabel = new JLabel( "Diagnoseklasse" );
        }
        return linDiagnosticClassLabel;
    }
    
    private JTextField getLinDiagnosticClassText() {
        if ( linDiagnosticClassText == null ) {
            linDiagnosticClassText = new JTextField();
            // Disabled like the DoIP field, so the class changes only through the dialog a click
            // opens while the panel is editable.
            linDiagnosticClassText.setEnabled( false );
            linDiagnosticClassText.setName( "configurableTextField" );
            linDiagnosticClassText.addMouseListener( new MouseListener() {
                
                public void mouseReleased( MouseEvent e ) {
                }
                
                public void mousePressed( MouseEvent e ) {
                }
                
                public void mouseExited( MouseEvent e ) {
                }
                
                public void mouseEntered( MouseEvent e ) {
                }
                
                public void mouseClicked( MouseEvent e ) {
                    if ( isEditable() ) {
                        // Edits the ECU's DIAGNOSTIC_CLASS_PRIM_REF relation; updateContent then
                        // reloads the shown class once open() returns.
                        ConfigurableRelationDialog d = new ConfigurableRelationDialog( getECU(),
                                new ConfigurableAttributeRef[] { ECU.DIAGNOSTIC_CLASS_PRIM_REF } );
                        d.open();
                        updateContent();
                    }
                }
            } );
        }
        return linDiagnosticClassText;
    }
    
    private ColumnSpec getHexFieldLength() {
        // Returns a new spec on every call, and all three hex fields use this same 32dlu field
        // width.
        return ColumnSpec.decode( "32dlu" );
    }
    
    private ColumnSpec getHexLabelLength() {
        // Returns a new spec on every call, giving all three hex fields the same 50dlu label
        // width.
        return ColumnSpec.decode( "50dlu" );
    }
}
