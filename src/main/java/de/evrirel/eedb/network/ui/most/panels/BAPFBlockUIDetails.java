/*
 * Detail view of a BAPFBlock: hex fields for the protocol, class and subclass IDs, a combo box for
 * access visibility, and a list of the block's functions with create, add and remove buttons. The
 * constructor runs initialize, so the widgets and their listeners exist before any model is set.
 * setFBlock loads the block's values into the widgets, and the listeners then write each edit
 * straight back to the block. Function changes go through the block's addFunction and
 * removeFunction and are followed by initializeLists, which reloads the list from
 * getFunctionsOrderByName.
 */
package de.evrirel.eedb.network.ui.most.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.most.AccessVisibility;
import de.evrirel.eedb.network.businessobjects.most.BAPFBlock;
import de.evrirel.eedb.network.businessobjects.most.BAPFunction;
import de.evrirel.eedb.network.businessobjects.most.MOSTSpecificationException;
import de.evrirel.eedb.network.ui.common.PanelNewAddRemove;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.general.renderer.ElementListCellRenderer;
import de.evrirel.eedb.network.ui.tree.ElementCache;
import de.tellevo.swing.text.JIntegerHexField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * FBlock Detailansicht
 */
public class BAPFBlockUIDetails extends CaptionPanel {

    /**
     * The block being edited; the widget listeners read it on each change.
     */
    private BAPFBlock fBlock = null;

    private JLabel identifierLabel = null;

    private JIntegerHexField identifierField = null;

    private JLabel classLabel = null;

    private JIntegerHexField classField = null;

    private JLabel subclassLabel = null;

    private JIntegerHexField subclassField = null;

    private JLabel visibilityLabel = null;

    private JComboBox visibilityComboBox = null;

    /**
     * Shown inside the scroll pane of panelNewAddRemove; its selection switches the remove button
     * on and off.
     */
    private JList functionsList = null;

    private PanelNewAddRemove panelNewAddRemove;

    public BAPFBlockUIDetails() {
        super();
        initialize();
        setName("BAPFBlockUIDetails");
    }

    @Override
    public void setModel(final Object object) {
        setFBlock((BAPFBlock) object);
    }

    /**
     * Setzen des FBlocks
     *
     * @param fBlock
     *            FBlock, welches in der Detailansicht angezeigt wird.
     */
    public final void setFBlock(final BAPFBlock fBlock) {
        // Identity check: the same block set again does not reload the widgets, and a null block
        // clears the reference but leaves the old values on screen.
        if (this.fBlock != fBlock) {
            this.fBlock = fBlock;

            if (getFBlock() != null) {
                // The block is assigned first, so any "number" change events these setNumber calls
                // raise write the loaded values back into this block, not the previous one.
                getIdentifierField().setNumber(getFBlock().getProtocolId());
                getClassField().setNumber(getFBlock().getClassId());
                getSubclassField().setNumber(getFBlock().getSubClassId());
                initializeLists();
                // Selected by string name, matching the AccessVisibility names added to the combo
                // box in getVisibilityComboBox.
                getVisibilityComboBox().setSelectedItem(
                        getFBlock().getAccessVisibilityAsString());
            }
        }

    }

    /**
     * Gibt den FBlock zurueck.
     *
     * @return FBlock, welches in der Detailansicht angezeigt wird.
     */
    private final BAPFBlock getFBlock() {
        return this.fBlock;
    }

    /**
     * Feld fuer Identifier.
     */
    private final JIntegerHexField getIdentifierField() {
        if (identifierField == null) {
            identifierField = new JIntegerHexField();
            identifierField.setName("identifierField");

            identifierField.addPropertyChangeListener(new PropertyChangeListener() {

                public void propertyChange(final PropertyChangeEvent e) {
                    // Only changes of the "number" property are written to the block; other
                    // property changes of the field are ignored.
                    if ((e.getPropertyName()).equals("number")) {
                        BAPFBlockUIDetails.this.getFBlock().setProtocolId(
                            (BAPFBlockUIDetails.this.getIdentifierField()).getNumber());
                    }
                }
            });

        }
        return identifierField;
    }

    /**
     * Label des Identifier.
     */
    private final JLabel getIdentifierLabel() {
        if (identifierLabel == null) {
            identifierLabel = new JLabel();
            identifierLabel.setText("LSG-ID");
        }
        return identifierLabel;
    }

    /**
     * Combobox der Sichtbarkeit.
     */
    private final JComboBox getVisibilityComboBox() {
        if (visibilityComboBox == null) {
            visibilityComboBox = new JComboBox();
            visibilityComboBox.setName("visibilityComboBox");
            visibilityComboBox.addItemListener(new ItemListener() {

                // Runs for both the deselected and the selected item, and each run writes the
                // currently selected name; a MOSTSpecificationException is rethrown as a
                // RuntimeException.
                public void itemStateChanged(final ItemEvent e) {
                    if (BAPFBlockUIDetails.this.getFBlock() != null) {
                        try {
                            BAPFBlockUIDetails.this.getFBlock()
                                .setAccessVisibilityAsString((String) BAPFBlockUIDetails.this
                                    .getVisibilityComboBox().getSelectedItem());
                        }
                        catch (final MOSTSpecificationException ex) {
                            throw new RuntimeException(ex);
                        }
                    }
                }
            });

            // The items are the names of all AccessVisibility instances in iteration order; they
            // are added during initialize, while no block is set, so the listener stores nothing
            // then.
            for (Iterator iterator = AccessVisibility.getAllInstances().iterator(); iterator
                .hasNext();) {
                AccessVisibility accessVisibility = (AccessVisibility) iterator.next();
                visibilityComboBox.addItem(accessVisibility.getName());
            }
        }
        return visibilityComboBox;
    }

    /**
     * Label der Sichtbarkeit.
     */
    private final JLabel getVisibilityLabel() {
        if (visibilityLabel == null) {
            visibilityLabel = new JLabel();
            visibilityLabel.setText("Sichtbarkeit");
        }
        return visibilityLabel;
    }

    /**
     * Liste der Funktionen des LSG.
     */
    private JList getFunctionsList() {
        if (functionsList == null) {
            functionsList = new JList();
            functionsList.setCellRenderer(new ElementListCellRenderer());
            functionsList.setVisibleRowCount(4);
            functionsList.addListSelectionListener(new ListSelectionListener() {

                public void valueChanged(final ListSelectionEvent e) {
                    // Acts only on the final event of a selection gesture; index -1 means nothing
                    // is selected, so the remove button is disabled.
                    if (!e.getValueIsAdjusting()) {
                        if ((BAPFBlockUIDetails.this.getFunctionsList()).getSelectedIndex() == -1) {
                            BAPFBlockUIDetails.this.getPanelNewAddRemove().getRemoveButton()
                                .setEnabled(false);
                        }
                        else {
                            BAPFBlockUIDetails.this.getPanelNewAddRemove().getRemoveButton()
                                .setEnabled(true);
                        }
                    }
                }
            });
            functionsList.setName("functionsList");

        }
        return functionsList;
    }

    /**
     * Initialisische die Liste.
     */
    public void initializeLists() {
        // Replaces the list data with the block's functions ordered by name, which also clears the
        // list selection; a block must be set before this is called.
        getFunctionsList().setListData(
            getFBlock().getFunctionsOrderByName(null).toArray());
    }

    /**
     * Feld fuer die ClassID.
     */
    private final JIntegerHexField getClassField() {
        if (classField == null) {
            classField = new JIntegerHexField();
            classField.setName("classField");

            classField.addPropertyChangeListener(new PropertyChangeListener() {

                public void propertyChange(final PropertyChangeEvent e) {
                    if ((e.getPropertyName()).equals("number")) {
                        BAPFBlockUIDetails.this.getFBlock().setClassId(
                            (BAPFBlockUIDetails.this.getClassField()).getNumber());
                    }
                }
            });
        }
        return classField;
    }

    /**
     * Label der SubclassID.
     */
    private final JLabel getSubclassLabel() {
        if (subclassLabel == null) {
            subclassLabel = new JLabel();
            subclassLabel.setText("SubClassID");
        }
        return subclassLabel;
    }

    /**
     * Feld fuer die Subclass-ID.
     */
    private final JIntegerHexField getSubclassField() {
        if (subclassField == null) {
            subclassField = new JIntegerHexField();
            subclassField.setName("subclassField");

            subclassField.addPropertyChangeListener(new PropertyChangeListener() {

                public void propertyChange(final PropertyChangeEvent e) {
                    if ((e.getPropertyName()).equals("number")) {
                        BAPFBlockUIDetails.this.getFBlock().setSubclassId(
                            (BAPFBlockUIDetails.this.getSubclassField()).getNumber());
                    }
                }
            });
        }

        return subclassField;
    }

    /**
     * Label der ClassID.
     */
    private final JLabel getClassLabel() {
        if (classLabel == null) {
            classLabel = new JLabel();
            classLabel.setText("ClassID");
        }
        return classLabel;
    }

    private void initialize() {
        setSize(425, 422);
        setCaption("Details");
        setBorder(Borders.DIALOG_BORDER);
        setPanelClassification(DETAILS);

        // Four columns and eleven rows: labels in column 1, fields in column 3, column 4 absorbs
        // extra width, and the last row grows and is filled by the function panel.
        FormLayout layout = new FormLayout(new ColumnSpec[] {
                ColumnSpec.decode("right:pref"), FormFactory.RELATED_GAP_COLSPEC,
                FormFactory.PREF_COLSPEC, ColumnSpec.decode("pref:grow(1.0)"),}, new RowSpec[] {
                FormFactory.PREF_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
                FormFactory.PREF_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
                FormFactory.PREF_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
                FormFactory.PREF_ROWSPEC, FormFactory.PARAGRAPH_GAP_ROWSPEC,
                FormFactory.PREF_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
                RowSpec.decode("fill:default:grow(1.0)"),});
        setLayout(layout);

        CellConstraints cc = new CellConstraints();

        // Identifier
        add(getIdentifierLabel(), cc.xy(1, 1));
        add(getIdentifierField(), cc.xy(3, 1));

        // ClassID
        add(getClassLabel(), cc.xy(1, 3));
        add(getClassField(), cc.xy(3, 3));

        // SubclassID
        add(getSubclassLabel(), cc.xy(1, 5));
        add(getSubclassField(), cc.xy(3, 5));

        // Sichtbarkeit
        add(getVisibilityLabel(), cc.xy(1, 7));
        add(getVisibilityComboBox(), cc.xy(3, 7));

        // The separator and the function panel span all four columns.
        add(DefaultComponentFactory.getInstance().createSeparator("Funktionen"),
            cc.xyw(1, 9, 4));
        add(getPanelNewAddRemove(), new CellConstraints(1, 11, 4, 1));
    }

    /**
     * Panel fuer die Aktionen im Bezug auf die Funktionen.
     *
     * @return de.evrirel.eedb.network.ui.common.PanelNewAddRemove.
     */
    protected PanelNewAddRemove getPanelNewAddRemove() {
        if (panelNewAddRemove == null) {
            panelNewAddRemove = new PanelNewAddRemove(this);
            panelNewAddRemove.getCreateAndAddButton().addActionListener(new ActionListener() {

                public void actionPerformed(final ActionEvent e) {

                    // Creates a new BAPFunction through the main controller without a transaction;
                    // a null result leaves the block unchanged.
                    Object obj = MainController.getInstance().cmdNewElementOfTypeNoTransaction(
                        BAPFunction.class);
                    if (obj != null) {

                        // The new function is registered with this panel's factory before it is
                        // added to the block.
                        BAPFunction function = (BAPFunction) getFactory().registerObject(obj);

                        // After adding the function the list is reloaded and the element is saved;
                        // the tree then selects the factory's original version of the function,
                        // not the registered object.
                        ElementCache.markReload();
                        getFBlock().addFunction(function);
                        initializeLists();
                        MainController.getInstance().cmdSaveElement(true);
                        UIController.getUIController().expandSelectedObjectInTree(this);
                        UIController.getUIController().setSelectedObject(
                            getFactory().getOriginalVersionOfObject(function), true);
                    }
                }
            });

            panelNewAddRemove.getRemoveButton().addActionListener(new ActionListener() {

                public void actionPerformed(final ActionEvent e) {
                    // Every selected function is removed from the block, then the list is
                    // reloaded, which clears the selection and disables the remove button again.
                    Object[] functions = getFunctionsList().getSelectedValues();
                    for (Object function2 : functions) {
                        BAPFunction function = (BAPFunction) function2;
                        getFBlock().removeFunction(function);
                    }
                    initializeLists();
                }
            });

            panelNewAddRemove.getAddButton().addActionListener(new ActionListener() {

                public void actionPerformed(final ActionEvent e) {
                    // A cancelled dialog changes nothing; otherwise each selected object is
                    // registered with the factory and added to the block before the list is
                    // reloaded.
                    ElementListDialog dialog = new ElementListDialog(getFactory(),
                        BAPFunction.class, 2, false);
                    dialog.open();
                    if (dialog.hasBeenCanceled()) {
                        return;
                    }
                    Collection functions = dialog.getSelectedObjects();
                    for (Iterator iterator = functions.iterator(); iterator.hasNext();) {
                        BAPFunction function = (BAPFunction) getFactory().registerObject(
                            iterator.next());
                        getFBlock().addFunction(function);
                    }
                    initializeLists();
                }
            });

            // The function list becomes the view of the panel's scroll pane.
            panelNewAddRemove.getScrollPane().setViewportView(getFunctionsList());
            panelNewAddRemove.setName("panelNewAddRemove");
        }
        return panelNewAddRemove;
    }
}
