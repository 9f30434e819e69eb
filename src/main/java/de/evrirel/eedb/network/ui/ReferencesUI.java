package de.evrirel.eedb.network.ui;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.swing.panels.HeaderPanel;
import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.beansUI.AbstractHeaderPanel;
import de.evrirel.eedb.network.businessobjects.AbstractElementType;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.checks.CheckRegistry;
import de.evrirel.eedb.network.checks.CheckResult;
import de.evrirel.eedb.network.checks.CheckResultsTableModel;
import de.evrirel.eedb.network.checks.GlobalChecks;
import de.evrirel.eedb.network.checks.IElementTypeFactory;
import de.evrirel.eedb.network.errorhandling.GUIErrorHandler;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.exchange.excel.exporting.ConsistencyChecksWorkbook;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.tool.MainModel;
import de.evrirel.eedb.network.ui.checks.CheckResultsTable;
import de.evrirel.eedb.network.ui.checks.PerformChecksDialog;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.dialog.AtomicTransactionDialog;
import de.evrirel.eedb.network.ui.dialog.element.NewTypeDialog;
import de.evrirel.eedb.network.ui.filesystem.SecureFileChooser;
import de.evrirel.eedb.network.ui.filesystem.XLSXFilter;
import de.tellevo.inheritable.InheritableBoolean;
import de.tellevo.swing.table.JNewSortingTable;
import de.tellevo.util.FileUtils;
import de.tellevo.util.StringUtilities;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ReferencesUI extends AbstractHeaderPanel {

    private static final ResourceBundle     RES_GUI               = GUIResources.getBundle();

    /**
     * Text shown in the element-type field while no type is chosen, which means every versionable
     * class is checked.
     */
    private static final String ALL                 = RES_GUI
                                                                .getString("ElementTable.Label.allObjects");

    private static final Icon REFERENCES_ICON = ResourceUtils.getIcon("references.icon");

    /**
     * CONTEXT and GLOBAL are the context combo's items; isGlobalContext compares by reference, so
     * the selected item must be this very GLOBAL instance.
     */
    private static final String CONTEXT               = RES_GUI
                                                                .getString("ReferencesUI.label.context");

    private static final String GLOBAL                = RES_GUI
                                                                .getString("ReferencesUI.label.global");

    private JPanel selectionPanel;
    private JPanel controlPanel;
    private JComboBox contextSelectionBox;

    private JButton chooseButton;
    private JButton removeButton;
    private JButton deleteButton;
    private JButton pushDownButton;


    private JTextField elementTypField;
    private JLabel elementtypLabel;
    private JPanel typeSelectionPanel;
    private JPanel buttonPanel;
    private HeaderPanel headerPanel;
    private JScrollPane scrollPane;

    private JButton berechnenButton;

    private Factory factory = null;

    private CheckResultsTable errorTable = null;

    private CheckResultsTableModel checkResultsTableModel = null;

    /**
     * Unfiltered copy of the rows from the last calculation; filterCheckResults always rebuilds
     * the table from this list.
     */
    private List<CheckResult> checkResults = new ArrayList<CheckResult>();

    /**
     * An empty array means "no explicit choice"; getClassesToCalculate then returns every
     * versionable class instead.
     */
    private Class<? extends Element>[] classesToCalculate = new Class[0];

    /**
     * Set while calculate fills the table, so the selection listener does not recompute button
     * states for every row change; the finally block recomputes them once at the end.
     */
    private boolean isRunning = false;
    private JPanel filterPanel;
    private JComboBox<String> filterCombo;
    private JLabel filterLabel;
    private JButton buttonSave;

    public ReferencesUI(MainModel model) {
        // Row 1 holds the header, row 3 the result table (minimum 0px, grows to take the spare
        // height), row 5 the control panel and row 7 the filter panel, matching the cell
        // constraints used in initialize.
        setLayout(new FormLayout(new ColumnSpec[] { ColumnSpec.decode("default:grow(1.0)"), },
                new RowSpec[] { RowSpec.decode("fill:default"),
                        FormFactory.RELATED_GAP_ROWSPEC, RowSpec.decode("fill:0px:grow(1.0)"),
                        FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.RELATED_GAP_ROWSPEC, }));
        initialize();
        MainModel mainModel = model;
        this.getHeaderPanel()
                .setTitle(RES_GUI.getString("QualityUI.label.references"));
        this.getHeaderPanel().setDescription(RES_GUI.getString("QualityUI.label.findReferences"));
        this.getHeaderPanel().setIcon(REFERENCES_ICON);
        getErrorTable().getSelectionModel().addListSelectionListener(
                new ListSelectionListener() {

                    @Override
                    public void valueChanged(ListSelectionEvent e) {
                        if (!isRunning) {
                            checkResultTableSelectionChanged(e);
                        }
                    }
                });
        // Results are dropped after a commit, so the table never shows rows from before it; the
        // property name is compared by reference, which matches when the model fires the interned
        // literal "commit".
        mainModel.addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName() == "commit") {
                    clearResults();
                }
            }
        });
    }

    /**
     * The getters called here build the whole widget tree. getScrollPane creates the error table
     * and with it the table model, so later direct uses of checkResultsTableModel find it set.
     */
    protected void initialize() {
        add(getHeaderPanel(), new CellConstraints(1, 1));
        add(getScrollPane(), new CellConstraints(1, 3));
        add(getControlPanel(), new CellConstraints(1, 5));
        add(getFilterPanel(), new CellConstraints(1, 7));
    }

    /**
     * Resets both the unfiltered copy and the displayed rows; the filter combo keeps its items
     * until the next calculation rebuilds them.
     */
    private void clearResults() {
        if (checkResultsTableModel != null) {
            checkResults =new ArrayList<CheckResult>();
            checkResultsTableModel.clearRowObjects();
        }
    }

    /**
     * Only ElementNotUsed results qualify, and only when the current user may delete the element;
     * the cast to Element is reached only after the instanceof test passes.
     */
    private boolean checkResultForDelete(CheckResult r) {
        return (r instanceof GlobalChecks.ElementNotUsed)
                && ((Element) r.getObject()).isAllowedToDelete(getFactory().getUser());
    }

    /**
     * Every selected result must qualify; an empty list returns true.
     */
    private boolean checkSelectionForDeletion(List<CheckResult> col) {
        for (CheckResult r : col) {
            if (!checkResultForDelete(r)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks the configuration behind the result's assignment whether the current user may remove
     * this element from it.
     */
    private boolean hasUserPreveligesToAlterConfigurationAssignemt(GlobalChecks.AbstractConfigAssignmentResult r) {
        return r.ca.getConfiguration().isAllowedToRemoveElement(getFactory().getUser(),
                (Element) r.getObject());
    }

    /**
     * The three redundant or unnecessary assignment results qualify, and because &&
     * short-circuits, the cast to AbstractConfigAssignmentResult happens only after one of the
     * instanceof tests has passed.
     */
    private boolean checkResultForRelease(CheckResult r) {
        return (r instanceof GlobalChecks.RedundantConfigAddition
                || r instanceof GlobalChecks.RedundantConfigRemoval || r instanceof GlobalChecks.UneccessaryConfigAssignment)
                && hasUserPreveligesToAlterConfigurationAssignemt((GlobalChecks.AbstractConfigAssignmentResult) r);
    }

    private boolean checkSelectionForRelease(List<CheckResult> col) {
        for (CheckResult r : col) {
            if (!checkResultForRelease(r)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Push-down needs permission on the source configuration and on every target configuration;
     * one refused target rejects the whole result.
     */
    private boolean checkResultForPushDown(CheckResult r) {
        if (!(r instanceof GlobalChecks.PushDownConfigAssignment)) {
            return false;
        }
        GlobalChecks.PushDownConfigAssignment pdca = (GlobalChecks.PushDownConfigAssignment)r;
        if(!hasUserPreveligesToAlterConfigurationAssignemt(pdca)){
            return false;
        }
        for (Configuration cfg : pdca.targets) {
            if(!cfg.isAllowedToRemoveElement(getFactory().getUser(), (Element)pdca.getObject())){
                return false;
            }
        }
        return true;
    }

    private boolean checkSelectionForPushDown(List<CheckResult> col) {
        for (CheckResult r : col) {
            if (!checkResultForPushDown(r)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Turns the indices from getSelectedSortedRows into row objects of the model, in the order the
     * table returns them.
     */
    private List<CheckResult> getSelectedResults() {
        List<CheckResult> selected = new ArrayList<CheckResult>();
        for (int i : getErrorTable().getSelectedSortedRows()) {
            selected.add(getCheckResultsTableModel().getRowObject(i));
        }
        return selected;
    }

    /**
     * The event is unused, and calculate passes null. The tests run in order: deletion, then
     * release, then push-down. A selection that qualifies for deletion never enables release or
     * push-down, so at most one button is enabled. An empty selection passes the deletion test.
     */
    private void checkResultTableSelectionChanged(ListSelectionEvent pE) {
        boolean enableDelete = false;
        boolean enableRelease = false;
        boolean enablePushDown = false;
        List<CheckResult> selected = getSelectedResults();
        if (checkSelectionForDeletion(selected)) {
            enableDelete = true;
        } else if(checkSelectionForRelease(selected)){
            enableRelease = true;
        } else if(checkSelectionForPushDown(selected)){
            enablePushDown = true;
        }
        getDeleteButton().setEnabled(enableDelete);
        getRemoveButton().setEnabled(enableRelease);
        getPushDownButton().setEnabled(enablePushDown);
    }

    /**
     * @return Returns the factory.
     */
    public final Factory getFactory() {
        return factory;
    }

    /**
     * @param pFactory The factory to set.
     */
    public final void setFactory(Factory pFactory) {
        factory = pFactory;
    }

    /**
     * This method initializes errorTable
     *
     * @return the error table
     */
    protected JNewSortingTable getErrorTable() {
        // The table shares the lazily built model; the second argument is true outside the MOST
        // editor.
        if (errorTable == null) {
            errorTable = new CheckResultsTable(getCheckResultsTableModel(), !ApplicationContext.isMOSTEditor());
            errorTable.setName("errorTable");
        }
        return errorTable;
    }

    public CheckResultsTableModel getCheckResultsTableModel() {
        // Created on first use. The element-type factory wraps each result's class in
        // ElementResources.ElementType for display, and the same MOST-editor flag as the table is
        // passed on.
        if (checkResultsTableModel == null) {
            IElementTypeFactory elementFactory = new IElementTypeFactory() {

                @Override
                public AbstractElementType createElementType(Class clazz) {
                    return new ElementResources.ElementType(clazz);
                }
            };
            checkResultsTableModel = new CheckResultsTableModel(elementFactory, !ApplicationContext.isMOSTEditor());
        }
        return checkResultsTableModel;
    }

    /**
     * This method initializes berechnenButton
     *
     * @return javax.swing.JButton
     */
    protected JButton getBerechnenButton() {
        // Starts a full calculation with the current type and context selection.
        if (berechnenButton == null) {
            berechnenButton = new JButton();
            berechnenButton.setName("berechnenButton");
            berechnenButton.setText(RES_GUI.getString("QualityUI.label.calculate")); //$NON-NLS-1$
            berechnenButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    calculate();
                }
            });
        }
        return berechnenButton;
    }

    /**
     * This method initializes scrollPane
     *
     * @return javax.swing.JScrollPane
     */
    protected JScrollPane getScrollPane() {
        if (scrollPane == null) {
            scrollPane = new JScrollPane();
            scrollPane.setName("scrollPane");
            scrollPane.setViewportView(getErrorTable());
        }
        return scrollPane;
    }

    /**
     * This method initializes headerPanel
     *
     * @return the header panel
     */
    protected HeaderPanel getHeaderPanel() {
        if (headerPanel == null) {
            headerPanel = new HeaderPanel();
            headerPanel.setName("headerPanel");
        }
        return headerPanel;
    }

    private JPanel getButtonPanel() {
        // buttonPanel is assigned before getRemoveButton is called, because that getter adds the
        // push-down button into this field; the panel ends up ordered push-down, remove, delete.
        // The whole panel is hidden in the MOST editor.
        if (buttonPanel == null) {
            buttonPanel = new JPanel();
            buttonPanel.setName("buttonPanel");
            FlowLayout flowLayout = new FlowLayout();
            flowLayout.setVgap(0);
            buttonPanel.setLayout(flowLayout);
            buttonPanel.add(getRemoveButton());
            buttonPanel.add(getDeleteButton());
            buttonPanel.setVisible(!ApplicationContext.isMOSTEditor());
        }
        return buttonPanel;
    }

    /**
     * Appends a further button after the built-in ones.
     */
    protected void addButton(JButton button) {
        getButtonPanel().add(button);
    }

    /**
     * On first call this also places the push-down button into buttonPanel, which must already
     * exist, so the first call has to come from getButtonPanel. The button is labelled "remove"
     * but triggers releaseConfigurationAssignments.
     */
    protected JButton getRemoveButton() {
        if (removeButton == null) {
            buttonPanel.add(getPushDownButton());
            removeButton = new JButton();
            removeButton.setName("removeButton");
            removeButton.setText(RES_GUI.getString("ReferencesUI.label.remove.button"));
            removeButton.setEnabled(false);
            removeButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    releaseConfigurationAssignments();
                }
            });
        }
        return removeButton;
    }

    /**
     * Starts disabled and is enabled only by checkResultTableSelectionChanged when every selected
     * row is a deletable ElementNotUsed result.
     */
    protected JButton getDeleteButton() {
        if (deleteButton == null) {
            deleteButton = new JButton();
            deleteButton.setName("deleteButton");
            deleteButton.setText(RES_GUI.getString("ReferencesUI.label.delete.button"));
            deleteButton.setEnabled(false);
            deleteButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    deleteSelectedElements();
                }
            });
        }
        return deleteButton;
    }

    /**
     * Enabled only when the whole selection passes checkSelectionForPushDown.
     */
    private JButton getPushDownButton(){
        if(pushDownButton == null){
            pushDownButton = new JButton();
            pushDownButton.setName("pushDownButton");
            pushDownButton.setText(RES_GUI.getString("ReferencesUI.label.pushDown.button"));
            pushDownButton.setEnabled(false);
            pushDownButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    pushDownSelectedElements();
                }
            });
        }
        return pushDownButton;
    }


    /**
     * Reads the selection when the transaction runs, and casts each row on the assumption that the
     * release button was enabled, meaning every row is an AbstractConfigAssignmentResult. Both the
     * configuration and the element are registered with the dialog's fct before the membership is
     * replaced by a no-argument InheritableBoolean. Returning null reports no localized errors.
     * After the dialog closes, the whole result list is recalculated.
     */
    private void releaseConfigurationAssignments() {
        AtomicTransactionDialog dialog = new AtomicTransactionDialog(getFactory(),
                RES_GUI.getString("ReferencesUI.dialog.reset.title"),
                RES_GUI.getString("ReferencesUI.dialog.reset.msg")) {

            @Override
            protected List<LocalizedException> performAtomicTransaction() throws Exception {
                for (CheckResult r : getSelectedResults()) {
                    GlobalChecks.AbstractConfigAssignmentResult acar = (GlobalChecks.AbstractConfigAssignmentResult) r;
                    Configuration cfg = fct.registerObject(acar.ca.getConfiguration());
                    Element e = fct.registerObject((Element) acar.getObject());
                    cfg.setMembership(e, new InheritableBoolean());
                }
                return null;
            }
        };
        setPreferredSize(dialog);
        dialog.open();
        refreshList();
    }

    /**
     * Deletes each selected row's element through the dialog's fct in one transaction and then
     * recalculates so the deleted elements leave the table.
     */
    private void deleteSelectedElements() {
        AtomicTransactionDialog dialog = new AtomicTransactionDialog(getFactory(),
                RES_GUI.getString("ReferencesUI.dialog.delete.title"),
                RES_GUI.getString("ReferencesUI.dialog.delete.msg")) {

            @Override
            protected List<LocalizedException> performAtomicTransaction() throws Exception {
                for (CheckResult r : getSelectedResults()) {
                    fct.deleteObject((Element) r.getObject());
                }
                return null;
            }
        };
        setPreferredSize(dialog);
        dialog.open();
        refreshList();
    }

    /**
     * Gives all three action dialogs the same fixed size of 460 by 280 pixels.
     */
    private void setPreferredSize(AtomicTransactionDialog dialog) {
        dialog.setPreferredSize(new Dimension(460, 280));
    }

    /**
     * For each selected PushDownConfigAssignment, the element's membership is first set to true in
     * every target configuration and then reset to a no-argument InheritableBoolean in the source
     * configuration. All objects are registered with fct before any change, and everything runs in
     * one transaction.
     */
    private void pushDownSelectedElements(){
        AtomicTransactionDialog dialog = new AtomicTransactionDialog(getFactory(),
                RES_GUI.getString("ReferencesUI.dialog.pushDown.title"),
                RES_GUI.getString("ReferencesUI.dialog.pusgDown.msg")){

            @Override
            protected List<LocalizedException> performAtomicTransaction()
                    throws Exception {
                for(CheckResult r : getSelectedResults()){
                    GlobalChecks.PushDownConfigAssignment pd = (GlobalChecks.PushDownConfigAssignment)r;
                    Element e = fct.registerObject((Element)r.getObject());
                    for (Configuration cfg : pd.targets) {
                        fct.registerObject(cfg).setMembership(e, new InheritableBoolean(true));
                    }
                    fct.registerObject(pd.ca.getConfiguration()).setMembership(e, new InheritableBoolean());
                }
                return null;
            }
        };
        setPreferredSize(dialog);
        dialog.open();
        refreshList();
    }

    /**
     * The rows are read right after dialog.open(), so they are copied into checkResults only once
     * open returns, and updateFilter runs after that copy so the combo's first selection reloads
     * the complete list.
     */
    protected void calculate() {
        PerformChecksDialog dialog = new PerformChecksDialog(RES_GUI
                .getString("QualityUI.label.qualityMode.references"), //$NON-NLS-1$
                RES_GUI.getString("QualityUI.label.qualityModeCalculated.references"),
                getCheckResultsTableModel()) {

            @Override
            protected void performChecks() {
                // A set, so an element returned by several class queries is checked only once; the
                // abort flag is tested per object, and an abort returns before any check runs.
                Set<Element> elements = new HashSet<Element>();
                for (Class<? extends Element> clazz : getClassesToCalculate()) {
                    Collection<? extends Element> col = isGlobalContext() ? getFactory()
                            .readAllObjects(clazz) : getFactory()
                                    .readAllObjectsFromConfiguration(
                                            clazz);
                    for (Object obj : col) {
                        if (monitor.abbort) {
                            return;
                        }
                        elements.add((Element) obj);
                    }
                }
                calculate(monitor, elements);
            }
        };
        dialog.open();
        checkResults = new ArrayList<CheckResult>(checkResultsTableModel.getRowObjects());
        updateFilter();
    }

    /**
     * Reruns the calculation with the type and context still selected, so the table reflects the
     * changes an action just committed.
     */
    private void refreshList(){
        calculate();
    }

    /**
     * Clears the displayed rows and runs the checks element by element; the checks themselves
     * report results into the model through the monitor. In the MOST editor, MOSTFBlock elements
     * are skipped and only the usage check runs. Otherwise each element gets exactly one usage
     * check chosen by type, then the two configuration checks. For example, a Bus outside the MOST
     * editor runs BUS_NOT_USED, ELEMENT_NO_CONFIG_ASSIGNED and CONFIG_ASSIGNMENT_CHECK, three
     * checks in all.
     */
    private void calculate(PerformChecksDialog.FlushCheckMonitor monitor, Collection<Element> elements) {
        checkResultsTableModel.clearRowObjects();
        isRunning = true;
        try {
            for (Element elem : elements) {
                if(ApplicationContext.isMOSTEditor() && elem instanceof MOSTFBlock){
                    continue;
                }
                if (elem instanceof Bus) {
                    CheckRegistry.createCheckInstance(GlobalChecks.BUS_NOT_USED.class).check(
                            monitor,
                            getFactory(), elem);
                } else if (elem instanceof ECU) {
                    CheckRegistry.createCheckInstance(GlobalChecks.ECU_WITHOUT_CONNECTIONS.class)
                            .check(monitor,
                                    getFactory(), elem);
                } else {
                    CheckRegistry.createCheckInstance(GlobalChecks.ELEMENT_NOT_USED.class).check(
                            monitor, getFactory(), elem);
                }
                if (!monitor.abbort && !ApplicationContext.isMOSTEditor()) {
                    CheckRegistry.createCheckInstance(GlobalChecks.ELEMENT_NO_CONFIG_ASSIGNED.class)
                    .check(monitor, getFactory(), elem);
                }
                if (!monitor.abbort && !ApplicationContext.isMOSTEditor()) {
                    CheckRegistry.createCheckInstance(GlobalChecks.CONFIG_ASSIGNMENT_CHECK.class)
                            .check(
                                    monitor,
                                    getFactory(), elem);
                }
                // Aborting stops after the current element; the finally block still clears
                // isRunning and refreshes the button states.
                if (monitor.abbort) {
                    return;
                }
            }
        } finally {
            isRunning = false;
            checkResultTableSelectionChanged(null);
        }
    }

    /**
     * This method initializes typeSelectionPanel
     *
     * @return javax.swing.JPanel
     */
    protected JPanel getTypeSelectionPanel() {
        if (typeSelectionPanel == null) {
            typeSelectionPanel = new JPanel();
            typeSelectionPanel.setName("typeSelectionPanel");
            // Columns: gap, label (70px, centred), gap, type field (at least 100dlu, takes the
            // spare width), gap, choose button, all in one 26px row.
            typeSelectionPanel.setLayout(new FormLayout(new ColumnSpec[] {
                    FormFactory.LABEL_COMPONENT_GAP_COLSPEC, ColumnSpec.decode("center:70px"),
                    FormFactory.LABEL_COMPONENT_GAP_COLSPEC,ColumnSpec.decode("100dlu:grow(1.0)"),
                    FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                    ColumnSpec.decode("center:default"), }, new RowSpec[] { RowSpec
                    .decode("26px"), }));
            typeSelectionPanel.add(getElementtypLabel(), new CellConstraints("2, 1, 1, 1"));
            typeSelectionPanel.add(getElementTypField(), new CellConstraints("4, 1, 1, 1"));
            typeSelectionPanel.add(getChooseButton(), new CellConstraints("6, 1, 1, 1"));
        }
        return typeSelectionPanel;
    }

    /**
     * This method initializes elementtypLabel
     *
     * @return javax.swing.JLabel
     */
    protected JLabel getElementtypLabel() {
        if (elementtypLabel == null) {
            elementtypLabel = new JLabel();
            elementtypLabel.setText(RES_GUI
                    .getString("IdentifierUI.label.elementType")); //$NON-NLS-1$
        }
        return elementtypLabel;
    }

    /**
     * This method initializes elementTypField
     *
     * @return javax.swing.JTextField
     */
    protected JTextField getElementTypField() {
        if (elementTypField == null) {
            elementTypField = new JTextField();
            elementTypField.setName("elementTypField");
            elementTypField.setText(ALL); //$NON-NLS-1$
            // Read-only; its text and tooltip change only through the choose button.
            elementTypField.setEditable(false);
        }
        return elementTypField;
    }

    /**
     * This method initializes chooseButton
     *
     * @return javax.swing.JButton
     */
    protected JButton getChooseButton() {
        if (chooseButton == null) {
            chooseButton = new JButton();
            chooseButton.setText("..."); //$NON-NLS-1$
            chooseButton.setName("chooseButton");
            chooseButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // The type list allows several types in the MOST editor or the normal editor,
                    // each offering its own versionable classes.
                    NewTypeDialog dialog = new NewTypeDialog(
                            MainController.getDefaultParentStaticFrame(),
                            ApplicationContext.isMOSTEditor() ?
                                    Configuration.VERSIONABLE_CLASSES_MOST
                                    : Configuration.VERSIONABLE_CLASSES);
                    dialog.getTypeList().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
                    dialog.open();
                    // Cancelling keeps the previous choice and display.
                    if (dialog.hasBeenCanceled()) {
                        return;
                    }
                    // The tooltip lists one type name per line as HTML and stays an empty string
                    // when nothing is chosen. In that case the field shows ALL and
                    // getClassesToCalculate falls back to every class.
                    setClassesToCalculate(dialog.getSelectedTypes());
                    StringBuffer tooltipBuffer = new StringBuffer();
                    Class<? extends Element>[] classes = getClassesToCalculate();
                    if (classes.length > 0) {
                        tooltipBuffer.append("<html>");
                        for (Class<?> clazz : classes) {
                            tooltipBuffer.append(ElementResources.getName(clazz));
                            tooltipBuffer.append("<br>");
                        }
                        tooltipBuffer.append("</html>");
                    }
                    getElementTypField().setToolTipText(tooltipBuffer.toString());
                    getElementTypField().setText(
                            dialog.getSelectedTypes().length == 0 ? ALL : ElementResources
                                    .getNames(classes));
                }
            });
        }
        return chooseButton;
    }

    /**
     * @param pClassesToCalculate The classesToCalculate to set.
     */
    protected void setClassesToCalculate(Class<? extends Element>[] pClassesToCalculate) {
        this.classesToCalculate = pClassesToCalculate;
    }

    /**
     * @return Returns the classesToCalculate.
     */
    public Class<? extends Element>[] getClassesToCalculate() {
        // Builds a fresh array from the editor's versionable class list on each call without
        // storing it, so classesToCalculate stays empty. For example, a list of 5 classes yields a
        // new array of length 5.
        if (classesToCalculate.length == 0) {
            List<Class<? extends Element>> allClasses = ApplicationContext.isMOSTEditor() ? Configuration.VERSIONABLE_CLASSES_MOST
                    : Configuration.VERSIONABLE_CLASSES;
            Class<? extends Element>[] classes = (Class<? extends Element>[]) new Class[allClasses.size()];
            for (int i = 0; i < allClasses.size(); i++) {
                classes[i] = allClasses.get(i);
            }
            return classes;
        }
        return classesToCalculate;
    }

    private JComboBox getContextSelectionBox() {
        if (contextSelectionBox == null) {
            // In the MOST editor GLOBAL is the only item, so isGlobalContext is always true there
            // and elements are always read with readAllObjects.
            contextSelectionBox = new JComboBox<String>(
                    ApplicationContext.isMOSTEditor() ? new String[] { GLOBAL } : new String[] {
                            GLOBAL, CONTEXT });
            contextSelectionBox.setName("contextSelectionBox");
        }
        return contextSelectionBox;
    }

    private boolean isGlobalContext() {
        return getContextSelectionBox().getSelectedItem() == GLOBAL;
    }

    protected JButton getButtonSave() {
        if (buttonSave == null) {
            buttonSave = new JButton();
            buttonSave.setName("buttonSave");
            buttonSave.setText(RES_GUI.getString("ConsistencyCheckPanel.button.save"));
            buttonSave.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    export();
                }
            });
        }
        return buttonSave;
    }

    /**
     * The dialog starts in the directory EEDBProperties gives for XLS exports of the current user
     * and configuration. Cancelling or choosing no file returns without writing, and an "xlsx"
     * extension is completed on the chosen file. The workbook gets the table model, which holds
     * the rows currently shown after any filter. Any exception is passed to GUIErrorHandler.
     */
    private void export() {
        try {
            // File chooser dialog settings
            SecureFileChooser fileDialog = new SecureFileChooser();
            fileDialog.setName("fileDialog");
            fileDialog.setCurrentDirectory(new File(EEDBProperties.getDirectory(
                    ExportRunResult.FILE_TYPE.XLS, getFactory().getUser(),
                    getFactory().getConfiguration())));
            fileDialog.setFileFilter(new XLSXFilter());

            // Begin dialogue
            int result = fileDialog.showSaveDialog(MainController.getDefaultParentStaticFrame());
            File file = fileDialog.getSelectedFile();

            // Check selected and check dialogue result
            if (result != SecureFileChooser.APPROVE_OPTION || file == null) {
                return;
            }
            // Start process only if file is selected
            file = FileUtils.completeExtension(file, "xlsx");
            ConsistencyChecksWorkbook wb = new ConsistencyChecksWorkbook(getFactory(),
                    checkResultsTableModel);
            wb.write(file);
        } catch (Exception ex) {
            GUIErrorHandler.getInstance().error(null, ex);
        }
    }

    private JPanel getControlPanel() {
        if (controlPanel == null) {
            controlPanel = new JPanel();
            controlPanel.setName("controlPanel");
            FlowLayout flowLayout = new FlowLayout();
            // 20px horizontal gap between the selection panel's groups.
            flowLayout.setHgap(20);
            controlPanel.setLayout(flowLayout);
            controlPanel.add(getSelectionPanel(), null);
        }
        return controlPanel;
    }

    private JComboBox<String> getFilterCombo() {
        if (filterCombo == null) {
            filterCombo = new JComboBox<String>();
            filterCombo.setName("filterCombo");
            filterCombo.setVisible(false);
            filterCombo.setPreferredSize(new Dimension(300, 20));
            // Reacts only to SELECTED events, so the deselection that comes with every change of
            // item does not filter twice.
            filterCombo.addItemListener(new ItemListener() {

                @Override
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        filterCheckResults();
                    }
                }
            });
        }
        return filterCombo;
    }

    protected void filterCheckResults() {
        // Filtering always starts from checkResults, not the rows shown, so switching filters
        // never narrows an earlier result. An empty filter reloads a copy of every result;
        // otherwise only exact name matches remain. For example, results named A, A and B with
        // filter "A" leave two rows.
        String filter = (String) filterCombo.getSelectedItem();
        List<CheckResult> filtered = new ArrayList<CheckResult>();
        checkResultsTableModel.clearRowObjects();
        if(StringUtilities.isEmpty(filter)){
            checkResultsTableModel.setRowObjects(new ArrayList<CheckResult>(checkResults));
        } else {
            for (CheckResult result : checkResults) {
                if(result.getName().equals(filter)){
                    filtered.add(result);
                }
            }
            checkResultsTableModel.setRowObjects(filtered);
        }
    }

    protected JLabel getFilterLabel() {
        if (filterLabel == null) {
            // Hidden until updateFilter finds rows to filter; its text is fixed rather than taken
            // from the bundle.
            filterLabel = new JLabel("Filter");
            filterLabel.setVisible(false);
        }
        return filterLabel;
    }

    /**
     * Also hosts the action button panel, so the action buttons sit in the filter row below the
     * table.
     */
    private JPanel getFilterPanel() {
        if (filterPanel == null) {
            filterPanel = new JPanel();
            filterPanel.setName("filterPanel");
            FlowLayout flowLayout = new FlowLayout();
            flowLayout.setHgap(20);
            filterPanel.setLayout(flowLayout);
            filterPanel.add(getButtonPanel(),null);
            filterPanel.add(getFilterLabel(),null);
            filterPanel.add(getFilterCombo(),null);
        }
        return filterPanel;
    }

    private JPanel getSelectionPanel() {
        if (selectionPanel == null) {
            selectionPanel = new JPanel();
            selectionPanel.setName("selectionPanel");
            FlowLayout flowLayout = new FlowLayout();
            flowLayout.setVgap(0);
            selectionPanel.setLayout(flowLayout);
            selectionPanel.add(getTypeSelectionPanel());
            selectionPanel.add(getContextSelectionBox());
            selectionPanel.add(getBerechnenButton());
            // Blank label used as spacing between the calculate and save buttons.
            selectionPanel.add(new JLabel("           "));
            selectionPanel.add(getButtonSave());
        }
        return selectionPanel;
    }

    private void updateFilter() {
        // The filter shows only outside the MOST editor and only when the last calculation
        // produced rows.
        getFilterLabel().setVisible(!ApplicationContext.isMOSTEditor() && checkResultsTableModel.getRowCount()>0);
        getFilterCombo().setVisible(getFilterLabel().isVisible());
        getFilterCombo().removeAllItems();
        HashSet<String> results = new HashSet<String>();
        for (CheckResult result : checkResultsTableModel.getRowObjects()) {
            results.add(result.getName());
        }
        // The empty entry means "no filter". With the default combo model, adding the first item
        // into the cleared combo selects it, which calls filterCheckResults with the empty filter
        // and reloads all rows from checkResults; the distinct names follow in HashSet order,
        // which is unspecified.
        getFilterCombo().addItem("");
        for (String resultName : results) {
            getFilterCombo().addItem(resultName);
        }
        // Clears the selection so no result name appears chosen; this deselection fires no
        // SELECTED event, so the table keeps all rows.
        getFilterCombo().setSelectedItem(null);
    }

}
