/*
 * Binds the add/remove panel to a JNewSortingTable and a TableModel. Every constructor ends in
 * initializeTable, which takes the panel's view as the table and routes add and remove clicks to
 * performAddAction and performRemoveAction. It also enables remove only for a selection while add
 * is enabled. The actions do something only once setModel has installed a model implementing
 * TableActions; otherwise clicks do nothing.
 */
package de.evrirel.eedb.network.ui.common;

import com.swtdesigner.SwingResourceManager;

import de.tellevo.swing.table.JNewSortingTable;
import de.tellevo.swing.table.TableActions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

/**
 * Panel which enables user to add new and existing Objects to a collection
 * 
 */
public class PanelTableAddRemove extends PanelAddRemove {

    /**
     * Shared icon loaded once at class initialization, relative to PanelAddRemove.
     */
    public static final ImageIcon EDIT_CONFIG_ASS = SwingResourceManager.getIcon(PanelAddRemove.class, "/Icons/editConfig.png");

    /**
     * Package-visible; set by initializeTable during construction.
     */
    JNewSortingTable table;

    /**
     * Package-visible; stays null until setModel is called.
     */
    TableModel model;


    public PanelTableAddRemove() {
        // Supplies its own sorting table as the view.
        super(new JNewSortingTable());
        initializeTable();
    }

    public PanelTableAddRemove(JComponent pComponent, JButton pAdditionalButton, int pAdditionalButtonPlacement) {
        // The shorter constructors fill the missing extra buttons with null and end in the
        // five-argument one.
        this(pComponent, pAdditionalButton, null, pAdditionalButtonPlacement);
    }

    public PanelTableAddRemove(JComponent pComponent, JButton pAdditionalButton, JButton pSecondAdditionalButton, int pAdditionalButtonPlacement) {
        this(pComponent, pAdditionalButton, pSecondAdditionalButton, null, pAdditionalButtonPlacement);
    }

    public PanelTableAddRemove(JComponent pComponent, JButton pAdditionalButton, JButton pSecondAdditionalButton, JButton pThirdAdditionalButton, int pAdditionalButtonPlacement) {
        super(pComponent, pAdditionalButton, pSecondAdditionalButton, pThirdAdditionalButton, pAdditionalButtonPlacement);
        initializeTable();
    }

    /**
     * Builds the edit button with bundle text and the shared icon; each call returns a new button.
     */
    public static JButton createEditConfigurableButton() {
        JButton jButton = new JButton(resGUI.getString("PanelAddRemoveEdit.button.edit"), EDIT_CONFIG_ASS);
        jButton.setName("EditConfigurableButton");
        return jButton;
    }

    protected void initializeTable() {
        // The cast requires the view given to the superclass to be a JNewSortingTable, otherwise a
        // ClassCastException is thrown here.
        table = (JNewSortingTable) getView();
        table.setName("table");
        getAddButton().addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                performAddAction();
            }
        });
        getRemoveButton().addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                performRemoveAction();
            }
        });

        // remove button stays disabled until a row is selected
        getRemoveButton().setEnabled(false);

        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                // Waits for the selection to settle, then uses the add button's enabled state as
                // the edit permission.
                if (!e.getValueIsAdjusting()) {
                    boolean editable = getAddButton().isEnabled();
                    getRemoveButton().setEnabled(editable && table.getSelectedRow() >= 0);
                }
            }
        });
    }

    public JNewSortingTable getSortingTable() {
        return table;
    }

    public void setModel(TableModel model) {
        // The model is kept here as well so the actions can test it for TableActions.
        this.model = model;
        table.setModel(model);
    }

    public TableModel getModel() {
        return model;
    }

    protected void performAddAction() {
        // A null model, or one without TableActions, makes add a no-op; addRow receives null.
        if (model instanceof TableActions) {
            ((TableActions) model).addRow(null);
        }
    }

    /**
     * Register a listener to be informed when a user changes the selection of the table
     * 
     * @param listSelectionListener
     */
    public void addListSelectionListener(ListSelectionListener listSelectionListener) {
        table.getSelectionModel().addListSelectionListener(listSelectionListener);
    }

    protected void performRemoveAction() {
        // Removes the rows that the sorting table's getSelectedSortedRows reports, and only when
        // the model implements TableActions.
        if (model instanceof TableActions) {
            ((TableActions) model).removeRows(table.getSelectedSortedRows());
        }
    }
}
