/*
 * Shows and edits one CAN message structure: its declared length, its calculated length, its
 * trigger mode and three constraint indicators, above a signal table and a bit view table with a
 * MUX group selector and a bit order switch. Each widget and model is created lazily by its
 * getter. The constructor builds the layout and then wires listeners, so every event from the
 * signal table model refreshes the indicators, the MUX group list, the renderers, the calculated
 * length and the alert text. setModel binds a structure and pushes it into the three models.
 * Signal table events also set signalsChanged, which prepareCommit checks before it adjusts
 * sub-transformation ranges.
 */
package de.evrirel.eedb.network.ui.can.panels;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.beansUI.ModelPanel;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.can.TriggerMode;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.can.subpanels.BitViewComboBoxModel;
import de.evrirel.eedb.network.ui.can.subpanels.CANMessageStructureBitViewTableCellRenderer;
import de.evrirel.eedb.network.ui.can.subpanels.CANMessageStructureBitViewTableModel;
import de.evrirel.eedb.network.ui.can.subpanels.CANMessageStructureTableCellRenderer;
import de.evrirel.eedb.network.ui.can.subpanels.CANMessageStructureTableModel;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.element.SignalListDialog;
import de.tellevo.swing.table.JNewSortingTable;
import de.tellevo.swing.table.RowHeaderRenderer;
import de.tellevo.swing.table.TableActions;
import de.tellevo.swing.table.editor.BoundedIntegerCellEditor;
import de.tellevo.swing.text.JIntegerValidatingField;
import de.tellevo.util.Equal;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.ListModel;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * Class that gives a UI for a CAN Structure including number of bytes in MUX-Group.<BR>
 */
public class CANMessageStructureUIDetails extends CaptionPanel implements TableActions
{

    /**
     * Loaded once for the class. Every label text that is not hard-coded is looked up here by key,
     * and a key absent from the bundle makes getString throw MissingResourceException.
     */
    private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");

    /**
     * setConstraintsButtonIcon uses the green icon when a check passes and the red one when it
     * fails.
     */
    private static final Icon GREEN_SMILEY = ResourceUtils.getIcon("quality.ok.icon");
    private static final Icon RED_SMILEY = ResourceUtils.getIcon("quality.error.icon");

    /**
     * Created through getCanMessagePanelAddRemove during initialize. The renderer listener and
     * setSelectedSignalPosition read this field directly and rely on that having happened first.
     */
    private JNewSortingTable signalTable;
    private PanelEditSignalPosition canMessagePanelAddRemove;
    /**
     * One model instance is shared by the signal table, the add dialog, the remove button and most
     * listeners registered in initConnections.
     */
    private CANMessageStructureTableModel canMessageStructureTableModel = null;

    /**
     * Null until setModel is called. Most methods check for null and then do nothing, leaving the
     * widgets as they were.
     */
    private MessageStructure structure = null;

    private JPanel constraintPanel = null;
    private JLabel overlappingSignalsLabel = null;
    private JLabel contiguousLabel = null;
    private JLabel contiguousSmiley = null;
    private JLabel overlappingSmiley = null;
    private JLabel placeholderLabel = null;
    private JLabel multipleUsedSignalsSmiley = null;
    private JLabel multipleUsedSignalsLabel = null;

    private JScrollPane bitViewScrollPane = null;
    private JNewSortingTable bitViewTable = null;
    private JPanel canMessageStructureBitViewPanel = null;
    /**
     * Its model is bitViewComboBoxModel1, set in initConnections. Its selected item is forwarded
     * to the bit view table model as the group to show.
     */
    private JComboBox muxGroupComboBox = null;
    private BitViewComboBoxModel bitViewComboBoxModel1 = null;
    private CANMessageStructureBitViewTableModel canMessageStructureBitViewTableModel1 = null;
    private JLabel muxGroupLabel = null;
    private JRadioButton bitOrder0_to_7RadioButton = null;
    private JRadioButton bitOrder7_to_0RadioButton = null;
    private JLabel bitOrderLabel = null;
    private ButtonGroup bitOrderButtonGroup = null;
    private JPanel bitOrderPanel = null;
    private JPanel muxGroupPanel = null;
    private JLabel calculatedLengthLabel = null;
    private JPanel lengthPanel = null;
    private JLabel calculatedLengthTextLabel = null;
    private JLabel label = null;
    private JLabel label1 = null;
    private JLabel declaredLengthErrorCommentLabel = null;
    private JIntegerValidatingField declaredLengthTextField = null;
    private JLabel declaredLengthLabel = null;
    private JLabel triggerModeLabel;
    private JComboBox triggerModeComboBox;
    /**
     * Set by the signal table model listener when rows are inserted or deleted, or when cells in
     * columns 1 to 3 are updated. prepareCommit reads it.
     */
    private boolean signalsChanged;

    /**
     * This method initializes
     */
    public CANMessageStructureUIDetails()
    {
        // The structure is still null here, so initConnections skips its model-binding block.
        // Binding happens later, in setMessageStructure.
        initialize();
    }

    /**
     * {@inheritDoc}
     *
     * @see de.tellevo.swing.table.TableActions#addRow(java.lang.Integer)
     */
    @Override
    public boolean addRow(Integer position)
    {
        // The position argument is not used. The dialog is given the shared table model, and the
        // method always returns true.
        SignalListDialog dialog = new SignalListDialog(MainController.getDefaultParentStaticFrame(), getFactory(),
                getCANMessageStructureTableModel());
        dialog.open();
        return true;
    }

    /**
     * Copies the text field's value into the structure, then rechecks whether the length may still
     * be edited. It is called on every key release, and once from initConnections, where it does
     * nothing because no structure is set yet.
     */
    private void updateDeclaredLength()
    {
        if (getStructure() != null)
        {
            getStructure().setDeclaredLength(getDeclaredLengthTextField().getValue());
            updateContent();
        }
    }

    @Override
    public void disableInput()
    {
        super.disableInput();
        // The MUX group combo is turned back on after the superclass disables input. Its listener
        // only changes which group the bit view shows and writes nothing to the structure.
        getMUXGroupComboBox().setEnabled(true);
    }

    /**
     * This method initializes
     *
     * @return a JRadioButton
     */
    private JRadioButton getBitOrder0_to_7RadioButton()
    {
        if (bitOrder0_to_7RadioButton == null)
        {
            bitOrder0_to_7RadioButton = new JRadioButton();
            bitOrder0_to_7RadioButton.setName("BitOrder0_to_7RadioButton");
            bitOrder0_to_7RadioButton.setText("0 .. 7");
        }
        return bitOrder0_to_7RadioButton;
    }

    /**
     * This method initializes
     *
     * @return a JRadioButton
     */
    private JRadioButton getBitOrder7_to_0RadioButton()
    {
        if (bitOrder7_to_0RadioButton == null)
        {
            bitOrder7_to_0RadioButton = new JRadioButton();
            bitOrder7_to_0RadioButton.setName("BitOrder7_to_0RadioButton");
            bitOrder7_to_0RadioButton.setText("7 .. 0");
        }
        return bitOrder7_to_0RadioButton;
    }

    /**
     * This method initializes
     *
     * @return a ButtonGroup
     */
    private ButtonGroup getBitOrderButtonGroup()
    {
        if (bitOrderButtonGroup == null)
        {
            bitOrderButtonGroup = new ButtonGroup();
        }
        return bitOrderButtonGroup;
    }

    /**
     * This method initializes
     *
     * @return a JLabel
     */
    private JLabel getBitOrderLabel()
    {
        if (bitOrderLabel == null)
        {
            bitOrderLabel = new JLabel();
            bitOrderLabel.setName("BitOrderLabel");
            bitOrderLabel.setText(resGUI.getString("CANMessageStructure.Label.BitOrder"));
        }
        return bitOrderLabel;
    }

    /**
     * This method initializes
     *
     * @return a JPanel
     */
    private JPanel getBitOrderPanel()
    {
        if (bitOrderPanel == null)
        {
            bitOrderPanel = new JPanel();
            bitOrderPanel.setName("BitOrderPanel");
            bitOrderPanel.setLayout(new FlowLayout());
            // FlowLayout ignores the name string given as a constraint, so the label is simply
            // placed first, followed by the two radio buttons.
            getBitOrderPanel().add(getBitOrderLabel(), getBitOrderLabel().getName());
            bitOrderPanel.add(getBitOrder0_to_7RadioButton());
            bitOrderPanel.add(getBitOrder7_to_0RadioButton());
        }
        return bitOrderPanel;
    }

    /**
     * This method initializes
     *
     * @return a BitViewComboBoxModel
     */
    private BitViewComboBoxModel getBitViewComboBoxModel1()
    {
        if (bitViewComboBoxModel1 == null)
        {
            bitViewComboBoxModel1 = new BitViewComboBoxModel();
        }
        return bitViewComboBoxModel1;
    }

    /**
     * This method initializes bitViewScrollPane
     *
     * @return a JScrollPane
     */
    public JScrollPane getBitViewScrollPane()
    {
        if (bitViewScrollPane == null)
        {
            bitViewScrollPane = new JScrollPane();
            bitViewScrollPane.setName("BitViewScrollPane");
            bitViewScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            bitViewScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            // The field is assigned before this self-call, so the call returns the same pane.
            // getBitViewTable also calls back into this getter, and that recursion ends the same
            // way.
            getBitViewScrollPane().setViewportView(getBitViewTable());
        }
        return bitViewScrollPane;
    }

    /**
     * This method initializes bitViewTable
     *
     * @return a JNewSortingTable
     */
    private JNewSortingTable getBitViewTable()
    {
        if (bitViewTable == null)
        {
            bitViewTable = new JNewSortingTable(getCANMessageStructureBitViewTableModel1());
            bitViewTable.setName("BitViewTable");
            // The sorting table's header is placed explicitly as the column header of the scroll
            // pane that holds it.
            getBitViewScrollPane().setColumnHeaderView(bitViewTable.getTableHeader());
            getBitViewScrollPane().getViewport().setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);
            bitViewTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
            bitViewTable.setBounds(0, 0, 200, 400);
        }
        return bitViewTable;
    }

    /**
     * This method initializes
     *
     * @return a JLabel
     */
    private JLabel getCalculatedLengthLabel()
    {
        if (calculatedLengthLabel == null)
        {
            calculatedLengthLabel = new JLabel();
            calculatedLengthLabel.setName("CalculatedLengthLabel");
            calculatedLengthLabel.setText(resGUI.getString("CANMessageStructure.Label.CalculatedLength"));
        }
        return calculatedLengthLabel;
    }

    /**
     * This method initializes a JLabel
     *
     * @return a JLabel
     */
    private JLabel getCalculatedLengthTextLabel()
    {
        if (calculatedLengthTextLabel == null)
        {
            calculatedLengthTextLabel = new JLabel();
            calculatedLengthTextLabel.setName("CalculatedLengthTextLabel");
            // Placeholder text. setCalculatedLength replaces it once a structure is bound.
            calculatedLengthTextLabel.setText("JLabel1");
            calculatedLengthTextLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        }
        return calculatedLengthTextLabel;
    }

    /**
     * This method initializes triggerModeLabel
     *
     * @return a JLabel
     */
    protected JLabel getTriggerModeLabel()
    {
        if (triggerModeLabel == null)
        {
            triggerModeLabel = new JLabel();
            triggerModeLabel.setText("Trigger-Mode:");
            triggerModeLabel.setName("triggerModeLabel");
        }
        return triggerModeLabel;
    }

    /**
     * This method initializes triggerModeComboBox
     *
     * @return a JComboBox
     */
    protected JComboBox getTriggerModeComboBox()
    {
        if (triggerModeComboBox == null)
        {
            triggerModeComboBox = new JComboBox();
            // The model lists every TriggerMode constant in declaration order.
            ComboBoxModel lComboBoxModel = new DefaultComboBoxModel(TriggerMode.values());
            triggerModeComboBox.setModel(lComboBoxModel);
            triggerModeComboBox.addItemListener(new ItemListener()
            {
                /**
                 * {@inheritDoc}
                 *
                 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
                 */
                @Override
                public void itemStateChanged(ItemEvent pItemEvent)
                {
                    // A selection change fires a DESELECTED and then a SELECTED event, and
                    // getSelectedItem already returns the new item for both. The comparison
                    // therefore lets only the first event write to the structure. It also stops
                    // setMessageStructure's own setSelectedItem from writing the value back.
                    TriggerMode newValue = (TriggerMode) triggerModeComboBox.getSelectedItem();
                    if (!Equal.areObjectsEqual(newValue, getStructure().getTriggerMode()))
                    {
                        getStructure().setTriggerMode(newValue);
                        updateContent();
                    }
                }
            });
            triggerModeComboBox.setName("triggerModeComboBox");
        }
        return triggerModeComboBox;
    }

    /**
     * This method initializes canMessageStructureBitViewPanel
     *
     * @return a JPanel
     */
    public JPanel getCANMessageStructureBitViewPanel()
    {
        if (canMessageStructureBitViewPanel == null)
        {
            GridBagConstraints constraintsMUXGroupPanel = new GridBagConstraints();
            GridBagConstraints constraintsBitOrderPanel = new GridBagConstraints();
            GridBagConstraints constraintsBitViewScrollPane = new GridBagConstraints();
            canMessageStructureBitViewPanel = new JPanel();
            canMessageStructureBitViewPanel.setName("CANMessageStructureBitViewPanel");
            canMessageStructureBitViewPanel.setLayout(new GridBagLayout());
            canMessageStructureBitViewPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
            constraintsBitViewScrollPane.gridheight = 2;
            constraintsBitViewScrollPane.anchor = java.awt.GridBagConstraints.NORTH;
            constraintsBitViewScrollPane.gridx = 0;
            constraintsBitViewScrollPane.gridy = 1;
            constraintsBitViewScrollPane.gridwidth = 2;
            constraintsBitViewScrollPane.fill = java.awt.GridBagConstraints.BOTH;
            constraintsBitViewScrollPane.weightx = 1;
            constraintsBitViewScrollPane.weighty = 1;
            constraintsBitViewScrollPane.insets = new java.awt.Insets(4, 4, 4, 4);
            getCANMessageStructureBitViewPanel().add(getBitViewScrollPane(), constraintsBitViewScrollPane);
            constraintsBitOrderPanel.gridx = 1;
            constraintsBitOrderPanel.gridy = 0;
            constraintsBitOrderPanel.anchor = java.awt.GridBagConstraints.NORTH;
            constraintsBitOrderPanel.weightx = 1.0;
            constraintsBitOrderPanel.insets = new java.awt.Insets(4, 4, 4, 4);
            getCANMessageStructureBitViewPanel().add(getBitOrderPanel(), constraintsBitOrderPanel);
            constraintsMUXGroupPanel.gridx = 0;
            constraintsMUXGroupPanel.gridy = 0;
            constraintsMUXGroupPanel.anchor = java.awt.GridBagConstraints.NORTH;
            constraintsMUXGroupPanel.weightx = 1.0;
            constraintsMUXGroupPanel.insets = new java.awt.Insets(4, 4, 4, 4);
            getCANMessageStructureBitViewPanel().add(getMUXGroupPanel(), constraintsMUXGroupPanel);
        }
        return canMessageStructureBitViewPanel;
    }

    /**
     * This method initializes
     *
     * @return a CANMessageStructureBitViewTableModel
     */
    private CANMessageStructureBitViewTableModel getCANMessageStructureBitViewTableModel1()
    {
        if (canMessageStructureBitViewTableModel1 == null)
        {
            canMessageStructureBitViewTableModel1 = new CANMessageStructureBitViewTableModel();
        }
        return canMessageStructureBitViewTableModel1;
    }

    /**
     * This method initializes
     *
     * @return a CANMessageStructureTableModel
     */
    private CANMessageStructureTableModel getCANMessageStructureTableModel()
    {
        if (canMessageStructureTableModel == null)
        {
            canMessageStructureTableModel = new CANMessageStructureTableModel();
            canMessageStructureTableModel.addTableModelListener(new TableModelListener()
            {
                /**
                 * {@inheritDoc}
                 *
                 * @see javax.swing.event.TableModelListener#tableChanged(javax.swing.event.TableModelEvent)
                 */
                @Override
                public void tableChanged(TableModelEvent pE)
                {
                    // The factory must be set through setFactory before the model fires any event.
                    // The trigger mode combo is enabled only when a structure is bound and
                    // hasMuxSignal is true for the registered configuration.
                    Configuration cfg = getFactory().registerObject(getFactory().getConfiguration());
                    getTriggerModeComboBox().setEnabled(structure != null && structure.hasMuxSignal(cfg));
                    // INSERT and DELETE always mark the signals as changed. An UPDATE does so only
                    // for columns 1 to 3, the same columns that get bounded editors in
                    // initializeTableWithCellEditors. An edit in column 5, or a whole-table update
                    // whose column is TableModelEvent.ALL_COLUMNS (-1), leaves the flag as it is.
                    switch (pE.getType())
                    {
                    case TableModelEvent.INSERT:
                    case TableModelEvent.DELETE:
                        signalsChanged = true;
                        break;
                    case TableModelEvent.UPDATE:
                        // only changes in the position columns affect the signals
                        switch (pE.getColumn())
                        {
                        case 1:
                        case 2:
                        case 3:
                            signalsChanged = true;
                        }
                    }
                }
            });
        }
        return canMessageStructureTableModel;
    }

    /**
     * This method initializes constraintPanel
     *
     * @return a JPanel
     */
    private JPanel getConstraintPanel()
    {
        if (constraintPanel == null)
        {
            constraintPanel = new JPanel();
            constraintPanel.setName("ConstraintPanel");
            // Labels sit right-aligned in column 1 and icons in column 3. Rows 1, 3 and 5 hold the
            // three checks, and the MIN rows between them act as spacers.
            FormLayout layout = new FormLayout(new ColumnSpec[] { ColumnSpec.decode("right:pref"),
                    FormFactory.RELATED_GAP_COLSPEC, FormFactory.DEFAULT_COLSPEC }, new RowSpec[] {
                    FormFactory.PREF_ROWSPEC, FormFactory.MIN_ROWSPEC, FormFactory.PREF_ROWSPEC,
                    FormFactory.MIN_ROWSPEC, FormFactory.PREF_ROWSPEC });
            constraintPanel.setLayout(layout);
            getConstraintPanel().add(getOverlappingSignalsLabel(), new CellConstraints(1, 1));
            getConstraintPanel().add(getOverlappingSmiley(), new CellConstraints(3, 1));
            getConstraintPanel().add(getContiguousLabel(), new CellConstraints(1, 3));
            getConstraintPanel().add(getContiguousSmiley(), new CellConstraints(3, 3));
            getConstraintPanel().add(getMultipleUsedSignalsLabel(), new CellConstraints(1, 5));
            getConstraintPanel().add(getMultipleUsedSignalSmiley(), new CellConstraints(3, 5));
        }
        return constraintPanel;
    }

    /**
     * This method initializes contiguousLabel
     *
     * @return a JLabel
     */
    private JLabel getContiguousLabel()
    {
        if (contiguousLabel == null)
        {
            contiguousLabel = new JLabel();
            contiguousLabel.setName("ContiguousLabel");
            contiguousLabel.setText(resGUI.getString("CANMessageStructure.Label.IsContiguous"));
        }
        return contiguousLabel;
    }

    /**
     * This method initializes contiguousSmiley
     *
     * @return a JLabel
     */
    private JLabel getContiguousSmiley()
    {
        if (contiguousSmiley == null)
        {
            contiguousSmiley = new JLabel();
            contiguousSmiley.setName("ContiguousSmiley");
            // Placeholder text. setConstraintsButtonIcon clears it and shows only an icon.
            contiguousSmiley.setText("dummyText");
        }
        return contiguousSmiley;
    }

    /**
     * This method initializes declaredLengthErrorCommentLabel
     *
     * @return a JLabel
     */
    private JLabel getDeclaredLengthErrorCommentLabel()
    {
        if (declaredLengthErrorCommentLabel == null)
        {
            declaredLengthErrorCommentLabel = new JLabel();
            declaredLengthErrorCommentLabel.setName("DeclaredLengthErrorCommentLabel");
            // Placeholder text until setAlertText runs, which setMessageStructure does on every
            // bind.
            declaredLengthErrorCommentLabel.setText("DeclaredLengthErrorComment");
        }
        return declaredLengthErrorCommentLabel;
    }

    /**
     * This method initializes declaredLengthLabel
     *
     * @return a JLabel
     */
    private JLabel getDeclaredLengthLabel()
    {
        if (declaredLengthLabel == null)
        {
            declaredLengthLabel = new JLabel();
            declaredLengthLabel.setName("DeclaredLengthLabel");
            declaredLengthLabel.setText(resGUI.getString("CANMessageStructure.Label.DefinedLength"));
        }
        return declaredLengthLabel;
    }

    /**
     * This method initializes declaredLengthTextField
     *
     * @return a JIntegerValidatingField
     */
    private JIntegerValidatingField getDeclaredLengthTextField()
    {
        if (declaredLengthTextField == null)
        {
            declaredLengthTextField = new JIntegerValidatingField();
            declaredLengthTextField.setName("DeclaredLengthTextField");
            declaredLengthTextField.setHorizontalAlignment(JTextField.RIGHT);
            // The lower bound is 0 here. The upper bound, MessageStructure.MAX_FRAME_LENGTH_BYTE,
            // is set in setMessageStructure.
            declaredLengthTextField.setMinValue(0);
            declaredLengthTextField.setColumns(9);
        }
        return declaredLengthTextField;
    }

    /**
     * This method initializes label
     *
     * @return a JLabel
     */
    private JLabel getJLabel()
    {
        if (label == null)
        {
            label = new JLabel();
            label.setName("JLabel");
            // A Swing component can have only one parent, so the declared-length row and the
            // calculated-length row each need their own unit label with the same text.
            label.setText(resGUI.getString("CANUnit.Label.Bytes"));
        }
        return label;
    }

    /**
     * This method initializes label1
     *
     * @return a JLabel
     */
    private JLabel getJLabel1()
    {
        if (label1 == null)
        {
            label1 = new JLabel();
            label1.setName("JLabel1");
            label1.setText(resGUI.getString("CANUnit.Label.Bytes"));
        }
        return label1;
    }

    /**
     * This method initializes lengthPanel
     *
     * @return a JPanel
     */
    private JPanel getLengthPanel()
    {
        if (lengthPanel == null)
        {
            lengthPanel = new JPanel();
            lengthPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
            lengthPanel.setName("LengthPanel");
            // The layout has thirteen columns. Rows 1 and 3 hold the declared and calculated
            // lengths with their unit labels in column 5. Row 1 also holds the trigger mode label
            // and combo in columns 7 and 9. The growing column 11 pushes the constraint panel into
            // column 13.
            FormLayout layout = new FormLayout(new ColumnSpec[] { ColumnSpec.decode("right:pref"),
                    FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("50px"), FormFactory.RELATED_GAP_COLSPEC,
                    FormFactory.DEFAULT_COLSPEC, ColumnSpec.decode("10dlu"), FormFactory.DEFAULT_COLSPEC,
                    FormFactory.RELATED_GAP_COLSPEC, FormFactory.DEFAULT_COLSPEC, FormFactory.RELATED_GAP_COLSPEC,
                    ColumnSpec.decode("fill:pref:grow(1.0)"), FormFactory.RELATED_GAP_COLSPEC,
                    ColumnSpec.decode("right:pref"), }, new RowSpec[] { FormFactory.PREF_ROWSPEC,
                    FormFactory.MIN_ROWSPEC, FormFactory.PREF_ROWSPEC, FormFactory.MIN_ROWSPEC,
                    FormFactory.PREF_ROWSPEC });
            lengthPanel.setLayout(layout);
            getLengthPanel().add(getDeclaredLengthLabel(), new CellConstraints(1, 1));
            getLengthPanel().add(getDeclaredLengthTextField(), new CellConstraints(3, 1));
            getLengthPanel().add(getJLabel(), new CellConstraints(5, 1));
            getLengthPanel().add(getCalculatedLengthLabel(), new CellConstraints(1, 3));
            getLengthPanel().add(
                    getCalculatedLengthTextLabel(),
                    new CellConstraints(3, 3, CellConstraints.RIGHT, CellConstraints.CENTER));
            getLengthPanel().add(getJLabel1(), new CellConstraints(5, 3));
            getLengthPanel().add(getTriggerModeLabel(), new CellConstraints(7, 1));
            getLengthPanel().add(getTriggerModeComboBox(), new CellConstraints(9, 1));
            // The constraints are column 7, row 3, five columns wide, so the alert text can spread
            // across columns 7 to 11.
            getLengthPanel().add(getDeclaredLengthErrorCommentLabel(), new CellConstraints(7, 3, 5, 1));
            JLabel emptyLabel = new JLabel(" ");
            emptyLabel.setName("emptyLabel");
            // The blank label gives row 5 the height of a line of text, so the constraint panel
            // spanning rows 1 to 5 has room for its third check.
            getLengthPanel().add(emptyLabel, new CellConstraints(1, 5));
            // The constraint panel spans all five rows of the right-most column.
            getLengthPanel().add(getConstraintPanel(), new CellConstraints(13, 1, 1, 5));
        }
        return lengthPanel;
    }

    /**
     * Returns null until setModel has been called with a structure.
     */
    private MessageStructure getStructure()
    {
        return structure;
    }

    /**
     * This method initializes muxGroupComboBox
     *
     * @return a JComboBox
     */
    private JComboBox getMUXGroupComboBox()
    {
        if (muxGroupComboBox == null)
        {
            muxGroupComboBox = new JComboBox();
            muxGroupComboBox.setName("MUXGroupComboBox");
        }
        return muxGroupComboBox;
    }

    /**
     * This method initializes muxGroupLabel
     *
     * @return a JLabel
     */
    private JLabel getMUXGroupLabel()
    {
        if (muxGroupLabel == null)
        {
            muxGroupLabel = new JLabel();
            muxGroupLabel.setName("MUXGroupLabel");
            muxGroupLabel.setText(resGUI.getString("CANMessageStructure.Label.MUXGroup"));
        }
        return muxGroupLabel;
    }

    /**
     * This method initializes muxGroupPanel
     *
     * @return a JPanel
     */
    private JPanel getMUXGroupPanel()
    {
        if (muxGroupPanel == null)
        {
            muxGroupPanel = new JPanel();
            muxGroupPanel.setName("MUXGroupPanel");
            muxGroupPanel.setLayout(new FlowLayout());
            getMUXGroupPanel().add(getMUXGroupLabel(), getMUXGroupLabel().getName());
            muxGroupPanel.add(getMUXGroupComboBox());
        }
        return muxGroupPanel;
    }

    /**
     * This method initializes overlappingSignalsLabel
     *
     * @return a JLabel
     */
    private JLabel getOverlappingSignalsLabel()
    {
        if (overlappingSignalsLabel == null)
        {
            overlappingSignalsLabel = new JLabel();
            overlappingSignalsLabel.setName("OverlappingSignalsLabel");
            overlappingSignalsLabel.setText(resGUI.getString("CANMessageStructure.Label.IsOverlapping"));
        }
        return overlappingSignalsLabel;
    }

    /**
     * This method initializes overlappingSmiley
     *
     * @return a JLabel
     */
    private JLabel getOverlappingSmiley()
    {
        if (overlappingSmiley == null)
        {
            overlappingSmiley = new JLabel();
            overlappingSmiley.setName("OverlappingSmiley");
            overlappingSmiley.setText("dummyText");
        }
        return overlappingSmiley;
    }

    /**
     * This method initializes multipleUsedSignalsLabel
     *
     * @return a JLabel
     */
    private JLabel getMultipleUsedSignalsLabel()
    {
        if (multipleUsedSignalsLabel == null)
        {
            multipleUsedSignalsLabel = new JLabel();
            multipleUsedSignalsLabel.setName("MultipleSignalLabel");
            multipleUsedSignalsLabel.setText(resGUI.getString("CANMessageStructure.Label.HasMultipleUsedSignals"));
        }
        return multipleUsedSignalsLabel;
    }

    /**
     * This method initializes multipleUsedSignalsSmiley
     *
     * @return a JLabel
     */
    private JLabel getMultipleUsedSignalSmiley()
    {
        if (multipleUsedSignalsSmiley == null)
        {
            multipleUsedSignalsSmiley = new JLabel();
            multipleUsedSignalsSmiley.setName("MultipleSignalSmiley");
            multipleUsedSignalsSmiley.setText("dummyText");
        }
        return multipleUsedSignalsSmiley;
    }

    /**
     * Must run after the signal panel exists, because one listener repaints signalTable through
     * the field. It runs before the bit order radio buttons are grouped and selected, so the
     * initial selection already reaches a listener.
     */
    private void initConnections()
    {
        /*
         * Sets the icons in the constraints button every time the
         * canMessageStructureTableModel changes.
         */
        getCANMessageStructureTableModel().addTableModelListener(new TableModelListener()
        {
            @Override
            public void tableChanged(TableModelEvent e)
            {
                // The three constraint icons are recomputed after every signal table change,
                // including edits that do not touch the position columns.
                setConstraintsButtonIcon();
            }
        });

        /*
         * Notifies the bitViewComboBoxModel every time the
         * canMessageStructureTableModel changes.
         */
        getCANMessageStructureTableModel().addTableModelListener(new TableModelListener()
        {
            @Override
            public void tableChanged(TableModelEvent e)
            {
                // Lets the MUX group combo model refresh its entries from the structure after any
                // signal change.
                getBitViewComboBoxModel1().messageStructureChanged();
            }
        });

        /*
         * Sets the cell renderer of the signalTable and repaints it.
         */
        getCANMessageStructureTableModel().addTableModelListener(new TableModelListener()
        {
            @Override
            public void tableChanged(TableModelEvent e)
            {
                // Renderers are set again on each event. A structural change can rebuild the
                // table's columns, which discards renderers set earlier.
                setMessageStructureTableCellRenderer();
                signalTable.repaint();
            }
        });

        /*
         * Sets the cell renderer and the row header of the bitViewTable.
         */
        getCANMessageStructureBitViewTableModel1().addTableModelListener(new TableModelListener()
        {
            @Override
            public void tableChanged(TableModelEvent e)
            {
                // Runs on every bit view model event, because the row header captures the row
                // count when it is built.
                setMessageStructureBitViewTableCellRendererAndRowHeaderView();
            }
        });

        /*
         * Selection of a chosen MUX group via the MUX group combo box.
         */
        getCANMessageStructureTableModel().addTableModelListener(new TableModelListener()
        {
            @Override
            public void tableChanged(TableModelEvent e)
            {
                // Reapplies the combo's current selection to the bit view model after each signal
                // change, so the bit view follows the combo even when the group list has changed.
                getCANMessageStructureBitViewTableModel1().setSelectedGroup(getMUXGroupComboBox().getSelectedItem());
            }
        });

        getMUXGroupComboBox().addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent e)
            {
                // Reacts to both the deselect and the select event. Each passes the item that is
                // selected at that moment.
                getCANMessageStructureBitViewTableModel1().setSelectedGroup(getMUXGroupComboBox().getSelectedItem());
            }
        });

        /*
         * The bit order of the bitViewTable is changed depending on which
         * radio button is selected.
         */
        getBitOrder0_to_7RadioButton().addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent e)
            {
                // Both buttons belong to one ButtonGroup. Each handler ignores DESELECTED events,
                // so switching buttons sets the bit order exactly once.
                setBitOrder_0_to_7(e);
            }
        });

        getBitOrder7_to_0RadioButton().addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent e)
            {
                setBitOrder_7_to_0(e);
            }
        });

        /*
         * Updates the calculated length of the message structure.
         */
        getCANMessageStructureTableModel().addTableModelListener(new TableModelListener()
        {
            @Override
            public void tableChanged(TableModelEvent e)
            {
                setCalculatedLength();
            }
        });

        /*
         * This listener sets a warning in the declaredLengthComment
         * label if the calculated length is larger than the declared length.
         */
        getCANMessageStructureTableModel().addTableModelListener(new TableModelListener()
        {
            @Override
            public void tableChanged(TableModelEvent e)
            {
                setAlertText();
            }
        });

        // Updates on each key release rather than on focus loss. Typing 1 and then 2 writes 1 and
        // then 12 to the structure, refreshes the alert after each key, and redraws the bit view
        // so the new length shows at once.
        getDeclaredLengthTextField().addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyReleased(KeyEvent e)
            {
                updateDeclaredLength();
                setAlertText();
                getCANMessageStructureBitViewTableModel1().fireTableDataChanged();
            }
        });

        // During construction the structure is null and this block is skipped. With a structure
        // bound, all three models receive it.
        if (getStructure() != null)
        {
            getCANMessageStructureTableModel().setMessageStructure(getStructure());
            getCANMessageStructureBitViewTableModel1().setMessageStructure(getStructure());
            getBitViewComboBoxModel1().setMessageStructure(getStructure());
        }
        // The combo gets its model only here, so MUX group selection events start once the
        // connections are in place.
        getMUXGroupComboBox().setModel(getBitViewComboBoxModel1());
        getBitViewTable().setModel(getCANMessageStructureBitViewTableModel1());
        // Rebuilds the bit view columns from the model just assigned to the table.
        getBitViewTable().createDefaultColumnsFromModel();
        // Does nothing during construction, because no structure is bound yet.
        updateDeclaredLength();
    }

    /**
     * This method initializes this
     */
    private void initialize()
    {
        setName("MessageStructureUI");
        setAutoscrolls(true);
        setBorder(BorderFactory.createTitledBorder(resGUI.getString("CANMessageStructure.Border.Property")));
        setCaption("Details");
        setPanelClassification(DETAILS);
        // One column and three content rows: the length panel at its preferred height, then the
        // signal panel and the bit view panel, which share any extra height in the ratio 0.9 to
        // 0.1.
        FormLayout layout = new FormLayout(new ColumnSpec[] { ColumnSpec.decode("fill:pref:grow(1.0)"), }, new RowSpec[] {
                FormFactory.PREF_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, RowSpec.decode("fill:pref:grow(0.9)"),
                FormFactory.RELATED_GAP_ROWSPEC, RowSpec.decode("fill:pref:grow(0.1)"), });
        setLayout(layout);
        add(getLengthPanel(), new CellConstraints(1, 1));
        add(getCanMessagePanelAddRemove(), new CellConstraints(1, 3));
        add(getCANMessageStructureBitViewPanel(), new CellConstraints(1, 5));
        initConnections();
        // Grouping the buttons makes them exclusive. Because the listeners already exist,
        // selecting 7 .. 0 here sets the bit view model to BITORDER_7_TO_0 at startup.
        getBitOrderButtonGroup().add(getBitOrder0_to_7RadioButton());
        getBitOrderButtonGroup().add(getBitOrder7_to_0RadioButton());
        getBitOrder7_to_0RadioButton().setSelected(true);
        getBitViewTable().getTableHeader().setReorderingAllowed(false);
        // The preferred viewport is 100 pixels wide and eight table rows high.
        getBitViewTable()
                .setPreferredScrollableViewportSize(
                        new Dimension(100, getBitViewTable().getRowHeight() * 8));
        // Gives the calculated length label the same text colour as editable text fields.
        getCalculatedLengthTextLabel().setForeground(UIManager.getColor("TextField.foreground"));
    }

    /**
     * Editors bound the position columns: column 1 to 1 through
     * MessageStructure.MAX_FRAME_LENGTH_BYTE, column 2 to 0 through 7, and column 3 to 0 through
     * 11999. setModel calls this on every bind and replaces the editors each time.
     */
    private void initializeTableWithCellEditors()
    {
        getSignalTable().setTableCellEditor(1,
                new BoundedIntegerCellEditor(1, MessageStructure.MAX_FRAME_LENGTH_BYTE));
        getSignalTable().setTableCellEditor(2,
                new BoundedIntegerCellEditor(0, 7));
        getSignalTable().setTableCellEditor(3,
                new BoundedIntegerCellEditor(0, 11999));
    }

    /**
     * {@inheritDoc}
     *
     * @see de.tellevo.swing.table.TableActions#removeRows(int[])
     */
    @Override
    public void removeRows(int[] rowIndexes)
    {
        // The row indexes are passed to the shared model unchanged.
        getCANMessageStructureTableModel().removeRows(rowIndexes);
    }

    /**
     * Sets the appropriate alert text in the declaredLengthErrorCommentLabel
     * depending on the prevailing cases.
     */
    public void setAlertText()
    {
        // An alert is shown only when both lengths are known and the declared length is strictly
        // smaller. Declared 4 with calculated 6 shows the alert, declared 8 with calculated 8
        // clears it, and a null length on either side also clears it.
        if (getStructure() != null
            &&
            getStructure().getDeclaredLength() != null
            && getStructure().getCalculatedLength() != null
            && getStructure().getDeclaredLength().intValue() < getStructure().getCalculatedLength().intValue())
        {
            ModelPanel.setAlertText(getDeclaredLengthErrorCommentLabel(),
                    resGUI.getString("CANMessageStructure.Label.DefinedLengthSmallerCalculatedLength"));
        }
        else
        {
            getDeclaredLengthErrorCommentLabel().setText(null);
        }
    }

    /**
     * Sets the bit order of the bitViewTable depending on which
     * radio button is selected.
     *
     * @param itemEvent the itemEvent of the bitOrder0_to_7RadioButton.
     */
    public void setBitOrder_0_to_7(ItemEvent itemEvent)
    {
        // Only the SELECTED event changes the order. The DESELECTED event that accompanies a
        // switch is ignored.
        if (itemEvent.getStateChange() == ItemEvent.SELECTED)
        {
            getCANMessageStructureBitViewTableModel1().setBitOrder(CANMessageStructureBitViewTableModel.BITORDER_0_TO_7);
        }
    }

    /**
     * Sets the bit order of the bitViewTable depending on which
     * radio button is selected.
     *
     * @param itemEvent the itemEvent of the bitOrder7_to_0RadioButton.
     */
    public void setBitOrder_7_to_0(ItemEvent itemEvent)
    {
        if (itemEvent.getStateChange() == ItemEvent.SELECTED)
        {
            getCANMessageStructureBitViewTableModel1().setBitOrder(CANMessageStructureBitViewTableModel.BITORDER_7_TO_0);
        }
    }

    /**
     * Sets the calculated length of the message structure.
     *
     * The calculation is done in MessageStructure.getCalculatedLength()
     */
    public void setCalculatedLength()
    {
        if (getStructure() != null)
        {
            // Appends a trailing space to the right-aligned text, so a calculated length of 6 is
            // shown as "6 ".
            getCalculatedLengthTextLabel().setText(getStructure().getCalculatedLength().toString() + " ");
        }
    }

    /**
     * Generates custom icons (Smilies) depending on whether the signals
     * overlap, are contiguous or are used multiple times.
     */
    public void setConstraintsButtonIcon()
    {
        if (getStructure() != null)
        {
            // Clearing the placeholder text leaves only the icon. All three checks are evaluated
            // against the configuration returned by UIController.getConfigurationRegistered.
            getOverlappingSmiley().setText(null);
            // Overlap is a failure, so true shows the red icon.
            if (getStructure().isOverlapping(UIController.getConfigurationRegistered()))
            {
                getOverlappingSmiley().setIcon(RED_SMILEY);
            }
            else
            {
                getOverlappingSmiley().setIcon(GREEN_SMILEY);
            }
            getContiguousSmiley().setText(null);
            // Contiguity is a success, so true shows the green icon.
            if (getStructure().isContiguous(UIController.getConfigurationRegistered()))
            {
                getContiguousSmiley().setIcon(GREEN_SMILEY);
            }
            else
            {
                getContiguousSmiley().setIcon(RED_SMILEY);
            }
            getMultipleUsedSignalSmiley().setText(null);
            // Green only when getMultipleUsedSignals returns an empty collection. A single entry
            // turns the icon red.
            if (getStructure().getMultipleUsedSignals(UIController.getConfigurationRegistered()).isEmpty())
            {
                getMultipleUsedSignalSmiley().setIcon(GREEN_SMILEY);
            }
            else
            {
                getMultipleUsedSignalSmiley().setIcon(RED_SMILEY);
            }
        }
    }

    /**
     * The field is assigned first, so every getter called afterwards sees the new structure. The
     * models, the length field and the trigger combo are then filled from it. The bit view model
     * receives the value even when it is null, and the alert and calculated length are refreshed
     * last.
     */
    private void setMessageStructure(MessageStructure pValue)
    {
        structure = pValue;
        setConstraintsButtonIcon();
        if (getStructure() != null)
        {
            getCANMessageStructureTableModel().setMessageStructure(getStructure());
            getBitViewComboBoxModel1().setMessageStructure(getStructure());
            getDeclaredLengthTextField().setValue(getStructure().getDeclaredLength());
            // Fires the combo's item listener. That listener compares the selection with the
            // structure's own value and so writes nothing back.
            getTriggerModeComboBox().setSelectedItem(getStructure().getTriggerMode());
        }
        // Unlike the other two models, this one is given the value outside the null check, so
        // binding null clears the bit view.
        getCANMessageStructureBitViewTableModel1().setMessageStructure(getStructure());
        // Caps the declared length at the largest frame length, matching the upper bound of the
        // column 1 cell editor.
        getDeclaredLengthTextField().setMaxValue(MessageStructure.MAX_FRAME_LENGTH_BYTE);
        setAlertText();
        setCalculatedLength();
    }

    /**
     * Sets a custom MessageStructureTableCellRenderer on the first four
     * columns of the signalTable.
     */
    public void setMessageStructureTableCellRenderer()
    {
        TableCellRenderer cellRenderer = CANMessageStructureTableCellRenderer.getInstance();
        TableColumnModel tableColumnModel = getSignalTable().getColumnModel();
        // Covers columns 0 to 3, so the signal table must have at least four columns.
        for (int i = 0; i < 4; i++)
        {
            tableColumnModel.getColumn(i).setCellRenderer(cellRenderer);
        }
    }

    /**
     * Sets a custom MessageStructureBitViewTableCellRenderer in the
     * bitViewTable. A rowHeaderList numbering the rows from 1 (with at least
     * 30 entries) is added to the bitViewScrollPane.
     */
    public void setMessageStructureBitViewTableCellRendererAndRowHeaderView()
    {
        TableCellRenderer messageStructureBitViewTableCellRenderer = CANMessageStructureBitViewTableCellRenderer.getInstance();
        TableColumnModel tableColumnModel = getBitViewTable().getColumnModel();
        // Every column of the bit view table gets the same renderer, however many columns the
        // model reports.
        for (int i = 0; i < getBitViewTable().getModel().getColumnCount(); i++)
        {
            tableColumnModel.getColumn(i).setCellRenderer(messageStructureBitViewTableCellRenderer);
        }

        ListModel lm = new AbstractListModel()
        {
            // The row count is captured once, when the list model is created. A later change to
            // the table model needs a new header, which the bit view listener builds.
            private final int rowCount = getCANMessageStructureBitViewTableModel1().getRowCount();

            @Override
            public int getSize()
            {
                // The header lists at least 30 entries. With 8 rows it shows 1 to 8 followed by 22
                // empty strings; with 40 rows it shows 1 to 40.
                return Math.max(rowCount, 30);
            }

            @Override
            public Object getElementAt(int index)
            {
                if (index < rowCount)
                    return index + 1;
                else
                    return "";
            }
        };
        JList rowHeader = new JList(lm);
        rowHeader.setFixedCellWidth(30);
        rowHeader.setName("rowHeaderList");
        // The header cells use the table's row height, so each number lines up with its table row.
        int cellHeight = getBitViewTable().getRowHeight();
        cellHeight = cellHeight + 0;
        rowHeader.setFixedCellHeight(cellHeight);
        rowHeader.setCellRenderer(RowHeaderRenderer.getInstance());
        // Replaces any row header set by an earlier call.
        getBitViewScrollPane().setRowHeaderView(rowHeader);
    }

    /**
     * Sets the MessageStructure for CANMessageStructureUIDetails,
     * updates the editable state of the declared length and
     * initializes the cell editors of the signal table.
     *
     * @param pStructure the MessageStructure
     */
    @Override
    public void setModel(Object pStructure)
    {
        // A value that is not a MessageStructure throws ClassCastException here. Null passes the
        // cast and clears only what setMessageStructure clears unconditionally.
        setMessageStructure((MessageStructure) pStructure);
        // Runs after the structure is stored, because the editability check reads the structure's
        // links and this panel's editable state.
        updateContent();
        initializeTableWithCellEditors();
    }

    /**
     * {@inheritDoc}
     *
     * @see de.evrirel.eedb.network.beansUI.ModelPanel#setFactory(de.evrirel.eedb.network.factory.Factory)
     */
    @Override
    public void setFactory(Factory factory)
    {
        super.setFactory(factory);
        // The signal table model gets the same factory. The table listener also reads it through
        // getFactory to register the configuration.
        getCANMessageStructureTableModel().setFactory(factory);
    }

    /**
     * This method initializes canMessagePanelAddRemove
     *
     * @return a PanelEditSignalPosition
     */
    protected PanelEditSignalPosition getCanMessagePanelAddRemove()
    {
        if (canMessagePanelAddRemove == null)
        {
            // Receives this panel as its owner. The signal table is placed in its scroll pane so
            // the add and remove buttons sit next to the table they act on.
            canMessagePanelAddRemove = new PanelEditSignalPosition(this);
            canMessagePanelAddRemove.setName("canMessagePanelAddRemove");
            canMessagePanelAddRemove.setClearSelection(false);
            canMessagePanelAddRemove.getScrollPane().setViewportView(getSignalTable());
            canMessagePanelAddRemove.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
            // Opens the same dialog as addRow, with the shared table model.
            canMessagePanelAddRemove.getAddButton().addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent pE)
                {
                    SignalListDialog dialog = new SignalListDialog(MainController.getDefaultParentStaticFrame(),
                            getFactory(), getCANMessageStructureTableModel());
                    dialog.open();
                }
            });
            canMessagePanelAddRemove.getRemoveButton().addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent pE)
                {
                    // Removes the rows that are currently selected, as returned by
                    // getSelectedSortedRows.
                    getCANMessageStructureTableModel().removeRows(getSignalTable().getSelectedSortedRows());
                }
            });
        }
        return canMessagePanelAddRemove;
    }

    /**
     * This method initializes signalTable
     *
     * @return a JNewSortingTable
     */
    protected JNewSortingTable getSignalTable()
    {
        if (signalTable == null)
        {
            signalTable = new JNewSortingTable(getCANMessageStructureTableModel());
            signalTable.setName("signalTable");
            // Columns 0 and 4 are passed as unchangeable. Columns 1 to 6 are sized to fit their
            // content.
            int[] unchangeableColumns = new int[] { 0, 4 };
            signalTable.setColumnSizeToFit(1, 2, 3, 4, 5, 6);
            signalTable.setUnchangeableColumns(unchangeableColumns);
            // A single toggle on a fresh row sorter sorts column 3 in ascending order.
            signalTable.getRowSorter().toggleSortOrder(3);
        }
        return signalTable;
    }

    private void updateContent()
    {
        if (structure == null)
            return;
        // vorlage is true when the structure has a target structure, and a true value blocks
        // editing of the length.
        boolean vorlage = structure.getTargetStructure() != null;
        // All conditions must hold: the panel is editable, there is no target structure, both PDU
        // constants are null, and the back target structure collection is null or empty. A single
        // back target structure is enough to lock the field.
        boolean canEditLength = isEditable() &&
                                !vorlage &&
                                structure.getStaticPDUConstant() == null &&
                                structure.getDynamicPDUConstant() == null &&
                (structure.getBackTargetStructures() == null || structure.getBackTargetStructures().isEmpty());
        getDeclaredLengthTextField().setEditable(canEditLength);
    }

    /**
     * {@inheritDoc}
     *
     * @see de.evrirel.eedb.network.beansUI.ModelPanel#configAssignmentChanged(java.lang.Object, java.lang.Object)
     */
    @Override
    protected void configAssignmentChanged(Object configurable, Object source)
    {
        super.configAssignmentChanged(configurable, source);
        // A change in configuration assignment can change which signals count, so the bit view
        // group and the indicators are refreshed.
        updateSignalContent();
    }

    /**
     * {@inheritDoc}
     *
     * @see de.evrirel.eedb.network.beansUI.ModelPanel#contextConfigChanged()
     */
    @Override
    protected void contextConfigChanged()
    {
        super.contextConfigChanged();
        // A context change can also change the panel's editability, so the length field is
        // rechecked before the signal views are refreshed.
        updateContent();
        updateSignalContent();
    }

    private void updateSignalContent()
    {
        // Reapplies the selected MUX group, redraws the signal table through updateUI, and
        // re-evaluates the three indicators against the registered configuration.
        getCANMessageStructureBitViewTableModel1().setSelectedGroup(getMUXGroupComboBox().getSelectedItem());
        getSignalTable().updateUI();
        setConstraintsButtonIcon();
    }

    /**
     * {@inheritDoc}
     *
     * @see de.evrirel.eedb.network.beansUI.ModelPanel#prepareCommit()
     */
    @Override
    protected void prepareCommit()
    {
        super.prepareCommit();
        // The ranges are adjusted only when a structure is bound and signal rows were added,
        // removed, or had a position column edited since the flag was last set.
        if (structure != null && signalsChanged)
        {
            structure.fixSubTransformationRanges(getFactory());
        }
    }

    /**
     * Selects a row with a given SignalPosition
     *
     * @param pSignalPosition the signal position to select; nothing happens if it is null
     */
    public void setSelectedSignalPosition(SignalPosition pSignalPosition)
    {
        if (pSignalPosition == null)
            return;
        // Scans the model rows in order and stops at the first entry for which isSame is true.
        // With no match, the current selection stays as it is.
        int rowCount = getCANMessageStructureTableModel().getRowCount();
        for (int i = 0; i < rowCount; i++)
        {
            SignalPosition tableEntry = getCANMessageStructureTableModel().getSignalPosition(i);
            if (pSignalPosition.isSame(tableEntry))
            {
                // Uses the field directly. The index passed is the position in the model's row
                // order.
                signalTable.setSelectedSortedRow(i);
                break;
            }
        }
    }
}
