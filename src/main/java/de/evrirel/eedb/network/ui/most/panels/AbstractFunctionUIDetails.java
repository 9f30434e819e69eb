/*
 * Swing details panel that edits one AbstractFunction: its protocol id, section, visibility,
 * notification, classification, access flags, length, its optype calls and the arguments of each
 * call. setModel installs the function, and updateFunction copies its values into the widgets;
 * after that, each widget listener writes edits straight back into the function. The optype table
 * drives the argument list: selecting a table row points the shared ParameterFieldListModel at
 * that row's OptypeCall, and every table-model change redraws the argument list and refreshes the
 * constraint result and the parameter list. Subclasses supply the parameter dialog, the parameter
 * class and the offered classifications. Components are created lazily by their getters and laid
 * out once by initialize, which the constructor calls.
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

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.most.AbstractFunction;
import de.evrirel.eedb.network.businessobjects.most.AbstractFunctionClassification;
import de.evrirel.eedb.network.businessobjects.most.AbstractOptype;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.AccessVisibility;
import de.evrirel.eedb.network.businessobjects.most.IllegalOptypeCallTransformation;
import de.evrirel.eedb.network.businessobjects.most.IllegalRemoveOptypeCallPositionException;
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
import de.evrirel.eedb.network.ui.dialog.element.SelectElementListDialog;
import de.evrirel.eedb.network.ui.most.renderer.FunctionClassificationListCellRenderer;
import de.evrirel.eedb.network.ui.most.renderer.ParameterConstraintListCellRenderer;
import de.evrirel.eedb.network.ui.most.subpanels.OptypeCallPositionListCellRenderer;
import de.evrirel.eedb.network.ui.most.subpanels.ParameterListCellRenderer;
import de.tellevo.swing.table.JNewSortingTable;
import de.tellevo.swing.text.JIntegerHexField;
import de.tellevo.swing.text.JIntegerValidatingField;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * getAllFunctionClassifications is reached from the constructor through initialize and
 * fillFuncClassComboBox, so a subclass override runs before that subclass's own field
 * initializers.
 */
public abstract class AbstractFunctionUIDetails extends CaptionPanel  {

    /**
     * Holds the argument list of the selected optype call with its new, add, remove, up and down
     * buttons; built in getPanelNewAddRemoveUpDownParameter.
     */
    private PanelNewAddRemoveMove panelNewAddRemoveUpDown;
    private JCheckBox accessByColumnCheckBox;
    private JComboBox notificationComboBox;
    private JLabel notificationLabel;
    private JLabel zugriffLabel;
    private JLabel lengthLabel;
    private JComponent argumentSeparator;
    private JComponent opTypeSeparator;
    private JComboBox visibilityComboBox;
    private JLabel visibilityLabel;

    private JTextField functionSectionTextField;
    private JLabel sectionLabel;
    private JIntegerHexField integerHexField;
    private JLabel identifierLabel;
    /**
     * Bundle for the localized label and separator texts; static, so it is fetched once for the
     * class.
     */
    private static ResourceBundle resGUI = GUIResources.getBundle();

    /********************************************************************
     * Variable declaration
     ********************************************************************/
    private static final Icon GREEN_SMILEY = ResourceUtils.getIcon("quality.ok.icon");
    /**
     * setConstraintsButtonIcon shows RED_SMILEY when the function's constraint check reports
     * errors and GREEN_SMILEY otherwise.
     */
    private static final Icon RED_SMILEY = ResourceUtils.getIcon("quality.error.icon");
    //ArgumentsList
    private JList argumentsList = null;
    /**
     * parameterList shows every parameter of the function sorted by name, while argumentsList
     * shows only the positions of the optype call selected in the table.
     */
    private JList parameterList = null;
    private JList constraintList = null;
    /**
     * Wraps the optype table in its scroll pane, together with the add and remove buttons for
     * optype calls.
     */
    private PanelAddRemove optypePanel = null;
    private JScrollPane constraintScrollPane = null;
    private JLabel errorLabel = null;
    /**
     * Carries the constraint icon; until the first check runs it shows placeholder text instead.
     */
    private JLabel constraintsSmiley = null;
    private JIntegerValidatingField lengthField = null;
    private JPanel classificationPanel = null;
    private JPanel parameterPanel = null;
    private JComboBox classificationComboBox = null;
    private JTable opTypeTable = null;
    private JCheckBox accessByRowCheckBox = null;
    private JCheckBox accessByComponentCheckBox = null;
    /**
     * Created on first use by getLengthAccessPanel; it lays out the three access check boxes and
     * the length field in one row.
     */
    protected JPanel lengthAccessPanel = null;

    /**
     * The optype table's current selection model; setListSelectionModel moves sourceListener to a
     * new model whenever this changes.
     */
    private ListSelectionModel listSelectionModel = null;
    /**
     * Holds the optype calls of the current function; its change events trigger the refreshes
     * described in getOptypeTableModel.
     */
    private FunctionOptypeTableModel opTypeTableModel = null;
    /**
     * Lists the argument positions of one OptypeCall, or none when no optype row is selected.
     */
    private ParameterFieldListModel fieldListModel = null;

    //Reference to the Function
    private AbstractFunction function = null;

    /**
     * One renderer instance serves the classification combo box.
     */
    private FunctionClassificationListCellRenderer listCellRenderer = null;

    /**
     * Forwards selection changes of the optype table's selection model to opTypeSelectionChanged
     * once they have settled; assigned at the end of initialize.
     */
    private ListSelectionListener sourceListener;

    /**
     * This is the default constructor
     */
    public AbstractFunctionUIDetails() {
        super();
        // After this call every component exists and is laid out, but function stays null until
        // setModel is called.
        initialize();
    }

    /**
     * Appends each AccessVisibility instance in the order getAllInstances returns them;
     * initializeComponents calls it once, and each further call would add every item again.
     */
    public void fillVisibilityComboBox() {

        JComboBox cb = getVisibilityComboBox();
        for (Object element : AccessVisibility.getAllInstances()) {
            AccessVisibility accessVisibility = (AccessVisibility) element;
            cb.addItem(accessVisibility);
        }
    }

    /**
     * Subclasses return the dialog from which addParameter lets the user pick existing parameters.
     */
    protected abstract ElementListDialog getParameterDialog();
    
    /**
     * With null, opens the subclass dialog and adds every chosen parameter; with a parameter,
     * registers it with the factory and adds it directly. Either way the parameter is added as an
     * argument of the selected optype call's optype, then updateOpType reselects the table row so
     * the argument list, icon and parameter list refresh, and functionClassificationChanged
     * updates which access and length controls are shown.
     */
    public void addParameter(AbstractParameter pAbstractParameter) {
        OptypeCall optypeCall = getFieldListModel().getOptypeCall();
        if (optypeCall != null) {
            if (pAbstractParameter == null) {           
                ElementListDialog dialog = getParameterDialog();
                dialog.open();
                if (!dialog.hasBeenCanceled() && !dialog.getSelectedObjects().isEmpty()) {
                    // registerAllObjects turns the dialog's selection into factory-registered
                    // objects, which are then cast to parameters.
                    Collection<AbstractParameter> parameters = (Collection<AbstractParameter>) getFactory().registerAllObjects(dialog.getSelectedObjects());
                    for (AbstractParameter parameter : parameters) {
                        getFunction().addArgumentNoException(optypeCall.getOptype(), parameter);
                    }
                } else {
                    // A cancelled dialog or an empty selection leaves the function untouched and
                    // skips the refresh.
                    return;
                }
            } else {
                getFunction().addArgumentNoException(optypeCall.getOptype(), getFactory().registerObject(pAbstractParameter));
            }
            updateOpType();
            functionClassificationChanged();
        } else {
            // The list model has no optype call when no table row is selected, so there is nothing
            // to add to.
            Toolkit.getDefaultToolkit().beep();
        }

    }

    /**
     * Offers the function's valid optypes ordered by ID in a multi-selection dialog and adds one
     * optype call per chosen optype; a null result from the dialog adds nothing.
     */
    public void addOptype(ActionEvent actionEvent) {

        Collection selectedOptyes = SelectElementListDialog.showMultipleSelectionInputDialog(this, getFunction().getValidOpTypesOrderByID());
        if (selectedOptyes != null) {
            Iterator opTypeIter = selectedOptyes.iterator();
            while (opTypeIter.hasNext()) {
                AbstractOptype abstOptyp = (AbstractOptype) opTypeIter.next();
                getOptypeTableModel().addOpTypeCall(abstOptyp);
            }
            // Clearing the table selection makes opTypeSelectionChanged see row -1, which empties
            // the argument list and disables its add buttons.
            getListSelectionModel().clearSelection();
        }
    }

    /**
     * Just adds all known FunctionClassifications to the ComboBox
     */
    public void fillFuncClassComboBox() {

        // Items appear in the order the subclass list gives them.
        JComboBox cb = getClassificationComboBox();
        Iterator ClassificationIterator = getAllFunctionClassifications().iterator();
        while (ClassificationIterator.hasNext()) {
            cb.addItem(ClassificationIterator.next());
        }
    }
    
    /**
     * Subclasses supply the classifications offered in the classification combo box.
     */
    abstract protected List getAllFunctionClassifications();

    /**
     * This method initializes ArgumentsList
     *
     * @return javax.swing.JList
     */
    private JList getParametersList() {
        // Despite its name, getParametersList returns argumentsList, the positions of the selected
        // optype call; getParameterList returns the separate, name-sorted parameter list.
        if (argumentsList == null) {
            argumentsList = new JList();
            argumentsList.setName("argumentsList");
            argumentsList.setCellRenderer(new OptypeCallPositionListCellRenderer());
            // Multiple selection lets removeArgument drop several positions at once; the move
            // methods act on getSelectedValue, the first selected item.
            argumentsList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            argumentsList.addMouseListener(new MouseAdapter() {

                @Override
                public void mouseClicked(MouseEvent e) {
                    // Every click, single or double, first goes through selectArgument with the
                    // currently selected position.
                    selectArgument(e, (OptypeCallPosition) getParametersList().getSelectedValue());
                    if( (e.getClickCount() == 2) )
                    {
                    	// A double-click maps the selected position to its original object;
                    	// instanceof is false for null, so a double-click with nothing selected
                    	// does nothing more.
                    	Object lSelectedObject = getFactory().getOriginalVersionOfObject(getParametersList().getSelectedValue());
                    	if( lSelectedObject instanceof OptypeCallPosition )
                    	{
                    		lSelectedObject = ((OptypeCallPosition)lSelectedObject).getArgument();
                             // commitAndResume is called on the factory before the argument is
                             // handed to the UIController as the new selected object.
                             getFactory().commitAndResume();
                             UIController.getUIController().setSelectedObject( (DBObject)lSelectedObject, false );
                    	}
                    }
                }
            });
        }
        return argumentsList;
    }

    /**
     * This method initializes ComboBox
     *
     * @return javax.swing.JComboBox
     */
    private JComboBox getClassificationComboBox() {
        if (classificationComboBox == null) {
            classificationComboBox = new JComboBox();
            classificationComboBox.setName("classificationComboBox");
            classificationComboBox.setRenderer(getListCellRenderer());
            // Shows up to 20 classifications before the popup scrolls.
            classificationComboBox.setMaximumRowCount(20);
            classificationComboBox.setEditable(false);
            // This listener does not check the state change, so one change in selection runs it
            // for both the deselected and the selected item. It also runs while items are first
            // added and while updateFunction sets the selection; with no function set, only
            // setConstraintsButtonIcon runs, and that returns at once.
            classificationComboBox.addItemListener(new ItemListener() {

                /**
                 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
                 */
                public void itemStateChanged(ItemEvent pEvent) {
                    setConstraintsButtonIcon();
                    if (getFunction() != null) {
                        getFunction().setFunctionClassification((AbstractFunctionClassification) getClassificationComboBox().getSelectedItem());
                        functionClassificationChanged();
                    }
                }

            });
        }
        return classificationComboBox;
    }

    /**
     * Shows or hides the access and length controls from the current classification. Example: a
     * name containing "Array" on a record classification shows the row, column and component boxes
     * and the access label; a name with "Array" but no record shows only the component box and the
     * label; a name containing "Unclassified Property" shows the length field and label. Needs a
     * non-null function.
     */
    private void functionClassificationChanged() {
    	// A plain case-sensitive substring test on the classification name.
    	boolean isArray = getFunction().getFunctionClassificationName().contains("Array");
    	boolean isRecord = getFunction().isArrayOfRecordClassification();
		// Row and column access need both an array name and a record classification.
		getAccessByRowCheckBox().setVisible( isArray && isRecord);
		getAccessByColumnCheckBox().setVisible( isArray && isRecord);
		// Component access is shown when either condition holds.
		getAccessByComponentCheckBox().setVisible( isRecord || isArray);
    	getZugriffLabel().setVisible( isArray || isRecord);

    	
    	boolean isUnclassifiedProperty = getFunction().getFunctionClassificationName().contains("Unclassified Property");
    	getLengthField().setVisible( isUnclassifiedProperty);
    	getLengthLabel().setVisible( isUnclassifiedProperty);
    }
    
	 /**
	  * Five columns and seven rows: the separator in row 1, the combo box in row 3, the error
	  * label, constraint list and icon in row 5 at a fixed 50 dlu, and the access label with the
	  * access and length panel in row 7. Even rows and columns are gaps.
	  */
	 private JPanel getClassificationPanel() {
		  if (classificationPanel == null) {
		   classificationPanel = new JPanel();
			classificationPanel.setName("classificationPanel");
		   FormLayout layout = new FormLayout(
		     new ColumnSpec[] {
					ColumnSpec.decode("right:pref"),
					FormFactory.RELATED_GAP_COLSPEC,
					ColumnSpec.decode("pref:grow(1.0)"),
					FormFactory.RELATED_GAP_COLSPEC,
		       ColumnSpec.decode("right:20px")
		       },
		     new RowSpec[] {
		       FormFactory.PREF_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.PREF_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						RowSpec.decode("fill:50dlu"),
						FormFactory.RELATED_GAP_ROWSPEC,
		       FormFactory.PREF_ROWSPEC,
		       });
		 
			classificationPanel.setLayout(layout);

			CellConstraints cc = new CellConstraints();
			classificationPanel.add(DefaultComponentFactory.getInstance().createSeparator(resGUI.getString("AbstractFunctionUIDetails.separator.class")),
		       cc.xyw(1, 1, 5));
			classificationPanel.add(getClassificationComboBox(), cc.xyw(1, 3, 5));
			classificationPanel.add(getErrorLabel(), cc.xy(1,5));
			// The constraint list fills the growing middle column, so it takes any spare width.
			classificationPanel.add(getConstraintScrollPane(), cc.xy(3,5, "fill, fill"));
			classificationPanel.add(getConstraintsSmiley(), cc.xy(5,5));
			classificationPanel.add(getZugriffLabel(), new CellConstraints(1, 7));
			classificationPanel.add(getLengthAccessPanel(), cc.xy(3,7));
		  }
		  return classificationPanel;
		 }

	/**
	 * Public; functionClassificationChanged toggles its visibility together with the access check
	 * boxes.
	 */
	public JLabel getZugriffLabel() {
		if( zugriffLabel == null )
		{
			zugriffLabel = new JLabel();
			zugriffLabel.setText(resGUI.getString("AbstractFunctionUIDetails.label.access"));
		}
		return zugriffLabel;
	}

	/**
	 * @return the panel with the access check boxes and the length field
	 */
	protected JPanel getLengthAccessPanel() {
		// One row with nine columns: component access in column 1, row access in 3, column access
		// in 5, length label in 7 and length field in 9; the even columns are gaps. The cell
		// constraints, not the order of the add calls, fix the positions.
		if( lengthAccessPanel == null )
		{
			lengthAccessPanel = new JPanel();
			lengthAccessPanel.setName("lengthAccessPanel");
			lengthAccessPanel.setLayout(new FormLayout(new ColumnSpec[] {ColumnSpec.decode("left:default"), FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("left:default"), FormFactory.UNRELATED_GAP_COLSPEC, FormFactory.DEFAULT_COLSPEC, FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("right:default"), FormFactory.RELATED_GAP_COLSPEC, FormFactory.DEFAULT_COLSPEC},
			        new RowSpec[] {FormFactory.DEFAULT_ROWSPEC}));
			lengthAccessPanel.add(getAccessByComponentCheckBox(), new CellConstraints(1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT));
			lengthAccessPanel.add(getAccessByRowCheckBox(), new CellConstraints(3, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT));
			lengthAccessPanel.add(getLengthLabel(), new CellConstraints(7, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT));
			lengthAccessPanel.add(getLengthField(), new CellConstraints(9, 1, CellConstraints.LEFT, CellConstraints.DEFAULT));
			lengthAccessPanel.add(getAccessByColumnCheckBox(), new CellConstraints(5, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT));
		}
		return lengthAccessPanel;
	}

	protected JLabel getLengthLabel() {
		if( lengthLabel == null )
		{
			lengthLabel = new JLabel();
			lengthLabel.setText(resGUI.getString("AbstractFunctionUIDetails.label.length"));
		}
		return lengthLabel;
	}

	/**
	 * @return the accessByRowCheckBox
	 */
	protected JCheckBox getAccessByRowCheckBox() {
		if( accessByRowCheckBox == null )
		{
			accessByRowCheckBox = new JCheckBox(resGUI.getString("AbstractFunctionUIDetails.checkBox.accessByRow"));
	         accessByRowCheckBox.setName("accessByRowCheckBox");
			accessByRowCheckBox.addItemListener(new ItemListener(){
	 			public void itemStateChanged(ItemEvent e) {
	 				// Each toggle is written to the function, including the toggle caused by
	 				// setSelected in updateFunction.
	 				getFunction().setAccessByRow( accessByRowCheckBox.isSelected());
	 			}
	        });
		}
		return accessByRowCheckBox;
	}

	/**
	 * @return the accessByComponentCheckBox
	 */
	protected JCheckBox getAccessByComponentCheckBox() {
		if( accessByComponentCheckBox == null )
		{
			accessByComponentCheckBox= new JCheckBox(resGUI.getString("AbstractFunctionUIDetails.checkBox.accessByComponent"));
	         accessByComponentCheckBox.setName("accessByComponentCheckBox");
	         
	         accessByComponentCheckBox.addItemListener(new ItemListener(){
	 			public void itemStateChanged(ItemEvent e) {
	 				// Each toggle, including the one from updateFunction, writes the flag straight
	 				// to the function.
	 				getFunction().setAccessByComponent( accessByComponentCheckBox.isSelected());
	 			}
	        });
		}
		return accessByComponentCheckBox;
	}

	/**
     * This method initializes ConstraintList
     *
     * @return javax.swing.JList
     */
    private JList getConstraintList() {
        if (constraintList == null) {
            constraintList = new JList();
            constraintList.setName("constraintList");
            // Shows five error messages before scrolling; setConstraintsButtonIcon fills it.
            constraintList.setVisibleRowCount(5);
            constraintList.setCellRenderer(new ParameterConstraintListCellRenderer());

        }
        return constraintList;
    }

    /**
     * This method initializes ConstraintsSmiley
     *
     * @return javax.swing.JLabel
     */
    private JLabel getConstraintsSmiley() {
        if (constraintsSmiley == null) {
            constraintsSmiley = new JLabel();
            // The placeholder stays until setConstraintsButtonIcon first runs with a function set
            // and clears the text.
            constraintsSmiley.setText("dummyText");
        }
        return constraintsSmiley;
    }

    /**
     * This method initializes Label
     *
     * @return javax.swing.JLabel
     */
    private JLabel getErrorLabel() {
        if (errorLabel == null) {
            errorLabel = new JLabel();
            errorLabel.setText(resGUI.getString("MOSTFunction.Label.Errors"));
        }
        return errorLabel;
    }

    /**
     * Get the field with the length for an unclassified property
     *
     * @return JIntegerValidatingField
     */
    protected JIntegerValidatingField getLengthField() {
        if (lengthField == null) {
            lengthField = new JIntegerValidatingField();
            lengthField.setName("lengthField");
            // Six columns of width; the value is validated by JIntegerValidatingField.
            lengthField.setColumns(6);
            // The value is written on every key release, so typing 1 then 2 writes 1 and then 12.
            // setValue from updateFunction raises no key event, so it is never written back.
            lengthField.addKeyListener(new KeyAdapter() {

                @Override
                public void keyReleased(KeyEvent e) {
                    if (getFunction() != null) {
                        getFunction().setLength(lengthField.getValue());
                    }
                }
            });

        }
        return lengthField;
    }

    /**
     * Return the ParameterFieldListModel
     *
     * @return ParameterFieldListModel
     */
    private ParameterFieldListModel getFieldListModel() {
        // The same instance feeds argumentsList and tells addParameter which optype call is
        // selected.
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

    /**
     * Methode zum Abfragen eines ListSelectionModel.
     *
     * @return the listSelectionModel
     */
    private ListSelectionModel getListSelectionModel() {
        // Set by initializeComponents during construction, then only by setListSelectionModel.
        return listSelectionModel;
    }

    /**
     * Get the function
     *
     * @return Function
     */
    protected AbstractFunction getFunction() {
        // Null until setModel installs a function; several listeners check for that case.
        return function;
    }

    /**
     * Return the OptypeJTable
     *
     * @return javax.swing.JTable
     */
    private JTable getOptypeTable() {

        if (opTypeTable == null) {
            // JNewSortingTable can sort, so view rows differ from model rows; every use of a
            // selected row converts it with convertRowIndexToModel.
            opTypeTable = new JNewSortingTable();
            opTypeTable.setName("opTypeTable");
            opTypeTable.addPropertyChangeListener(new PropertyChangeListener() {

                public void propertyChange(PropertyChangeEvent evt) {
                    // When the table replaces its selection model, setListSelectionModel moves
                    // sourceListener onto the new model.
                    if (evt.getPropertyName().equals("selectionModel")) {
                        setListSelectionModel(getOptypeTable().getSelectionModel());
                    }
                }
            });
            // This listener is attached only to the selection model the table has at creation.
            opTypeTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

                public void valueChanged(ListSelectionEvent e) {
                    opTypeSelectionChanged(e);
                }
            });


        }
        return opTypeTable;
    }

    /**
     * Return the OptypeTableModel
     *
     * @return OptypeTableModel
     */
    private FunctionOptypeTableModel getOptypeTableModel() {
        if (opTypeTableModel == null) {
            opTypeTableModel = new FunctionOptypeTableModel();
            opTypeTableModel.addTableModelListener(new TableModelListener() {

                // Any change to the optype table rebuilds the argument list, the constraint icon
                // and the parameter list.
                public void tableChanged(TableModelEvent e) {
                    // Any change to the optype table makes argumentsList redraw, because the
                    // positions of the selected call may have changed.
                    getFieldListModel().fireContentsChanged();
                    setConstraintsButtonIcon();
                    refreshParameterList();
                }
            });

        }
        return opTypeTableModel;
    }

    /**
     * This method initializes ParameterList
     *
     * @return javax.swing.JList
     */
    private JList getParameterList() {
        if (parameterList == null) {
            parameterList = new JList();
            parameterList.setName("parameterList");
            // Rows are drawn by ParameterListCellRenderer; the list is filled by
            // refreshParameterList.
            parameterList.setCellRenderer(new ParameterListCellRenderer());
        }
        return parameterList;
    }

    public void initializeComponents() {
        // The selection model is recorded before the table model is set; then
        // createDefaultColumnsFromModel rebuilds the columns from FunctionOptypeTableModel.
        setListSelectionModel(getOptypeTable().getSelectionModel());
        getOptypeTable().setModel(getOptypeTableModel());
        getOptypeTable().createDefaultColumnsFromModel();

        getParametersList().setModel(getFieldListModel());

        // Called once from initialize, so each combo box is filled a single time.
        fillVisibilityComboBox();
        fillFuncClassComboBox();


    }

    /**
     * Acts only once the selection has settled. A selected view row is converted to its model row,
     * and that row's OptypeCall becomes the argument list's source; the argument add buttons
     * follow the state of the optype panel's add button. With no row, the list is emptied and both
     * buttons are disabled.
     */
    public void opTypeSelectionChanged(ListSelectionEvent listSelectionEvent) {
        if (!listSelectionEvent.getValueIsAdjusting()) {
            int row = getOptypeTable().getSelectedRow();
            if (row >= 0) {
                getFieldListModel().setOptypeCall(getOptypeTableModel().getOpTypeCall(getOptypeTable().convertRowIndexToModel(row)));
                getPanelNewAddRemoveUpDownParameter().getAddButton().setEnabled(getOptypePanel().getAddButton().isEnabled());
                getPanelNewAddRemoveUpDownParameter().getNewAndAddButton().setEnabled(getOptypePanel().getAddButton().isEnabled());
            } else {
                getFieldListModel().setOptypeCall(null);
                getPanelNewAddRemoveUpDownParameter().getAddButton().setEnabled(false);
                getPanelNewAddRemoveUpDownParameter().getNewAndAddButton().setEnabled(false);
            }

            // Old argument selections refer to the previous call's positions, so they are dropped.
            getParametersList().clearSelection();
        }
    }

    public void movePositionDown() {
        // Beeps when nothing is selected or the last item is selected; for example, with three
        // positions and index 2 selected, there is nowhere to move.
        if ((getParametersList().getSelectedIndex() == -1) || (getParametersList().getModel().getSize() - 1 == getParametersList().getSelectedIndex())) {
            Toolkit.getDefaultToolkit().beep();
        } else {
            OptypeCallPosition optypeCallPos = (OptypeCallPosition) getParametersList().getSelectedValue();
            if (optypeCallPos != null) {
                OptypeCall optypeCall = optypeCallPos.getOptypeCall();

                // The OptypeCall reorders its own positions; the panel only triggers the move.
                optypeCall.movePositionDown(optypeCallPos);

                // updateOpType clears and restores the table row, which also clears the argument
                // selection, so the moved position is reselected and scrolled into view
                // afterwards.
                updateOpType();
                getParametersList().setSelectedValue(optypeCallPos, true);
            } else {
                Toolkit.getDefaultToolkit().beep();


            }

        }
    }

    public void movePositionUp() {
        // An index below 1 covers both no selection (-1) and the first item (0).
        if (getParametersList().getSelectedIndex() < 1) {
            Toolkit.getDefaultToolkit().beep();
        } else {
            OptypeCallPosition optypeCallPos = (OptypeCallPosition) getParametersList().getSelectedValue();
            if (optypeCallPos != null) {
                OptypeCall optypeCall = optypeCallPos.getOptypeCall();

                optypeCall.movePositionUp(optypeCallPos);

                updateOpType();
                getParametersList().setSelectedValue(optypeCallPos, true);
            } else {
                Toolkit.getDefaultToolkit().beep();


            }
        }
    }

    public void refreshParameterList() {
        // Empties the list when no function is set.
        if (getFunction() == null) {
            // Without a function the list is emptied rather than left showing the previous
            // function's parameters.
            getParameterList().setListData(new Object[0]);
            return;
        }
        getParameterList().setListData(getFunction().getAllParametersOrderByName().toArray());
    }

    public void removeArgument(ActionEvent actionEvent) {
        // Every selected position is removed from its own OptypeCall by its position index. A
        // failure shows a message dialog and the loop goes on with the next position.
        Object[] optypeCallPositions = getParametersList().getSelectedValues();
        for (Object optypeCallPositionObj : optypeCallPositions) {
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
        // The selection is dropped, the table row is reselected to rebuild the argument list, and
        // the access and length controls are updated for the changed function.
        getParametersList().clearSelection();
        updateOpType();
        functionClassificationChanged();
    }

    public void removeOptype(ActionEvent actionEvent) {
        // Selected view rows are converted in place to model indexes, because the table may be
        // sorted.
        int[] rows = getOptypeTable().getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            rows[i] = getOptypeTable().convertRowIndexToModel(rows[i]);
        }
        try {
            getOptypeTableModel().removeOpTypeCalls(rows);
        } catch (IllegalAssociationException e) {
            // A rejected removal is reported, but the selection is still cleared and the
            // visibility of the controls still updated.
            EEDBOptionPane.showMessageDialog(e);
        }
        getListSelectionModel().clearSelection();
        functionClassificationChanged();
    }

    /**
     * Does nothing when the click found no selected position; otherwise passes the position's
     * argument and the mouse event to the inherited selectElement.
     */
    public void selectArgument(MouseEvent mouseEvent, OptypeCallPosition opTypeCallPos) {
        if (opTypeCallPos != null) {
            selectElement(mouseEvent, opTypeCallPos.getArgument());
        }
    }

    //current Icon of the ConstraintsButton   
    public void setConstraintsButtonIcon() {
        // Without a function the previous icon and error list stay as they are.
        if (getFunction() != null) {
            // A fresh result object is filled by the function on each call, so errors never pile
            // up across checks.
            ConstraintCheckResult result = new ConstraintCheckResult();
            getFunction().getConstraintsResult(result);
            // Removes the placeholder text so that only the icon shows.
            getConstraintsSmiley().setText(null);
            if (result.hasErrors()) {
                getConstraintsSmiley().setIcon(RED_SMILEY);
            } else {
                getConstraintsSmiley().setIcon(GREEN_SMILEY);
            }
            // Error texts are resolved through the constraint bundle before being listed.
            getConstraintList().setListData(result.getErrors(ConstraintBundle.getBundle()).toArray());
        }
    }

    /**
     * Setzt das ListSelectionModel der Uebersichtsliste.
     *
     * @param newValue the listSelectionModel to set
     */
    private void setListSelectionModel(ListSelectionModel newValue) {
        // Compares by identity; the listener is removed from the old model before it is added to
        // the new one, so only the current model notifies.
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

    @Override
    public void setModel(Object object) {
        // An object that is not an AbstractFunction makes the cast throw ClassCastException; null
        // passes the cast and clears the function.
        AbstractFunction function = (AbstractFunction) object;
        setFunction(function);
        getParameterList().validate();
    }

    /**
     * Set the new Function
     *
     * @param newValue the function to set
     */
    private void setFunction(AbstractFunction newValue) {
        // Passing the function that is already shown does nothing, so the widgets are not
        // refreshed.
        if (function != newValue) {
            function = newValue;
            updateFunction();
        }
    }

    protected void updateFunction() {
        // The table model is updated first; its change event redraws the argument list and
        // refreshes the icon and the parameter list. The setters below then fire the widget
        // listeners, which write the same values back to the function. With a null function only
        // these first three steps run, and the other widgets keep their old values.
        getOptypeTableModel().setFunction(getFunction());
        setConstraintsButtonIcon();
        refreshParameterList();
        if (getFunction() != null) {
            getIntegerHexField().setNumber(getFunction().getProtocolId());
            getFunctionSectionTextField().setText(getFunction().getFunctionSectionName());
            getVisibilityComboBox().setSelectedItem(getFunction().getAccessVisibility());
            getClassificationComboBox().setSelectedItem(getFunction().getFunctionClassification());
            getAccessByRowCheckBox().setSelected(getFunction().isAccessByRow());
            getAccessByComponentCheckBox().setSelected(getFunction().isAccessByComponent());
            getAccessByColumnCheckBox().setSelected(getFunction().isAccessByColumn());

            getLengthField().setValue(getFunction().getLength());
            // Runs after the classification is selected, so visibility follows the new function's
            // classification.
            functionClassificationChanged();
            getNotificationComboBox().setSelectedItem(getFunction().getNotification());
            // When ApplicationContext.isMOSTEditor returns true, the notification label and combo
            // box are hidden for every function shown.
            if (ApplicationContext.isMOSTEditor()) {
                getNotificationLabel().setVisible(false);
                getNotificationComboBox().setVisible(false);

            }

        }

    }

    /**
     * Reselects the selected optype row so that the dependent views are refreshed.
     */
    private void updateOpType() {
        // Clearing and reselecting the same view row fires opTypeSelectionChanged twice, which
        // rebinds the argument list to the call. With no row selected nothing is refreshed, not
        // even the icon or the parameter list.
        int selectedRow = getOptypeTable().getSelectedRow();
        if (selectedRow != -1) {
            getOptypeTable().clearSelection();
            getOptypeTable().setRowSelectionInterval(selectedRow, selectedRow);
            setConstraintsButtonIcon();
            refreshParameterList();
        }
    }

    protected void initialize() {
        initializeComponents();

        // Sets an initial size of 887 by 763 pixels; the form layout below then arranges the
        // contents.
        setSize(887, 763);
        setCaption(resGUI.getString("MOSTFunction.TabPane.Protocol"));
        setBorder(Borders.DIALOG_BORDER);
        setPanelClassification(DETAILS);

        // Seven columns (two label and field pairs) and eleven rows. Row 9 is bounded between 100
        // and 140 dlu and holds the optype and argument panels side by side; row 11 grows and
        // holds the parameter panel.
        FormLayout formlayout = new FormLayout(new ColumnSpec[]{
                    ColumnSpec.decode("right:default"),
                    FormFactory.RELATED_GAP_COLSPEC,
                    ColumnSpec.decode("default:grow(1.0)"),
                    FormFactory.UNRELATED_GAP_COLSPEC,
                    ColumnSpec.decode("right:default"),
                    FormFactory.RELATED_GAP_COLSPEC,
                    ColumnSpec.decode("default:grow(1.0)"),},
                new RowSpec[]{
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.RELATED_GAP_ROWSPEC,
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.PARAGRAPH_GAP_ROWSPEC,
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.PARAGRAPH_GAP_ROWSPEC,
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.RELATED_GAP_ROWSPEC,
                    new RowSpec(RowSpec.CENTER, Sizes.bounded(Sizes.MINIMUM, Sizes.dluY(100), Sizes.dluY(140)), 0),
                    FormFactory.PARAGRAPH_GAP_ROWSPEC,
                    RowSpec.decode("default:grow(1.0)"),});
        // Columns 3 and 7 are grouped, so both field columns get the same width.
        formlayout.setColumnGroups(new int[][]{{3, 7}});

        setLayout(formlayout);

        CellConstraints cc = new CellConstraints();

        add(getClassificationPanel(), cc.xyw(1, 5, 7));
        add(getOptypePanel(), cc.xyw(1, 9, 3, "fill, fill"));
        add(getPanelNewAddRemoveUpDownParameter(), cc.xyw(5, 9, 3, "fill, fill"));
        add(getParameterPanel(), cc.xyw(1, 11, 7, "fill, fill"));


        // A default CellConstraints places the identifier label at column 1, row 1.
        add(getIdentifierLabel(), new CellConstraints());
        add(getIntegerHexField(), new CellConstraints(3, 1));
        add(getSectionLabel(), new CellConstraints(5, 1));
        add(getFunctionSectionTextField(), new CellConstraints(7, 1));
        add(getVisibilityLabel(), new CellConstraints(1, 3));
        add(getVisibilityComboBox(), new CellConstraints(3, 3));
        // Each separator spans three columns of row 7 above its panel in row 9.
        add(getOpTypeSeparator(), new CellConstraints(1, 7, 3, 1));
        add(getArgumentSeparator(), new CellConstraints(5, 7, 3, 1));
        add(getNotificationLabel(), new CellConstraints(5, 3));
        add(getNotificationComboBox(), new CellConstraints(7, 3));


        //Listener for the selection model of the optype table
        this.sourceListener = new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    opTypeSelectionChanged(e);
                }
            }
        };
    }

    /**
     * This method initializes the scroll pane of the constraint list
     *
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getConstraintScrollPane() {
        if (constraintScrollPane == null) {
            constraintScrollPane = new JScrollPane();
            constraintScrollPane.setAutoscrolls(true);
            // A zero preferred height lets the fixed 50 dlu row of the classification panel set
            // the height.
            constraintScrollPane.setPreferredSize(new Dimension(50, 0));
            constraintScrollPane.setName("JScrollPane1");
            constraintScrollPane.setViewportView(getConstraintList());
        }
        return constraintScrollPane;
    }

    private PanelAddRemove getOptypePanel() {
        if (optypePanel == null) {
            optypePanel = new PanelAddRemove();
            optypePanel.setName("optypePanel");
            // The add and remove buttons delegate to addOptype and removeOptype.
            optypePanel.getAddButton().addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    addOptype(e);
                }
            });
            optypePanel.getRemoveButton().addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    removeOptype(e);
                }
            });

            optypePanel.getScrollPane().setViewportView(getOptypeTable());
            // A small preferred size leaves the bounded row 9 of the main layout in charge of the
            // real size.
            optypePanel.setPreferredSize(new Dimension(50, 50));
        }
        return optypePanel;
    }

    private JPanel getParameterPanel() {
        if (parameterPanel == null) {
            parameterPanel = new JPanel();
            parameterPanel.setName("parameterPanel");
            // One growing column; a separator on top and the parameter list below it, filled
            // horizontally and aligned to the top.
            FormLayout layout = new FormLayout(
                    new ColumnSpec[]{
                        ColumnSpec.decode("pref:grow"),},
                    new RowSpec[]{
                        FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.RELATED_GAP_ROWSPEC,
                        RowSpec.decode("pref:grow"),});

            parameterPanel.setLayout(layout);
            CellConstraints cc = new CellConstraints();
            parameterPanel.add(DefaultComponentFactory.getInstance().createSeparator("Parameter"),
                    cc.xy(1, 1));
            parameterPanel.add(getParameterList(), cc.xy(1, 3, "fill, top"));

        }
        return parameterPanel;
    }

    /**
     * @return the identifierLabel
     */
    protected JLabel getIdentifierLabel() {
        if (identifierLabel == null) {
            identifierLabel = new JLabel();
            // The text is a fixed literal, not taken from the resource bundle.
            identifierLabel.setText("Identifier");
        }
        return identifierLabel;
    }

    /**
     * @return the integerHexField
     */
    protected JIntegerHexField getIntegerHexField() {
        if (integerHexField == null) {
            integerHexField = new JIntegerHexField();
            integerHexField.setName("integerHexField");
            integerHexField.addPropertyChangeListener(new PropertyChangeListener() {

                public void propertyChange(PropertyChangeEvent evt) {
                    // A change of the "number" property writes the new protocol id to the function
                    // and then reloads the section name the function reports for it.
                    if (evt.getPropertyName().equals("number")) {
                        if (getFunction() != null) {
                            getFunction().setProtocolId(getIntegerHexField().getNumber());
                            getFunctionSectionTextField().setText(getFunction().getFunctionSectionName());
                        }
                    }

                }
            });

        }
        return integerHexField;
    }

    /**
     * @return the sectionLabel
     */
    protected JLabel getSectionLabel() {
        if (sectionLabel == null) {
            sectionLabel = new JLabel();
            sectionLabel.setText(resGUI.getString("AbstractFunctionUIDetails.label.section"));
        }
        return sectionLabel;
    }

    /**
     * @return the functionSectionTextField
     */
    protected JTextField getFunctionSectionTextField() {
        if (functionSectionTextField == null) {
            functionSectionTextField = new JTextField();
            functionSectionTextField.setName("functionSectionTextField");
            // Read-only; the text only comes from the function, in updateFunction and after an
            // identifier change.
            functionSectionTextField.setEditable(false);
        }
        return functionSectionTextField;
    }

    /**
     * @return the visibilityLabel
     */
    protected JLabel getVisibilityLabel() {
        if (visibilityLabel == null) {
            visibilityLabel = new JLabel();
            visibilityLabel.setText(resGUI.getString("AbstractFunctionUIDetails.label.visibility"));
        }
        return visibilityLabel;
    }

    /**
     * This method initializes visibilityComboBox
     *
     * @return javax.swing.JComboBox
     */
    @SuppressWarnings("unchecked")
    protected JComboBox getVisibilityComboBox() {
        if (visibilityComboBox == null) {
            visibilityComboBox = new JComboBox();
            visibilityComboBox.setName("visibilityComboBox");
            visibilityComboBox.addItemListener(new ItemListener() {

                public void itemStateChanged(ItemEvent e) {
                    // Only SELECTED events act, so each change of choice writes the visibility
                    // exactly once.
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        if (getFunction() != null) {
                            getFunction().setAccessVisibility((AccessVisibility) getVisibilityComboBox().getSelectedItem());
                        }
                    }
                }
            });
        }
        return visibilityComboBox;
    }

    /**
     * @return the opTypeSeparator
     */
    protected JComponent getOpTypeSeparator() {
        if (opTypeSeparator == null) {
            opTypeSeparator = DefaultComponentFactory.getInstance().createSeparator("OPTypes");
            opTypeSeparator.setName("opTypeSeparator");
        }
        return opTypeSeparator;
    }

    /**
     * @return the argumentSeparator
     */
    protected JComponent getArgumentSeparator() {
        if (argumentSeparator == null) {
            argumentSeparator = DefaultComponentFactory.getInstance().createSeparator("Parameter");
            argumentSeparator.setName("argumentSeparator");
        }
        return argumentSeparator;
    }

    /**
     * @return the notificationLabel
     */
    protected JLabel getNotificationLabel() {
        if (notificationLabel == null) {
            notificationLabel = DefaultComponentFactory.getInstance().createLabel(resGUI.getString("AbstractFunctionUIDetails.label.notification"));
        }
        return notificationLabel;
    }

    /**
     * @return the notificationComboBox
     */
    protected JComboBox getNotificationComboBox() {
        if (notificationComboBox == null) {
            notificationComboBox = new JComboBox();
            notificationComboBox.setName("notificationComboBox");
            // The items are all Notification constants in declaration order; this combo box is
            // filled here rather than in initializeComponents.
            for (AbstractFunction.Notification notification : AbstractFunction.Notification.values()) {
                notificationComboBox.addItem(notification);
            }
            notificationComboBox.addItemListener(new ItemListener() {

                @SuppressWarnings("unchecked")
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        if (getFunction() != null) {
                            getFunction().setNotification((AbstractFunction.Notification) getNotificationComboBox().getSelectedItem());
                        }
                    }
                }
            });
        }
        return notificationComboBox;
    }

    protected JCheckBox getAccessByColumnCheckBox() {
        if (accessByColumnCheckBox == null) {
            accessByColumnCheckBox = new JCheckBox();
            accessByColumnCheckBox.setName("accessByColumnCheckBox");
            accessByColumnCheckBox.addItemListener(new ItemListener() {

                public void itemStateChanged(ItemEvent pEvent) {
                    // Each toggle, including the one from updateFunction, writes the flag straight
                    // to the function.
                    getFunction().setAccessByColumn(accessByColumnCheckBox.isSelected());
                }
            });
        accessByColumnCheckBox.setText(resGUI.getString("AbstractFunctionUIDetails.checkBox.accessByColumn"));
        }
        return accessByColumnCheckBox;
    }

    /**
     * Subclasses name the parameter type that the new-and-add button creates.
     */
    abstract protected Class getParameterClass();

    /**
     * This method initializes the panel with the parameter list and its buttons
     *
     * @return PanelNewAddRemoveMove
     */
    protected PanelNewAddRemoveMove getPanelNewAddRemoveUpDownParameter() {
        if (panelNewAddRemoveUpDown == null) {
        	panelNewAddRemoveUpDown = new PanelNewAddRemoveMove();
            panelNewAddRemoveUpDown.setName("panelNewAddRemoveUpDown");
            panelNewAddRemoveUpDown.getScrollPane().setViewportView(getParametersList());
            // Both add buttons start disabled; opTypeSelectionChanged enables them when an optype
            // row is selected.
            panelNewAddRemoveUpDown.getNewAndAddButton().setEnabled(false);
            panelNewAddRemoveUpDown.getNewAndAddButton().addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Creates a new element of the subclass's parameter type; a null result means
                    // nothing was created, and nothing else happens.
                    Object obj = MainController.getInstance().cmdNewElementOfTypeNoTransaction( getParameterClass() );
                    if (obj != null) {
                    	AbstractParameter lAbstractParameter = (AbstractParameter) getFactory().registerObject( obj );
                        // The parameter is registered with the factory and passed to addParameter,
                        // which adds it to the selected call without opening the dialog; the
                        // element is then saved and the tree selection moves to its original
                        // version.
                        addParameter( lAbstractParameter );
                        MainController.getInstance().cmdSaveElement(true);
                        UIController.getUIController().expandSelectedObjectInTree(this);
                        UIController.getUIController().setSelectedObject(getFactory().getOriginalVersionOfObject( lAbstractParameter ), true);
                    }
                }
            });
            panelNewAddRemoveUpDown.getUpButton().addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    movePositionUp();
                }
            });
            panelNewAddRemoveUpDown.getDownButton().addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    movePositionDown();
                }
            });
            panelNewAddRemoveUpDown.getRemoveButton().addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    removeArgument(e);
                }
            });
            // Disabled until an optype row is selected.
            panelNewAddRemoveUpDown.getAddButton().setEnabled(false);
            panelNewAddRemoveUpDown.getAddButton().addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // Null makes addParameter open the selection dialog.
                    addParameter(null);
                }
            });
        }
        return panelNewAddRemoveUpDown;
    }
}
