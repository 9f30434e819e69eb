/*
 * Shows and edits one port requirement in a Swing form: the signal, ECU and FBlock reference
 * names, icons that show whether each one is found through the factory, a tree table of
 * configuration connections, optional top and bottom panels supplied by subclasses, and a commit
 * panel. setModel refreshes the object through the factory and passes it to setElement. setElement
 * looks up the matching signal, ECU and FBlock through SBTHelper, fills the fields and builds a
 * new tree model. The task status stored on the requirement is moved between UNDEFINED, the two
 * MORE_TODO states and FINISHED by the commit, rollback and connection-change methods. Each of
 * those methods then calls matchSignalsAgainstBusnet, which repeats the lookups and refreshes the
 * icons and the ECU button.
 */
package de.evrirel.eedb.network.ui.sbt.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.sbt.AbstractPortRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.AbstractRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.PortConfigConnection;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.tool.sbt.SBTHelper;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.MainFrame;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.sbt.subpanels.SBTCommitPanel;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVADialog;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAScenario;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public abstract class AbstractSBTRequirementUIDetails
        extends AbstractSBTTaskPanel

{
    /**
     * Application Resources Variable
     */
    protected static final ResourceBundle resGUI = GUIResources.getBundle();

    // Images for the Matching Icons
    protected static final Icon OK_ICON = ResourceUtils.getIcon("quality.ok.icon");

    protected static final Icon WARNING_ICON = ResourceUtils.getIcon("quality.level.warning.icon");

    protected static final Icon ERROR_ICON = ResourceUtils.getIcon("quality.error.icon");

    /**
     * Preferred size of the two action buttons. Both buttons sit in a fixed 90dlu column with fill
     * constraints, so their width follows the column and mainly the 20-pixel height counts toward
     * the pref row height.
     */
    private static final Dimension DEFAULT_BUTTON_SIZE = new Dimension(100, 20);

    /**
     * The requirement being displayed, or null. Every handler below dereferences it without a null
     * check, so they assume setElement has been given a non-null element.
     */
    protected de.evrirel.eedb.network.businessobjects.sbt.AbstractPortRequirement element;

    protected JComponent portSeparator;

    protected JTextField signalNameRefField;

    protected JTextField ecuNameRef;

    protected JTextField fBlockNameRef;

    protected JLabel signalMatchingLabel;

    protected JLabel ecuMatchingLabel;

    protected JLabel fBlockMatchingLabel;

    protected JLabel fBlockManuallyCreatedLabel;

    protected JButton addToStructureButton;

    protected JButton ecuActionButton;

    protected SBTCommitPanel commitPanel;

    protected JComponent commitSeparator;

    /**
     * Result of the last signal lookup, refreshed by reloadBusnetData; null means no active signal
     * was found, which shows ERROR_ICON and blocks checkCommit.
     */
    protected Signal signal;

    // ECU
    private de.evrirel.eedb.network.businessobjects.global.ECU ecu;

    // FBlock
    private ProcessingModule fBlock;

    private JComponent configurationsSeparator;

    private JScrollPane configurationTreeScrollPane;

    private SBTTransferTreeTable configurationTree;

     /**
      * Rebuilt for each new element in setElement and registered with this panel as its
      * port-config change listener.
      */
     private SBTTransferTreeTableModel treeModel;

    public AbstractSBTRequirementUIDetails ()
    {
        super ();
        // Help is enabled before initialize, which runs the subclass's abstract panel getters
        // while this constructor is still executing; those overrides therefore run before the
        // subclass's own field initializers.
        MainFrame.enableHelp(this);
        initialize ();
    }

    @Override
    public void setModel (Object pObject)
    {
        // With no factory the refresh is skipped and the object is shown as given. pObject must be
        // an AbstractPortRequirement, otherwise either cast throws ClassCastException.
        if(getFactory() != null)
            if(getFactory().refreshObject((AbstractPortRequirement) pObject) == null)
            {
                // A null result from refreshObject is treated as a deleted element: the database
                // tree is reloaded, a message is shown and the panel drops its element without
                // updating the buttons.
                MainController.getInstance().cmdRefreshDatabase(true);
                JOptionPane.showMessageDialog(null, GUIResources.getBundle().getString("ElementTreeModel.ElementDeleted"));
                setElement(null);
                return;
            }
        setElement((AbstractPortRequirement) pObject);
        // Runs after setElement so the subclass sees the new element and the fresh lookup results.
        updateButtonState();
    }

    protected abstract void updateButtonState ();

     public AbstractPortRequirement getElement ()
    {
         return element;
    }

    public void setElement (AbstractPortRequirement pElement)
    {
        // Compares by identity. A different object rebuilds everything; the same object only
        // refreshes the matching icons and keeps the existing tree model. Passing null only clears
        // the reference; the fields, icons and tree keep their previous contents.
        if (element != pElement)
        {
            element = pElement;
            if (element != null)
            {
                // The lookups must run first because the FBlock check a few lines below reads
                // fBlock.
                reloadBusnetData ();
                // Adjusts the stored status before the additional panels and updateTaskStatus read
                // it.
                computeInitialTaskStatus ();
                getSignalNameRefFieldField ().setText (element.getSigNameRef ());
                getEcuNameRefField ().setText (element.getEcuNameRef ());
                getFBlockNameRefField ().setText (element.getFBlockNameRef ());
                // The label text is only ever set here; nothing in this class clears it when a
                // later element has an FBlock that was not created manually.
                if (fBlock != null && fBlock.isManuallyCreated ())
                {
                    getFBlockManuallyCreatedLabel ().setText ("Manuell erstellt");
                }
                matchSignalsAgainstBusnet ();

                if (getBottomAdditionalPortPanel () != null)
                {
                    getBottomAdditionalPortPanel ().setElement(element);
                }
                
                if (getTopAdditionalPortPanel () != null)
                {
                    getTopAdditionalPortPanel ().setElement(element);
                }
                
                
                treeModel =  new SBTTransferTreeTableModel (getFactory (), element);
                treeModel.setPortConfigChangeListener(this);
                
                getConfigurationTree ().setEditable (true);
                // Column 3 of the tree table is the one made editable for the connection rows.
                getConfigurationTree ().setEditingColumn (3);
                getConfigurationTree ().setTreeTableModel (treeModel);
                getConfigurationTree ().expandAll ();

                // Builds an HTML label from a heading and one list item per unused connection. For
                // example, two unused scopes named A and B give the heading followed by
                // <ul><li>A</li><li>B</li></ul>. A null or empty list still yields the heading
                // with an empty list.
                List<PortConfigConnection> unusedScopes = treeModel.getUnusedScopes ();
                StringBuffer unused = new StringBuffer ("<html>");
                unused.append (resGUI.getString ("SBTRequirementUITransfers.NotFound")).append ("<ul>");
                if (unusedScopes == null || unusedScopes.size () < 1)
                {

                }
                else
                {
                    for (PortConfigConnection scope : unusedScopes)
                    {
                        unused.append ("<li>").append (scope.getConfigNameRef ()).append ("</li>");
                    }
                }
                unused.append ("</ul></html>");
                // The text is only shown when a subclass supplies a bottom panel; otherwise the
                // string is built and discarded.
                if (getBottomAdditionalPortPanel () != null)
                    getBottomAdditionalPortPanel ().getMissingLabel ().setText (unused.toString ());
                updateTaskStatus ();
            }

        }
        else
        {
            // same element update
            if (element != null)
            {
                matchSignalsAgainstBusnet ();
            }
        }
    }

    private void updateTaskStatus ()
    {
        if (getBottomAdditionalPortPanel () != null)
        {
            getBottomAdditionalPortPanel ().updateTaskStatus ();
        }

        if (getTopAdditionalPortPanel () != null)
        {
            getTopAdditionalPortPanel ().updateTaskStatus ();
        }
    }

    private void initialize ()
    {
        setPanelClassification (1);

        setBorder (Borders.DIALOG_BORDER);

        // Five columns: two content columns separated by an unrelated gap and framed by related
        // gaps. Twenty-one rows: content sits on even rows 2 to 20, with gaps on the odd rows. Row
        // 12, which holds the tree, is the only one that grows and has an 80dlu minimum.
        setLayout (new FormLayout (new ColumnSpec[] { FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode ("left:pref:grow"), FormFactory.UNRELATED_GAP_COLSPEC,
                ColumnSpec.decode ("left:pref:grow"), FormFactory.RELATED_GAP_COLSPEC }, new RowSpec[] { FormFactory.UNRELATED_GAP_ROWSPEC, RowSpec.decode ("bottom:pref"),
                FormFactory.RELATED_GAP_ROWSPEC, RowSpec.decode ("top:pref"), FormFactory.UNRELATED_GAP_ROWSPEC, RowSpec.decode ("bottom:pref"),
                FormFactory.RELATED_GAP_ROWSPEC, RowSpec.decode ("top:pref"), FormFactory.UNRELATED_GAP_ROWSPEC, RowSpec.decode ("bottom:pref"),
                FormFactory.RELATED_GAP_ROWSPEC, RowSpec.decode ("top:80dlu:grow"), FormFactory.UNRELATED_GAP_ROWSPEC, RowSpec.decode ("bottom:pref"),
                FormFactory.RELATED_GAP_ROWSPEC, RowSpec.decode ("top:pref"), FormFactory.UNRELATED_GAP_ROWSPEC, RowSpec.decode ("bottom:pref"),
                FormFactory.RELATED_GAP_ROWSPEC, RowSpec.decode ("top:pref"), FormFactory.UNRELATED_GAP_ROWSPEC, }));

        // Constraints read column, row, column span, row span. Separators start at column 1 and
        // span all five columns, while content starts at column 2 and spans columns 2 to 4.
        add (getPortReqSeparator (), "1,2,5,1");
        add (getPortReqPanel (), "2,4,3,1");

        if (getTopAdditionalPortPanel () != null)
        {
            add (getTopAdditionalPortPanel ().getSeparator (), "1,6,5,1");
            add (getTopAdditionalPortPanel (), "2,8,3,1");
        }

        add (getConfigurationsSeparator (), "1,10,5,1");
        add (getConfigurationTreeScrollPane(), "2,12,3,1");

        if (getBottomAdditionalPortPanel () != null)
        {
            add (getBottomAdditionalPortPanel ().getSeparator (), "1,14,5,1");
            // Unlike the other content, the bottom panel spans only column 2, not the second
            // content column.
            add (getBottomAdditionalPortPanel (), "2,16,1,1");
        }
        add (getCommitSeparator (), "1,18,5,1");

        add (getCommitPanel (), new CellConstraints (2, 20, 3, 1, CellConstraints.LEFT, CellConstraints.CENTER));
    }

    protected abstract AbstractAdditionalPortPanel getTopAdditionalPortPanel ();

    protected abstract AbstractAdditionalPortPanel getBottomAdditionalPortPanel ();

    private JPanel getPortReqPanel ()
    {
        // Ten columns: row label, entity icon, a 150dlu name field, match icon, a 90dlu action
        // column, each followed by a related gap. Rows 1, 3 and 5 hold the signal, ECU and FBlock
        // lines.
        JPanel portPanel = new JPanel (new FormLayout (new ColumnSpec[] { ColumnSpec.decode ("left:pref"), FormFactory.RELATED_GAP_COLSPEC,
                ColumnSpec.decode ("right:pref"), FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode ("150dlu"), FormFactory.RELATED_GAP_COLSPEC,
                ColumnSpec.decode ("center:pref"), FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode ("center:90dlu"), FormFactory.RELATED_GAP_COLSPEC }, new RowSpec[] {
                RowSpec.decode ("center:pref"), FormFactory.RELATED_GAP_ROWSPEC, RowSpec.decode ("center:pref"), FormFactory.RELATED_GAP_ROWSPEC,
                RowSpec.decode ("center:pref") }));

        portPanel.setName ("portPanel");

        portPanel.add (new JLabel (resGUI.getString ("SBTRequirementUIDetails.Signal")), "1,1");
        portPanel.add (new JLabel (resGUI.getString ("SBTRequirementUIDetails.Ecu")), "1,3");
        portPanel.add (new JLabel (resGUI.getString ("SBTRequirementUIDetails.FBlock")), "1,5");

        portPanel.add (new JLabel (ElementResources.getIcon (Signal.class)), "3,1");
        portPanel.add (getSignalNameRefFieldField (), "5,1");
        portPanel.add (new JLabel (ElementResources.getIcon (de.evrirel.eedb.network.businessobjects.global.ECU.class)), "3,3");
        portPanel.add (getEcuNameRefField (), "5,3");
        portPanel.add (new JLabel (ElementResources.getIcon (ProcessingModule.class)), "3,5");
        portPanel.add (getFBlockNameRefField (), "5,5");

        portPanel.add (getFBlockManuallyCreatedLabel (), "9,5");

        portPanel.add (getSignalMatchingIconLabel (), "7,1");
        portPanel.add (getEcuMatchingIconLabel (), "7,3");
        portPanel.add (getFBlockMatchingIconLabel (), "7,5");

        portPanel.add (getAddToStructureButton (), "9,1,1,1,fill,fill");
        portPanel.add (getEcuActionButton (), "9,3,1,1,fill,fill");

        return portPanel;
    }

    protected boolean commitTriggerings ()
    {
        try
        {
            // Marks triggering as done and keeps the transfer part of the status: FINISHED if the
            // transfer was already done, otherwise TRIGGERING_DONE_MORE_TODO.
            element.setTaskStatus (isTransferTaskFinished () ? AbstractRequirement.TaskStatus.FINISHED
                                                            : AbstractRequirement.TaskStatus.TRIGGERING_DONE_MORE_TODO);

            getFactory ().commitAndResume ();
        }
        catch (Exception e)
        {
            // On any failure the factory is reverted and false is returned. The finally block
            // still refreshes the icons on both paths.
            getFactory ().revertAndResume (true);
            return false;
        }
        finally
        {
            matchSignalsAgainstBusnet ();
        }
        return true;
    }

    protected void rollbackTriggerings ()
    {
        // Undoes only the triggering part of the status: transfer done gives
        // TRANSFER_DONE_MORE_TODO, otherwise UNDEFINED. Nothing is committed here.
        element.setTaskStatus (element.getTaskStatus ().isTransferDone () ? AbstractRequirement.TaskStatus.TRANSFER_DONE_MORE_TODO
                                                        : AbstractRequirement.TaskStatus.UNDEFINED);
        matchSignalsAgainstBusnet ();
    }

    protected void rollbackTransfer ()
    {
        // Clears the status of every config connection of the element before resetting the
        // transfer part of the task status. Triggering done gives TRIGGERING_DONE_MORE_TODO,
        // otherwise UNDEFINED.
        for (PortConfigConnection conn : element.getConfigConnections ())
        {
            conn.setStatus (null);
        }

        element.setTaskStatus (element.getTaskStatus ().isTriggeringDone () ? AbstractRequirement.TaskStatus.TRIGGERING_DONE_MORE_TODO
                                                        : AbstractRequirement.TaskStatus.UNDEFINED);

        matchSignalsAgainstBusnet ();
    }

    private boolean checkRequiredElements ()
    {
        // The signal is checked first, so a missing ECU is only reported once a signal exists. The
        // FBlock is not checked.
        if (signal == null) 
        {
            showMissingSignalInfo ();
            return false;
        }
        else 
            if (ecu == null) 
            {
                EEDBOptionPane.showInfoDialog ("SVAECUMissing", new Object [] { element.getName (), element.getEcuNameRef ()});
                return false;
            }
        return true;
    }

    private void showMissingSignalInfo ()
    {
        Object[] args =  new Object [] { element.getName (), element.getSigNameRef ()};
        // When other signal requirements match this element, the user is asked whether to jump to
        // the first one returned by the collection's iterator; otherwise only an info dialog is
        // shown.
        Collection sas = SBTHelper.findSignalRequirements (getFactory (), element);
        if (sas.isEmpty ())
            EEDBOptionPane.showInfoDialog ("SVASignalMissing", args);
        else if (EEDBOptionPane.showConfirmDialog ("SVASignalMissingJump", args) == JOptionPane.YES_OPTION)
            UIController.getUIController ().jumpToElement (sas.iterator ().next (), this);
    }

    protected SBTCommitPanel getCommitPanel ()
    {
        if (commitPanel == null)
        {
            commitPanel = new SBTCommitPanel (this, showDeteleButton ());
            commitPanel.setName ("commitPanel");
        }
        return commitPanel;
    }

    private void matchSignalsAgainstBusnet ()
    {
        // Re-queries the factory each time, so the icons reflect the current database rather than
        // values cached when the element was set.
        reloadBusnetData ();
        getSignalMatchingIconLabel ().setIcon (signal == null ? ERROR_ICON : OK_ICON);
        getEcuMatchingIconLabel ().setIcon (ecu == null ? ERROR_ICON : OK_ICON);
        getFBlockMatchingIconLabel ().setIcon (fBlock == null ? ERROR_ICON : OK_ICON);
        // The create-ECU button is only usable when the panel is editable and no ECU was found.
        getEcuActionButton ().setEnabled (isEditable () && ecu == null);
    }

    private void computeInitialTaskStatus ()
    {
        // Only receiving requirements are adjusted, and it only marks triggering as done.
        // UNDEFINED becomes TRIGGERING_DONE_MORE_TODO and TRANSFER_DONE_MORE_TODO becomes
        // FINISHED; every other status is left unchanged.
        if (element != null)
            if (element.isReceiving ())
            {
                if (element.getTaskStatus () != AbstractRequirement.TaskStatus.FINISHED)
                {
                    switch (element.getTaskStatus ())
                    {
                        case UNDEFINED:
                            element.setTaskStatus (AbstractRequirement.TaskStatus.TRIGGERING_DONE_MORE_TODO);
                            break;
                        case TRANSFER_DONE_MORE_TODO:
                            element.setTaskStatus (AbstractRequirement.TaskStatus.FINISHED);
                            break;
                        default:
                    }
                }
            }
    }

    private int getTransferTaskStatus ()
    {
        // Returns 1 when the transfer part is done and 3 otherwise; allTasksFinished compares
        // against 1.
        return (element.getTaskStatus().isTransferDone ()? 1 : 3);
    }

    private int getTriggeringsTaskStatus ()
    {
        return  (element.getTaskStatus().isTriggeringDone ()? 1 : 3);
    }

    private boolean isTransferTaskFinished ()
    {
        return (element.getTaskStatus().isTransferDone ());
    }

    @Override
    protected boolean allTasksFinished ()
    {
        // True only when both the transfer and the triggering part of the stored status are done.
        return getTransferTaskStatus () == 1 && getTriggeringsTaskStatus () == 1;
    }

    private void reloadBusnetData ()
    {

        // Expects a non-null element; every shown caller either checks it first or runs with a set
        // element.
        signal = SBTHelper.findActiveSignal (getFactory (), element);
        ecu = SBTHelper.findECU (getFactory (), element);
        fBlock = SBTHelper.findFBlock (getFactory (), element);

    }

    private JComponent getPortReqSeparator ()
    {
        if (portSeparator == null)
        {
            portSeparator = DefaultComponentFactory.getInstance ().createSeparator (resGUI.getString ( "AbstractSBTUIDetails.SepVorgabe" ));
            portSeparator.setName ("portSeparator");
        }
        return portSeparator;
    }

    private JComponent getCommitSeparator ()
    {
        if (commitSeparator == null)
        {
            commitSeparator = DefaultComponentFactory.getInstance ().createSeparator (resGUI.getString ( "AbstractSBTUIDetails.SepCommit"));
            commitSeparator.setName ("commitSeparator");
        }
        return commitSeparator;
    }

    private JTextField getSignalNameRefFieldField ()
    {
        if (signalNameRefField == null)
        {
            signalNameRefField = new JTextField ();
            signalNameRefField.setName ("signalNameRefField");
            signalNameRefField.setEditable (false);
            // Inside the anonymous listener, this refers to the MouseAdapter, not the panel, and
            // that is what is passed to jumpToElement. A double-click only jumps when a signal was
            // found.
            signalNameRefField.addMouseListener (new MouseAdapter ()
            {
                @Override
                public void mouseClicked (MouseEvent e)
                {
                    if ((e.getClickCount () == 2) && signal != null)
                    {
                        UIController.getUIController ().jumpToElement (signal, this);
                    }
                }
            });
        }
        return signalNameRefField;
    }

    private JTextField getEcuNameRefField ()
    {
        if (ecuNameRef == null)
        {
            ecuNameRef = new JTextField ();
            ecuNameRef.setName ("ecuNameRef");
            ecuNameRef.setEditable (false);
            ecuNameRef.addMouseListener (new MouseAdapter ()
            {
                @Override
                public void mouseClicked (MouseEvent e)
                {
                    if ((e.getClickCount () == 2) && ecu != null)
                    {
                        UIController.getUIController ().jumpToElement (ecu, this);
                    }
                }
            });
        }
        return ecuNameRef;
    }

    private JTextField getFBlockNameRefField ()
    {
        if (fBlockNameRef == null)
        {
            fBlockNameRef = new JTextField ();
            fBlockNameRef.setName ("fBlockNameRef");
            fBlockNameRef.setEditable (false);
            fBlockNameRef.addMouseListener (new MouseAdapter ()
            {
                @Override
                public void mouseClicked (MouseEvent e)
                {
                    if ((e.getClickCount () == 2) && fBlock != null)
                    {
                        UIController.getUIController ().jumpToElement (fBlock, this);
                    }
                }
            });
        }
        return fBlockNameRef;
    }

    private JLabel getFBlockManuallyCreatedLabel ()
    {
        if (fBlockManuallyCreatedLabel == null)
        {
            fBlockManuallyCreatedLabel = new JLabel ();
            fBlockManuallyCreatedLabel.setName ("fBlockManuallyCreatedLabel");
            fBlockManuallyCreatedLabel.setForeground (Color.RED);
        }
        return fBlockManuallyCreatedLabel;
    }

    private JLabel getSignalMatchingIconLabel ()
    {
        if (signalMatchingLabel == null)
        {
            signalMatchingLabel = new JLabel ();
            signalMatchingLabel.setName ("signalMatchingLabel");
        }
        return signalMatchingLabel;
    }

    private JLabel getEcuMatchingIconLabel ()
    {
        if (ecuMatchingLabel == null)
        {
            ecuMatchingLabel = new JLabel ();
            ecuMatchingLabel.setName ("ecuMatchingLabel");
        }
        return ecuMatchingLabel;
    }

    private JLabel getFBlockMatchingIconLabel ()
    {
        if (fBlockMatchingLabel == null)
        {
            fBlockMatchingLabel = new JLabel ();
            fBlockMatchingLabel.setName ("fBlockMatchingLabel");
        }
        return fBlockMatchingLabel;
    }

    protected JButton getAddToStructureButton ()
    {
        if (addToStructureButton == null)
        {

            addToStructureButton = new JButton (resGUI.getString ("SBTRequirementUIDetails.Struktur"));
            addToStructureButton.setPreferredSize (DEFAULT_BUTTON_SIZE);
            addToStructureButton.setName ("addToStructureButton");
            addToStructureButton.addActionListener (new ActionListener ()
            {
                public void actionPerformed (ActionEvent e)
                {
                    // Opens the add-to-structure scenario with the signal from the last lookup,
                    // which may be null.
                    SVADialog dialog = new SVADialog (SVAScenario.ADD_SIGNAL_TO_STRUCTURE, getFactory (), element, false, signal);
                    dialog.open ();
                }
            });
        }
        return addToStructureButton;
    }

    private JButton getEcuActionButton ()
    {
        if (ecuActionButton == null)
        {
            ecuActionButton = new JButton (resGUI.getString ("SBTRequirementUIDetails.Anlegen"));
            ecuActionButton.setPreferredSize (DEFAULT_BUTTON_SIZE);
            ecuActionButton.setName ("ecuActionButton");
            ecuActionButton.addActionListener (new ActionListener ()
            {
                public void actionPerformed (ActionEvent e)
                {
                    // The dialog result is stored, but matchSignalsAgainstBusnet immediately
                    // repeats the ECU lookup and overwrites it. The icon and button therefore show
                    // whatever findECU finds after the dialog closes.
                    ecu = (ECU) createNewElementWithDialog (ECU.class, element.getEcuNameRef ());
                    matchSignalsAgainstBusnet ();
                }
            });
        }
        return ecuActionButton;
    }

    private Object createNewElementWithDialog (Class<?> clazz, String name)
    {
        return SBTHelper.addNewObjectWithDialog (getFactory (), clazz, name);
    }

    @Override
    public AbstractRequirement getRequirement ()
    {
        return element;
    }

    protected String getSBTSignalRef ()
    {
        return element.getSigNameRef ();
    }

    protected String getSBTEcuNameRef ()
    {
        return element.getEcuNameRef ();
    }

    @Override
    public boolean checkCommit ()
    {
        // Own checks run first; the superclass check is only reached when both the signal and the
        // ECU were found.
        if (!checkRequiredElements ())
        {
            return false;
        }
        else
        {
            return super.checkCommit ();
        }
    }

    protected JComponent getConfigurationsSeparator ()
    {
        if (configurationsSeparator == null)
        {
            configurationsSeparator = DefaultComponentFactory.getInstance ().createSeparator (resGUI.getString ("SBTRequirementUITransfers.SepConfig"));
            configurationsSeparator.setName ("configurationsSeparator");
        }
        return configurationsSeparator;
    }

    protected SBTTransferTreeTable getConfigurationTree ()
    {
        if (configurationTree == null)
        {
            configurationTree = new SBTTransferTreeTable ();
            configurationTree.setName ("configurationTree");
            ((DefaultTableCellRenderer) getConfigurationTree ().getTableHeader ().getDefaultRenderer ()).setHorizontalAlignment (SwingConstants.LEFT);
        }
        return configurationTree;
    }

    protected JScrollPane getConfigurationTreeScrollPane ()
    {
        if (configurationTreeScrollPane == null)
        {
            configurationTreeScrollPane = new JScrollPane ();
            configurationTreeScrollPane.setName ("configurationTreeScrollPane");
            configurationTreeScrollPane.setViewportView (getConfigurationTree ());
            // The white background fills the viewport area below the last tree row.
            configurationTreeScrollPane.getViewport ().setBackground (Color.WHITE);
        }
        return configurationTreeScrollPane;
    }

     /**
      * Called by the tree model when a connection changes. Both parameters are ignored: the
      * transfer part of the status is recomputed from whether any pending connections remain. For
      * example, TRIGGERING_DONE_MORE_TODO with no pending connections becomes FINISHED, and
      * FINISHED with pending connections drops to TRIGGERING_DONE_MORE_TODO. When the status
      * already agrees with the pending set, it is left unchanged.
      */
     public void portConnectionChanged (PortConfigConnection c, boolean activated)
     {
             boolean transferDone = element.getTaskStatus().isTransferDone();
             Set<PortConfigConnection> pendingScopes = element.getPendingConfigConnections ();

             if(transferDone && !pendingScopes.isEmpty ())
                 element.setTaskStatus(element.getTaskStatus().isTriggeringDone() 
                                                     ? AbstractRequirement.TaskStatus.TRIGGERING_DONE_MORE_TODO 
                                                     : AbstractRequirement.TaskStatus.UNDEFINED);
             else if(!transferDone && pendingScopes.isEmpty ())
                 element.setTaskStatus(element.getTaskStatus().isTriggeringDone() 
                                                     ? AbstractRequirement.TaskStatus.FINISHED 
                                                     : AbstractRequirement.TaskStatus.TRANSFER_DONE_MORE_TODO);
    
     }

    @Override
    public void setFactory (Factory factory)
    {
        super.setFactory (factory);
        // Passes the same factory on to both additional panels, so they query the same factory as
        // this panel.
        if (getBottomAdditionalPortPanel () != null)
            getBottomAdditionalPortPanel ().setFactory (factory);
        if (getTopAdditionalPortPanel () != null)
            getTopAdditionalPortPanel ().setFactory (factory);
    }

}
