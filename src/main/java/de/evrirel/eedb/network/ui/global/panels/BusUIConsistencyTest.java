/*
 * Shows a bus's signal matrix in a sortable table and, for the selected entry, the modules that
 * send and receive it, grouped by ECU. The no-argument constructor builds the component tree
 * through lazy getters. It then wires listeners and models in initConnections, and after that sets
 * the column 0 renderer and the column widths. Pressing the consistency-test button asks the
 * subclass for a fresh SignalMatrix and has the table model recalculate its entries under a wait
 * cursor. Selecting a row fills two Module/ECU partition maps and passes them to the sending and
 * receiving member table models.
 */
package de.evrirel.eedb.network.ui.global.panels;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrix;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixEntry;
import de.evrirel.eedb.network.ui.global.subpanels.SignalMatrixErrorColumnCellRenderer;
import de.evrirel.eedb.network.ui.global.subpanels.SignalMatrixMemberTableModel;
import de.evrirel.eedb.network.ui.global.subpanels.SignalMatrixTableModel;
import de.tellevo.swing.table.JNewSortingTable;
import de.tellevo.swing.table.SortableOverColumns;
import de.tellevo.util.PartitionMap;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Abstract so that each bus type supplies its own SignalMatrix through getSignalMatrix, and may
 * narrow getBus to its own bus class.
 */
public abstract class BusUIConsistencyTest extends CaptionPanel {

    /**
     * Loaded once per class; every caption, border, label and button text comes from this bundle,
     * and getString throws MissingResourceException when a key is absent.
     */
    private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");
    /**
     * Set only through setModel and null until then; subclasses read it via getBus when building
     * the matrix.
     */
    private Bus bus = null;
    private JPanel receivingMessagesPanel = null;
    private JPanel sendingMessagesPanel = null;
    private JScrollPane signalInMessageScrollPane = null;
    private JNewSortingTable signalInMessageTable = null;
    /**
     * The selection model that sourceListener is currently attached to, kept so
     * setDefaultListSelectionModel can detach it before attaching to another.
     */
    private ListSelectionModel defaultListSelectionModel = null;
    private SignalMatrixTableModel signalMatrixTableModel = null;
    private JScrollPane signalReceivingModulesScrollPane = null;
    private JScrollPane signalSendingModulesScrollPane = null;
    private JNewSortingTable receivingSignalMatrixMemberTable = null;
    private SignalMatrixMemberTableModel receivingSignalMatrixMemberTableModel = null;
    private JNewSortingTable sendingSignalMatrixMemberTable = null;
    private SignalMatrixMemberTableModel sendingSignalMatrixMemberTableModel = null;
    private JButton consistencyTestButton = null;
    private JPanel fillPanel = null;
    private JLabel inDescriptionLabel = null;
    private JLabel outDescriptionLabel = null;
    private JPanel panel1 = null;

    /**
     * This is the default constructor
     */
    public BusUIConsistencyTest() {
        super();
        // Only this constructor calls initialize; the other constructors pass their arguments to
        // CaptionPanel and create no child components, models or listeners.
        initialize();
    }

    public BusUIConsistencyTest(LayoutManager layout) {
        super(layout);
    }

    public BusUIConsistencyTest(LayoutManager layout, boolean isDoubleBuffered) {
        super(layout, isDoubleBuffered);
    }

    public BusUIConsistencyTest(boolean isDoubleBuffered) {
        super(isDoubleBuffered);
    }

    protected Bus getBus() {
        return bus;
    }

    /**
     * This method initializes consistencyTestButton
     *
     * @return javax.swing.JButton
     */
    private JButton getConsistencyTestButton() {
        if (consistencyTestButton == null) {
            consistencyTestButton = new JButton();
            consistencyTestButton.setName("ConsistencyTestButton");
            consistencyTestButton.setText(resGUI.getString("CANBus.Button.ConsistencyTest"));
        }
        return consistencyTestButton;
    }

    /**
     * This method initializes fillPanel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getFillPanel() {
        if (fillPanel == null) {
            fillPanel = new JPanel();
            fillPanel.setName("FillPanel");
            // Null layout with no children: the panel only takes up the spare width in the row
            // built by getJPanel1.
            fillPanel.setLayout(null);
        }
        return fillPanel;
    }

    /**
     * This method initializes inDescriptionLabel
     *
     * @return javax.swing.JLabel
     */
    private JLabel getInDescriptionLabel() {
        if (inDescriptionLabel == null) {
            inDescriptionLabel = new JLabel();
            inDescriptionLabel.setName("InDescriptionLabel");
            inDescriptionLabel.setText(resGUI.getString("CANBus.Label.InDescription"));
        }
        return inDescriptionLabel;
    }

    /**
     * This method initializes jPanel1
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel1() {
        if (panel1 == null) {
            panel1 = new JPanel();
            panel1.setName("JPanel1");
            panel1.setLayout(new GridBagLayout());
            GridBagConstraints constraintsConsistencyTestButton = new GridBagConstraints();
            constraintsConsistencyTestButton.gridx = 0;
            constraintsConsistencyTestButton.gridy = 0;
            constraintsConsistencyTestButton.insets = new Insets(4, 4, 4, 4);
            // The field is assigned above, so this call to getJPanel1() returns the half-built
            // panel instead of recursing.
            getJPanel1().add(getConsistencyTestButton(), constraintsConsistencyTestButton);
            GridBagConstraints constraintsInDescriptionLabel = new GridBagConstraints();
            constraintsInDescriptionLabel.gridx = 2;
            constraintsInDescriptionLabel.gridy = 0;
            constraintsInDescriptionLabel.insets = new Insets(4, 4, 4, 8);
            getJPanel1().add(getInDescriptionLabel(), constraintsInDescriptionLabel);
            GridBagConstraints constraintsOutDescriptionLabel = new GridBagConstraints();
            constraintsOutDescriptionLabel.gridx = 3;
            constraintsOutDescriptionLabel.gridy = 0;
            constraintsOutDescriptionLabel.insets = new Insets(4, 8, 4, 4);
            getJPanel1().add(getOutDescriptionLabel(), constraintsOutDescriptionLabel);
            // Column 1 lies between the button and the two labels and is the only cell with
            // weightx. It takes all extra width, which keeps the button at the left edge and the
            // legend labels at the right edge.
            GridBagConstraints constraintsFillPanel = new GridBagConstraints();
            constraintsFillPanel.gridx = 1;
            constraintsFillPanel.gridy = 0;
            constraintsFillPanel.fill = GridBagConstraints.BOTH;
            constraintsFillPanel.weightx = 1.0;
            constraintsFillPanel.insets = new Insets(4, 4, 4, 4);
            getJPanel1().add(getFillPanel(), constraintsFillPanel);
        }
        return panel1;
    }

    /**
     * This method initializes outDescriptionLabel
     *
     * @return javax.swing.JLabel
     */
    private JLabel getOutDescriptionLabel() {
        if (outDescriptionLabel == null) {
            outDescriptionLabel = new JLabel();
            outDescriptionLabel.setName("OutDescriptionLabel");
            outDescriptionLabel.setText(resGUI.getString("CANBus.Label.OutDescription"));
        }
        return outDescriptionLabel;
    }

    /**
     * This method initializes receivingMessagesPanel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getReceivingMessagesPanel() {
        if (receivingMessagesPanel == null) {
            receivingMessagesPanel = new JPanel();
            receivingMessagesPanel.setName("ReceivingMessagesPanel");
            receivingMessagesPanel.setBorder(BorderFactory.createTitledBorder(resGUI.getString("CANBus.Border.SignalReceivingModules")));
            receivingMessagesPanel.setLayout(new GridBagLayout());
            // Fills its cell both ways with full weight, so the table grows and shrinks with the
            // titled panel.
            GridBagConstraints constraintsSignalReceivingModulesScrollPane = new GridBagConstraints();
            constraintsSignalReceivingModulesScrollPane.gridx = 0;
            constraintsSignalReceivingModulesScrollPane.gridy = 0;
            constraintsSignalReceivingModulesScrollPane.fill = GridBagConstraints.BOTH;
            constraintsSignalReceivingModulesScrollPane.weightx = 1.0;
            constraintsSignalReceivingModulesScrollPane.weighty = 1.0;
            constraintsSignalReceivingModulesScrollPane.insets = new Insets(4, 4, 4, 4);
            // Same self-call pattern as getJPanel1; it is safe because the field was set above.
            getReceivingMessagesPanel().add(getSignalReceivingModulesScrollPane(), constraintsSignalReceivingModulesScrollPane);
        }
        return receivingMessagesPanel;
    }

    /**
     * This method initializes receivingSignalMatrixMemberTable
     *
     * @return de.tellevo.swing.table.JNewSortingTable
     */
    private JNewSortingTable getReceivingSignalMatrixMemberTable() {
        if (receivingSignalMatrixMemberTable == null) {
            receivingSignalMatrixMemberTable = new JNewSortingTable();
            receivingSignalMatrixMemberTable.setName("ReceivingSignalMatrixMemberTable");
            // Works in either call order. If the scroll pane does not exist yet, its getter sets
            // its field and then calls back here, where this field is already set, so the two
            // getters never loop.
            getSignalReceivingModulesScrollPane().setColumnHeaderView(receivingSignalMatrixMemberTable.getTableHeader());
            // Backing-store mode scrolls by copying from an off-screen image instead of repainting
            // every visible row.
            getSignalReceivingModulesScrollPane().getViewport().setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);
            receivingSignalMatrixMemberTable.setBounds(0, 0, 200, 200);
            // The 250 by 80 viewport size fixes the height of the titled panel, because initialize
            // lets that panel fill only horizontally.
            receivingSignalMatrixMemberTable.setPreferredScrollableViewportSize(new java.awt.Dimension(250, 80));
        }
        return receivingSignalMatrixMemberTable;
    }

    /**
     * This method initializes receivingSignalMatrixMemberTableModel
     *
     * @return de.evrirel.eedb.network.ui.global.subpanels.SignalMatrixMemberTableModel
     */
    private SignalMatrixMemberTableModel getReceivingSignalMatrixMemberTableModel() {
        if (receivingSignalMatrixMemberTableModel == null) {
            // Starts empty; initConnections attaches it to its table, and selectionValueChanged
            // hands it the receivers map.
            receivingSignalMatrixMemberTableModel = new SignalMatrixMemberTableModel();
        }
        return receivingSignalMatrixMemberTableModel;
    }

    /**
     * This method initializes sendingMessagesPanel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getSendingMessagesPanel() {
        if (sendingMessagesPanel == null) {
            sendingMessagesPanel = new JPanel();
            sendingMessagesPanel.setName("SendingMessagesPanel");
            sendingMessagesPanel.setBorder(BorderFactory.createTitledBorder(resGUI.getString("CANBus.Border.SignalSendingModules")));
            sendingMessagesPanel.setLayout(new GridBagLayout());
            GridBagConstraints constraintsSignalSendingModulesScrollPane = new GridBagConstraints();
            constraintsSignalSendingModulesScrollPane.gridx = 0;
            constraintsSignalSendingModulesScrollPane.gridy = 0;
            constraintsSignalSendingModulesScrollPane.fill = GridBagConstraints.BOTH;
            constraintsSignalSendingModulesScrollPane.weightx = 1.0;
            constraintsSignalSendingModulesScrollPane.weighty = 1.0;
            constraintsSignalSendingModulesScrollPane.insets = new Insets(4, 4, 4, 4);
            // Same self-call pattern as above, safe because sendingMessagesPanel is already
            // assigned.
            getSendingMessagesPanel().add(getSignalSendingModulesScrollPane(), constraintsSignalSendingModulesScrollPane);
        }
        return sendingMessagesPanel;
    }

    /**
     * This method initializes sendingSignalMatrixMemberTable
     *
     * @return de.tellevo.swing.table.JNewSortingTable
     */
    private JNewSortingTable getSendingSignalMatrixMemberTable() {
        if (sendingSignalMatrixMemberTable == null) {
            sendingSignalMatrixMemberTable = new JNewSortingTable();
            sendingSignalMatrixMemberTable.setName("SendingSignalMatrixMemberTable");
            // Mirrors getReceivingSignalMatrixMemberTable and relies on the same mutual-getter
            // ordering with its scroll pane.
            getSignalSendingModulesScrollPane().setColumnHeaderView(sendingSignalMatrixMemberTable.getTableHeader());
            getSignalSendingModulesScrollPane().getViewport().setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);
            sendingSignalMatrixMemberTable.setPreferredScrollableViewportSize(new java.awt.Dimension(250, 80));
            sendingSignalMatrixMemberTable.setBounds(0, 0, 200, 200);
        }
        return sendingSignalMatrixMemberTable;
    }

    /**
     * This method initializes sendingSignalMatrixMemberTableModel
     *
     * @return de.evrirel.eedb.network.ui.global.subpanels.SignalMatrixMemberTableModel
     */
    private SignalMatrixMemberTableModel getSendingSignalMatrixMemberTableModel() {
        if (sendingSignalMatrixMemberTableModel == null) {
            // Receives the senders map built in selectionValueChanged.
            sendingSignalMatrixMemberTableModel = new SignalMatrixMemberTableModel();
        }
        return sendingSignalMatrixMemberTableModel;
    }

    /**
     * This method initializes signalInMessageScrollPane
     *
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getSignalInMessageScrollPane() {
        if (signalInMessageScrollPane == null) {
            signalInMessageScrollPane = new JScrollPane();
            signalInMessageScrollPane.setName("SignalInMessageScrollPane");
            signalInMessageScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            signalInMessageScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            // A zero preferred size makes GridBagLayout size this pane from its weights and the
            // space the other rows leave. Without it, the whole panel would be sized to fit the
            // table.
            signalInMessageScrollPane.setPreferredSize(new java.awt.Dimension(0, 0));
            // getSignalInMessageTable calls back into this getter; the field assigned above stops
            // the recursion.
            getSignalInMessageScrollPane().setViewportView(getSignalInMessageTable());
        }
        return signalInMessageScrollPane;
    }

    /**
     * This method initializes signalInMessageTable
     *
     * @return de.tellevo.swing.table.JNewSortingTable
     */
    private JNewSortingTable getSignalInMessageTable() {
        if (signalInMessageTable == null) {
            signalInMessageTable = new JNewSortingTable();
            signalInMessageTable.setName("SignalInMessageTable");
            getSignalInMessageScrollPane().setColumnHeaderView(signalInMessageTable.getTableHeader());
            getSignalInMessageScrollPane().getViewport().setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);
            signalInMessageTable.setBounds(0, 0, 200, 200);
            signalInMessageTable.setMinimumSize(new java.awt.Dimension(20, 20));
            signalInMessageTable.setPreferredScrollableViewportSize(new java.awt.Dimension(250, 100));
            // Columns are derived from the model, so the model has to be set before
            // createDefaultColumnsFromModel runs.
            signalInMessageTable.setModel(getSignalMatrixTableModel());
            signalInMessageTable.createDefaultColumnsFromModel();
        }
        return signalInMessageTable;
    }

    /**
     * This method initializes signalMatrixTableModel
     *
     * @return de.evrirel.eedb.network.ui.global.subpanels.SignalMatrixTableModel
     */
    private SignalMatrixTableModel getSignalMatrixTableModel() {
        if (signalMatrixTableModel == null) {
            // Filled only by recalculateSignalMatrix; its rows are what selectionValueChanged
            // reads back as SignalMatrixEntry objects.
            signalMatrixTableModel = new SignalMatrixTableModel();
        }
        return signalMatrixTableModel;
    }

    /**
     * This method initializes signalReceivingModulesScrollPane
     *
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getSignalReceivingModulesScrollPane() {
        if (signalReceivingModulesScrollPane == null) {
            signalReceivingModulesScrollPane = new JScrollPane();
            signalReceivingModulesScrollPane.setName("SignalReceivingModulesScrollPane");
            signalReceivingModulesScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            signalReceivingModulesScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            getSignalReceivingModulesScrollPane().setViewportView(getReceivingSignalMatrixMemberTable());
        }
        return signalReceivingModulesScrollPane;
    }

    /**
     * This method initializes signalSendingModulesScrollPane
     *
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getSignalSendingModulesScrollPane() {
        if (signalSendingModulesScrollPane == null) {
            signalSendingModulesScrollPane = new JScrollPane();
            signalSendingModulesScrollPane.setName("SignalSendingModulesScrollPane");
            signalSendingModulesScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            signalSendingModulesScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            getSignalSendingModulesScrollPane().setViewportView(getSendingSignalMatrixMemberTable());
        }
        return signalSendingModulesScrollPane;
    }

    /**
     * Has to run after the getters have built the tables. It creates sourceListener before
     * setDefaultListSelectionModel attaches it, and sets the table models that initialize then
     * configures columns from.
     */
    private void initConnections() {
        sourceListener = new ListSelectionListener() {

            public void valueChanged(javax.swing.event.ListSelectionEvent e) {
                // Ignores the intermediate events fired while a selection is being dragged or
                // extended, so the member tables are refilled once per finished change.
                if (!e.getValueIsAdjusting()) {
                    selectionValueChanged(e);
                }
            }
        };
        getConsistencyTestButton().addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                recalculateSignalMatrix(e);
            }
        });
        // sourceListener is assigned just above, so the object registered on the table's selection
        // model is the real listener.
        this.setDefaultListSelectionModel(getSignalInMessageTable().getSelectionModel());
        // The member tables get their models only here, and then columns built from them; before
        // this they show the default empty model.
        getSendingSignalMatrixMemberTable().setModel(getSendingSignalMatrixMemberTableModel());
        getSendingSignalMatrixMemberTable().createDefaultColumnsFromModel();
        getReceivingSignalMatrixMemberTable().setModel(getReceivingSignalMatrixMemberTableModel());
        getReceivingSignalMatrixMemberTable().createDefaultColumnsFromModel();
        getSignalInMessageTable().setModel(getSignalMatrixTableModel());
        getSignalInMessageTable().createDefaultColumnsFromModel();
    }

    /**
     * This method initializes this
     */
    private void initialize() {
        this.setName("CANBusUIConsistencyTestPanel");
        this.setLayout(new GridBagLayout());
        this.setSize(361, 196);
        this.setCaption(resGUI.getString("CANBus.TabPane.KMatrix"));
        // Row 1 spans both grid columns and is the only child with weighty, so it receives all
        // extra height.
        GridBagConstraints constraintsSignalInMessageScrollPane = new GridBagConstraints();
        constraintsSignalInMessageScrollPane.gridx = 0;
        constraintsSignalInMessageScrollPane.gridy = 1;
        constraintsSignalInMessageScrollPane.gridwidth = 2;
        constraintsSignalInMessageScrollPane.fill = GridBagConstraints.BOTH;
        constraintsSignalInMessageScrollPane.weightx = 1.0;
        constraintsSignalInMessageScrollPane.weighty = 1.0;
        constraintsSignalInMessageScrollPane.insets = new Insets(4, 4, 4, 4);
        this.add(getSignalInMessageScrollPane(), constraintsSignalInMessageScrollPane);
        // Row 2 puts senders on the left and receivers on the right with equal weightx, so each
        // gets half the width; their height comes from the tables' preferred viewport size.
        GridBagConstraints constraintsSendingMessagesPanel = new GridBagConstraints();
        constraintsSendingMessagesPanel.gridx = 0;
        constraintsSendingMessagesPanel.gridy = 2;
        constraintsSendingMessagesPanel.fill = GridBagConstraints.HORIZONTAL;
        constraintsSendingMessagesPanel.weightx = 1.0;
        constraintsSendingMessagesPanel.insets = new Insets(4, 4, 4, 4);
        this.add(getSendingMessagesPanel(), constraintsSendingMessagesPanel);
        GridBagConstraints constraintsReceivingMessagesPanel = new GridBagConstraints();
        constraintsReceivingMessagesPanel.gridx = 1;
        constraintsReceivingMessagesPanel.gridy = 2;
        constraintsReceivingMessagesPanel.fill = GridBagConstraints.HORIZONTAL;
        constraintsReceivingMessagesPanel.weightx = 1.0;
        constraintsReceivingMessagesPanel.insets = new Insets(4, 4, 4, 4);
        this.add(getReceivingMessagesPanel(), constraintsReceivingMessagesPanel);
        // Row 0 spans both columns and holds the button and the in/out icon legend.
        GridBagConstraints constraintsJPanel1 = new GridBagConstraints();
        constraintsJPanel1.gridx = 0;
        constraintsJPanel1.gridy = 0;
        constraintsJPanel1.gridwidth = 2;
        constraintsJPanel1.fill = GridBagConstraints.BOTH;
        constraintsJPanel1.weightx = 1.0;
        constraintsJPanel1.insets = new Insets(4, 4, 4, 4);
        this.add(getJPanel1(), constraintsJPanel1);
        initConnections();
        setEditable(true);
        // Columns are rebuilt first because createDefaultColumnsFromModel replaces every
        // TableColumn, which would drop a renderer installed before it.
        getSignalInMessageTable().createDefaultColumnsFromModel();
        getSignalInMessageTable().getColumnModel().getColumn(0).setCellRenderer(SignalMatrixErrorColumnCellRenderer.getInstance());
        this.setPanelClassification(CONSISTENCY);
        // Requires the model to have at least five columns; see setColumnWidth.
        setColumnWidth(getSignalInMessageTable());
        // The legend labels show the same in and out icons that the column 0 renderer draws, so
        // that column can be read.
        getInDescriptionLabel().setIcon(SignalMatrixErrorColumnCellRenderer.getInSignalIcon());
        getOutDescriptionLabel().setIcon(SignalMatrixErrorColumnCellRenderer.getOutSignalIcon());
    }

    /**
     * Runs synchronously in the button's action handler; the finally block restores the default
     * cursor even when getSignalMatrix or the recalculation throws.
     */
    public void recalculateSignalMatrix(ActionEvent actionEvent) {
        setCursorWait();
        try {
            getSignalMatrixTableModel().recalculateSignalMatrixEntries(getFactory().getConfiguration(), getSignalMatrix());
        } finally {
            setCursorDefault();
        }
    }
    /**
     * Called once per button press; each subclass builds a new bus-specific matrix every time from
     * the factory and the current bus.
     */
    protected abstract SignalMatrix getSignalMatrix();
    /**
     * Created in initConnections, and attached to the signal table's selection model by
     * setDefaultListSelectionModel.
     */
    private ListSelectionListener sourceListener;

    public void selectionValueChanged(javax.swing.event.ListSelectionEvent e) {
        SignalMatrixEntry entry;

        // getSelectedSortedRow yields -1 when nothing is selected; then both member tables keep
        // what they showed before.
        int selectedRow = getSignalInMessageTable().getSelectedSortedRow();
        if (selectedRow == -1) {
            return;
        }
        // The row object is fetched through the table's model as SortableOverColumns using the
        // sorted row index; a model without that interface throws ClassCastException here.
        SortableOverColumns signalMatrixSortingTableModel = (SortableOverColumns) getSignalInMessageTable().getModel();
        entry = (SignalMatrixEntry) signalMatrixSortingTableModel.getRowObject(selectedRow);
        // One map instance is filled with putPartitionElement(module, ecu) for every module under
        // each ECU: first for senders, then, after clear, for receivers.
        PartitionMap<Module, ECU> m = new PartitionMap<Module, ECU>();
        // Only the ECUs from getSendersServed are visited, each expanded into its modules via
        // getSendersServedOfEcu.
        for (ECU ecu : entry.getSendersServed()) {
            for (Module mod : entry.getSendersServedOfEcu(ecu)) {
                m.putPartitionElement(mod, ecu);
            }
        }
        getSendingSignalMatrixMemberTableModel().setData(m);
        m.clear();
        // Receivers are expanded the same way: each ECU from getReceivers, then its modules from
        // getReceiversOfEcu.
        for (ECU ecu : entry.getReceivers()) {
            for (Module mod : entry.getReceiversOfEcu(ecu)) {
                m.putPartitionElement(mod, ecu);
            }
        }
        getReceivingSignalMatrixMemberTableModel().setData(m);
    }

    private void setBus(Bus newValue) {
        // Only stores the bus and refreshes nothing, so the table reflects a new bus only after
        // the next consistency-test press.
        if (this.bus != newValue) {
            this.bus = newValue;
        }
    }

    /**
     * Indices 0, 3 and 4 are fixed, so the column model needs at least five columns or getColumn
     * throws. sizeWidthToFit sets each of these columns to the width of its header cell.
     */
    private void setColumnWidth(JTable table) {
        TableColumnModel columnModel = table.getColumnModel();
        TableColumn column = columnModel.getColumn(0);
        column.sizeWidthToFit();
        column = columnModel.getColumn(3);
        column.sizeWidthToFit();
        column = columnModel.getColumn(4);
        column.sizeWidthToFit();
    }

    public void setCursorDefault() {
        this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Paired with setCursorDefault through the try/finally in recalculateSignalMatrix.
     */
    public void setCursorWait() {
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    /**
     * Set the ListSelectionModel which holds the currently selected signal matrix entry.
     */
    private void setDefaultListSelectionModel(ListSelectionModel newValue) {
        // Compares by identity: passing the model already in use does nothing, so the listener is
        // never registered twice on one model.
        if (defaultListSelectionModel != newValue) {
            if (defaultListSelectionModel != null) {
                defaultListSelectionModel.removeListSelectionListener(sourceListener);
            }
            defaultListSelectionModel = newValue;
            // With a null argument the method only detaches the listener from the previous model.
            if (defaultListSelectionModel != null) {
                defaultListSelectionModel.addListSelectionListener(sourceListener);
            }
        }
    }

    public void setEditable(boolean newEditable) {
    }

    public void setModel(Object object) {
        // Expects a Bus, and any other non-null object throws ClassCastException; subclasses cast
        // it again to their own bus type in getBus.
        setBus((Bus) object);
    }
}
