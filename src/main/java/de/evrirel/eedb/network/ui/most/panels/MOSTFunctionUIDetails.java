/*
 * Builds a captioned details panel that shows and edits one MOSTFunction. The panel holds the
 * function's classification, the constraint check result and the access and length settings, above
 * an optype-call table, the argument positions of the selected call, and a list of all the
 * function's parameters. setModel hands the function to setFunction, and updateFunction pushes it
 * into the table model, the constraint display and the controls. Selecting a table row loads that
 * row's OptypeCall into the argument list model through opTypeSelectionChanged. Each edit writes
 * to the function and then re-selects the row through updateOpType, so every view redraws from the
 * updated function. The constructor builds all components in initializeComponents before
 * initialize lays them out.
 */
package de.evrirel.eedb.network.ui.most.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;
import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.most.AbstractFunctionClassification;
import de.evrirel.eedb.network.businessobjects.most.AbstractOptype;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.IllegalOptypeCallTransformation;
import de.evrirel.eedb.network.businessobjects.most.IllegalRemoveOptypeCallPositionException;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunctionClassification;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.most.OptypeCall;
import de.evrirel.eedb.network.businessobjects.most.OptypeCallPosition;
import de.evrirel.eedb.network.businessobjects.most.constraints.ConstraintCheckResult;
import de.evrirel.eedb.network.errorhandling.ConstraintBundle;
import de.evrirel.eedb.network.errorhandling.IllegalAssociationException;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.common.PanelAddRemove;
import de.evrirel.eedb.network.ui.common.PanelNewAddRemoveMove;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.most.renderer.FunctionClassificationListCellRenderer;
import de.evrirel.eedb.network.ui.most.renderer.ParameterConstraintListCellRenderer;
import de.evrirel.eedb.network.ui.most.subpanels.OptypeCallPositionListCellRenderer;
import de.evrirel.eedb.network.ui.most.subpanels.ParameterListCellRenderer;
import de.evrirel.eedb.network.ui.tree.ElementCache;
import de.tellevo.swing.table.JNewSortingTable;
import de.tellevo.swing.text.JIntegerValidatingField;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.TableColumnModel;


/**
 * Registered under the DETAILS panel classification with a localized caption. Most child
 * components are created lazily by their getters, and getter calls during construction fix the
 * order in which they come into being.
 */
public class MOSTFunctionUIDetails extends CaptionPanel {

    /**
     * Receives every new function in setFunction. The classification listener also asks it to
     * recompute its notification visibility, so it must exist before a function is set.
     */
    private MOSTFunctionAttributePanel attributePanel1;
    /**
     * Hosts the argument list and its New-and-Add, Add, Remove, Up and Down buttons. The move
     * methods read this field directly, so they rely on getPanelNewAddRemoveUpDownParameter having
     * run, which initialize ensures.
     */
    private PanelNewAddRemoveMove panelNewAddRemoveUpDown;
    private JCheckBox accessByColumnCheckBox;
    private JLabel zugriffLabel;
    private JLabel lengthLabel;
    private JComponent argumentSeparator;
    private JComponent opTypeSeparator;

    /**
     * Gives the element type that the New-and-Add button asks MainController to create. Subclasses
     * can override it together with getParameterDialog and getAllFunctionClassifications.
     */
    protected Class<?> getParameterClass() {
        return MOSTParameter.class;
    }

    /**
     * Returns a new dialog on each call. addParameter uses it when no parameter is passed in.
     */
    protected ElementListDialog getParameterDialog() {
        return new ElementListDialog(getFactory(), MOSTParameter.class, 2, false);
    }

    /**
     * Supplies the entries that fillFuncClassComboBox appends to the classification combo box.
     */
    protected List<MOSTFunctionClassification> getAllFunctionClassifications() {
        return MOSTFunction.getAllFunctionClassifications();
    }

    private JList argumentsList = null;
    private JList parameterList = null;
    private JList constraintList = null;
    private PanelAddRemove optypePanel = null;
    private JScrollPane constraintScrollPane = null;
    private JLabel errorLabel = null;
    private JLabel constraintsSmiley = null;
    private JIntegerValidatingField lengthField = null;
    private JPanel classificationPanel = null;
    private JPanel parameterPanel = null;
    private JComboBox classificationComboBox = null;
    private JTable opTypeTable = null;
    private JCheckBox accessByRowCheckBox = null;
    private JCheckBox accessByComponentCheckBox = null;

    /**
     * Tracks the table's current selection model. setListSelectionModel moves sourceListener to
     * whichever model is stored here.
     */
    private ListSelectionModel listSelectionModel = null;
    /**
     * Backs the optype table. Any change to it refreshes the argument list, the constraint display
     * and the parameter list through the listener added in getOptypeTableModel.
     */
    private FunctionOptypeTableModel opTypeTableModel = null;
    /**
     * Backs the argument list. It holds the OptypeCall of the selected table row, or null when no
     * row is selected, and addParameter beeps in the null case.
     */
    private ParameterFieldListModel fieldListModel = null;
    /**
     * Null until setModel supplies a function. Several listeners and refresh methods test for null
     * before they touch it.
     */
    private MOSTFunction function = null;
    private FunctionClassificationListCellRenderer listCellRenderer = null;
    protected JPanel lengthAccessPanel = null;

    /**
     * Assigned at the end of initialize. It forwards only non-adjusting selection events to
     * opTypeSelectionChanged.
     */
    private javax.swing.event.ListSelectionListener sourceListener;
    private JComponent separatorDetails;

    /**
     * Loaded once per class from the resource bundle. setConstraintsButtonIcon shows the green
     * icon when the constraint check finds no errors and the red one when it does.
     */
    private static final Icon GREEN_SMILEY = ResourceUtils.getIcon("quality.ok.icon");
    private static final Icon RED_SMILEY = ResourceUtils.getIcon("quality.error.icon");


    /**
     * initialize creates the components and their models first and then the layout, so the panel
     * is complete before any function is set.
     */
    public MOSTFunctionUIDetails() {
        super();
        initialize();
    }

    /**
     * Adds arguments to the optype of the selected call. If no call is selected, it only beeps.
     * With a null argument, it opens the parameter dialog, registers every selected parameter with
     * the factory and adds each one in turn. Otherwise it registers the given parameter and adds
     * it. It then re-selects the table row so the argument list and constraints are rebuilt, and
     * it recomputes which access and length controls are visible. If the function rejects the
     * change, a message dialog reports it and both refresh steps are skipped.
     */
    public void addParameter(AbstractParameter pAbstractParameter) {
        OptypeCall optypeCall = getFieldListModel().getOptypeCall();
        if (optypeCall == null) {
            Toolkit.getDefaultToolkit().beep();
        } else {
            try {
                if (pAbstractParameter == null) {
                    final ElementListDialog dialog = getParameterDialog();
                    dialog.open();
                    // If the dialog is cancelled or nothing is chosen, no argument is added, but
                    // the refresh below still runs.
                    if (!dialog.hasBeenCanceled() && !dialog.getSelectedObjects().isEmpty()) {
                        final Collection<AbstractParameter> parameters = getFactory().registerAllObjects(dialog.getSelectedObjects());
                        for (AbstractParameter parameter : parameters) {
                            getFunction().addArgument(optypeCall.getOptype(), parameter);
                        }
                    }
                } else {
                    getFunction().addArgument(optypeCall.getOptype(), getFactory().registerObject(pAbstractParameter));
                }
                updateOpType();
                functionClassificationChanged();
            } catch (IllegalOptypeCallTransformation ex) {
                EEDBOptionPane.showMessageDialog(ex);
            }
        }
    }

    /**
     * Offers the function's valid optypes, ordered by ID, for multiple selection, and appends one
     * call per chosen optype through the table model. The table model's listener then refreshes
     * the dependent views.
     */
    public void addOptype(ActionEvent actionEvent) {
        ElementListDialog dialog = new ElementListDialog(
                getFunction().getValidOpTypesOrderByID(), AbstractOptype.class, getFactory().getUser(), false);

        dialog.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        dialog.open();

        Collection selectedOptyes = dialog.getSelectedObjects();
        // A null selection adds nothing and leaves the table selection as it is.
        if (selectedOptyes != null) {
            Iterator opTypeIter = selectedOptyes.iterator();
            while (opTypeIter.hasNext()) {
                AbstractOptype opType = (AbstractOptype) opTypeIter.next();
                getOptypeTableModel().addOpTypeCall(opType);
            }
            // If a row was selected, clearing it raises a selection event with row -1, so
            // opTypeSelectionChanged empties the argument list and disables its Add buttons.
            getListSelectionModel().clearSelection();
        }
    }

    /**
     * Appends entries and never clears the combo box first, so a second call would list every
     * classification twice. When the first item goes into the empty combo box, Swing selects it
     * and fires the item listener. During construction the function is still null, so that
     * listener skips its function branch.
     */
    public void fillFuncClassComboBox() {
        final List<MOSTFunctionClassification> allMOSTFunctionClassification = getAllFunctionClassifications();
        for (MOSTFunctionClassification mostFunctionClassification : allMOSTFunctionClassification) {
            getClassificationComboBox().addItem(mostFunctionClassification);
        }
    }

    /**
     * A single click selects the clicked argument's element through selectElement. A double click
     * looks up the selected value with the factory's getOriginalVersionOfObject. If that value is
     * an OptypeCallPosition, the method takes its argument, commits the factory's pending work and
     * then makes that argument the UI's selected object.
     */
    private JList getArgumentsList() {
        if (argumentsList == null) {
            argumentsList = new JList();
            argumentsList.setName("argumentsList");
            argumentsList.setCellRenderer(new OptypeCallPositionListCellRenderer());
            argumentsList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

            argumentsList.addMouseListener(new java.awt.event.MouseAdapter() {

                @Override
                public void mouseClicked(java.awt.event.MouseEvent e) {
                    selectArgument(e, (OptypeCallPosition) getArgumentsList().getSelectedValue());
                    if (e.getClickCount() == 2) {
                        Object lSelectedObject = getFactory().getOriginalVersionOfObject(getArgumentsList().getSelectedValue());
                        if (lSelectedObject instanceof OptypeCallPosition) {
                            lSelectedObject = ((OptypeCallPosition) lSelectedObject).getArgument();

                            getFactory().commitAndResume();

                            UIController.getUIController().setSelectedObject(lSelectedObject, false);
                        }
                    }
                }
            });
        }
        return argumentsList;
    }

    /**
     * Shows up to 20 rows in the popup, and the user cannot type values into it.
     */
    private JComboBox getClassificationComboBox() {
        if (classificationComboBox == null) {
            classificationComboBox = new JComboBox();
            classificationComboBox.setName("classificationComboBox");
            classificationComboBox.setRenderer(getListCellRenderer());
            classificationComboBox.setMaximumRowCount(20);
            classificationComboBox.setEditable(false);
            // Swing fires this for both the DESELECTED and SELECTED event of one change, and each
            // run writes the currently selected item into the function. The constraint icon is
            // refreshed before that write, and the control visibility and the attribute panel's
            // notification visibility are refreshed after it.
            classificationComboBox.addItemListener(new java.awt.event.ItemListener() {

                public void itemStateChanged(java.awt.event.ItemEvent pEvent) {
                    setConstraintsButtonIcon();
                    if (getFunction() != null) {
                        getFunction().setFunctionClassification(
                                (AbstractFunctionClassification) getClassificationComboBox().getSelectedItem());
                        functionClassificationChanged();
                        getAttributePanel1().changeNotificationVisibility();
                    }
                }
            });
        }
        return classificationComboBox;
    }

    /**
     * Derives the visible controls from the classification name; the function must not be null.
     * For example, the name "Record" gives isArray false and isRecord true, so the component
     * checkbox and the access label show while the row and column checkboxes hide. A name
     * containing "Array" whose classification is an array of records shows all three checkboxes. A
     * name containing "Unclassified Property" shows the length label and field, and any other name
     * hides them.
     */
    private void functionClassificationChanged() {
        final boolean isArray = getFunction().getFunctionClassificationName().contains("Array");
        final boolean isRecord = getFunction().isArrayOfRecordClassification()
                || getFunction().getFunctionClassificationName().equals("Record");
        getAccessByRowCheckBox().setVisible(isArray && isRecord);
        getAccessByColumnCheckBox().setVisible(isArray && isRecord);
        getAccessByComponentCheckBox().setVisible(isRecord || isArray);
        getZugriffLabel().setVisible(isArray || isRecord);

        final boolean isUnclassifiedProperty = getFunction().getFunctionClassificationName().contains("Unclassified Property");
        getLengthField().setVisible(isUnclassifiedProperty);
        getLengthLabel().setVisible(isUnclassifiedProperty);
    }

    /**
     * Lays out a five-column, seven-row form. The separator and the combo box span the full width.
     * The third content row pairs the error label, the constraint list in a fixed 50dlu-high cell
     * and the status icon. The last row holds the access label and the length and access panel.
     */
    private JPanel getClassificationPanel() {
        if (classificationPanel == null) {
            classificationPanel = new JPanel();
            classificationPanel.setName("classificationPanel");
            classificationPanel.setLayout(new FormLayout(new ColumnSpec[] { ColumnSpec
                    .decode("right:pref"), FormFactory.RELATED_GAP_COLSPEC,
                    ColumnSpec.decode("pref:grow(1.0)"), FormFactory.RELATED_GAP_COLSPEC,
                    ColumnSpec.decode("right:20px") }, new RowSpec[] {
                    FormFactory.PREF_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
                    FormFactory.PREF_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
                    RowSpec.decode("fill:50dlu"), FormFactory.RELATED_GAP_ROWSPEC,
                    FormFactory.PREF_ROWSPEC }));
            CellConstraints cc = new CellConstraints();

            classificationPanel.add(getSeparatorDetails(), cc.xyw(1, 1, 5));
            classificationPanel.add(getClassificationComboBox(), cc.xyw(1, 3, 5));
            classificationPanel.add(getErrorLabel(), cc.xy(1, 5));
            classificationPanel.add(getConstraintScrollPane(), cc.xy(3, 5, 
                    CellConstraints.FILL, CellConstraints.FILL));
            classificationPanel.add(getConstraintsSmiley(), cc.xy(5, 5));

            // Sits next to the length and access panel. functionClassificationChanged turns it on
            // together with the access checkboxes.
            classificationPanel.add(getZugriffLabel(), new CellConstraints(1, 7));
            classificationPanel.add(getLengthAccessPanel(), cc.xy(3, 7));
        }
        return classificationPanel;
    }

    public JLabel getZugriffLabel() {
        if (zugriffLabel == null) {
            zugriffLabel = new JLabel();
            zugriffLabel.setText(GUIResources.getBundle().getString("AbstractFunctionUIDetails.label.access"));
        }
        return zugriffLabel;
    }

    /**
     * Places, from left to right, the component checkbox in column 1, the row checkbox in column
     * 3, the column checkbox in column 5, the length label in column 7 and the field in column 9.
     * The column checkbox is added last, but its constraints still put it between the row checkbox
     * and the length label.
     */
    protected JPanel getLengthAccessPanel() {
        if (lengthAccessPanel == null) {
            lengthAccessPanel = new JPanel();
            lengthAccessPanel.setName("lengthAccessPanel");
            lengthAccessPanel.setLayout(new FormLayout(new ColumnSpec[] { ColumnSpec
                    .decode("left:default"), FormFactory.RELATED_GAP_COLSPEC,
                    ColumnSpec.decode("left:default"), FormFactory.UNRELATED_GAP_COLSPEC,
                    FormFactory.DEFAULT_COLSPEC, FormFactory.RELATED_GAP_COLSPEC,
                    ColumnSpec.decode("right:default"), FormFactory.RELATED_GAP_COLSPEC,
                    FormFactory.DEFAULT_COLSPEC }, new RowSpec[] { FormFactory.DEFAULT_ROWSPEC }));
            lengthAccessPanel.add(getAccessByComponentCheckBox(), new CellConstraints(1, 1));
            lengthAccessPanel.add(getAccessByRowCheckBox(), new CellConstraints(3, 1));
            lengthAccessPanel.add(getLengthLabel(), new CellConstraints(7, 1));
            lengthAccessPanel.add(getLengthField(), new CellConstraints(9, 1,
                    CellConstraints.LEFT, CellConstraints.DEFAULT));
            lengthAccessPanel.add(getAccessByColumnCheckBox(), new CellConstraints(5, 1));
        }
        return lengthAccessPanel;
    }

    protected JLabel getLengthLabel() {
        if (lengthLabel == null) {
            lengthLabel = new JLabel();
            lengthLabel.setText(GUIResources.getBundle().getString("AbstractFunctionUIDetails.label.length"));
        }
        return lengthLabel;
    }

    /**
     * Its listener writes the checkbox state straight into the function. When updateFunction calls
     * setSelected with a different value, the listener also runs and stores that same value back.
     */
    protected JCheckBox getAccessByRowCheckBox() {
        if (accessByRowCheckBox == null) {
            accessByRowCheckBox = new JCheckBox(GUIResources.getBundle().getString("AbstractFunctionUIDetails.checkBox.accessByRow"));
            accessByRowCheckBox.setName("accessByRowCheckBox");
            accessByRowCheckBox.addItemListener(new java.awt.event.ItemListener() {

                public void itemStateChanged(java.awt.event.ItemEvent e) {
                    getFunction().setAccessByRow(accessByRowCheckBox.isSelected());
                }
            });
        }
        return accessByRowCheckBox;
    }

    /**
     * Writes the checkbox state straight into the function on every state change, the same way as
     * the row and column checkboxes.
     */
    protected JCheckBox getAccessByComponentCheckBox() {
        if (accessByComponentCheckBox == null) {
            accessByComponentCheckBox = new JCheckBox(GUIResources.getBundle().getString("AbstractFunctionUIDetails.checkBox.accessByComponent"));
            accessByComponentCheckBox.setName("accessByComponentCheckBox");
            accessByComponentCheckBox.addItemListener(new java.awt.event.ItemListener() {

                public void itemStateChanged(java.awt.event.ItemEvent e) {
                    getFunction().setAccessByComponent(accessByComponentCheckBox.isSelected());
                }
            });
        }
        return accessByComponentCheckBox;
    }

    private JList getConstraintList() {
        if (constraintList == null) {
            constraintList = new JList();
            constraintList.setName("constraintList");
            // Shows five error rows before the surrounding scroll pane has to scroll.
            constraintList.setVisibleRowCount(5);
            constraintList.setCellRenderer(new ParameterConstraintListCellRenderer());
        }
        return constraintList;
    }

    /**
     * setConstraintsButtonIcon clears this label's text and sets the green or red icon once a
     * function is loaded.
     */
    private JLabel getConstraintsSmiley() {
        if (constraintsSmiley == null) {
            constraintsSmiley = new JLabel();
            constraintsSmiley.setName("constraintsSmiley");
            constraintsSmiley.setText("dummyText");
        }
        return constraintsSmiley;
    }

    private JLabel getErrorLabel() {
        if (errorLabel == null) {
            errorLabel = new JLabel();
            errorLabel.setName("errorLabel");
            errorLabel.setText(GUIResources.getBundle().getString("MOSTFunction.Label.Errors"));
        }
        return errorLabel;
    }

    /**
     * Cannot be edited here and only displays the function's length, which updateFunction sets. It
     * is visible only for "Unclassified Property" classifications.
     */
    protected JIntegerValidatingField getLengthField() {
        if (lengthField == null) {
            lengthField = new JIntegerValidatingField();
            lengthField.setName("lengthField");
            lengthField.setColumns(6);
            lengthField.setEditable(false);
        }
        return lengthField;
    }

    private ParameterFieldListModel getFieldListModel() {
        if (fieldListModel == null) {
            fieldListModel = new ParameterFieldListModel();
        }
        return fieldListModel;
    }

    private FunctionClassificationListCellRenderer getListCellRenderer() {
        if (listCellRenderer == null) {
            listCellRenderer = new FunctionClassificationListCellRenderer();
        }
        return listCellRenderer;
    }

    private ListSelectionModel getListSelectionModel() {
        return listSelectionModel;
    }

    protected MOSTFunction getFunction() {
        return function;
    }

    /**
     * The property listener re-points the tracked selection model whenever the table gets a new
     * selectionModel. The listener added directly below stays attached to the first model only, so
     * a later replacement model is reached only through sourceListener.
     */
    private JTable getOptypeTable() {
        if (opTypeTable == null) {
            opTypeTable = new JNewSortingTable();
            opTypeTable.setName("opTypeTable");
            opTypeTable.addPropertyChangeListener(
                    new java.beans.PropertyChangeListener() {

                        public void propertyChange(java.beans.PropertyChangeEvent evt) {
                            if (evt.getPropertyName().equals("selectionModel")) {
                                setListSelectionModel(getOptypeTable().getSelectionModel());
                            }
                        }
                    });
            opTypeTable.getSelectionModel().addListSelectionListener(
                    new javax.swing.event.ListSelectionListener() {

                        public void valueChanged(ListSelectionEvent e) {
                            opTypeSelectionChanged(e);
                        }
                    });
        }
        return opTypeTable;
    }

    /**
     * On every table change, it fires a contents change on the argument model, rechecks the
     * constraints and reloads the parameter list. This keeps the three views in step with edits
     * made in the table, such as a changed channel.
     */
    private FunctionOptypeTableModel getOptypeTableModel() {
        if (opTypeTableModel == null) {
            opTypeTableModel = new FunctionOptypeTableModel();
            opTypeTableModel.addTableModelListener(new javax.swing.event.TableModelListener() {

                public void tableChanged(javax.swing.event.TableModelEvent e) {
                    getFieldListModel().fireContentsChanged();
                    setConstraintsButtonIcon();
                    refreshParameterList();
                }
            });
        }
        return opTypeTableModel;
    }

    private JList getParameterList() {
        if (parameterList == null) {
            parameterList = new JList();
            parameterList.setName("parameterList");
            parameterList.setCellRenderer(new ParameterListCellRenderer());
        }
        return parameterList;
    }

    /**
     * The order matters. The table gets its model and default columns before
     * initializeWithCellEditorsAndRenderers looks up column 1 in the column model, which would
     * fail if the columns did not exist yet.
     */
    public void initializeComponents() {
        setListSelectionModel(getOptypeTable().getSelectionModel());

        getOptypeTable().setModel(getOptypeTableModel());
        getOptypeTable().createDefaultColumnsFromModel();

        getArgumentsList().setModel(getFieldListModel());

        fillFuncClassComboBox();

        initializeWithCellEditorsAndRenderers();
    }

    /**
     * Ignores events while the selection is still adjusting. The view row is converted to a model
     * index, so a sorted table still maps each row to the right call. The argument Add and
     * New-and-Add buttons copy the enabled state of the optype panel's Add button, and with no row
     * selected the argument model is cleared and both buttons are disabled. The argument selection
     * is always cleared because it belongs to the previous call.
     */
    public void opTypeSelectionChanged(javax.swing.event.ListSelectionEvent listSelectionEvent) {
        if (!listSelectionEvent.getValueIsAdjusting()) {
            int row = getOptypeTable().getSelectedRow();
            if (row >= 0) {
                OptypeCall opTypeCall = getOptypeTableModel().getOpTypeCall(getOptypeTable().convertRowIndexToModel(row));
                getFieldListModel().setOptypeCall(opTypeCall);
                getPanelNewAddRemoveUpDownParameter().getAddButton().setEnabled(getOptypePanel().getAddButton().isEnabled());
                getPanelNewAddRemoveUpDownParameter().getNewAndAddButton().setEnabled(getOptypePanel().getAddButton().isEnabled());
            } else {
                getFieldListModel().setOptypeCall(null);
                getPanelNewAddRemoveUpDownParameter().getAddButton().setEnabled(false);
                getPanelNewAddRemoveUpDownParameter().getNewAndAddButton().setEnabled(false);
            }
            getArgumentsList().clearSelection();
        }
    }

    /**
     * Beeps when nothing is selected or the last selected item is already last. The selected
     * positions are moved and re-selected in turn from the bottom up, so after the loop only the
     * topmost one stays selected.
     */
    public void moveParametersPositionDown() {
        // Example: with four arguments and the last selected index at 3, the test 4 - 1 == 3 holds
        // and the method only beeps.
        if (getArgumentsList().getSelectedIndex() == -1
                || getArgumentsList().getModel().getSize() - 1 == getArgumentsList().getMaxSelectionIndex()) {
            Toolkit.getDefaultToolkit().beep();
        } else {
            // The selection is captured before the loop because each updateOpType call clears the
            // argument list's selection through opTypeSelectionChanged.
            List<OptypeCallPosition> selections = getArgumentsList().getSelectedValuesList();
            for (int i = selections.size() - 1; i >= 0; i--) {
                OptypeCallPosition optypeCallPos = selections.get(i);
                optypeCallPos.getOptypeCall().movePositionDown(optypeCallPos);
                // Re-selecting the table row rebuilds the argument list after each move, and
                // setSelectedValue then selects the moved position and scrolls to it.
                updateOpType();
                getArgumentsList().setSelectedValue(optypeCallPos, true);
                panelNewAddRemoveUpDown.getDownButton().requestFocus();
            }
        }
    }

    /**
     * Moves the selected positions one step up in list order, from the top down. The guard value
     * below 1 covers both an empty selection (-1) and a selection that starts at the first entry
     * (0), and both only beep. Because each setSelectedValue replaces the selection, only the last
     * position moved stays selected, for example index 3 after moving indexes 2 and 3.
     */
    public void moveParametersPositionUp() {
        if (getArgumentsList().getSelectedIndex() < 1) {
            Toolkit.getDefaultToolkit().beep();
        } else {
            List<OptypeCallPosition> selections = getArgumentsList().getSelectedValuesList();
            for (OptypeCallPosition optypeCallPos : selections) {
                optypeCallPos.getOptypeCall().movePositionUp(optypeCallPos);
                updateOpType();
                getArgumentsList().setSelectedValue(optypeCallPos, true);
                panelNewAddRemoveUpDown.getUpButton().requestFocus();
            }
        }
    }

    /**
     * Shows an empty list when no function is loaded. Otherwise it shows all the function's
     * parameters ordered by name.
     */
    public void refreshParameterList() {
        getParameterList().setListData(getFunction() == null ? new Object[0] : getFunction().getAllParametersOrderByName().toArray());
    }

    /**
     * Removes every selected position from its own call by position number. It remembers the first
     * selected index so the panel can move the selection near it afterwards, and -1 when nothing
     * was selected. A failed removal shows its message and the loop goes on with the next
     * position. The refresh steps run even if every removal failed.
     */
    public void removeArgument(ActionEvent actionEvent) {
        int selection = getArgumentsList().getSelectedIndex();
        for (Object optypeCallPositionObj : getArgumentsList().getSelectedValuesList()) {
            OptypeCallPosition optypeCallPosition = (OptypeCallPosition) optypeCallPositionObj;
            OptypeCall optypeCall = optypeCallPosition.getOptypeCall();
            try {
                optypeCall.removeArgument(optypeCallPosition.getPosition());
            } catch (IllegalRemoveOptypeCallPositionException e) {
                EEDBOptionPane.showMessageDialog(e);
            } catch (IllegalOptypeCallTransformation e) {
                EEDBOptionPane.showMessageDialog(e);
            }
        }
        getArgumentsList().clearSelection();
        updateOpType();
        functionClassificationChanged();
        getPanelNewAddRemoveUpDownParameter().moveSelectionIndex(selection);
    }

    /**
     * Returns at once when no rows are selected. View rows are converted to model indexes before
     * removal, so sorting cannot remove the wrong calls. If removal fails, a message dialog shows
     * the exception. The selection is then moved relative to the first selected view row and the
     * control visibility is recomputed, whether or not removal succeeded.
     */
    public void removeOptype(ActionEvent actionEvent) {
        int[] rows = getOptypeTable().getSelectedRows();

        if (rows.length == 0) {
            return;
        }

        try {
            int[] modelRows = new int[rows.length];
            for (int i = 0; i < rows.length; i++) {
                modelRows[i] = getOptypeTable().convertRowIndexToModel(rows[i]);
            }
            getOptypeTableModel().removeOpTypeCalls(modelRows);
        } catch (IllegalAssociationException e) {
            EEDBOptionPane.showMessageDialog(e);
        }
        optypePanel.moveSelectionIndex(rows[0]);
        functionClassificationChanged();
    }

    /**
     * A null position, which is what a click on an empty list yields, selects nothing.
     */
    public void selectArgument(java.awt.event.MouseEvent mouseEvent, OptypeCallPosition opTypeCallPos) {
        if (opTypeCallPos != null) {
            selectElement(mouseEvent, opTypeCallPos.getArgument());
        }
    }

    /**
     * Runs the function's constraint check into a fresh result and shows the red icon if there are
     * errors and the green one if not. The list shows the errors as texts resolved through
     * ConstraintBundle. When no function is set, the icon and the list keep their last state.
     */
    public void setConstraintsButtonIcon() {
        if (getFunction() != null) {
            ConstraintCheckResult result = new ConstraintCheckResult();
            getFunction().getConstraintsResult(result);
            getConstraintsSmiley().setText(null);
            if (result.hasErrors()) {
                getConstraintsSmiley().setIcon(RED_SMILEY);
            } else {
                getConstraintsSmiley().setIcon(GREEN_SMILEY);
            }
            getConstraintList().setListData(result.getErrors(ConstraintBundle.getBundle()).toArray());
        }
    }

    /**
     * Detaches sourceListener from the old model before attaching it to the new one. Passing the
     * model that is already set does nothing, which keeps the listener from being registered
     * twice.
     */
    @SuppressWarnings("hiding")
    private void setListSelectionModel(ListSelectionModel newValue) {
        if (listSelectionModel != newValue) {
            if (listSelectionModel != null) {
                listSelectionModel.removeListSelectionListener(sourceListener);
            }
            listSelectionModel = newValue;
            if (listSelectionModel != null) {
                listSelectionModel.addListSelectionListener(sourceListener);
            }
        }
    }

    /**
     * A value that is not a MOSTFunction makes the cast throw a ClassCastException. Null is
     * accepted and clears the panel's function.
     */
    @Override
    public void setModel(Object object) {
        setFunction((MOSTFunction) object);
        getParameterList().validate();
    }

    /**
     * Setting the function already shown does nothing. Otherwise attributePanel1 must already
     * exist, which initialize ensures, before updateFunction refreshes the views.
     */
    @SuppressWarnings("hiding")
    private void setFunction(MOSTFunction newValue) {
        if (function != newValue) {
            function = newValue;
            attributePanel1.setFunction(newValue);
            updateFunction();
        }
    }

    /**
     * Updates the table model first so that the constraint display and the parameter list read the
     * new function. Setting the combo box and the checkboxes fires their listeners, which write
     * the same values back into the function. functionClassificationChanged is called explicitly
     * at the end because the combo box fires no event when the selected classification is
     * unchanged.
     */
    protected void updateFunction() {
        getOptypeTableModel().setFunction(getFunction());
        setConstraintsButtonIcon();
        refreshParameterList();
        if (getFunction() != null) {
            getClassificationComboBox().setSelectedItem(getFunction().getFunctionClassification());
            getAccessByRowCheckBox().setSelected(getFunction().isAccessByRow());
            getAccessByComponentCheckBox().setSelected(getFunction().isAccessByComponent());
            getAccessByColumnCheckBox().setSelected(getFunction().isAccessByColumn());
            getLengthField().setValue(getFunction().getLength());
            functionClassificationChanged();
        }
    }

    /**
     * Clears the table selection and then selects the same row again, so opTypeSelectionChanged
     * first runs with row -1 and then reloads the argument model with that row's call. For
     * example, with row 2 selected the model is set to null and then to row 2's call. With no row
     * selected, nothing is refreshed.
     */
    private void updateOpType() {
        int selectedRow = getOptypeTable().getSelectedRow();
        if (selectedRow != -1) {
            getOptypeTable().clearSelection();
            getOptypeTable().setRowSelectionInterval(selectedRow, selectedRow);
            setConstraintsButtonIcon();
            refreshParameterList();
        }
    }

    /**
     * Lays the panel out in seven columns and nine rows. The attribute panel and the
     * classification panel span the width, and the optype table and the argument panel sit side by
     * side under their separators. The parameter panel takes the remaining height.
     */
    protected void initialize() {
        initializeComponents();

        this.setSize(887, 763);
        setCaption(GUIResources.getBundle().getString("MOSTFunction.TabPane.Protocol"));

        setBorder(Borders.DIALOG_BORDER);

        setPanelClassification(DETAILS);

        FormLayout layout = new FormLayout(
                new ColumnSpec[] {
                        ColumnSpec.decode("right:default"), FormFactory.RELATED_GAP_COLSPEC,
                        ColumnSpec.decode("default:grow(1.0)"), 
                        FormFactory.UNRELATED_GAP_COLSPEC,
                        ColumnSpec.decode("right:default"), FormFactory.RELATED_GAP_COLSPEC,
                        ColumnSpec.decode("default:grow(1.0)") 
                }, 
                new RowSpec[] {
                        FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.PARAGRAPH_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.PARAGRAPH_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.RELATED_GAP_ROWSPEC,
                        new RowSpec(RowSpec.CENTER, 
                                Sizes.bounded(Sizes.MINIMUM, Sizes.dluY(118), Sizes.dluY(140)),
                                0.0),
                        FormFactory.PARAGRAPH_GAP_ROWSPEC, RowSpec.decode("default:grow(1.0)") 
                } );
        // Gives columns 3 and 7 the same width, so the optype table and the argument panel get
        // equal space.
        layout.setColumnGroups(new int[][] {{ 3, 7 }});
        setLayout(layout);

        CellConstraints cc = new CellConstraints();

        add(getAttributePanel1(), new CellConstraints(1, 1, 7, 1));
        add(getClassificationPanel(), cc.xyw(1, 3, 7));

        add(getOpTypeSeparator(), new CellConstraints(1, 5, 3, 1));
        add(getOptypePanel(), cc.xyw(1, 7, 3, CellConstraints.FILL, CellConstraints.FILL));

        add(getParameterPanel(), cc.xyw(1, 9, 7, CellConstraints.FILL, CellConstraints.FILL));

        add(getPanelNewAddRemoveUpDownParameter(), cc.xyw(5, 7, 3, CellConstraints.FILL,
                CellConstraints.FILL));
        add(getArgumentSeparator(), new CellConstraints(5, 5, 3, 1));

        // Assigned only after initializeComponents has already called setListSelectionModel, so
        // this listener goes only to selection models set later.
        sourceListener = new javax.swing.event.ListSelectionListener() {

            public void valueChanged(javax.swing.event.ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    opTypeSelectionChanged(e);
                }
            }
        };

    }

    /**
     * Wraps the constraint list for its fixed-height cell in the classification panel.
     */
    private JScrollPane getConstraintScrollPane() {
        if (constraintScrollPane == null) {
            constraintScrollPane = new JScrollPane();
            constraintScrollPane.setAutoscrolls(true);
            constraintScrollPane.setPreferredSize(new java.awt.Dimension(50, 0));
            constraintScrollPane.setName("JScrollPane1");
            constraintScrollPane.setViewportView(getConstraintList());
        }
        return constraintScrollPane;
    }

    /**
     * Connects the Add and Remove buttons to addOptype and removeOptype and shows the optype table
     * in the panel's scroll pane.
     */
    private PanelAddRemove getOptypePanel() {
        if (optypePanel == null) {
            optypePanel = new PanelAddRemove();
            optypePanel.setName("optypePanel");

            optypePanel.getAddButton().addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    addOptype(e);
                }
            });
            optypePanel.getRemoveButton().addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    removeOptype(e);
                }
            });

            optypePanel.getScrollPane().setViewportView(getOptypeTable());
            optypePanel.setPreferredSize(new java.awt.Dimension(50, 50));
        }
        return optypePanel;
    }

    private JPanel getParameterPanel() {
        if (parameterPanel == null) {
            parameterPanel = new JPanel();
            parameterPanel.setName("parameterPanel");
            parameterPanel.setLayout(new FormLayout(new ColumnSpec[] { ColumnSpec
                    .decode("pref:grow") }, new RowSpec[] { FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.RELATED_GAP_ROWSPEC, RowSpec.decode("pref:grow"), }));
            CellConstraints cc = new CellConstraints();

            parameterPanel.add(DefaultComponentFactory.getInstance().createSeparator("Parameter"),
                    cc.xy(1, 1));

            parameterPanel.add(getParameterList(), cc.xy(1, 3, CellConstraints.FILL,
                    CellConstraints.TOP));
        }
        return parameterPanel;
    }

    protected JComponent getOpTypeSeparator() {
        if (opTypeSeparator == null) {
            opTypeSeparator = DefaultComponentFactory.getInstance().createSeparator("OPTypes");
            opTypeSeparator.setName("opTypeSeparator");
        }
        return opTypeSeparator;
    }

    protected JComponent getArgumentSeparator() {
        if (argumentSeparator == null) {
            argumentSeparator = DefaultComponentFactory.getInstance().createSeparator("Parameter");
            argumentSeparator.setName("argumentSeparator");
        }
        return argumentSeparator;
    }

    protected JCheckBox getAccessByColumnCheckBox() {
        if (accessByColumnCheckBox == null) {
            accessByColumnCheckBox = new JCheckBox();
            accessByColumnCheckBox.setName("accessByColumnCheckBox");
            accessByColumnCheckBox.addItemListener(new java.awt.event.ItemListener() {

                public void itemStateChanged(java.awt.event.ItemEvent pEvent) {
                    getFunction().setAccessByColumn(accessByColumnCheckBox.isSelected());
                }
            });
            accessByColumnCheckBox.setText(GUIResources.getBundle().getString("AbstractFunctionUIDetails.checkBox.accessByColumn"));
        }
        return accessByColumnCheckBox;
    }

    /**
     * Add and New-and-Add start disabled. opTypeSelectionChanged enables them only while an optype
     * row is selected.
     */
    protected PanelNewAddRemoveMove getPanelNewAddRemoveUpDownParameter() {
        if (panelNewAddRemoveUpDown == null) {
            panelNewAddRemoveUpDown = new PanelNewAddRemoveMove();
            panelNewAddRemoveUpDown.setName("panelNewAddRemoveUpDown");
            panelNewAddRemoveUpDown.getScrollPane().setViewportView(getArgumentsList());
            panelNewAddRemoveUpDown.getNewAndAddButton().setEnabled(false);

            // Asks MainController to create a new element of getParameterClass outside a
            // transaction. A null result leaves everything unchanged. Otherwise the element is
            // registered with the factory, the element cache is marked for reload, the element is
            // added as an argument of the selected call, and the element is saved.
            panelNewAddRemoveUpDown.getNewAndAddButton().addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    final Object obj = MainController.getInstance().cmdNewElementOfTypeNoTransaction(getParameterClass());
                    if (obj != null) {
                        AbstractParameter lAbstractParameter = (AbstractParameter) getFactory()
                                .registerObject(obj);
                        ElementCache.markReload();
                        addParameter(lAbstractParameter);
                        MainController.getInstance().cmdSaveElement(true);

                        // Passes this action listener itself as the object to expand in the tree.
                        // The next call then makes the new parameter, resolved by the factory, the
                        // selected object.
                        UIController.getUIController().expandSelectedObjectInTree(this);
                        UIController.getUIController().setSelectedObject(getFactory().getOriginalVersionOfObject(lAbstractParameter), true);
                    }
                }
            });

            panelNewAddRemoveUpDown.getUpButton().addActionListener(
                    new java.awt.event.ActionListener() {

                        public void actionPerformed(ActionEvent e) {
                            moveParametersPositionUp();
                        }
                    });

            panelNewAddRemoveUpDown.getDownButton().addActionListener(
                    new java.awt.event.ActionListener() {

                        public void actionPerformed(ActionEvent e) {
                            moveParametersPositionDown();
                        }
                    });

            panelNewAddRemoveUpDown.getRemoveButton().addActionListener(
                    new java.awt.event.ActionListener() {

                        public void actionPerformed(ActionEvent e) {
                            removeArgument(e);
                        }
                    });
            panelNewAddRemoveUpDown.getAddButton().setEnabled(false);
            panelNewAddRemoveUpDown.getAddButton().addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    addParameter(null);
                }
            });
        }
        return panelNewAddRemoveUpDown;
    }

    protected JComponent getSeparatorDetails() {
        if (separatorDetails == null) {
            String functionSeparatorString = GUIResources.getBundle().getString("AbstractFunctionUIDetails.separator.class");
            separatorDetails = DefaultComponentFactory.getInstance().createSeparator(
                    functionSeparatorString);
            separatorDetails.setName("separatorDetails");
        }
        return separatorDetails;
    }

    protected MOSTFunctionAttributePanel getAttributePanel1() {
        if (attributePanel1 == null) {
            attributePanel1 = new MOSTFunctionAttributePanel();
            attributePanel1.setName("attributePanel1");
        }
        return attributePanel1;
    }

    /**
     * Column 1 of the optype table gets a combo box editor that lists a null entry followed by
     * every OptypeCall.Channel value. The null entry lets a cell be set to no channel. Editing
     * starts only on a double click, so a single click still just selects the row.
     */
    @SuppressWarnings("unchecked")
    public void initializeWithCellEditorsAndRenderers() {
        TableColumnModel modelOptypeTable = getOptypeTable().getColumnModel();

        JComboBox optypeChannelComboBox;
        optypeChannelComboBox = new JComboBox();
        optypeChannelComboBox.setName("optypeChannelComboBox");
        optypeChannelComboBox.addItem(null);
        for (OptypeCall.Channel channel : OptypeCall.Channel.values()) {
            optypeChannelComboBox.addItem(channel);
        }

        DefaultCellEditor editor = new DefaultCellEditor(optypeChannelComboBox);
        editor.setClickCountToStart(2);
        modelOptypeTable.getColumn(1).setCellEditor(editor);
    }

    /**
     * Sets the table model's read-only flag to the inverse of the editable flag before the base
     * class applies the editable state.
     */
    @Override
    public void setEditable(boolean newEditable) {
        getOptypeTableModel().setReadOnly(!newEditable);
        super.setEditable(newEditable);
    }

}
