/*
 * Builds a Swing panel that shows a bus's triggerings as a chain of master-detail tables. The top
 * tab shows either frames with the triggerings of the selected frame, or all triggerings of the
 * bus. The triggering selected there fills the signal triggering table, and the signal triggering
 * selected there fills a sending and a receiving table of module/ECU pairs. Subclasses supply the
 * table panels and models through the abstract create methods, and each component is built lazily
 * by its getter. The consistency button computes one SignalMatrix and hands it to all four
 * triggering models, and a context configuration change clears it again.
 */
package de.evrirel.eedb.network.ui.global.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.can.CANSignalTriggering;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrame;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetHelper;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FrameInstance;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrix;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixEntry;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.common.PanelTableAddRemove;
import de.evrirel.eedb.network.ui.common.PanelTableAddRemoveEditTriggering;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.ethernet.panels.PanelTableEditFrameInstance;
import de.evrirel.eedb.network.ui.global.panels.subpanels.PanelTableEditMessageTriggering;
import de.evrirel.eedb.network.ui.global.panels.subpanels.PanelTableEditSignalTriggering;
import de.evrirel.eedb.network.ui.global.subpanels.CANTriggeringErrorColumnCellRenderer;
import de.evrirel.eedb.network.ui.global.subpanels.EthernetTriggeringErrorColumnCellRenderer;
import de.evrirel.eedb.network.ui.global.subpanels.FrameInstanceTableModel;
import de.evrirel.eedb.network.ui.global.subpanels.SignalMatrixMemberTableModel;
import de.evrirel.eedb.network.ui.global.subpanels.SignalTriggeringTableModel;
import de.evrirel.eedb.network.ui.global.subpanels.TriggeringTableModel;
import de.tellevo.swing.table.JNewSortingTable;
import de.tellevo.swing.table.SortableOverColumnsTableModel;
import de.tellevo.util.PartitionMap;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public abstract class AbstractBusUITriggerings extends CaptionPanel
{
    /**
     * Loaded once when the class loads and shared by every instance; all button, label and border
     * texts below are looked up here by key.
     */
    protected static ResourceBundle resGUI = ResourceBundle.getBundle("GUI"); //$NON-NLS-1$

    /**
     * Static, so it is shared by every instance: the last tab chosen in any panel is reused when
     * the next tabbed pane is built. It stays -1 until a tab change is seen, and then the default
     * tab is kept.
     */
    private static int TABBED_PANE_SEL_INDEX = -1;

    /**
     * Bus currently shown; set through setModel and read when the signal matrix is computed.
     */
    private BusWithMessageTriggerings bus;

    private JPanel panel1;

    private JButton consistencyTestButton;
    private JLabel inDescriptionLabel;

    private JLabel outDescriptionLabel;

    private JLabel noUniqueDescriptionLabel;
    private JSplitPane splitPaneFramePdu;
    private JSplitPane splitPaneSignalSendRecv;
    private JSplitPane splitPane;
    private JPanel sendRecvMessagesPanel;
    /**
     * Master table of frames; its selection drives the model of triggeringsTable.
     */
    protected PanelTableEditFrameInstance framesTable;
    private FrameInstanceTableModel framesTableModel;
    /**
     * Detail table listing the triggerings of the frame selected in framesTable.
     */
    protected PanelTableEditMessageTriggering triggeringsTable;
    private TriggeringTableModel triggeringsTableModel;
    /**
     * Lists the signal triggerings of the triggering selected in either triggering table.
     */
    protected PanelTableEditSignalTriggering signalTriggeringsTable;
    private SignalTriggeringTableModel signalTriggeringTableModel;
    private JPanel receivingMessagesPanel;
    private JPanel sendingMessagesPanel;

    private JScrollPane signalReceivingModulesScrollPane;

    private JScrollPane signalSendingModulesScrollPane;

    private JNewSortingTable receivingSignalMatrixMemberTable;

    private JNewSortingTable sendingSignalMatrixMemberTable;

    private SignalMatrixMemberTableModel receivingSignalMatrixMemberTableModel;

    private SignalMatrixMemberTableModel sendingSignalMatrixMemberTableModel;
    private JTabbedPane tabbedPane;
    /**
     * Second tab: triggerings of the whole bus, independent of the frame selection.
     */
    private PanelTableEditMessageTriggering allTriggeringsTable;
    private TriggeringTableModel allTriggeringsTableModel;

    public AbstractBusUITriggerings()
    {
        super();
        initialize();
    }

    /**
     * The cast throws ClassCastException for any object that is not a BusWithMessageTriggerings;
     * null passes the cast and leaves the tables without a bus.
     */
    @Override
    public void setModel(Object object)
    {
        setBus((BusWithMessageTriggerings) object);
    }

    protected BusWithMessageTriggerings getBus()
    {
        return bus;
    }

    /**
     * Set the bus.
     * 
     * @param e
     */
    private void setBus(BusWithMessageTriggerings e)
    {
        // Rebinding only happens when a different bus arrives, but the tables are refreshed in
        // every case, even for the same bus.
        if (getBus() != e)
        {
            bus = e;
            if (getBus() != null)
            {
                // Only the frames model and the all-triggerings model receive the bus. The other
                // two models get their content from the selections in the tables above them.
                getFramesTableModel().setBus(getBus());
                getAllTriggeringsTableModel().setBus(getBus());
                // Shows the filter the frames model already holds, so the text field and the
                // model's filter agree after the switch.
                getFramesTable().getFilterTextField().setText(getFramesTableModel().getFilter());
            }
        }
        updateContent();
    }

    /**
     * Refreshes the four triggering-related sorting tables through updateUI. The two module tables
     * are not touched here; they change only through selectedSignalTriggeringChanged.
     */
    private void updateContent()
    {
        getFramesTable().getSortingTable().updateUI();
        getTriggeringsTable().getSortingTable().updateUI();
        getAllTriggeringsTable().getSortingTable().updateUI();
        getSignalTriggeringTable().getSortingTable().updateUI();
    }

    /**
     * Hier wird die Aufteilung des Elemente festgesetzte
     */
    private void initialize()
    {
        setName("AbstractBusUITriggerings");
        setCaption("Triggerings");
        // TRIGGERINGS is passed to CaptionPanel as it stands.
        setPanelClassification(TRIGGERINGS);
        setBorder(Borders.DLU4_BORDER);
        // Two equally growing columns with a related gap. Row 1 holds the button and legend bar,
        // and row 3, which grows, holds the main split pane; both span all three columns.
        setLayout(new FormLayout(new ColumnSpec[] { ColumnSpec.decode("default:grow(1.0)"), FormFactory.RELATED_GAP_COLSPEC, //$NON-NLS-1$
                ColumnSpec.decode("default:grow(1.0)"), }, new RowSpec[] { FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, //$NON-NLS-1$
                RowSpec.decode("fill:default:grow(0.5)"), //$NON-NLS-1$
        }));
        add(getPanel1(), new CellConstraints(1, 1, 3, 1));
        // getSplitPane builds the whole component tree, including both module tables, so the two
        // fields read below are already set.
        add(getSplitPane(), new CellConstraints(1, 3, 3, 1));

        // These lines read the fields directly rather than through the getters, so they must stay
        // after the split pane has been added.
        EthernetHelper.autoResizeColumnWidths(sendingSignalMatrixMemberTable, 0);
        EthernetHelper.autoResizeColumnWidths(receivingSignalMatrixMemberTable, 0);
    }

    @Override
    protected void contextConfigChanged()
    {
        // A changed context configuration makes an earlier consistency result stale. The matrix is
        // removed from all four models, and only the consistency button computes a new one.
        super.contextConfigChanged();
        getFramesTableModel().setSignalMatrix(null);
        getTriggeringsTableModel().setSignalMatrix(null);
        getAllTriggeringsTableModel().setSignalMatrix(null);
        getSignalTriggeringTableModel().setSignalMatrix(null);
        updateContent();
    }

    @Override
    protected void configAssignmentChanged(Object configurable, Object source)
    {
        super.configAssignmentChanged(configurable, source);
        updateContent();
    }

    /**
     * Passes the factory to three of the models. The signal triggering model does not receive it
     * here.
     */
    @Override
    public void setFactory(Factory fct)
    {
        super.setFactory(fct);
        getFramesTableModel().setFactory(fct);
        getTriggeringsTableModel().setFactory(fct);
        getAllTriggeringsTableModel().setFactory(fct);
    }

    /**
     * enable the corresponding filter text fields.
     */
    @Override
    public void disableInput()
    {
        // Whatever state the superclass call leaves, the consistency button, the three filter
        // fields and the all-triggerings checkbox are then made usable, so the user can still
        // filter and check consistency.
        super.disableInput();
        getConsistencyTestButton().setEnabled(true);
        getFramesTable().getFilterTextField().setEditable(true);
        getTriggeringsTable().getFilterTextField().setEditable(true);
        getAllTriggeringsTable().getFilterTextField().setEditable(true);
        getAllTriggeringsTable().getFramePDUsCheckbox().setEnabled(true);
    }

    /**
     * Header bar: the consistency button on the left, then three legend labels whose icons match
     * those used by the error column renderers.
     */
    public JPanel getPanel1()
    {
        if (panel1 == null)
        {
            panel1 = new JPanel();
            panel1.setName("JPanel1");
            // Columns 1, 3, 5 and 7 hold the components, and the even columns are gaps. Column 3
            // grows, and its label is right-aligned, so the three labels line up at the right
            // edge.
            panel1.setLayout(new FormLayout(new ColumnSpec[] { FormFactory.DEFAULT_COLSPEC, FormFactory.UNRELATED_GAP_COLSPEC,
                    ColumnSpec.decode("pref:grow(1.0)"), FormFactory.RELATED_GAP_COLSPEC, //$NON-NLS-1$
                    FormFactory.DEFAULT_COLSPEC, FormFactory.RELATED_GAP_COLSPEC, FormFactory.DEFAULT_COLSPEC, }, new RowSpec[] { FormFactory.DEFAULT_ROWSPEC, //$NON-NLS-1$
            }));
            panel1.add(getConsistencyTestButton(), new CellConstraints(1, 1));
            panel1.add(getInDescriptionLabel(), new CellConstraints(3, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));
            panel1.add(getOutDescriptionLabel(), new CellConstraints(5, 1));
            panel1.add(getNoUniqueDescriptionLabel(), new CellConstraints(7, 1));
        }
        return panel1;
    }

    /***************************************************************************************************************************************************************************
     * * Panel 1 * *
     * 
     * @return the constistency test button
     **************************************************************************************************************************************************************************/
    private JButton getConsistencyTestButton()
    {
        if (consistencyTestButton == null)
        {
            consistencyTestButton = new JButton();
            consistencyTestButton.setName("ConsistencyTestButton");
            consistencyTestButton.setText(resGUI.getString("EthernetBusUITriggerings.Button.ConsistencyTest")); //$NON-NLS-1$
            // Each click recomputes the matrix from scratch on the event thread; nothing is cached
            // between clicks.
            consistencyTestButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e) {
                    recalculateSignalMatrix(e);
                }
            });
        }
        return consistencyTestButton;
    }

    /**
     * Recalculate the signal matrix for this bus.
     * 
     * @param actionEvent
     */
    private void recalculateSignalMatrix(ActionEvent actionEvent)
    {
        // The matching stopWaiting sits in finally, so the waiting state ends even when the
        // construction or calculation of the matrix throws.
        UIController.startWaiting();
        try
        {
            // The matrix is built from the factory, its configuration and the object
            // getOriginalVersionOfObject returns for the current bus. The same configuration is
            // then passed to calculate.
            SignalMatrix signalMatrix = new SignalMatrix(getFactory(), getFactory().getConfiguration(), getFactory().getOriginalVersionOfObject(getBus()));
            signalMatrix.calculate(getFactory().getConfiguration());
            // One matrix instance is shared by all four models, so their error markers come from
            // the same calculation.
            getFramesTableModel().setSignalMatrix(signalMatrix);
            getTriggeringsTableModel().setSignalMatrix(signalMatrix);
            getAllTriggeringsTableModel().setSignalMatrix(signalMatrix);
            getSignalTriggeringTableModel().setSignalMatrix(signalMatrix);
        }
        finally
        {
            UIController.stopWaiting();
        }
    }

    private JLabel getInDescriptionLabel()
    {
        if (inDescriptionLabel == null)
        {
            inDescriptionLabel = new JLabel();
            inDescriptionLabel.setName("InDescriptionLabel");
            inDescriptionLabel.setText(resGUI.getString("EthernetBusUITriggerings.Label.InDescription")); //$NON-NLS-1$
            inDescriptionLabel.setIcon(CANTriggeringErrorColumnCellRenderer.getInSignalIcon());
        }
        return inDescriptionLabel;
    }

    private JLabel getOutDescriptionLabel()
    {
        if (outDescriptionLabel == null)
        {
            outDescriptionLabel = new JLabel();
            outDescriptionLabel.setName("OutDescriptionLabel");
            outDescriptionLabel.setText(resGUI.getString("EthernetBusUITriggerings.Label.OutDescription")); //$NON-NLS-1$
            outDescriptionLabel.setIcon(CANTriggeringErrorColumnCellRenderer.getOutSignalIcon());
        }
        return outDescriptionLabel;
    }

    private JLabel getNoUniqueDescriptionLabel()
    {
        if (noUniqueDescriptionLabel == null)
        {
            noUniqueDescriptionLabel = new JLabel();
            noUniqueDescriptionLabel.setName("NoUniqueDescriptionLabel");
            noUniqueDescriptionLabel.setText(resGUI.getString("EthernetBusUITriggerings.Label.NoUniqueDescription")); //$NON-NLS-1$
            noUniqueDescriptionLabel.setIcon(EthernetTriggeringErrorColumnCellRenderer.getUniqueCheckIcon());

        }
        return noUniqueDescriptionLabel;
    }

    /***************************************************************************************************************************************************************************
     * * Panel FRAME * *
     * 
     * @return the edit frame instance table.
     **************************************************************************************************************************************************************************/
    public PanelTableAddRemoveEditTriggering getFramesTable()
    {
        if (framesTable == null)
        {
            // The subclass provides the concrete panel, and this getter adds the common border,
            // name, model and listeners exactly once.
            framesTable = createFrameTable();
            // The 5-pixel empty bottom border leaves space between the frames table and the split
            // pane divider below it.
            framesTable.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
            framesTable.setName("messageTriggeringsTable"); //$NON-NLS-1$
            framesTable.setModel(getFramesTableModel());
            JNewSortingTable table = framesTable.getSortingTable();
            // Installs the selection and double-click listeners on the frames table.
            updateTableEditEthernetFrameInstance(table);
        }
        return framesTable;
    }

    protected abstract PanelTableEditFrameInstance createFrameTable();

    /***********************************************************************************************************************************************************************
     * * PDUs * *
     * 
     * @param table
     **********************************************************************************************************************************************************************/
    protected void updateTableEditEthernetFrameInstance(JNewSortingTable table)
    {
        // Columns are recreated from the model before the first column gets a preferred width of
        // 130, since recreating them would discard that width.
        table.createDefaultColumnsFromModel();
        table.getColumnModel().getColumn(0).setPreferredWidth(130);
        // get selected frame
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Adjusting events are ignored, so the triggering table is rebuilt once per
                // finished selection and not for every step of a drag.
                if (!e.getValueIsAdjusting())
                {
                    selectedFrameChanged(e);
                }
            }
        });
        // provide double-click of frame instances to edit them.
        table.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only a left-button double-click edits. The edit goes to the framesTable field,
                // not to the table parameter, so this setup belongs to the frames panel and runs
                // after that field is assigned.
                if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2)
                    framesTable.performEditAction();
            }
        });
        // Spalten breite anpassen
        EthernetHelper.autoResizeColumnWidths(table, 0);
    }

    public FrameInstanceTableModel getFramesTableModel()
    {
        // Lazy creation through the subclass hook; every caller, the constructor chain included,
        // gets the same instance.
        if (framesTableModel == null)
            framesTableModel = createFrameTableModel();
        return framesTableModel;
    }

    protected abstract FrameInstanceTableModel createFrameTableModel();

    /**
     * Selection changed in the frame table, update the triggering table.
     */
    protected void selectedFrameChanged(ListSelectionEvent e)
    {
        // With no selection the row is -1, a null frame is passed on, and the triggering table is
        // emptied. This also happens when the selection is cleared on a tab change.
        int row = getFramesTable().getSortingTable().getSelectedSortedRow();
        FrameInstance t = row == -1 ? null : getFramesTableModel().getTriggering(row);
        getTriggeringsTableModel().setFrame(t);
        // After the detail model changes, the hook may pick a first row, which would cascade into
        // the signal triggering table.
        selectFirstItem(getTriggeringsTable());
    }

    public PanelTableEditMessageTriggering getTriggeringsTable()
    {
        if (triggeringsTable == null)
        {
            triggeringsTable = createTriggeringTable();
            triggeringsTable.setName("triggeringsTable");
            // As a detail view of one frame, this table hides the frame-PDU checkbox and every
            // button except edit. The all-triggerings table keeps them.
            triggeringsTable.getFramePDUsCheckbox().setVisible(false);
            triggeringsTable.hideAllButtonsExceptEdit();
            triggeringsTable.setModel(getTriggeringsTableModel());
            updateTriggeringTable(triggeringsTable);
        }
        return triggeringsTable;
    }

    /**
     * Return a panel for the table of ALL triggerings.
     * 
     * @return the panel.
     */
    public PanelTableEditMessageTriggering getAllTriggeringsTable()
    {
        if (allTriggeringsTable == null)
        {
            // By default this creates the same panel type as createTriggeringTable, but it is a
            // separate instance with its own model.
            allTriggeringsTable = createAllTriggeringTable();
            allTriggeringsTable.setName("allTriggeringsTable");
            allTriggeringsTable.setModel(getAllTriggeringsTableModel());
            updateTriggeringTable(allTriggeringsTable);
        }
        return allTriggeringsTable;
    }

    public TriggeringTableModel getAllTriggeringsTableModel()
    {
        // Uses the same factory method as getTriggeringsTableModel, so the two tables hold two
        // distinct model objects of the same type.
        if (allTriggeringsTableModel == null)
            allTriggeringsTableModel = createTriggeringTableModel();
        return allTriggeringsTableModel;
    }

    protected abstract PanelTableEditMessageTriggering createTriggeringTable();

    /**
     * Hook for subclasses that need a different panel for the all-triggerings tab; the default
     * delegates to createTriggeringTable.
     */
    protected PanelTableEditMessageTriggering createAllTriggeringTable()
    {
        return createTriggeringTable();
    }

    /**
     * Used for both triggering tables. Because p is captured, each table's listeners read from and
     * edit in that same panel.
     */
    protected void updateTriggeringTable(final PanelTableEditMessageTriggering p)
    {
        p.getSortingTable().createDefaultColumnsFromModel();
        // get selected triggering
        p.getSortingTable().getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting())
                {
                    // Both triggering tables feed the one signal triggering table, so whichever
                    // was selected last decides its content.
                    selectedTriggeringChanged(e, p);
                }
            }
        });
        p.getSortingTable().addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2)
                    p.performEditAction();
            }
        });
    }

    public TriggeringTableModel getTriggeringsTableModel()
    {
        if (triggeringsTableModel == null)
            triggeringsTableModel = createTriggeringTableModel();
        return triggeringsTableModel;
    }

    protected abstract TriggeringTableModel createTriggeringTableModel();

    /**
     * Selection changed in the triggering table, update the signal triggering table.
     */
    protected void selectedTriggeringChanged(ListSelectionEvent e, PanelTableEditMessageTriggering p)
    {
        // The row is looked up in the model of the panel that fired, so the frame-filtered table
        // and the all-triggerings table each resolve their own rows; -1 gives a null triggering
        // and an empty signal table.
        int row = p.getSortingTable().getSelectedSortedRow();
        MessageTriggering t = row == -1 ? null : p.getModel().getTriggering(row);
        getSignalTriggeringTableModel().setTriggering(t);
        selectFirstItem(getSignalTriggeringTable());
    }

    public PanelTableEditSignalTriggering getSignalTriggeringTable()
    {
        if (signalTriggeringsTable == null)
        {
            signalTriggeringsTable = createSignalTriggeringTable();
            signalTriggeringsTable.setName("signalTriggeringsTable");
            signalTriggeringsTable.setModel(getSignalTriggeringTableModel());
            JNewSortingTable table = signalTriggeringsTable.getSortingTable();
            updateSignalTriggeringTable(table);
        }
        return signalTriggeringsTable;
    }

    /**
     * Default panel for signal triggerings; subclasses may override to supply another one.
     */
    protected PanelTableEditSignalTriggering createSignalTriggeringTable()
    {
        return new PanelTableEditSignalTriggering();
    }

    /**
     * Same pattern as the other tables: columns from the model, a selection listener that skips
     * adjusting events, and a left-button double-click that edits through the
     * signalTriggeringsTable field.
     */
    protected void updateSignalTriggeringTable(JNewSortingTable table)
    {
        table.createDefaultColumnsFromModel();
        // get selected signalTriggering
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting())
                {
                    selectedSignalTriggeringChanged(e);
                }
            }
        });
        // zum editieren
        table.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2)
                    signalTriggeringsTable.performEditAction();
            }
        });
    }

    protected SignalTriggeringTableModel getSignalTriggeringTableModel()
    {
        if (signalTriggeringTableModel == null)
            signalTriggeringTableModel = createSignalTriggeringTableModel();
        return signalTriggeringTableModel;
    }

    protected abstract SignalTriggeringTableModel createSignalTriggeringTableModel();

    /**
     * Selection changed in the signalTriggering table, update the tables of sending and receiving modules.
     */
    public void selectedSignalTriggeringChanged(ListSelectionEvent e)
    {
        // No selection yields null, and then no matrix entry is looked up.
        int row = getSignalTriggeringTable().getSortingTable().getSelectedSortedRow();
        CANSignalTriggering t = row == -1 ? null : getSignalTriggeringTableModel().getRowObject(row);
        // findEntry looks up the row's matrix entry, which can only be found after a matrix has
        // been set by the consistency button; with no entry both module tables are filled with an
        // empty map.
        SignalMatrixEntry entry = t != null ? getSignalTriggeringTableModel().findEntry(t) : null;
        // One map is filled for the senders, handed to the sending model, then emptied and
        // refilled for the receivers.
        PartitionMap<Module, ECU> m = new PartitionMap<Module, ECU>();
        if (entry != null)
        {
            // Each pair of a served-sender module and its ECU is put into the map. For example,
            // ECU A with served modules M1 and M2 gives the calls (M1, A) and (M2, A).
            for (ECU ecu : entry.getSendersServed())
            {
                for (Module mod : entry.getSendersServedOfEcu(ecu))
                    m.putPartitionElement(mod, ecu);
            }
        }
        getSendingSignalMatrixMemberTableModel().setData(m);
        m.clear();
        if (entry != null)
        {
            // The same loop as above, this time over the receiving ECUs and their receiving
            // modules.
            for (ECU ecu : entry.getReceivers())
            {
                for (Module mod : entry.getReceiversOfEcu(ecu))
                    m.putPartitionElement(mod, ecu);
            }
        }
        getReceivingSignalMatrixMemberTableModel().setData(m);
    }

    /**
     * The titled box around the sending module table. A single GridBag cell filled in both
     * directions with weight 1 lets the scroll pane take all space inside the 4-pixel insets.
     */
    private JPanel getSendingMessagesPanel()
    {
        if (sendingMessagesPanel == null)
        {
            sendingMessagesPanel = new JPanel();
            sendingMessagesPanel.setName("SendingMessagesPanel");
            sendingMessagesPanel.setBorder(BorderFactory.createTitledBorder(resGUI.getString("EthernetBusUITriggerings.Border.SignalSendingModules"))); //$NON-NLS-1$
            sendingMessagesPanel.setLayout(new GridBagLayout());
            java.awt.GridBagConstraints constraintsSignalSendingModulesScrollPane = new java.awt.GridBagConstraints();
            constraintsSignalSendingModulesScrollPane.gridx = 0;
            constraintsSignalSendingModulesScrollPane.gridy = 0;
            constraintsSignalSendingModulesScrollPane.fill = java.awt.GridBagConstraints.BOTH;
            constraintsSignalSendingModulesScrollPane.weightx = 1.0;
            constraintsSignalSendingModulesScrollPane.weighty = 1.0;
            constraintsSignalSendingModulesScrollPane.insets = new java.awt.Insets(4, 4, 4, 4);
            // Calling the getter inside its own creation block is safe here, because the field was
            // assigned above and the call simply returns it.
            getSendingMessagesPanel().add(getSignalSendingModulesScrollPane(), constraintsSignalSendingModulesScrollPane);
        }
        return sendingMessagesPanel;
    }

    private JScrollPane getSignalSendingModulesScrollPane()
    {
        if (signalSendingModulesScrollPane == null)
        {
            // The scroll pane is stored before the table getter runs, because that getter calls
            // back into this one for the header and viewport.
            signalSendingModulesScrollPane = new JScrollPane();
            signalSendingModulesScrollPane.setName("SignalSendingModulesScrollPane");
            signalSendingModulesScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
            signalSendingModulesScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            getSignalSendingModulesScrollPane().setViewportView(getSendingSignalMatrixMemberTable());
        }
        return signalSendingModulesScrollPane;
    }

    private JNewSortingTable getSendingSignalMatrixMemberTable()
    {
        if (sendingSignalMatrixMemberTable == null)
        {
            sendingSignalMatrixMemberTable = new JNewSortingTable();
            sendingSignalMatrixMemberTable.setName("SendingSignalMatrixMemberTable");
            // The table header is placed as the column header view explicitly, so it stays visible
            // while the rows scroll.
            getSignalSendingModulesScrollPane().setColumnHeaderView(
                    sendingSignalMatrixMemberTable.getTableHeader());
            getSignalSendingModulesScrollPane().getViewport().setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);
            // Preferred viewport size of 250 by 80 keeps the module table small inside the lower
            // split pane.
            sendingSignalMatrixMemberTable.setPreferredScrollableViewportSize(new java.awt.Dimension(250, 80));
            sendingSignalMatrixMemberTable.setBounds(0, 0, 200, 200);
            sendingSignalMatrixMemberTable.setModel(getSendingSignalMatrixMemberTableModel());
            // Columns are created only after the model is set, so they reflect the
            // SignalMatrixMemberTableModel columns.
            sendingSignalMatrixMemberTable.createDefaultColumnsFromModel();
        }
        return sendingSignalMatrixMemberTable;
    }

    private SignalMatrixMemberTableModel getSendingSignalMatrixMemberTableModel()
    {
        if (sendingSignalMatrixMemberTableModel == null)
            sendingSignalMatrixMemberTableModel = new SignalMatrixMemberTableModel();
        return sendingSignalMatrixMemberTableModel;
    }

    /**
     * Mirror of the sending panel, with the same single-cell GridBag layout and 4-pixel insets,
     * for the receiving module table.
     */
    private JPanel getReceivingMessagesPanel()
    {
        if (receivingMessagesPanel == null)
        {
            receivingMessagesPanel = new JPanel();
            receivingMessagesPanel.setName("ReceivingMessagesPanel");
            receivingMessagesPanel.setBorder(BorderFactory.createTitledBorder(resGUI.getString("EthernetBusUITriggerings.Border.SignalReceivingModules"))); //$NON-NLS-1$
            receivingMessagesPanel.setLayout(new GridBagLayout());
            java.awt.GridBagConstraints constraintsSignalReceivingModulesScrollPane = new java.awt.GridBagConstraints();
            constraintsSignalReceivingModulesScrollPane.gridx = 0;
            constraintsSignalReceivingModulesScrollPane.gridy = 0;
            constraintsSignalReceivingModulesScrollPane.fill = java.awt.GridBagConstraints.BOTH;
            constraintsSignalReceivingModulesScrollPane.weightx = 1.0;
            constraintsSignalReceivingModulesScrollPane.weighty = 1.0;
            constraintsSignalReceivingModulesScrollPane.insets = new java.awt.Insets(4, 4, 4, 4);
            getReceivingMessagesPanel().add(getSignalReceivingModulesScrollPane(), constraintsSignalReceivingModulesScrollPane);
        }
        return receivingMessagesPanel;
    }

    private JScrollPane getSignalReceivingModulesScrollPane()
    {
        if (signalReceivingModulesScrollPane == null)
        {
            // The field is assigned before the table getter runs; that getter calls back into this
            // one and then gets this pane.
            signalReceivingModulesScrollPane = new JScrollPane();
            signalReceivingModulesScrollPane.setName("SignalReceivingModulesScrollPane");
            signalReceivingModulesScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
            signalReceivingModulesScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            getSignalReceivingModulesScrollPane().setViewportView(getReceivingSignalMatrixMemberTable());
        }
        return signalReceivingModulesScrollPane;
    }

    private JNewSortingTable getReceivingSignalMatrixMemberTable()
    {
        if (receivingSignalMatrixMemberTable == null)
        {
            receivingSignalMatrixMemberTable = new JNewSortingTable();
            receivingSignalMatrixMemberTable.setName("ReceivingSignalMatrixMemberTable");
            // Header placed in the scroll pane's column header so it stays fixed when scrolling.
            getSignalReceivingModulesScrollPane().setColumnHeaderView(
                    receivingSignalMatrixMemberTable.getTableHeader());
            getSignalReceivingModulesScrollPane().getViewport().setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);
            receivingSignalMatrixMemberTable.setBounds(0, 0, 200, 200);
            receivingSignalMatrixMemberTable.setPreferredScrollableViewportSize(new java.awt.Dimension(250, 80));
            // The model is set before the columns are created from it.
            receivingSignalMatrixMemberTable.setModel(getReceivingSignalMatrixMemberTableModel());
            receivingSignalMatrixMemberTable.createDefaultColumnsFromModel();

        }
        return receivingSignalMatrixMemberTable;
    }

    private SignalMatrixMemberTableModel getReceivingSignalMatrixMemberTableModel()
    {
        if (receivingSignalMatrixMemberTableModel == null)
            receivingSignalMatrixMemberTableModel = new SignalMatrixMemberTableModel();
        return receivingSignalMatrixMemberTableModel;
    }

    /**
     * Upper tab content: the frames table above the triggerings of the selected frame. With resize
     * weight 0.5, extra height is shared evenly between them.
     */
    protected JSplitPane getSplitPaneFramePdu()
    {
        if (splitPaneFramePdu == null)
        {
            splitPaneFramePdu = new JSplitPane();
            splitPaneFramePdu.setName("splitPaneFramePdu");
            splitPaneFramePdu.setDividerLocation(0.5);
            splitPaneFramePdu.setResizeWeight(0.5);
            splitPaneFramePdu.setBorder(null);
            splitPaneFramePdu.setDividerSize(10);
            splitPaneFramePdu.setOrientation(JSplitPane.VERTICAL_SPLIT);
            splitPaneFramePdu.setLeftComponent(getFramesTable());
            splitPaneFramePdu.setRightComponent(getTriggeringsTable());
            splitPaneFramePdu.setOneTouchExpandable(true);
        }
        return splitPaneFramePdu;
    }

    /**
     * The signal triggering table sits above the module tables. A resize weight of 0.9 gives
     * nearly all added height to the signal triggering table.
     */
    protected JSplitPane getSplitPaneSignalSendRecv()
    {
        if (splitPaneSignalSendRecv == null)
        {
            splitPaneSignalSendRecv = new JSplitPane();
            splitPaneSignalSendRecv.setName("splitPaneSignalSendRecv");
            splitPaneSignalSendRecv.setDividerLocation(0.9);
            splitPaneSignalSendRecv.setResizeWeight(0.9);
            splitPaneSignalSendRecv.setBorder(null);
            splitPaneSignalSendRecv.setDividerSize(10);
            splitPaneSignalSendRecv.setOrientation(JSplitPane.VERTICAL_SPLIT);
            splitPaneSignalSendRecv.setLeftComponent(getSignalTriggeringTable());
            splitPaneSignalSendRecv.setRightComponent(getSendRecvMessagesPanel());
            splitPaneSignalSendRecv.setOneTouchExpandable(true);
        }
        return splitPaneSignalSendRecv;
    }

    /**
     * Two equally growing columns: sending modules on the left and receiving modules on the right,
     * with the single row filling the height.
     */
    public JPanel getSendRecvMessagesPanel()
    {
        if (sendRecvMessagesPanel == null)
        {
            sendRecvMessagesPanel = new JPanel();
            sendRecvMessagesPanel.setName("sendRecvMessagesPanel");
            sendRecvMessagesPanel.setLayout(new FormLayout(new ColumnSpec[] { ColumnSpec.decode("default:grow(1.0)"), //$NON-NLS-1$
                    FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("default:grow(1.0)"), }, new RowSpec[] { RowSpec.decode("fill:default:grow(1.0)"), //$NON-NLS-1$
             }));
            sendRecvMessagesPanel.add(getSendingMessagesPanel(), new CellConstraints(1, 1));
            sendRecvMessagesPanel.add(getReceivingMessagesPanel(), new CellConstraints(3, 1));
        }
        return sendRecvMessagesPanel;
    }

    /**
     * Outer vertical split: the tabbed pane above and the signal area below. A resize weight of
     * 0.75 gives three quarters of added height to the tabs.
     */
    public JSplitPane getSplitPane()
    {
        if (splitPane == null)
        {
            splitPane = new JSplitPane();
            splitPane.setName("splitPane");
            splitPane.setBorder(null);
            splitPane.setDividerLocation(0.75);
            splitPane.setResizeWeight(0.75);
            splitPane.setDividerSize(10);
            splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
            splitPane.setLeftComponent(getTabbedPane());
            splitPane.setRightComponent(getSplitPaneSignalSendRecv());
            splitPane.setOneTouchExpandable(true);
        }
        return splitPane;
    }

    public JTabbedPane getTabbedPane()
    {
        if (tabbedPane == null)
        {
            tabbedPane = new JTabbedPane();
            tabbedPane.setName("tabbedPane");
            tabbedPane.setTabPlacement(JTabbedPane.TOP);
            // Tab 0 holds the frame/PDU split pane, and the fourth argument is the tab's tooltip.
            tabbedPane.insertTab(
                    getFramesTabLabel(), ElementResources.getIcon(EthernetFrame.class), getSplitPaneFramePdu(), "Anzeige alle Frames des Busses", //$NON-NLS-1$
                    0);// dies ist eine Splitpane
            // Tab 1 holds the all-triggerings table, with its tooltip.
            tabbedPane.insertTab(
                    getPDUsTabLabel(), ElementResources.getIcon(PDU.class), getAllTriggeringsTable(), "Anzeige alle PDUs des Busses", //$NON-NLS-1$
                    1);
            tabbedPane.addChangeListener(new ChangeListener()
            {
                @Override
                public void stateChanged(ChangeEvent e) {
                    if (e.getSource() instanceof JTabbedPane)
                    {
                        // The index is stored before the selections are cleared, so later panels
                        // open on this tab.
                        TABBED_PANE_SEL_INDEX = tabbedPane.getSelectedIndex();
                        // Clearing both master selections lets their listeners pass null
                        // downstream. A row chosen in the hidden tab then no longer drives the
                        // signal triggering table.
                        getFramesTable().getSortingTable().getSelectionModel().clearSelection();
                        getAllTriggeringsTable().getSortingTable().getSelectionModel().clearSelection();
                    }
                }
            });
            // Only indexes 0 and 1 are restored. The initial -1 keeps the default tab, and because
            // the listener is already attached, restoring a tab also runs the clearing above.
            if (TABBED_PANE_SEL_INDEX == 0 || TABBED_PANE_SEL_INDEX == 1)
            {
                tabbedPane.setSelectedIndex(TABBED_PANE_SEL_INDEX);
            }
        }
        return tabbedPane;
    }

    /**
     * Overridable tab title for tab 0; subclasses may use another term than frames.
     */
    protected String getFramesTabLabel()
    {
        return "Frames";
    }

    /**
     * Overridable tab title for tab 1.
     */
    protected String getPDUsTabLabel()
    {
        return "PDUs";
    }

    /**
     * Hook to select the first item of a table; does nothing by default.
     * 
     * @param p
     */
    protected void selectFirstItem(PanelTableAddRemove p)
    {}

    /**
     * When the factory property changes, the filter map shared by SortableOverColumnsTableModel is
     * reset and the frames filter field is emptied, so the field does not show a filter the models
     * no longer hold.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        super.propertyChange(evt);
        if ("factory".equals(evt.getPropertyName()))
        {
            SortableOverColumnsTableModel.resetFilterMap();
            getFramesTable().getFilterTextField().setText(null);
        }
    }

}
