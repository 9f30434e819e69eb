/*
 * Builds a Swing dialog in which the user gathers configurations and buses and picks a target file
 * for a VSDE export. Each component is created lazily by its getter, and the getters assemble into
 * one FormLayout panel. The add buttons open ElementListDialog pickers, and after every add or
 * remove the visible lists are rebuilt from two backing TreeSets. The bus picker offers only buses
 * that belong to an already chosen configuration, so configurations have to be added first.
 * prepareData can preload the selection from an ExportFilterVSDE, and doAccept hands on to the
 * superclass only once configurations, buses and file all pass validation.
 */
package de.evrirel.eedb.network.ui.dialog.export;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.layout.Resizer;
import com.jgoodies.swing.panels.HeaderPanel;
import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.exchange.filter.AbstractExportFilter;
import de.evrirel.eedb.network.exchange.filter.ExportFilterVSDE;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.EEDBProperties;
import de.evrirel.eedb.network.ui.common.PanelAddRemove;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.filesystem.SecureFileChooser;
import de.evrirel.eedb.network.ui.filesystem.VSDEFilter;
import de.evrirel.eedb.network.ui.general.renderer.ElementListCellRenderer;
import de.evrirel.eedb.network.ui.tree.ElementCache;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.FileUtils;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The two TreeSets are the single source of truth for the selection; the JLists only mirror them
 * through setListData after each change.
 */
public class WusExportDialog extends AbstractExportDialog
{


    /**
     * Displays the contents of busses, refreshed whenever that set changes.
     */
    private JList listSigs;

    /**
     * Displays the contents of configs, refreshed whenever that set changes.
     */
    private JList listConfigs;

    /**
     * Caption of the button that opens the file chooser.
     */
    private static final String THREE_POINTS = "...";

    /**
     * Resource keys resolved through ResourceUtils when the header panel is built.
     */
    private static final String ICON = "dialog.vsde.icon";

    private static final String DIALOG_TITLE = "dialog.vsde.title";

    private static final String DESCRIPTION = "dialog.vsde.description";

    private JPanel buttonPanel;
    private JPanel contentPanel;
    private JButton exportFileButton;
    private JTextField exportFileTextField;
    private JComponent sepConfigs;
    private JPanel panel;
    private HeaderPanel headerPanel;
    private JComponent sepExp;
    private PanelAddRemove panelAddRemoveBusses;
    private JComponent sepBusses;
    private PanelAddRemove panelAddRemoveConfigs;

    /**
     * A TreeSet keeps the chosen configurations sorted by their natural ordering, so adding the
     * same configuration twice leaves one entry.
     */
    private final Set<Configuration> configs = new TreeSet<Configuration>();

    /**
     * Sorted and free of duplicates like configs; getBusses reads from it and checkBusses requires
     * it to be non-empty.
     */
    private final Set<BusWithMessageTriggerings> busses = new TreeSet<BusWithMessageTriggerings>();

    private final Factory factory;

    /**
     * Stays null until a file is chosen or preloaded; checkFile refuses to accept while it is
     * null.
     */
    private File exportFile;


    /**
     * The factory is used later to re-read selected objects and to look up the current user and
     * configuration for the file chooser's directory.
     */
    public WusExportDialog( Frame pOwner, Factory fact )
    {
        super( pOwner );
        this.factory = fact;
        this.setName( "CommunicationExportDialog" );
    }


    public Factory getFactory()
    {
        return this.factory;
    }

    /**
     * Narrows the owner to Frame so it can be passed to ElementListDialog and EEDBOptionPane; the
     * constructor only accepts a Frame owner.
     */
    @Override
    public Frame getParent()
    {
        return (Frame) super.getParent();
    }

    public File getExportFile()
    {
        return exportFile;
    }

    public void setExportFile( File pExportFile )
    {
        this.exportFile = pExportFile;
        // Called from prepareData as well, so the text field is built on demand here; a null file
        // clears the field.
        this.getExportFileTextField().setText( this.exportFile != null ? this.exportFile.toString() : null );
    }

    public Set<Configuration> getConfigurations()
    {
        return this.configs;
    }

    /**
     * Returns a new TreeSet in which each chosen bus is re-read through the factory, so changes to
     * the returned set do not touch the dialog's own selection.
     */
    public Set<Bus> getBusses()
    {
        Set<Bus> coll = new TreeSet<Bus>();
        for( BusWithMessageTriggerings s : this.busses ) {
            coll.add( (BusWithMessageTriggerings) this.getFactory().readObject( s ) );
        }
        return coll;
    }


    /**
     * Hook called by the base dialog to get its header; it returns the lazily built HeaderPanel.
     */
    @Override
    protected JComponent buildHeader()
    {
        return this.getHeaderPanel();
    }

    /**
     * Hook called by the base dialog to get its body; it returns the lazily built content panel.
     */
    @Override
    protected JComponent buildContent()
    {
        return this.getContentPanel();
    }

    @Override
    protected HeaderPanel getHeaderPanel()
    {
        // Built once; title, description and icon come from the resource keys above.
        if( this.headerPanel == null ) {
            this.headerPanel = new HeaderPanel();
            this.headerPanel.setTitle( ResourceUtils.getString( DIALOG_TITLE ) );
            this.headerPanel.setDescription( ResourceUtils.getString( DESCRIPTION ) );
            this.headerPanel.setIcon( ResourceUtils.getIcon( ICON ) );
            this.headerPanel.setName( "headerPanel" );
        }
        return this.headerPanel;
    }

    protected JPanel getContentPanel()
    {
        // The form panel fills the centre of a BorderLayout and the OK/Cancel bar sits at the
        // bottom.
        if( this.contentPanel == null ) {
            this.contentPanel = new JPanel();
            this.contentPanel.setLayout( new BorderLayout() );
            this.contentPanel.add( this.getPanel() );
            this.contentPanel.add( this.getButtonPanel(), BorderLayout.SOUTH );
            this.contentPanel.setName( "contentPanel" );
        }
        return this.contentPanel;
    }

    protected JPanel getButtonPanel()
    {
        if( this.buttonPanel == null ) {
            // The OK/Cancel bar comes from the base class; OK ends up in doAccept.
            this.buttonPanel = this.buildButtonBarWithOKCancel();
            this.buttonPanel.setName( "buttonPanel" );
        }
        return this.buttonPanel;
    }

    protected JPanel getPanel()
    {
        if( this.panel == null ) {
            this.panel = new JPanel();
            // Three columns: a growing column for the wide widgets, a gap, and a default-width
            // column for the "..." button. Odd rows hold components and even rows are gaps. Rows 3
            // and 7 hold the two lists and both grow, so extra height is shared between them.
            this.panel.setLayout( new FormLayout(
                    new ColumnSpec[] {
                            ColumnSpec.decode( "default:grow(1.0)" ),
                            FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                            FormFactory.DEFAULT_COLSPEC, },
                    new RowSpec[] {
                            FormFactory.DEFAULT_ROWSPEC,
                            FormFactory.RELATED_GAP_ROWSPEC,
                            RowSpec.decode( "fill:default:grow(1.0)" ),
                            FormFactory.UNRELATED_GAP_ROWSPEC,
                            FormFactory.DEFAULT_ROWSPEC,
                            FormFactory.RELATED_GAP_ROWSPEC,
                            RowSpec.decode( "fill:default:grow(1.0)" ),
                            FormFactory.UNRELATED_GAP_ROWSPEC,
                            FormFactory.DEFAULT_ROWSPEC,
                            FormFactory.RELATED_GAP_ROWSPEC,
                            FormFactory.DEFAULT_ROWSPEC,
                            FormFactory.RELATED_GAP_ROWSPEC,
                            FormFactory.DEFAULT_ROWSPEC } ) );
            this.panel.setBorder( Borders.DIALOG_BORDER );
            // Separators and list panels span all three columns (column 1, width 3).
            this.panel.add( this.getSepConfigs(),
                    new CellConstraints( 1, 1, 3, 1, CellConstraints.FILL,
                            CellConstraints.DEFAULT ) );
            this.panel.add( this.getPanelAddRemoveConfigs(),
                    new CellConstraints( 1, 3, 3, 1 ) );
            this.panel.add( this.getSepBusses(), new CellConstraints( 1, 5, 3, 1 ) );
            this.panel.add( this.getPanelAddRemoveSigs(), new CellConstraints( 1, 7, 3, 1, CellConstraints.FILL, CellConstraints.DEFAULT ) );
            this.panel.add( this.getSepExp(), new CellConstraints( 1, 9, 3, 1 ) );
            // The text field takes only column 1 of row 11, which leaves column 3 free for the
            // file button beside it.
            this.panel.add( this.getExportFileTextField(), new CellConstraints( 1, 11,
                    CellConstraints.DEFAULT, CellConstraints.FILL ) );
            this.panel.add( this.getExportFileButton(), new CellConstraints( 3, 11 ) );
            this.panel.setName( "panel" );
        }
        return this.panel;
    }

    protected JComponent getSepConfigs()
    {
        if( this.sepConfigs == null ) {
            this.sepConfigs = DefaultComponentFactory.getInstance().createSeparator( "Konfigurationen" );
            this.sepConfigs.setName( "sepConfigs" );
        }
        return this.sepConfigs;
    }

    private PanelAddRemove getPanelAddRemoveConfigs()
    {
        if( this.panelAddRemoveConfigs == null ) {
            this.panelAddRemoveConfigs = new PanelAddRemove();
            this.panelAddRemoveConfigs.getScrollPane().setViewportView( this.getListConfigs() );
            this.panelAddRemoveConfigs.getAddButton().addActionListener( new ActionListener()
                {

                    @Override
                    public void actionPerformed( ActionEvent pE )
                    {
                        // Offers the factory's configurations for selection; the dialog blocks in
                        // open() until the user confirms or cancels.
                        ElementListDialog dialog = new ElementListDialog( WusExportDialog.this.getFactory(), Configuration.class, 2, false );
                        dialog.open();

                        if( !dialog.hasBeenCanceled() ) {
                            Collection<?> col = dialog.getSelectedObjects();
                            for( Object obj : col ) {
                                // Every selected object is re-read through the factory before it
                                // is stored, so configs holds the factory's instance rather than
                                // the picker's.
                                Configuration cfg = (Configuration) WusExportDialog.this.getFactory().readObject( obj );
                                WusExportDialog.this.configs.add( cfg );
                            }
                        }

                        // Runs even after a cancel; it then just redraws the unchanged set.
                        WusExportDialog.this.getListConfigs().setListData( WusExportDialog.this.configs.toArray() );
                    }

                } );
            this.panelAddRemoveConfigs.getRemoveButton().addActionListener( new ActionListener()
                {

                    @Override
                    public void actionPerformed( ActionEvent pE )
                    {
                        // Removes every selected entry from the backing set. TreeSet.remove
                        // matches by compareTo, so an equal-ordering instance is removed too.
                        Object[] objs = WusExportDialog.this.getListConfigs().getSelectedValues();
                        for( Object obj : objs ) {
                            WusExportDialog.this.configs.remove( obj );
                        }
                        WusExportDialog.this.getListConfigs().setListData( WusExportDialog.this.configs.toArray() );
                    }
                } );
            this.panelAddRemoveConfigs.setName( "panelAddRemoveConfigs" );
        }
        return this.panelAddRemoveConfigs;
    }

    private JList getListConfigs()
    {
        if( this.listConfigs == null ) {
            this.listConfigs = new JList();
            this.listConfigs.setCellRenderer( new ElementListCellRenderer() );
            this.listConfigs.setName( "listConfigs" );
        }
        return this.listConfigs;
    }

    private JComponent getSepBusses()
    {
        if( this.sepBusses == null ) {
            this.sepBusses = DefaultComponentFactory.getInstance().createSeparator( "Busse" );
            this.sepBusses.setName( "sepBusses" );
        }
        return this.sepBusses;
    }

    private PanelAddRemove getPanelAddRemoveSigs()
    {
        if( this.panelAddRemoveBusses == null ) {
            this.panelAddRemoveBusses = new PanelAddRemove();
            this.panelAddRemoveBusses.getScrollPane().setViewportView( getListSigs() );
            this.panelAddRemoveBusses.getAddButton().addActionListener( new ActionListener()
                {

                    @Override
                    public void actionPerformed( ActionEvent pE )
                    {
                        // A TreeSet here means a bus found through several configurations is
                        // listed once.
                        Collection<BusWithMessageTriggerings> col = new TreeSet<BusWithMessageTriggerings>();

                        // All buses are loaded from the ElementCache and then filtered against
                        // each chosen configuration below.
                        Collection<BusWithMessageTriggerings> allBusses = ElementCache.getElements( BusWithMessageTriggerings.class, WusExportDialog.this.getFactory() );
                        WusExportDialog.this.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
                        try {
                            // The nested loop runs one isInConfiguration check per pair; with 2
                            // configurations and 50 buses that is 100 checks. With no
                            // configurations chosen, col stays empty and the picker has nothing to
                            // offer.
                            for( Configuration cfg : WusExportDialog.this.configs ) {
                                for( BusWithMessageTriggerings s : allBusses ) {
                                    if( s.isInConfiguration( cfg ) ) {
                                        col.add( s );
                                    }
                                }
                            }
                            // Buses already in the selection are left out of the offer.
                            col.removeAll( WusExportDialog.this.busses );
                        }
                        finally {
                            // The finally block resets the cursor even if a membership check
                            // throws.
                            WusExportDialog.this.setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
                        }

                        // Unlike the configuration picker, this one gets the prepared candidate
                        // collection and the factory's user.
                        ElementListDialog dialog = new ElementListDialog( WusExportDialog.this.getParent(),
                                col, BusWithMessageTriggerings.class, 2,
                                WusExportDialog.this.getFactory().getUser(), false );
                        dialog.open();

                        if( !dialog.hasBeenCanceled() ) {
                            // Only confirmed selections are added; a cancel leaves busses
                            // unchanged.
                            WusExportDialog.this.busses.addAll( dialog.getSelectedObjects() );
                        }

                        WusExportDialog.this.getListSigs().setListData( WusExportDialog.this.busses.toArray() );
                    }
                } );
            this.panelAddRemoveBusses.getRemoveButton().addActionListener( new ActionListener()
                {

                    @Override
                    public void actionPerformed( ActionEvent pE )
                    {
                        // Mirrors the configuration removal: drop the selected values from the
                        // set, then redraw the list.
                        Object[] objs = WusExportDialog.this.getListSigs().getSelectedValues();
                        for( Object obj : objs ) {
                            WusExportDialog.this.busses.remove( obj );
                        }
                        WusExportDialog.this.getListSigs().setListData( WusExportDialog.this.busses.toArray() );
                    }
                } );
            this.panelAddRemoveBusses.setName( "panelAddRemoveBusses" );
        }
        return this.panelAddRemoveBusses;
    }

    private JList getListSigs()
    {
        if( this.listSigs == null ) {
            this.listSigs = new JList();
            this.listSigs.setCellRenderer( new ElementListCellRenderer() );
            this.listSigs.setName( "listSigs" );
        }
        return this.listSigs;
    }

    private JComponent getSepExp()
    {
        if( sepExp == null ) {
            this.sepExp = DefaultComponentFactory.getInstance().createSeparator( "Ausgabe" );
            this.sepExp.setName( "sepExp" );
        }
        return this.sepExp;
    }

    protected JTextField getExportFileTextField()
    {
        if( this.exportFileTextField == null ) {
            this.exportFileTextField = new JTextField();
            // Read-only, so the path can only be set through the chooser or prepareData.
            this.exportFileTextField.setEditable( false );
            this.exportFileTextField.setName( "exportFileTextField" );
        }
        return this.exportFileTextField;
    }

    protected JButton getExportFileButton()
    {
        if( this.exportFileButton == null ) {
            this.exportFileButton = new JButton();
            this.exportFileButton.addActionListener( new ActionListener()
                {

                    @Override
                    public void actionPerformed( ActionEvent pEvent )
                    {
                        // Delegates to selectFileForExport, which updates exportFile and the text
                        // field only when the user approves.
                        selectFileForExport();
                    }
                } );
            this.exportFileButton.setText( THREE_POINTS );
            this.exportFileButton.setName( "exportFileButton" );
        }
        return this.exportFileButton;
    }


    /**
     * Opens a save dialog starting in the directory remembered for VSDE exports of the current
     * user and configuration. If the user approves, the directory is stored back and the chosen
     * file becomes the export file; a cancel changes nothing.
     */
    protected void selectFileForExport()
    {
        SecureFileChooser fileDialog = new SecureFileChooser();
        fileDialog.setName( "fileDialog" );

        fileDialog.setCurrentDirectory( new File( EEDBProperties.getDirectory( ExportRunResult.FILE_TYPE.VSDE, this.factory.getUser(), this.factory.getConfiguration() ) ) );
        fileDialog.setFileFilter( new VSDEFilter() );
        int result = fileDialog.showSaveDialog( MainController.getDefaultParentStaticFrame() );
        if( result != JFileChooser.APPROVE_OPTION ) {
            return;
        }

        // The directory the user ended in is saved, so the next export starts there.
        File currentDirectory = fileDialog.getCurrentDirectory();
        EEDBProperties.setDirectory( ExportRunResult.FILE_TYPE.VSDE, currentDirectory.getPath(),
                this.factory.getConfiguration(), this.factory );

        // The selected file is passed through FileUtils.completeExtension with "vsde" before it is
        // stored.
        File file = FileUtils.completeExtension( fileDialog.getSelectedFile(), "vsde" );
        setExportFile( file );
    }

    /**
     * Returns false and shows a message when no file is set. A file that does not exist yet passes
     * at once, while an existing file passes only if the replace confirmation returns 0.
     */
    private boolean checkFile()
    {
        if( this.exportFile == null ) {
            EEDBOptionPane.showMessageDialog( this.getParent(), "NO_FILE_SELECTED" );
            return false;
        }

        return !this.exportFile.exists()
                || EEDBOptionPane.showConfirmReplaceFileDialog( this.getParent(), this.exportFile.getName() ) == 0;
    }

    /**
     * Rejects an empty configuration selection with a message to the user.
     */
    private boolean checkConfigs()
    {
        if( this.configs.isEmpty() ) {
            EEDBOptionPane.showMessageDialog( this.getParent(), "NO_CONFIG_SELECTED" );
            return false;
        }

        return true;
    }

    /**
     * Rejects an empty bus selection with a message to the user.
     */
    private boolean checkBusses()
    {
        if( this.busses.isEmpty() ) {
            EEDBOptionPane.showMessageDialog( this.getParent(), "NO_BUS_SELECTED" );
            return false;
        }

        return true;
    }

    @Override
    public void doAccept()
    {
        // The checks short-circuit in this order: configurations, then buses, then file. Only the
        // first failing check shows its message, and the overwrite question comes up only after
        // both selections are valid.
        if( !this.checkConfigs() || !this.checkBusses() || !this.checkFile() ) {
            return;
        }

        // Reached only when every check passed; from here the base class carries on with
        // acceptance.
        super.doAccept();
    }

    @Override
    protected void resizeHook( JComponent component )
    {
        // Resizes the component through a JGoodies Resizer built with 0.5f.
        Resizer resizer = new Resizer( 0.5f );
        resizer.resize( component );
    }

    @Override
    public boolean prepareData( Factory fct, AbstractExportFilter filter )
    {
        // Any filter other than ExportFilterVSDE returns false and leaves the dialog unchanged.
        if( !(filter instanceof ExportFilterVSDE) ) {
            return false;
        }
        final ExportFilterVSDE f = ExportFilterVSDE.class.cast( filter );

        // Preloaded configurations are added to whatever is already selected, not swapped in for
        // it.
        if( CollectionsOps.notEmpty( f.configs ) ) {
            this.configs.addAll( f.configs );
            this.getListConfigs().setListData( this.configs.toArray() );
        }
        if( CollectionsOps.notEmpty( f.busses ) ) {
            for( Bus b : f.busses ) {
                // Only buses that are BusWithMessageTriggerings can be held by this dialog; other
                // Bus entries from the filter are skipped.
                if( b instanceof BusWithMessageTriggerings ) {
                    this.busses.add( BusWithMessageTriggerings.class.cast( b ) );
                }
            }
            this.getListSigs().setListData( this.busses.toArray() );
        }

        // The file path from the filter is always applied, which also fills the read-only text
        // field.
        this.setExportFile( new File( f.filePath ) );
        return true;
    }

}
