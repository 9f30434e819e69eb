/*
 * Shows and edits the BAP settings of one AbstractBAPLsg as a captioned details panel. The panel
 * has a row of attribute fields, a constraint error list with a status icon, and three stacked
 * master-detail tables. setModel hands the Lsg to updateLsg, which loads the Lsg configuration
 * table, swaps in an A- or F-specific transfer function table, and fills the attribute fields.
 * Selecting an Lsg configuration row loads its BAP configurations into the second table, and
 * selecting a BAP configuration row loads its transfer functions into the third; each selection
 * also enables or disables the next table's Add button. Nearly every edit, add, remove or
 * selection change ends in setConstraintsButtonIcon, which re-runs the BAP constraint check and
 * refreshes the icon and error list. The dialogs for adding blocks, functions and messages read
 * objects through the factory given to setFactory, so it must be set before those buttons are
 * used.
 */
package de.evrirel.eedb.network.ui.most.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.most.AbstractBAPLsg;
import de.evrirel.eedb.network.businessobjects.most.AbstractBAPLsgConfig;
import de.evrirel.eedb.network.businessobjects.most.AbstractBAPTransferFunction;
import de.evrirel.eedb.network.businessobjects.most.BAPALsg;
import de.evrirel.eedb.network.businessobjects.most.BAPConfig;
import de.evrirel.eedb.network.businessobjects.most.BAPFBlock;
import de.evrirel.eedb.network.businessobjects.most.BAPFLsg;
import de.evrirel.eedb.network.businessobjects.most.BAPFunction;
import de.evrirel.eedb.network.businessobjects.most.BAPFunctionClassification;
import de.evrirel.eedb.network.businessobjects.most.constraints.ConstraintCheckResult;
import de.evrirel.eedb.network.errorhandling.ConstraintBundle;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.common.PanelAddRemove;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.most.renderer.ParameterConstraintListCellRenderer;
import de.evrirel.eedb.network.ui.most.subpanels.bap.AbstractBAPLsgTransferFunctionTableModel;
import de.evrirel.eedb.network.ui.most.subpanels.bap.BAPALsgTransferFunctionTableModel;
import de.evrirel.eedb.network.ui.most.subpanels.bap.BAPBapConfigTableModel;
import de.evrirel.eedb.network.ui.most.subpanels.bap.BAPFLsgTransferFunctionTableModel;
import de.evrirel.eedb.network.ui.most.subpanels.bap.BAPLsgConfigTableModel;
import de.tellevo.swing.table.DefaultTableWithUnchangeableColumnsCellRenderer;
import de.tellevo.swing.table.JNewSortingTable;
import de.tellevo.swing.table.SortableOverColumns;
import de.tellevo.swing.text.JIntegerValidatingField;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The grid has eight content rows. Row 1 holds the attribute panel and row 3 the error label,
 * error list and status icon. Rows 5 to 15 alternate separator and table for Lsg configurations,
 * BAP configurations and transfer functions. The three table rows grow in the ratio 0.3 : 0.7 :
 * 1.0, so extra height goes mostly to the transfer function table. Components are created lazily
 * by their getters and cached in the fields at the end of the class.
 */
public class BAPSgUIDetails extends CaptionPanel
{
    public BAPSgUIDetails()
    {
        super();
        setCaption(GUIResources.getBundle().getString("BAPLsg.TabPane.ConfigProtocol"));

        setBorder(Borders.DIALOG_BORDER);
        setPanelClassification(DETAILS);

        // Odd rows hold content and even rows are gaps. Row 3 has a fixed 40dlu height for the
        // error list, while rows 7, 11 and 15 take grow weights 0.3, 0.7 and 1.0. Column 3 is the
        // only growing column, so the wide components span all five columns.
        setLayout(new FormLayout(new ColumnSpec[] {
                ColumnSpec.decode("right:default"),
                FormFactory.RELATED_GAP_COLSPEC,
                ColumnSpec.decode("default:grow(1.0)"),
                FormFactory.RELATED_GAP_COLSPEC,
                FormFactory.DEFAULT_COLSPEC }, new RowSpec[] {
                FormFactory.DEFAULT_ROWSPEC,
                FormFactory.RELATED_GAP_ROWSPEC,
                RowSpec.decode("fill:40dlu"),
                FormFactory.PARAGRAPH_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC,
                FormFactory.RELATED_GAP_ROWSPEC,
                RowSpec.decode("fill:default:grow(0.3)"),
                FormFactory.PARAGRAPH_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC,
                FormFactory.RELATED_GAP_ROWSPEC,
                RowSpec.decode("fill:default:grow(0.7)"),
                FormFactory.PARAGRAPH_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC,
                FormFactory.RELATED_GAP_ROWSPEC,
                RowSpec.decode("fill:default:grow(1.0)") }));
        // Placement comes only from the CellConstraints, so the order of these add calls,
        // including the ones inside initialize, does not change where a component appears in the
        // grid. The status icon sits in column 5 of row 3, right of the error list in column 3,
        // with the error label top-aligned in column 1.
        add(getLsgConfigsSeparator(), new CellConstraints(1, 5, 5, 1));
        add(getLsgConfigurationPanelAddRemove(), new CellConstraints(1, 7, 5, 1, CellConstraints.FILL, CellConstraints.FILL));
        add(getBapConfigurationPanelAddRemove(), new CellConstraints(1, 11, 5, 1, CellConstraints.FILL, CellConstraints.FILL));
        add(getConstraintsSmileyLabel(), new CellConstraints(5, 3));
        add(getErrorLabel(), new CellConstraints(1, 3, CellConstraints.DEFAULT, CellConstraints.TOP));
        add(getConstraintsScrollPane(), new CellConstraints(3, 3, CellConstraints.FILL, CellConstraints.FILL));
        add(getBapConfigsSeparator(), new CellConstraints(1, 9, 5, 1));
        // initialize adds the transfer function panel in row 15 and its separator in row 13;
        // getTransferFunctionPanelAddRemove puts the plain placeholder table into its scroll pane
        // until updateLsg replaces it.
        initialize();
        add(getSgAttributsPanel(), new CellConstraints(1, 1, 5, 1));
    }

    /**
     * The argument is cast without a type check, so anything other than an AbstractBAPLsg throws
     * ClassCastException; the whole panel refresh then runs through setLsg and updateLsg.
     */
    public void setModel(Object pObject)
    {
        setLsg((AbstractBAPLsg) pObject);
    }

    /**
     * Builds the Add/Remove panel for the Lsg configuration table once. Remove deletes the
     * selected rows from the configuration model, or beeps when none are selected. Add appends
     * getLsg().getNewLsgConfig(), so an Lsg must have been set. Both buttons re-run the constraint
     * check afterwards.
     */
    public PanelAddRemove getLsgConfigurationPanelAddRemove()
    {
        if (lsgConfigurationPanelAddRemove == null)
        {
            lsgConfigurationPanelAddRemove = new PanelAddRemove();
            lsgConfigurationPanelAddRemove.setName("lsgConfigurationPanelAddRemove");
            lsgConfigurationPanelAddRemove.getRemoveButton().addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent pEvent)
                {
                    int[] rows = getLsgConfigurationSortingTable().getSelectedSortedRows();
                    if (rows.length > 0)
                    {
                        getConfigTableModel().removeRows(rows);
                        // Clears the error list selection before setConstraintsButtonIcon refills
                        // the list with new data.
                        getConstraintsList().clearSelection();
                        setConstraintsButtonIcon();
                    } else
                    {
                        java.awt.Toolkit.getDefaultToolkit().beep();
                    }
                    // This refresh runs on both branches, so the icon is also re-evaluated after
                    // the beep for an empty selection.
                    setConstraintsButtonIcon();
                }
            });
            lsgConfigurationPanelAddRemove.getAddButton().addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent pEvent)
                {
                    getConfigTableModel().addRow(getLsg().getNewLsgConfig());
                    setConstraintsButtonIcon();
                }
            });

            lsgConfigurationPanelAddRemove.getScrollPane().setViewportView(getLsgConfigurationSortingTable());
        }
        return lsgConfigurationPanelAddRemove;
    }

    /**
     * Row selection here drives the rest of the panel: configSelectionChanged loads the selected
     * configuration into the BAP configuration table and narrows the constraint check to it.
     * Columns 1 and 2 are capped at 150 and 100 pixels. With AUTO_RESIZE_LAST_COLUMN, any width
     * change is absorbed by the last column only.
     */
    public JNewSortingTable getLsgConfigurationSortingTable()
    {
        if (lsgConfigurationSortingTable == null)
        {
            lsgConfigurationSortingTable = new JNewSortingTable();
            lsgConfigurationSortingTable.setName("lsgConfigurationSortingTable");
            lsgConfigurationSortingTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
            lsgConfigurationSortingTable.setModel(getConfigTableModel());
            lsgConfigurationSortingTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
            {
                public void valueChanged(ListSelectionEvent pEvent)
                {
                    configSelectionChanged(pEvent);
                }
            });

            // Column indexes here are positions in the column model, which setModel has just built
            // from getConfigTableModel, so this block must stay after setModel.
            TableColumnModel columnModel = lsgConfigurationSortingTable.getColumnModel();
            TableColumn column;
            column = columnModel.getColumn(1);
            column.setMaxWidth(150);
            column.setPreferredWidth(150);

            column = columnModel.getColumn(2);
            column.setMaxWidth(100);
            column.setPreferredWidth(100);
        }
        return lsgConfigurationSortingTable;
    }

    /**
     * Builds the BAP configuration Add/Remove panel once. Remove deletes the selected rows from
     * the BAP configuration model, or beeps on an empty selection. Add starts disabled and is
     * enabled by configSelectionChanged while an Lsg configuration row is selected.
     */
    public PanelAddRemove getBapConfigurationPanelAddRemove()
    {
        if (bapConfigurationPanelAddRemove == null)
        {
            bapConfigurationPanelAddRemove = new PanelAddRemove();
            bapConfigurationPanelAddRemove.setName("bapConfigurationPanelAddRemove");
            bapConfigurationPanelAddRemove.getRemoveButton().addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent pEvent)
                {
                    int[] rows = getBapConfigurationSortingTable().getSelectedSortedRows();
                    if (rows.length > 0)
                    {
                        getBapConfigTableModel().removeRows(rows);
                        setConstraintsButtonIcon();
                    } else
                    {
                        java.awt.Toolkit.getDefaultToolkit().beep();
                    }
                }
            });

            bapConfigurationPanelAddRemove.getAddButton().setEnabled(false);
            bapConfigurationPanelAddRemove.getAddButton().addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent pEvent)
                {
                    // Add checks again for a selected Lsg configuration row, beeping and doing
                    // nothing without one.
                    int[] rows = getLsgConfigurationSortingTable().getSelectedSortedRows();
                    if (rows.length == 0)
                    {
                        java.awt.Toolkit.getDefaultToolkit().beep();
                        return;
                    }
                    // The dialog offers BAPFBlock objects through the factory with multiple
                    // selection; cancelling leaves the configuration unchanged.
                    ElementListDialog dialog = new ElementListDialog(
                            getFactory(),
                            BAPFBlock.class,
                            ListSelectionModel.MULTIPLE_INTERVAL_SELECTION,
                            false);
                    dialog.open();
                    if (dialog.hasBeenCanceled())
                    {
                        return;
                    }
                    Collection bapBlocks = dialog.getSelectedObjects();

                    // The target is the configuration last pushed into the BAP configuration model
                    // by configSelectionChanged; it is not re-read from the table selection.
                    AbstractBAPLsgConfig selectedLsgConfig = getBapConfigTableModel().getLsgConfig();
                    Iterator it = bapBlocks.iterator();
                    while (it.hasNext())
                    {
                        // Each chosen block passes through registerObject. For every block a new
                        // BAPConfig is created on the Lsg configuration, bound to the block with
                        // resetBAPFBlock and appended as a table row, so choosing three blocks
                        // adds three rows.
                        BAPFBlock bapBlock = (BAPFBlock) getFactory().registerObject(it.next());
                        BAPConfig bapConfig = selectedLsgConfig.addBapConfig();
                        bapConfig.resetBAPFBlock(bapBlock);
                        getBapConfigTableModel().addRow(bapConfig);
                    }
                    setConstraintsButtonIcon();
                }
            });
            bapConfigurationPanelAddRemove.getScrollPane().setViewportView(getBapConfigurationSortingTable());
        }
        return bapConfigurationPanelAddRemove;
    }

    /**
     * The anonymous subclass makes each cell edit that JTable commits through setValueAt also
     * refresh the constraint state. The column index is passed through convertColumnIndexToModel
     * before it reaches the superclass.
     */
    public JNewSortingTable getBapConfigurationSortingTable()
    {
        if (bapConfigurationSortingTable == null)
        {
            bapConfigurationSortingTable = new JNewSortingTable()
            {
                public void setValueAt(Object pValue, int pRow, int pColumn)
                {
                    super.setValueAt(pValue, pRow, convertColumnIndexToModel(pColumn));
                    setConstraintsButtonIcon();
                }
            };

            bapConfigurationSortingTable.setName("bapConfigurationSortingTable");
            bapConfigurationSortingTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
            {
                public void valueChanged(ListSelectionEvent pEvent)
                {
                    bapConfigSelectionChanged(pEvent);
                }
            });
            bapConfigurationSortingTable.setModel(getBapConfigTableModel());
            bapConfigurationSortingTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
            // Integer columns get this renderer in place of the table's default one.
            DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
            renderer.setAlignmentX(1.00f);
            bapConfigurationSortingTable.setDefaultRenderer(Integer.class, renderer);

            // Columns 1 to 6 are each capped at 80 pixels. As with the configuration table, this
            // must follow setModel so that those columns exist.
            TableColumnModel columnModel = bapConfigurationSortingTable.getColumnModel();
            TableColumn column;
            column = columnModel.getColumn(1);
            column.setMaxWidth(80);
            column.setPreferredWidth(80);
            column = columnModel.getColumn(2);
            column.setMaxWidth(80);
            column.setPreferredWidth(80);
            column = columnModel.getColumn(3);
            column.setMaxWidth(80);
            column.setPreferredWidth(80);
            column = columnModel.getColumn(4);
            column.setMaxWidth(80);
            column.setPreferredWidth(80);
            column = columnModel.getColumn(5);
            column.setMaxWidth(80);
            column.setPreferredWidth(80);
            column = columnModel.getColumn(6);
            column.setMaxWidth(80);
            column.setPreferredWidth(80);
        }
        return bapConfigurationSortingTable;
    }

    /**
     * The placeholder text shows only until the first setConstraintsButtonIcon call, which clears
     * the text and sets an icon.
     */
    protected JLabel getConstraintsSmileyLabel()
    {
        if (constraintsSmileyLabel == null)
        {
            constraintsSmileyLabel = new JLabel();
            constraintsSmileyLabel.setText("dummyText");
        }
        return constraintsSmileyLabel;
    }

    protected JLabel getErrorLabel()
    {
        if (errorLabel == null)
        {
            errorLabel = new JLabel();
            errorLabel.setText(GUIResources.getBundle().getString("MOSTFunction.Label.Errors"));
        }

        return errorLabel;
    }

    /**
     * Re-runs checkConstraints and shows the red icon when the result has errors and the green one
     * otherwise. The error list is then replaced with the localized messages from
     * ConstraintBundle. The label text is cleared first so only the icon is shown.
     */
    public void setConstraintsButtonIcon()
    {
        ConstraintCheckResult result = checkConstraints();
        getConstraintsSmileyLabel().setText(null);
        if (result.hasErrors())
        {
            getConstraintsSmileyLabel().setIcon(RED_SMILEY);
        } else
        {
            getConstraintsSmileyLabel().setIcon(GREEN_SMILEY);
        }
        getConstraintsList().setListData(result.getErrors(ConstraintBundle.getBundle()).toArray());
    }

    /**
     * The check's scope follows the selection. With an Lsg configuration row selected, only that
     * configuration is checked; otherwise checkBAPConstraints runs on the whole Lsg, which must
     * then be set. Both paths build a fresh ConstraintCheckResult, so results do not carry over
     * between calls.
     */
    public ConstraintCheckResult checkConstraints()
    {
        AbstractBAPLsgConfig selectedConfig = getSelectedLsgConfig();
        if (selectedConfig != null)
        {
            return checkConstraints(selectedConfig);
        } else
        {
            ConstraintCheckResult result = new ConstraintCheckResult();
            getLsg().checkBAPConstraints(result);
            return result;
        }
    }

    /**
     * Any negative row means no selection and gives null; a selected row is resolved through
     * getConfig on the configuration model.
     */
    public AbstractBAPLsgConfig getSelectedLsgConfig()
    {
        int row = getLsgConfigurationSortingTable().getSelectedSortedRow();
        if (row >= 0)
        {
            return getConfigTableModel().getConfig(row);
        } else
        {
            return null;
        }
    }

    /**
     * Protected, so a subclass can change how a single selected configuration is checked.
     */
    protected ConstraintCheckResult checkConstraints(AbstractBAPLsgConfig pSelectedConfig)
    {
        ConstraintCheckResult result = new ConstraintCheckResult();
        pSelectedConfig.checkBAPConstraints(result);
        return result;
    }

    protected BAPLsgConfigTableModel getConfigTableModel()
    {
        if (configTableModel == null)
        {
            configTableModel = new BAPLsgConfigTableModel();
        }
        return configTableModel;
    }

    /**
     * The zero preferred height leaves the height to row 3's fixed 40dlu spec, and the small
     * preferred width lets the growing column 3 decide the width.
     */
    protected JScrollPane getConstraintsScrollPane()
    {
        if (constraintsScrollPane == null)
        {
            constraintsScrollPane = new JScrollPane();
            constraintsScrollPane.setName("constraintsScrollPane");
            constraintsScrollPane.setPreferredSize(new java.awt.Dimension(50, 0));
            constraintsScrollPane.setAutoscrolls(true);
            constraintsScrollPane.setViewportView(getConstraintsList());
        }
        return constraintsScrollPane;
    }

    /**
     * Two visible rows suit the short error area. With setVerifyInputWhenFocusTarget(false),
     * clicking the list does not run the InputVerifier of the component that currently has focus.
     */
    protected JList getConstraintsList()
    {
        if (constraintsList == null)
        {
            constraintsList = new JList();
            constraintsList.setName("constraintsList");
            constraintsList.setVerifyInputWhenFocusTarget(false);
            constraintsList.setVisibleRowCount(2);
            constraintsList.setCellRenderer(new ParameterConstraintListCellRenderer());
        }
        return constraintsList;
    }

    public AbstractBAPLsg getLsg()
    {
        return lsg;
    }

    /**
     * The reference is stored before updateLsg, whose steps all read it back through getLsg.
     */
    protected void setLsg(AbstractBAPLsg pLsg)
    {
        lsg = pLsg;
        updateLsg();
    }

    /**
     * Order matters here. The configuration model gets the Lsg first, then a new A or F transfer
     * function table is built and given the matching model. An Lsg of neither kind keeps whatever
     * table the field already holds. Column widths and editors are applied only after setModel,
     * because setModel rebuilds the table's columns and would drop editors set earlier. The
     * constraint check runs before the attribute fields are filled.
     */
    protected void updateLsg()
    {
        getConfigTableModel().setLsg(getLsg());
        if (getLsg() instanceof BAPALsg)
        {
            transferFunctionSortingTable = getAlsgTransferFunctionSortingTable();
        } else if (getLsg() instanceof BAPFLsg)
        {
            transferFunctionSortingTable = getFlsgTransferFunctionSortingTable();
        }

        // getTransferFunctionTableModel builds a new model here when the Lsg kind differs from the
        // current model's kind.
        transferFunctionSortingTable.setModel(getTransferFunctionTableModel());
        // The new table replaces the old one in the transfer panel's scroll pane, so only the
        // latest table is shown.
        getTransferFunctionPanelAddRemove().getScrollPane().setViewportView(getTransferFunctionSortingTable());
        setColumnWidthAndEditors();

        setConstraintsButtonIcon();

        //execute specific configuration stuff
        getVersionComboBox().setSelectedItem(getLsg().getBapVersion());
        // Setting the version combo fires its item listener when the selection changes, which
        // writes the version back into the Lsg. The key listeners of the text fields do not fire
        // on setValue or setText, so these lines do not write back.
        getTaskTimeField().setValue(getLsg().getBapTaskTime());
        getRxRingBufferField().setValue(getLsg().getBapRxRingBufferSize());
        // On a non-editable combo box, setSelectedItem with a value that is not among the items
        // leaves the selection unchanged; with the empty item list from getSgTypeValues the stored
        // SG type is not shown.
        getSgTypeComboBox().setSelectedItem(getLsg().getBapSGType());
        getCanIncludeFileField().setText(getLsg().getBapCANIncludeFile());
    }

    /**
     * Builds a new F-variant table on every call, stores it in the shared field and returns it.
     * Nothing is cached, so each updateLsg for an F Lsg discards the previous table and its
     * listeners. The overrides below read the transfer function behind each row to choose editor
     * and renderer cell by cell; column 6 is tied to isUnclassifiedMethod and column 7 to
     * isUnclassifiedProperty.
     */
    public JNewSortingTable getFlsgTransferFunctionSortingTable()
    {
        transferFunctionSortingTable = new JNewSortingTable()
        {
            public void setValueAt(Object aValue, int row, int column)
            {
                super.setValueAt(aValue, row, convertColumnIndexToModel(column));
                setConstraintsButtonIcon();
            }

            // Returning null makes JTable.editCellAt refuse the edit, so a null editor locks the
            // cell. Column 6 is locked for functions with a classification that is not an
            // unclassified method, and column 7 likewise for the property case. Functions without
            // a classification stay editable.
            public TableCellEditor getCellEditor(int row, int column)
            {
                AbstractBAPTransferFunction methodProperty = getFunctionAtRow(row);
                BAPFunctionClassification classification = (BAPFunctionClassification) methodProperty.getFunction().getFunctionClassification();

                if ((column == 6) &&
                        (classification != null) &&
                        !classification.isUnclassifiedMethod())
                {
                    return null;
                } else if ((column == 7) &&
                        (classification != null) &&
                        !classification.isUnclassifiedProperty())
                {
                    return null;
                } else if (column == 4)
                {
                    // ARRAY_DATATYPES is the default choice. Because the cache check comes last, a
                    // cache function that is not sending gets VOID_DATATYPES even where the EXT
                    // choice applied before it. A new two-click combo editor is built on each
                    // call.
                    String[] types = AbstractBAPTransferFunction.ARRAY_DATATYPES;
                    // As in the checks above, a function without a classification is treated like
                    // an unclassified one here.
                    if (classification == null || classification.isUnclassified())
                    {
                        types = AbstractBAPTransferFunction.EXT_DATATYPES;
                    }
                    if (classification != null && classification.isCache() && !methodProperty.isSending())
                    {
                        types = AbstractBAPTransferFunction.VOID_DATATYPES;
                    }
                    DefaultCellEditor editor = new DefaultCellEditor(new JComboBox(types));
                    editor.setClickCountToStart(2);
                    return editor;
                } else
                {
                    // Other columns use the column's own editor, which setColumnWidthAndEditors
                    // sets for columns 2 and 3, or else the default editor for the column class.
                    TableColumn tableColumn = getColumnModel().getColumn(column);
                    TableCellEditor editor = tableColumn.getCellEditor();
                    if (editor == null)
                    {
                        editor = getDefaultEditor(getColumnClass(column));
                    }
                    return editor;
                }
            }

            // Locked cells in columns 6 and 7 get foreground and background both set to the panel
            // background colour, so their value is hidden and the cell blends into the panel.
            // Column 1 shows the transfer function's messages as a tooltip when it has any.
            public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
            {
                Component c = super.prepareRenderer(renderer, row, column);
                AbstractBAPTransferFunction methodProperty = getFunctionAtRow(row);
                BAPFunctionClassification classification = (BAPFunctionClassification) methodProperty.getFunction().getFunctionClassification();

                if ((column == 7) &&
                        (classification != null) &&
                        !classification.isUnclassifiedProperty())
                {
                    c.setForeground(UIManager.getColor("Panel.background"));
                    c.setBackground(UIManager.getColor("Panel.background"));

                }
                if ((column == 6) &&
                        (classification != null) &&
                        !classification.isUnclassifiedMethod())
                {
                    c.setForeground(UIManager.getColor("Panel.background"));
                    c.setBackground(UIManager.getColor("Panel.background"));
                }

                if ((column == 1) && !methodProperty.getMessages().isEmpty())
                {
                    ((DefaultTableCellRenderer) c).setToolTipText(methodProperty.getMessagesString());
                }

                return c;
            }

            // Column 7 uses the Boolean check box renderer only for functions classified as an
            // unclassified property. All other cells, including column 7 without a classification,
            // get a new DefaultTableWithUnchangeableColumnsCellRenderer on each call.
            public TableCellRenderer getCellRenderer(int row, int column)
            {
                AbstractBAPTransferFunction methodProperty = getFunctionAtRow(row);
                BAPFunctionClassification classification = (BAPFunctionClassification) methodProperty.getFunction().getFunctionClassification();

                if ((column == 7) &&
                        (classification != null) &&
                        classification.isUnclassifiedProperty())
                {
                    return getDefaultRenderer(Boolean.class);
                } else
                {
                    return new DefaultTableWithUnchangeableColumnsCellRenderer();
                }
            }
        };

        transferFunctionSortingTable.setName("flsgTransferFunctionSortingTable");
        transferFunctionSortingTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        // Single selection means Remove deletes at most one transfer function at a time in F
        // tables.
        transferFunctionSortingTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        transferFunctionSortingTable
                .addMouseListener(
                        new MouseAdapter()
                        {
                            // A double click while the selected column is 1 opens the message
                            // dialog through addMessage; the test uses the table's selected
                            // column, not the clicked point.
                            public void mouseClicked(MouseEvent e)
                            {
                                if ((e.getClickCount() == 2) &&
                                        (transferFunctionSortingTable.getSelectedColumn() == 1))
                                {
                                    addMessage(e);
                                }
                            }
                        });

        return transferFunctionSortingTable;
    }

    protected JNewSortingTable getTransferFunctionSortingTable()
    {
        if (transferFunctionSortingTable == null)
        {
            transferFunctionSortingTable = new JNewSortingTable();
            transferFunctionSortingTable.setName("transferFunctionSortingTable");
        }
        return transferFunctionSortingTable;
    }

    /**
     * Builds a new A-variant table on every call in the same way as the F variant. Here column 8
     * is tied to isUnclassifiedProperty, and no column is locked by the method classification.
     * Multiple rows can be selected, so Remove can delete several transfer functions at once.
     */
    public JNewSortingTable getAlsgTransferFunctionSortingTable()
    {
        transferFunctionSortingTable = new JNewSortingTable()
        {
            public void setValueAt(Object pValue, int pRow, int pColumn)
            {
                super.setValueAt(pValue, pRow, convertColumnIndexToModel(pColumn));
                setConstraintsButtonIcon();
            }

            // Column 8 is locked by a null editor for functions with a classification that is not
            // an unclassified property.
            public TableCellEditor getCellEditor(int row, int column)
            {
                AbstractBAPTransferFunction methodProperty = getFunctionAtRow(row);
                BAPFunctionClassification classification = (BAPFunctionClassification) methodProperty.getFunction().getFunctionClassification();

                if ((column == 8) &&
                        (classification != null) &&
                        !classification.isUnclassifiedProperty())
                {
                    return null;
                } else if (column == 4)
                {
                    // ARRAY_DATATYPES is the default, EXT_DATATYPES applies with no classification
                    // or an unclassified one, and VOID_DATATYPES applies to a cache function that
                    // is sending. As the last check, the VOID choice overrides the others.
                    String[] types = AbstractBAPTransferFunction.ARRAY_DATATYPES;
                    if (classification == null || classification.isUnclassified())
                    {
                        types = AbstractBAPTransferFunction.EXT_DATATYPES;
                    }

                    if (classification != null && classification.isCache() && methodProperty.isSending())
                    {
                        types = AbstractBAPTransferFunction.VOID_DATATYPES;
                    }

                    DefaultCellEditor editor = new DefaultCellEditor(new JComboBox(types));
                    editor.setClickCountToStart(2);
                    return editor;
                } else
                {
                    TableColumn tableColumn = getColumnModel().getColumn(column);
                    TableCellEditor editor = tableColumn.getCellEditor();
                    if (editor == null)
                    {
                        editor = getDefaultEditor(getColumnClass(column));
                    }
                    return editor;
                }
            }

            // Locked column 8 cells get panel-coloured text on a panel-coloured background so
            // their value is hidden. Column 1 carries the message list as a tooltip.
            public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
            {
                Component c = super.prepareRenderer(renderer, row, column);

                AbstractBAPTransferFunction methodProperty = getFunctionAtRow(row);
                BAPFunctionClassification classification = (BAPFunctionClassification) methodProperty.getFunction().getFunctionClassification();

                if ((column == 8) &&
                        (classification != null) &&
                        !classification.isUnclassifiedProperty())
                {
                    c.setBackground(UIManager.getColor("Panel.background"));
                    c.setForeground(UIManager.getColor("Panel.background"));
                }

                if ((column == 1) && !methodProperty.getMessages().isEmpty())
                {
                    ((DefaultTableCellRenderer) c).setToolTipText(methodProperty.getMessagesString());
                }

                return c;
            }

            // Column 8 uses the Boolean renderer only for unclassified property functions; every
            // other cell gets a fresh unchangeable-columns renderer.
            public TableCellRenderer getCellRenderer(int row, int column)
            {
                AbstractBAPTransferFunction methodProperty = getFunctionAtRow(row);
                BAPFunctionClassification classification = (BAPFunctionClassification) methodProperty.getFunction().getFunctionClassification();

                if ((column == 8) &&
                        (classification != null) &&
                        classification.isUnclassifiedProperty())
                {
                    return getDefaultRenderer(Boolean.class);
                } else
                {
                    return new DefaultTableWithUnchangeableColumnsCellRenderer();
                }
            }
        };

        transferFunctionSortingTable.setName("alsgTransferFunctionSortingTable");
        transferFunctionSortingTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        transferFunctionSortingTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        transferFunctionSortingTable
                .addMouseListener(
                        new MouseAdapter()
                        {
                            // Same double-click rule as the F table: the selected column must be
                            // 1.
                            public void mouseClicked(MouseEvent e)
                            {
                                if ((e.getClickCount() == 2) &&
                                        (transferFunctionSortingTable.getSelectedColumn() == 1))
                                {
                                    addMessage(e);
                                }
                            }
                        });

        return transferFunctionSortingTable;
    }

    /**
     * Applies per-column layout after each table rebuild and does nothing until an Lsg is set. For
     * A tables columns 2 to 8, and for F tables columns 2 to 7, are passed to sizeWidthToFit.
     */
    private void setColumnWidthAndEditors()
    {
        if (getLsg() != null)
        {
            if (getLsg() instanceof BAPALsg)
            {
                TableColumnModel columnModel = transferFunctionSortingTable.getColumnModel();
                TableColumn column;
                column = columnModel.getColumn(2); // Sender
                column.sizeWidthToFit();
                column = columnModel.getColumn(3); // Segment
                column.sizeWidthToFit();
                column = columnModel.getColumn(4); // Data Type
                column.sizeWidthToFit();
                column = columnModel.getColumn(5);
                column.sizeWidthToFit();
                column = columnModel.getColumn(6);
                column.sizeWidthToFit();
                column = columnModel.getColumn(7);
                column.sizeWidthToFit();
                column = columnModel.getColumn(8);
                column.sizeWidthToFit();
            } else if (getLsg() instanceof BAPFLsg)
            {
                TableColumnModel columnModel = transferFunctionSortingTable.getColumnModel();
                TableColumn column;
                column = columnModel.getColumn(2); // Sender
                column.sizeWidthToFit();
                column = columnModel.getColumn(3); // Segment
                column.sizeWidthToFit();
                column = columnModel.getColumn(4); // Data Type
                column.sizeWidthToFit();
                column = columnModel.getColumn(5);
                column.sizeWidthToFit();
                column = columnModel.getColumn(6);
                column.sizeWidthToFit();
                column = columnModel.getColumn(7);
                column.sizeWidthToFit();
            }

            // Both kinds give columns 2 and 3 two-click combo editors over SENDER_TYPES and
            // SEGMENT_TYPES. Column 4 gets no editor here because getCellEditor builds its combo
            // per row. These editors must be set after setModel, since setModel recreates the
            // columns.
            if (getLsg() instanceof BAPALsg)
            {
                TableColumnModel model = transferFunctionSortingTable.getColumnModel();
                DefaultCellEditor editor = new DefaultCellEditor(new JComboBox(AbstractBAPTransferFunction.SENDER_TYPES));
                editor.setClickCountToStart(2);
                model.getColumn(2).setCellEditor(editor);
                editor = new DefaultCellEditor(new JComboBox(AbstractBAPTransferFunction.SEGMENT_TYPES));
                editor.setClickCountToStart(2);
                model.getColumn(3).setCellEditor(editor);

            } else if (getLsg() instanceof BAPFLsg)
            {
                TableColumnModel model = transferFunctionSortingTable.getColumnModel();
                DefaultCellEditor editor = new DefaultCellEditor(new JComboBox(AbstractBAPTransferFunction.SENDER_TYPES));
                editor.setClickCountToStart(2);
                model.getColumn(2).setCellEditor(editor);
                editor = new DefaultCellEditor(new JComboBox(AbstractBAPTransferFunction.SEGMENT_TYPES));
                editor.setClickCountToStart(2);
                model.getColumn(3).setCellEditor(editor);
            }
        }
    }

    protected AbstractBAPLsgTransferFunctionTableModel getTransferFunctionTableModel()
    {
        // The model is created for the Lsg kind that is current and is created anew when an Lsg
        // of the other kind is set. If the Lsg is neither an A nor an F kind, the model stays null
        // and the listener line fails.
        if (getLsg() != null && (transferFunctionTableModel == null
                || (getLsg() instanceof BAPALsg && !(transferFunctionTableModel instanceof BAPALsgTransferFunctionTableModel))
                || (getLsg() instanceof BAPFLsg && !(transferFunctionTableModel instanceof BAPFLsgTransferFunctionTableModel))))
        {
            if (getLsg() instanceof BAPALsg)
            {
                transferFunctionTableModel = new BAPALsgTransferFunctionTableModel();
            } else if (getLsg() instanceof BAPFLsg)
            {
                transferFunctionTableModel = new BAPFLsgTransferFunctionTableModel();
            }
            // The listener is attached only when a model is newly built, so each model gets one
            // listener, and any change to its rows refreshes the constraint state.
            transferFunctionTableModel.addTableModelListener(new TableModelListener()
            {
                public void tableChanged(TableModelEvent pEvent)
                {
                    setConstraintsButtonIcon();
                }
            });
        }
        // With no Lsg set, the current model is returned unchanged, which is null before the first
        // setLsg.
        return transferFunctionTableModel;
    }

    protected BAPBapConfigTableModel getBapConfigTableModel()
    {
        if (bapConfigTableModel == null)
        {
            bapConfigTableModel = new BAPBapConfigTableModel();
        }
        return bapConfigTableModel;
    }

    /**
     * Events whose value is still adjusting are skipped, so a drag selection triggers one reload
     * at its end. With a row selected, the BAP configuration Add button copies the enabled state
     * of the Lsg configuration Add button, and the BAP configuration model gets that row's
     * configuration. With no row selected, Add is disabled and the model's configuration is set to
     * null. The refresh afterwards uses the new selection scope.
     */
    public void configSelectionChanged(ListSelectionEvent pListSelectionEvent)
    {
        if (!pListSelectionEvent.getValueIsAdjusting())
        {
            int row = getLsgConfigurationSortingTable().getSelectedSortedRow();
            if (row >= 0)
            {
                getBapConfigurationPanelAddRemove().getAddButton().setEnabled(getLsgConfigurationPanelAddRemove().getAddButton().isEnabled());
                getBapConfigTableModel().setLsgConfig(getConfigTableModel().getConfig(row));
            } else
            {
                getBapConfigurationPanelAddRemove().getAddButton().setEnabled(false);
                getBapConfigTableModel().setLsgConfig(null);
            }
            setConstraintsButtonIcon();
        }
    }

    /**
     * Same pattern one level down. The transfer function Add button copies the BAP configuration
     * Add button's state, so it follows the chain of Add buttons above it. The transfer function
     * model gets the selected BAPConfig, or null when no row is selected.
     */
    public void bapConfigSelectionChanged(ListSelectionEvent pListSelectionEvent)
    {
        if (!pListSelectionEvent.getValueIsAdjusting())
        {
            int row = getBapConfigurationSortingTable().getSelectedSortedRow();
            if (row >= 0)
            {
                getTransferFunctionPanelAddRemove().getAddButton().setEnabled(getBapConfigurationPanelAddRemove().getAddButton().isEnabled());
                getTransferFunctionTableModel().setBAPConfig(getBapConfigTableModel().getBapConfig(row));
            } else
            {
                getTransferFunctionPanelAddRemove().getAddButton().setEnabled(false);
                getTransferFunctionTableModel().setBAPConfig(null);
            }
            setConstraintsButtonIcon();
        }
    }

    protected JComponent getBapConfigsSeparator()
    {
        if (bapConfigsSeparator == null)
        {
            bapConfigsSeparator = DefaultComponentFactory.getInstance().createSeparator(GUIResources.getBundle().getString("BAPLsg.Label.BapConfig"));
            bapConfigsSeparator.setName("bapConfigsSeparator");
        }
        return bapConfigsSeparator;
    }

    protected JComponent getLsgConfigsSeparator()
    {
        if (lsgConfigsSeparator == null)
        {
            lsgConfigsSeparator = DefaultComponentFactory.getInstance().createSeparator(GUIResources.getBundle().getString("BAPLsg.Label.Config"));
            lsgConfigsSeparator.setName("lsgConfigsSeparator");
        }
        return lsgConfigsSeparator;
    }

    /**
     * Only the Lsg configuration model receives the factory here; the dialogs in this class read
     * it through getFactory.
     */
    public void setFactory(Factory pFactory)
    {
        super.setFactory(pFactory);
        getConfigTableModel().setFactory(pFactory);
    }

    private void initialize()
    {
        add(getTransferFunctionPanelAddRemove(), new CellConstraints(1, 15, 5, 1));
        add(getBapTransfersSeparator(), new CellConstraints(1, 13, 5, 1));
    }

    /**
     * Add starts disabled and is enabled by bapConfigSelectionChanged. Both buttons delegate to
     * addTransfer and removeTransfer and then refresh the constraint state once more.
     */
    protected PanelAddRemove getTransferFunctionPanelAddRemove()
    {
        if (transferFunctionPanelAddRemove == null)
        {
            transferFunctionPanelAddRemove = new PanelAddRemove();
            transferFunctionPanelAddRemove.setName("transferFunctionPanelAddRemove");
            transferFunctionPanelAddRemove.getRemoveButton().addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent pEvent)
                {
                    removeTransfer(pEvent);
                    setConstraintsButtonIcon();
                }
            });
            transferFunctionPanelAddRemove.getAddButton().setEnabled(false);
            transferFunctionPanelAddRemove.getAddButton().addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent pEvent)
                {
                    addTransfer(pEvent);
                    setConstraintsButtonIcon();
                }
            });
            transferFunctionPanelAddRemove.getScrollPane().setViewportView(getTransferFunctionSortingTable());
        }
        return transferFunctionPanelAddRemove;
    }

    protected JComponent getBapTransfersSeparator()
    {
        if (bapTransfersSeparator == null)
        {
            bapTransfersSeparator = DefaultComponentFactory.getInstance().createSeparator(GUIResources.getBundle().getString("BAPLsg.Label.Transfer"));
            bapTransfersSeparator.setName("bapTransfersSeparator");
        }
        return bapTransfersSeparator;
    }

    /**
     * This method is called when button 'Add' is pressed.
     * A dialog lists the functions of the selected BAP block and the user can select
     * which of them to add as transfer functions.
     */
    public void addTransfer(ActionEvent actionEvent)
    {
        // An Lsg configuration row must be selected; without one the method beeps and returns.
        int[] selectedConfigu = getLsgConfigurationSortingTable().getSelectedSortedRows();
        if (selectedConfigu.length == 0)
        {
            java.awt.Toolkit.getDefaultToolkit().beep();
            return;
        }

        // The BAPConfig comes from the transfer function model, where bapConfigSelectionChanged
        // put it. The dialog offers only the functions of that config's block, ordered by name,
        // with multiple selection and the factory's user.
        BAPConfig selectedBAPConfig = getTransferFunctionTableModel().getBAPConfig();

        Collection functionsOfTheBlock = selectedBAPConfig.getBAPFBlock().getFunctionsOrderByName(null);
        ElementListDialog dialog = new ElementListDialog(MainController.getDefaultParentStaticFrame(), functionsOfTheBlock,
                BAPFunction.class,
                ListSelectionModel.MULTIPLE_INTERVAL_SELECTION,
                getFactory().getUser(),
                false);
        dialog.open();
        if (dialog.hasBeenCanceled())
        {
            return;
        }
        Collection functions = dialog.getSelectedObjects();

        Iterator it = functions.iterator();
        while (it.hasNext())
        {
            // Each chosen function is registered with the factory, and a new transfer function
            // created on the BAPConfig is bound to it and appended to the table, giving one row
            // per chosen function.
            BAPFunction function = (BAPFunction) getFactory().registerObject(it.next());
            AbstractBAPTransferFunction transfer = selectedBAPConfig.addTransferFunction();
            transfer.setFunction(function);
            getTransferFunctionTableModel().addRow(transfer);
        }
        setConstraintsButtonIcon();
    }

    /**
     * This method is called when button 'Remove' is pressed.
     * Removes the selected transfer functions from the currently selected bapConfig.
     */
    public void removeTransfer(ActionEvent actionEvent)
    {
        // Without a BAPConfig in the transfer function model there is nothing to remove from, so
        // the method beeps.
        BAPConfig selectedBAPConfig = getTransferFunctionTableModel().getBAPConfig();
        if (selectedBAPConfig == null)
        {
            java.awt.Toolkit.getDefaultToolkit().beep();
            return;
        }
        int[] selectedFunctions = getTransferFunctionSortingTable().getSelectedSortedRows();

        // All transfer objects are looked up and removed from the BAPConfig before removeRows
        // runs, while the selected indexes still point at the right rows. For example, with rows 1
        // and 3 selected, both objects are fetched first and only then are both rows dropped. An
        // empty selection removes nothing.
        for (int index : selectedFunctions)
        {
            AbstractBAPTransferFunction transfer = getTransferFunctionTableModel().getTransfer(index);

            selectedBAPConfig.removeTransferFunction(transfer);
        }
        setConstraintsButtonIcon();
        getTransferFunctionTableModel().removeRows(selectedFunctions);
    }

    /**
     * Assigns CAN messages to the selected transfer function after a double click in column 1. An
     * Lsg configuration row must be selected, otherwise the method beeps. A transfer function row
     * must also be selected, otherwise it returns silently.
     */
    public void addMessage(MouseEvent mouseEvent)
    {
        if (getLsgConfigurationSortingTable().getSelectedSortedRows().length == 0)
        {
            java.awt.Toolkit.getDefaultToolkit().beep();
            return;
        }

        int selectedRow = getTransferFunctionSortingTable().getSelectedSortedRow();
        SortableOverColumns tm = (SortableOverColumns) getTransferFunctionSortingTable().getModel();
        if (selectedRow == -1)
        {
            return;
        }

        AbstractBAPTransferFunction transfer = (AbstractBAPTransferFunction) tm.getRowObject(selectedRow);
        // Only a receiving transfer function of an F Lsg may take several messages; sending ones
        // and every A Lsg transfer allow a single message.
        int selectionMode = ListSelectionModel.SINGLE_SELECTION;
        if (getLsg() instanceof BAPFLsg)
        {
            if (!transfer.isSending())
            {
                selectionMode = ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
            }
        }

        ElementListDialog dialog = new ElementListDialog(getFactory(), CANMessage.class,
                selectionMode,
                false);
        dialog.open();
        if (dialog.hasBeenCanceled())
        {
            return;
        }
        Collection messages = dialog.getSelectedObjects();
        // An empty choice leaves the existing messages as they are; otherwise the registered
        // selection is passed to setMessages.
        if (messages.isEmpty())
        {
            return;
        }

        transfer.setMessages(getFactory().registerAllObjects(messages));
        setConstraintsButtonIcon();
    }

    /**
     * The renderer and editor overrides receive view rows, which can differ from model rows once
     * the table is sorted. The index is therefore converted before the row object is read from the
     * model.
     */
    private AbstractBAPTransferFunction getFunctionAtRow(int tableRow)
    {
        int modelRow = getTransferFunctionSortingTable().convertRowIndexToModel(tableRow);
        SortableOverColumns tm = (SortableOverColumns) getTransferFunctionSortingTable().getModel();

        return (AbstractBAPTransferFunction) tm.getRowObject(modelRow);
    }

    /**
     * Two rows of label and field pairs. Row 1 holds version, SG type and Rx ring buffer; row 3
     * holds task time and the CAN include file, whose field spans columns 7 to 11.
     */
    protected JPanel getSgAttributsPanel()
    {
        if (sgAttributsPanel == null)
        {
            sgAttributsPanel = new JPanel();
            sgAttributsPanel.setName("sgAttributsPanel");
            sgAttributsPanel.setLayout(new FormLayout(new ColumnSpec[] {
                    ColumnSpec.decode("default:grow(0.3)"),
                    ColumnSpec.decode("right:4dlu"),
                    ColumnSpec.decode("default:grow(0.3)"),
                    FormFactory.RELATED_GAP_COLSPEC,
                    ColumnSpec.decode("default:grow(0.4)"),
                    ColumnSpec.decode("4dlu"),
                    ColumnSpec.decode("default:grow(0.3)"),
                    FormFactory.RELATED_GAP_COLSPEC,
                    ColumnSpec.decode("default:grow(0.3)"),
                    ColumnSpec.decode("4dlu"),
                    ColumnSpec.decode("default:grow(0.3)") }, new RowSpec[] {
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.RELATED_GAP_ROWSPEC,
                    FormFactory.DEFAULT_ROWSPEC }));
            sgAttributsPanel.add(getVersionLabel(), new CellConstraints(1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));
            sgAttributsPanel.add(getVersionComboBox(), new CellConstraints(3, 1, CellConstraints.FILL, CellConstraints.DEFAULT));
            sgAttributsPanel.add(getSgTypeLabel(), new CellConstraints(5, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));
            sgAttributsPanel.add(getSgTypeComboBox(), new CellConstraints(7, 1));
            sgAttributsPanel.add(getRxRingBufferLabel(), new CellConstraints(9, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));
            sgAttributsPanel.add(getRxRingBufferField(), new CellConstraints(11, 1));
            sgAttributsPanel.add(getTaskTimeLabel(), new CellConstraints(1, 3, CellConstraints.RIGHT, CellConstraints.DEFAULT));
            sgAttributsPanel.add(getTaskTimeField(), new CellConstraints(3, 3));
            sgAttributsPanel.add(getCanIncludeFileLabel(), new CellConstraints(5, 3, CellConstraints.RIGHT, CellConstraints.DEFAULT));
            sgAttributsPanel.add(getCanIncludeFileField(), new CellConstraints(7, 3, 5, 1));
        }
        return sgAttributsPanel;
    }

    protected JLabel getVersionLabel()
    {
        if (versionLabel == null)
        {
            versionLabel = new JLabel();
            versionLabel.setText(GUIResources.getBundle().getString("Configuration.Label.BAP.Version"));
        }
        return versionLabel;
    }

    /**
     * The combo box offers AbstractBAPLsg.BAP_VERSIONS but is disabled, so its value only changes
     * through updateLsg. Its item listener then writes the selected version back into the Lsg,
     * once per item event.
     */
    protected JComboBox getVersionComboBox()
    {
        if (versionComboBox == null)
        {
            versionComboBox = new JComboBox(AbstractBAPLsg.BAP_VERSIONS);
            versionComboBox.setName("versionComboBox");
            versionComboBox.addItemListener(new ItemListener()
            {

                public void itemStateChanged(ItemEvent e)
                {
                    getLsg().setBapVersion((String) getVersionComboBox().getSelectedItem());
                }
            });
            versionComboBox.setEditable(false);
            versionComboBox.setEnabled(false);

        }

        return versionComboBox;

    }

    protected JLabel getSgTypeLabel()
    {
        if (sgTypeLabel == null)
        {
            sgTypeLabel = new JLabel();
            sgTypeLabel.setText(GUIResources.getBundle().getString("Configuration.Label.BAP.SgType"));
        }

        return sgTypeLabel;
    }

    /**
     * Items come from getSgTypeValues. The listener writes to the Lsg only when both the Lsg and
     * the selected item are non-null, so the empty base list never writes a value.
     */
    protected JComboBox getSgTypeComboBox()
    {
        if (sgTypeComboBox == null)
        {
            sgTypeComboBox = new JComboBox(getSgTypeValues());
            sgTypeComboBox.setName("sgTypeComboBox");
            sgTypeComboBox.setEnabled(true);
            sgTypeComboBox.setEditable(false);

            sgTypeComboBox.addItemListener(new ItemListener()
            {
                public void itemStateChanged(ItemEvent e)
                {
                    if (getLsg() != null && getSgTypeComboBox().getSelectedItem() != null)
                    {
                        getLsg().setBapSGType((String) getSgTypeComboBox().getSelectedItem());
                    }
                }
            });
        }

        return sgTypeComboBox;
    }

    /**
     * Values offered by the SG type combo box; empty unless a subclass provides them.
     */
    protected String[] getSgTypeValues()
    {
        return EMPTY_STRING_ARRAY;
    }

    protected JLabel getRxRingBufferLabel()
    {
        if (rxRingBufferLabel == null)
        {
            rxRingBufferLabel = new JLabel();
            rxRingBufferLabel.setText(GUIResources.getBundle().getString("Configuration.Label.BAP.RxRingBufferSize"));
        }
        return rxRingBufferLabel;
    }

    /**
     * Accepts 2 to 253 or no value, since it is nullable. Each key release writes the field's
     * current value into the Lsg, so the Lsg follows while typing.
     */
    protected JIntegerValidatingField getRxRingBufferField()
    {
        if (rxRingBufferField == null)
        {
            rxRingBufferField = new JIntegerValidatingField();
            rxRingBufferField.setName("rxRingBufferField");
            rxRingBufferField.addKeyListener(new KeyAdapter()
            {
                public void keyReleased(KeyEvent e)
                {
                    getLsg().setBapRxRingBufferSize(getRxRingBufferField().getValue());
                }
            });
            rxRingBufferField.setMinValue(2);
            rxRingBufferField.setMaxValue(253);
            rxRingBufferField.setNullable(true);
        }

        return rxRingBufferField;
    }

    protected JLabel getTaskTimeLabel()
    {
        if (taskTimeLabel == null)
        {
            taskTimeLabel = new JLabel();
            taskTimeLabel.setText(GUIResources.getBundle().getString("Configuration.Label.BAP.TaskTime"));
        }

        return taskTimeLabel;
    }

    /**
     * Accepts 0 to 255 and may not be empty. Like the ring buffer field, each key release writes
     * the value into the Lsg.
     */
    protected JIntegerValidatingField getTaskTimeField()
    {
        if (taskTimeField == null)
        {
            taskTimeField = new JIntegerValidatingField();
            taskTimeField.setName("taskTimeField");
            taskTimeField.addKeyListener(new KeyAdapter()
            {
                public void keyReleased(KeyEvent e)
                {
                    getLsg().setBapTaskTime(getTaskTimeField().getValue());
                }
            });

            taskTimeField.setMinValue(0);
            taskTimeField.setMaxValue(255);
            taskTimeField.setNullable(false);
        }

        return taskTimeField;
    }

    protected JLabel getCanIncludeFileLabel()
    {
        if (canIncludeFileLabel == null)
        {
            canIncludeFileLabel = new JLabel();
            canIncludeFileLabel.setText(GUIResources.getBundle().getString("Configuration.Label.BAP.CanIncludeFile"));
        }

        return canIncludeFileLabel;
    }

    /**
     * Each key release copies the whole text into the Lsg; the setText call in updateLsg does not
     * write back.
     */
    protected javax.swing.JTextField getCanIncludeFileField()
    {
        if (canIncludeFileField == null)
        {
            canIncludeFileField = new JTextField();
            canIncludeFileField.setName("canIncludeFileField");
            canIncludeFileField.addKeyListener(new KeyAdapter()
            {
                public void keyReleased(KeyEvent e)
                {
                    getLsg().setBapCANIncludeFile(getCanIncludeFileField().getText());
                }
            });
        }

        return canIncludeFileField;
    }

    private JTextField canIncludeFileField;
    private JLabel canIncludeFileLabel;
    private JIntegerValidatingField taskTimeField;
    private JLabel taskTimeLabel;
    private JIntegerValidatingField rxRingBufferField;
    private JLabel rxRingBufferLabel;
    private JComboBox sgTypeComboBox;
    private JLabel sgTypeLabel;
    private JComboBox versionComboBox;

    private JLabel versionLabel;
    private JPanel sgAttributsPanel;
    /**
     * Holds whichever transfer function table is current: the plain placeholder from the lazy
     * getter until the first updateLsg, then the latest A or F table built for the Lsg.
     */
    private JNewSortingTable transferFunctionSortingTable;
    private JComponent bapTransfersSeparator;
    private PanelAddRemove transferFunctionPanelAddRemove;
    private JComponent lsgConfigsSeparator;
    private JComponent bapConfigsSeparator;

    private JList constraintsList;
    private JScrollPane constraintsScrollPane;
    private JLabel errorLabel;
    private JLabel constraintsSmileyLabel;

    private JNewSortingTable bapConfigurationSortingTable;
    private PanelAddRemove bapConfigurationPanelAddRemove;

    private JNewSortingTable lsgConfigurationSortingTable;
    private PanelAddRemove lsgConfigurationPanelAddRemove;

    /**
     * Created lazily; receives the Lsg in updateLsg and the factory in setFactory.
     */
    private BAPLsgConfigTableModel configTableModel;
    /**
     * Holds the BAP configurations of the Lsg configuration last selected in the first table.
     */
    private BAPBapConfigTableModel bapConfigTableModel;
    /**
     * getTransferFunctionTableModel keeps its A or F kind in step with the Lsg.
     */
    private AbstractBAPLsgTransferFunctionTableModel transferFunctionTableModel;
    /**
     * Null until setModel is first called; the key and item listeners read it through getLsg.
     */
    private AbstractBAPLsg lsg;
    /**
     * Both icons are loaded once, when the class is initialized, from resource keys through
     * ResourceUtils.
     */
    private static final Icon GREEN_SMILEY = ResourceUtils.getIcon("quality.ok.icon");//green smiley
    private static final Icon RED_SMILEY = ResourceUtils.getIcon("quality.error.icon"); //red smiley

    /**
     * Default item list for the SG type combo box.
     */
    private static final String[] EMPTY_STRING_ARRAY = new String[] {};
}
