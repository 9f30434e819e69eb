/*
 * Swing detail panel that edits one WUS function cluster through an order-number field and four
 * add/remove tables: two list ECUs (direct and requesting) and two list processing modules
 * (assigned and requesting). Each table, its model and its surrounding panel are built lazily by
 * their getters, and the constructor's call to initialize is what first triggers that building.
 * setModel stores the cluster and passes it to all four table models, and setFactory passes the
 * factory to them in the same way. The add and remove buttons call shared handlers, where a
 * boolean requesting flag picks which table of the pair to act on.
 */
package de.evrirel.eedb.network.ui.wus;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.wus.WUSFunctionCluster;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.ConfigMode;
import de.evrirel.eedb.network.ui.common.PanelAddRemove;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.ObjectFilter;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.tellevo.swing.table.JNewSortingTable;
import de.tellevo.swing.text.JIntegerValidatingField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.RowSorter;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

/**
 * Detail-UI für WUS-Funktionscluster.
 */
public class WUSDetailsUI extends CaptionPanel {

    /** Manche Komponenten brauchen noch eine Referenz auf das zuzeigende Objekt */
    private WUSFunctionCluster functionCluster = null;

    private javax.swing.JLabel topLabel = null;

    /**
     * Accepts integers from 0 to 31; its key listener writes the typed value back into the current
     * function cluster.
     */
    private JIntegerValidatingField orderNumberField = null;

    private PanelAddRemove mainPanelDirectECUs = null;

    /**
     * Model for the direct-ECU table, built with flag false; requestingECUsTableModel is the same
     * type built with true.
     */
    private FunctionClusterECUsTableModel directECUsTableModel = null;

    private JNewSortingTable directECUsTable = null;

    private FunctionClusterECUsTableModel requestingECUsTableModel = null;

    private JNewSortingTable requestingECUsTable = null;

    private PanelAddRemove mainPanelRequestingECUs = null;

    private PanelAddRemove mainPanelAssignedFBlocks = null;

    private PanelAddRemove mainPanelRequestingFBlocks = null;

    private JNewSortingTable assignedFBlocksTable = null;

    private JNewSortingTable requestingFBlocksTable = null;

    /**
     * Model for the assigned-FBlock table, built with flag false; requestingFBlocksTableModel is
     * the same type built with true.
     */
    private FunctionClusterFBlocksTableModel assignedFBlocksTableModel = null;

    private FunctionClusterFBlocksTableModel requestingFBlocksTableModel = null;

    /**
     * This is the default constructor
     */
    public WUSDetailsUI() {
        super();
        // initialize places every sub-panel, so all tables, models and button listeners exist once
        // the constructor returns.
        initialize();
        setName("WUSDetailsUI");
    }

    /**
     * Initialisiere die UI-Komponenten!
     */
    private void initialize() {
        setPanelClassification(DETAILS);
        setCaption("Details");
        setBorder(Borders.DIALOG_BORDER);
        // Eight columns and seven rows. ECU panels span columns 1-4 and FBlock panels span columns
        // 6-8, with column 5 as the gap between them. Rows 3-4 hold the upper pair and rows 6-7
        // the lower pair, and the fixed 15dlu row 5 separates them. Only columns 4, 6, 8 and rows
        // 3, 6 grow, so extra space goes to the tables.
        setLayout(new FormLayout(new ColumnSpec[] { FormFactory.DEFAULT_COLSPEC, FormFactory.RELATED_GAP_COLSPEC,
                FormFactory.DEFAULT_COLSPEC, ColumnSpec.decode("pref:grow(1.0)"), FormFactory.RELATED_GAP_COLSPEC,
                ColumnSpec.decode("pref:grow(1.0)"), FormFactory.DEFAULT_COLSPEC, ColumnSpec.decode("pref:grow(1.0)") },
                new RowSpec[] { FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, RowSpec.decode("pref:grow"),
                        FormFactory.RELATED_GAP_ROWSPEC, RowSpec.decode("15dlu"), RowSpec.decode("pref:grow"),
                        FormFactory.RELATED_GAP_ROWSPEC }));
        final CellConstraints cc = new CellConstraints();

        // Label and field share row 1, with gap column 2 between them. The field sits in a
        // default-width column, so it does not stretch.
        add(getTopLabel(), cc.xy(1, 1));
        add(getOrderNumberField(), cc.xy(3, 1));

        // xywh(1, 3, 4, 2) means column 1, row 3, spanning 4 columns (1-4) and 2 rows (3-4).
        add(getMainPanelDirectECUs(), cc.xywh(1, 3, 4, 2));
        add(getMainPanelRequestingECUs(), cc.xywh(1, 6, 4, 2));
        add(getMainPanelAssignedFBlocks(), cc.xywh(6, 3, 3, 2));
        add(getMainPanelRequestingFBlocks(), cc.xywh(6, 6, 3, 2));
    }

    /**
     * This method initializes mainPanelDirectECUs
     * 
     * @return de.evrirel.eedb.network.ui.common.PanelAddRemove
     */
    private PanelAddRemove getMainPanelDirectECUs() {
        // The null check makes the panel, its viewport table and both listeners be created once;
        // later calls return the same instance without adding listeners again.
        if (mainPanelDirectECUs == null) {
            mainPanelDirectECUs = new PanelAddRemove();
            mainPanelDirectECUs.setName("mainPanelDirectECUs");
            // Calling getDirectECUsTable here also creates the direct ECU table model if it does
            // not exist yet.
            mainPanelDirectECUs.getScrollPane().setViewportView(getDirectECUsTable());

            mainPanelDirectECUs.getAddButton().addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // false selects the direct ECU table in the shared handler.
                    addNewECUAssignment(false);
                }

            });

            mainPanelDirectECUs.getRemoveButton().addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    removeECUAssignment(false);
                }

            });

            // The field is already set at this point, so the getter returns the new panel. Remove
            // starts disabled until the table's selection listener enables it.
            getMainPanelDirectECUs().getRemoveButton().setEnabled(false);
        }
        return mainPanelDirectECUs;
    }

    /**
     * This method initializes mainPanelRequestingECUs
     * 
     * @return de.evrirel.eedb.network.ui.common.PanelAddRemove
     */
    private PanelAddRemove getMainPanelRequestingECUs() {
        if (mainPanelRequestingECUs == null) {
            mainPanelRequestingECUs = new PanelAddRemove();
            mainPanelRequestingECUs.setName("mainPanelRequestingECUs");
            mainPanelRequestingECUs.getScrollPane().setViewportView(getRequestingECUsTable());

            mainPanelRequestingECUs.getAddButton().addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // true selects the requesting ECU table in the shared handler.
                    addNewECUAssignment(true);
                }

            });

            mainPanelRequestingECUs.getRemoveButton().addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    removeECUAssignment(true);
                }

            });

            getMainPanelRequestingECUs().getRemoveButton().setEnabled(false);
        }
        return mainPanelRequestingECUs;
    }

    /**
     * This method initializes mainPanelAssignedFBlocks
     * 
     * @return de.evrirel.eedb.network.ui.common.PanelAddRemove
     */
    private PanelAddRemove getMainPanelAssignedFBlocks() {
        if (mainPanelAssignedFBlocks == null) {
            mainPanelAssignedFBlocks = new PanelAddRemove();
            mainPanelAssignedFBlocks.setName("mainPanelAssignedFBlocks");
            mainPanelAssignedFBlocks.getScrollPane().setViewportView(getAssignedFBlocksTable());

            mainPanelAssignedFBlocks.getAddButton().addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // false selects the assigned FBlock table; the requesting panel below passes
                    // true.
                    addNewFBlockAssignment(false);
                }

            });

            mainPanelAssignedFBlocks.getRemoveButton().addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    removeFBlockAssignment(false);
                }

            });

            getMainPanelAssignedFBlocks().getRemoveButton().setEnabled(false);
        }
        return mainPanelAssignedFBlocks;
    }

    /**
     * This method initializes mainPanelRequestingFBlocks
     * 
     * @return de.evrirel.eedb.network.ui.common.PanelAddRemove
     */
    private PanelAddRemove getMainPanelRequestingFBlocks() {
        if (mainPanelRequestingFBlocks == null) {
            mainPanelRequestingFBlocks = new PanelAddRemove();
            mainPanelRequestingFBlocks.setName("mainPanelRequestingFBlocks");
            mainPanelRequestingFBlocks.getScrollPane().setViewportView(getRequestingFBlocksTable());

            mainPanelRequestingFBlocks.getAddButton().addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    addNewFBlockAssignment(true);
                }

            });

            mainPanelRequestingFBlocks.getRemoveButton().addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    removeFBlockAssignment(true);
                }

            });

            getMainPanelRequestingFBlocks().getRemoveButton().setEnabled(false);
        }
        return mainPanelRequestingFBlocks;
    }

    /**
     * Add a (Direct|Requested) ECU Assignment.
     */
    protected void addNewECUAssignment(boolean requesting) {
        // Picker over ECU objects from the current UI factory, parented to the main frame. The
        // caller adds the rows; the dialog does not touch the tables.
        final ElementListDialog d = new ElementListDialog(MainController.getDefaultParentStaticFrame(), UIController
          .getUIController().getFactory(), ECU.class, 2, false);

        // Hide inactive ECUs!
        d.setObjectFilter(new ObjectFilter() {

            @Override
            public Collection<Object> doFiltering(Collection<Object> pCollection) {
                // Inactive ECUs are removed from the given collection in place through the
                // iterator, and that same collection is returned. Each element is cast to ECU, so
                // a collection holding anything else would throw a ClassCastException. Activity is
                // judged against the factory's configuration as it is when the filter runs.
                for (final Iterator<Object> iterator = pCollection.iterator(); iterator.hasNext();) {
                    final ECU ecu = (ECU) iterator.next();
                    if (!ecu.isActive(UIController.getUIController().getFactory().getConfiguration())) {
                        iterator.remove();
                    }
                } // for

                return pCollection;
            }

        });
        // The configuration filter control is hidden, so the user cannot widen the list past the
        // active-ECU filter above.
        d.setHideConfigFilter(Boolean.TRUE);

        d.open();
        // On cancel, neither table changes.
        if (d.hasBeenCanceled()) {
            return;
        }

        // Every selected ECU becomes a row, in the order the dialog returns them. The flag decides
        // only which model receives the rows.
        final Object[] selectedECUs = d.getSelectedObjects().toArray();
        for (final Object ecu : selectedECUs) {
            if (requesting) {
                getRequestingECUsTableModel().addRow((ECU) ecu);
            }
            else {
                getDirectECUsTableModel().addRow((ECU) ecu);
            }
        }
    }

    /**
     * Remove a (Direct|Requested) ECU Assignment.
     */
    protected void removeECUAssignment(boolean requesting) {
        // getSelectedRows returns view indices, which reflect the current sort, not positions in
        // the model.
        int[] selectedRows;
        if (requesting) {
            selectedRows = getRequestingECUsTable().getSelectedRows();
        }
        else {
            selectedRows = getDirectECUsTable().getSelectedRows();
        }

        // We need to convert all selected rows since the table may be sorted!
        final int[] modelRows = new int[selectedRows.length];
        // Example: with three rows sorted in reverse, view row 0 converts to model row 2. Removing
        // view indices directly would delete the wrong ECU.
        for (int index = 0; index < selectedRows.length; index++) {
            final RowSorter<? extends TableModel> rowSorter =
                    requesting ? getRequestingECUsTable().getRowSorter() : getDirectECUsTable().getRowSorter();
            modelRows[index] = rowSorter.convertRowIndexToModel(selectedRows[index]);
        }

        if (requesting) {
            // The model receives model indices in the order of the selected view rows. That order
            // need not be ascending in the model when the table is sorted.
            getRequestingECUsTableModel().removeRows(modelRows);
        }
        else {
            getDirectECUsTableModel().removeRows(modelRows);
        }
    }

    /**
     * Add a (Assigned|Requesting) FBlock Assignment.
     */
    protected void addNewFBlockAssignment(boolean requesting) {
        // Same picker as for ECUs, but over ProcessingModule objects and with no object filter.
        final ElementListDialog d = new ElementListDialog(MainController.getDefaultParentStaticFrame(), UIController
          .getUIController().getFactory(), ProcessingModule.class, 2, false);
        // CONTEXT mode is applied here instead of hiding the configuration filter as the ECU
        // dialog does.
        d.setConfigMode(ConfigMode.CONTEXT);
        d.open();
        if (d.hasBeenCanceled()) {
            return;
        }

        final Object[] selectedFBlocks = d.getSelectedObjects().toArray();

        // Each selected module is cast to ProcessingModule and appended to whichever FBlock model
        // the flag picks.
        for (final Object fBlock : selectedFBlocks) {
            if (requesting) {
                getRequestingFBlocksTableModel().addRow((ProcessingModule) fBlock);
            }
            else {
                getAssignedFBlocksTableModel().addRow((ProcessingModule) fBlock);
            }
        }
    }

    /**
     * Remove a (Assigned|Requesting) FBlock Assignment.
     */
    protected void removeFBlockAssignment(boolean requesting) {
        int[] selectedRows;
        if (requesting) {
            selectedRows = getRequestingFBlocksTable().getSelectedRows();
        }
        else {
            selectedRows = getAssignedFBlocksTable().getSelectedRows();
        }

        // We need to convert all selected rows since the table may be sorted!
        final int[] modelRows = new int[selectedRows.length];
        // Converts sorted view rows to model rows, for the same reason as in removeECUAssignment.
        for (int index = 0; index < selectedRows.length; index++) {
            final RowSorter<? extends TableModel> rowSorter =
                    requesting ? getRequestingFBlocksTable().getRowSorter() : getAssignedFBlocksTable().getRowSorter();
            modelRows[index] = rowSorter.convertRowIndexToModel(selectedRows[index]);
        }

        if (requesting) {
            // The flag picks the model that matches the table whose selection was read above.
            getRequestingFBlocksTableModel().removeRows(modelRows);
        }
        else {
            getAssignedFBlocksTableModel().removeRows(modelRows);
        }
    }

    /**
     * This method initializes directECUsTable
     * 
     * @return de.tellevo.swing.table.JNewSortingTable
     */
    private JNewSortingTable getDirectECUsTable() {
        if (directECUsTable == null) {
            // Passing the model getter here ties the table to the direct ECU model even if that
            // model has not been created yet.
            directECUsTable = new JNewSortingTable(getDirectECUsTableModel());
            directECUsTable.setColumnSizeToFit(1);
            directECUsTable.setName("ecuTable");

            // Check, if row is selected!
            // Enable/Disable button accordingly (if in edit mode).
            directECUsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

                @Override
                public void valueChanged(ListSelectionEvent e) {
                    // Selection is detected through the selected column; -1 means nothing is
                    // selected. When something is selected, the remove button follows isEditable,
                    // so it stays disabled for a read-only panel. Clearing the selection always
                    // disables it.
                    if (directECUsTable.getSelectedColumn() != -1) {
                        getMainPanelDirectECUs().getRemoveButton().setEnabled(isEditable());
                    }
                    else {
                        getMainPanelDirectECUs().getRemoveButton().setEnabled(false);
                    }
                }

            });
        }
        return directECUsTable;
    }

    /**
     * This method initializes requestingECUsTable
     * 
     * @return de.tellevo.swing.table.JNewSortingTable
     */
    private JNewSortingTable getRequestingECUsTable() {
        if (requestingECUsTable == null) {
            // Same construction as the direct table, but bound to the requesting model and its
            // panel's remove button.
            requestingECUsTable = new JNewSortingTable(getRequestingECUsTableModel());
            requestingECUsTable.setColumnSizeToFit(1);
            requestingECUsTable.setName("ecuTable2");

            // Check, if row is selected!
            // Enable/Disable button accordingly (if in edit mode).
            requestingECUsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

                @Override
                public void valueChanged(ListSelectionEvent e) {
                    // Button state follows this table's selection and the panel's editable state,
                    // as for the direct table.
                    if (requestingECUsTable.getSelectedColumn() != -1) {
                        getMainPanelRequestingECUs().getRemoveButton().setEnabled(isEditable());
                    }
                    else {
                        getMainPanelRequestingECUs().getRemoveButton().setEnabled(false);
                    }
                }

            });
        }
        return requestingECUsTable;
    }

    /**
     * This method initializes directECUsTableModel
     * 
     * @return de.evrirel.eedb.network.ui.wus.FunctionClusterECUsTableModel
     */
    private FunctionClusterECUsTableModel getDirectECUsTableModel() {
        if (directECUsTableModel == null) {
            // The model receives this panel and false; the requesting ECU model below gets true.
            // This is the only difference between the two.
            directECUsTableModel = new FunctionClusterECUsTableModel(this, false);
        }
        return directECUsTableModel;
    }

    /**
     * This method initializes requestingECUsTableModel
     * 
     * @return de.evrirel.eedb.network.ui.wus.FunctionClusterECUsTableModel
     */
    private FunctionClusterECUsTableModel getRequestingECUsTableModel() {
        if (requestingECUsTableModel == null) {
            requestingECUsTableModel = new FunctionClusterECUsTableModel(this, true);
        }
        return requestingECUsTableModel;
    }

    /**
     * This method initializes the table!
     * 
     * @return de.tellevo.swing.table.JNewSortingTable
     */
    private JNewSortingTable getAssignedFBlocksTable() {
        if (assignedFBlocksTable == null) {
            // Bound to the assigned FBlock model; the listener below drives the assigned panel's
            // remove button.
            assignedFBlocksTable = new JNewSortingTable(getAssignedFBlocksTableModel());
            assignedFBlocksTable.setColumnSizeToFit(1);
            assignedFBlocksTable.setName("fBlockTable");

            // Check, if row is selected!
            // Enable/Disable button accordingly (if in edit mode).
            assignedFBlocksTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

                @Override
                public void valueChanged(ListSelectionEvent e) {
                    // Enabled only while a cell is selected and the panel is editable; otherwise
                    // disabled.
                    if (assignedFBlocksTable.getSelectedColumn() != -1) {
                        getMainPanelAssignedFBlocks().getRemoveButton().setEnabled(isEditable());
                    }
                    else {
                        getMainPanelAssignedFBlocks().getRemoveButton().setEnabled(false);
                    }
                }

            });
        }
        return assignedFBlocksTable;
    }

    /**
     * This method initializes requestingFBlocksTable
     * 
     * @return de.tellevo.swing.table.JNewSortingTable
     */
    private JNewSortingTable getRequestingFBlocksTable() {
        if (requestingFBlocksTable == null) {
            // Bound to the requesting FBlock model and the requesting FBlocks panel's remove
            // button.
            requestingFBlocksTable = new JNewSortingTable(getRequestingFBlocksTableModel());
            requestingFBlocksTable.setColumnSizeToFit(1);
            requestingFBlocksTable.setName("fBlockTable2");

            // Check, if row is selected!
            // Enable/Disable button accordingly (if in edit mode).
            requestingFBlocksTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

                @Override
                public void valueChanged(ListSelectionEvent e) {
                    // Same selection rule as the other three tables, applied to the requesting
                    // FBlocks panel.
                    if (requestingFBlocksTable.getSelectedColumn() != -1) {
                        getMainPanelRequestingFBlocks().getRemoveButton().setEnabled(isEditable());
                    }
                    else {
                        getMainPanelRequestingFBlocks().getRemoveButton().setEnabled(false);
                    }
                }

            });
        }
        return requestingFBlocksTable;
    }

    /**
     * This method initializes assignedFBlocksTableModel
     * 
     * @return de.evrirel.eedb.network.ui.wus.FunctionClusterFBlocksTableModel
     */
    private FunctionClusterFBlocksTableModel getAssignedFBlocksTableModel() {
        if (assignedFBlocksTableModel == null) {
            // Assigned FBlocks use flag false and requesting FBlocks use true, mirroring the ECU
            // models.
            assignedFBlocksTableModel = new FunctionClusterFBlocksTableModel(this, false);
        }
        return assignedFBlocksTableModel;
    }

    /**
     * This method initializes requestingFBlocksTableModel
     * 
     * @return de.evrirel.eedb.network.ui.wus.FunctionClusterFBlocksTableModel
     */
    private FunctionClusterFBlocksTableModel getRequestingFBlocksTableModel() {
        if (requestingFBlocksTableModel == null) {
            requestingFBlocksTableModel = new FunctionClusterFBlocksTableModel(this, true);
        }
        return requestingFBlocksTableModel;
    }

    /**
     * This method initializes orderNumberField
     * 
     * @return de.tellevo.swing.text.JIntegerValidatingField
     */
    protected JIntegerValidatingField getOrderNumberField() {
        if (orderNumberField == null) {
            orderNumberField = new JIntegerValidatingField();
            // Together with setMaxValue, this gives an allowed range of 0 to 31 inclusive.
            orderNumberField.setMinValue(0);
            orderNumberField.setMaxValue(31);
            orderNumberField.addKeyListener(new KeyAdapter() {
                @Override
                public void keyReleased(KeyEvent e) {
                    // With no cluster set, typing changes only the field; nothing is stored.
                    if (getFunctionCluster() != null) {
                        // An empty field is stored as 0.
                        final Integer val = getOrderNumberField().getValue();
                        // The value is written on every key release, so the cluster follows the
                        // field as the user types instead of waiting for focus loss.
                        getFunctionCluster().setOrderNumber(val == null ? 0 : val.intValue());
                    }
                }
            });
            // The component name is idField although it holds the order number; anything that
            // looks it up by name must use that string.
            orderNumberField.setName("idField");
        }
        return orderNumberField;
    }

    /**
     * This method initializes topLabel
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getTopLabel() {
        if (topLabel == null) {
            // Caption for the order-number field at row 1, column 1.
            topLabel = new JLabel("Ordnungsnummer:");
            topLabel.setName("topLabel");
        }
        return topLabel;
    }

    @Override
    public void setModel(final Object object) {
        // The cast accepts null. The cluster is set first so the order-number field is filled
        // before the tables load.
        setFunctionCluster((WUSFunctionCluster) object);

        // All four table models receive the same cluster object, so each one reads its own list
        // from that shared instance.
        getDirectECUsTableModel().setModel((WUSFunctionCluster) object);
        getRequestingECUsTableModel().setModel((WUSFunctionCluster) object);
        getAssignedFBlocksTableModel().setModel((WUSFunctionCluster) object);
        getRequestingFBlocksTableModel().setModel((WUSFunctionCluster) object);
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        // Nothing to do.
    }

    /**
     * @param f Factory to the tables
     */
    @Override
    public void setFactory(Factory f) {
        // The superclass receives the factory first; then all four table models get the same
        // instance.
        super.setFactory(f);

        getRequestingECUsTableModel().setFactory(f);
        getDirectECUsTableModel().setFactory(f);

        getRequestingFBlocksTableModel().setFactory(f);
        getAssignedFBlocksTableModel().setFactory(f);
    }

    /**
     * @return the function cluster
     */
    public final WUSFunctionCluster getFunctionCluster() {
        return functionCluster;
    }

    /**
     * @param _fc the function cluster to set
     */
    public final void setFunctionCluster(WUSFunctionCluster _fc) {
        // Compares by identity, so setting the same cluster again does not reload the order-number
        // field. Setting null clears the reference but leaves the field's last value on screen.
        if (functionCluster != _fc) {
            functionCluster = _fc;
            if (getFunctionCluster() != null) {
                // Set the values..
                getOrderNumberField().setValue(getFunctionCluster().getOrderNumber());
            }
        }
    }

}
