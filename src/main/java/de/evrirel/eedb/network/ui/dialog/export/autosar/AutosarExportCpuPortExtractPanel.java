package de.evrirel.eedb.network.ui.dialog.export.autosar;

import de.evrirel.eedb.network.businessobjects.ethernet.EthernetModule;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.tellevo.swing.table.JNewSortingTable;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * This Swing panel is used in the Autosar export dialog. It shows all ECU selected by the user
 * to be exported as autosar cpu port.
 * For each ECU, a cpu port can be selected and flagged as "basis".
 *
 */
public class AutosarExportCpuPortExtractPanel extends AbstractExportExtractPanel
{
    private JNewSortingTable cpuPortExtractsTable;

    // Table model of this table
    private AutosarExportCpuPortExtractTableModel cpuPortExtractsTableModel;

    /**
     * Create a panel with buttons and label.
     *
     */
    public AutosarExportCpuPortExtractPanel(Factory _factory)
    {
        super(_factory, false);

        initListeners();
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    protected void initListeners()
    {
        // listen to buttons
        getAddButton().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Collection<ECU> col = new ArrayList<ECU>();
                // The wait cursor covers the configuration scan, and the finally block restores it
                // even if the scan throws.
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                try {
                    // Every ECU reached through an Ethernet module is offered, so an ECU attached
                    // to several modules can appear more than once.
                    col.addAll(getConnectedECUs());
                } finally {
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }

                // user wants to add an ethernet-capable ECU to the panel
                ElementListDialog dia = new ElementListDialog(
                        MainController.getDefaultParentStaticFrame(),
                        col,
                        ECU.class,
                        0,
                        factory.getUser(),
                        false);
                dia.setHideConfigFilter(true);

                // This blocks until the dialog closes, so the selection is read only after the
                // user has finished.
                dia.openWithForcedSelection(); // open dialog and wait until canceled or closed
                if (!dia.hasBeenCanceled()) {
                    addItemRow(dia.getSelectedObject());
                }
            }
        });

        getAddSingleButton().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Adds one row per connected ECU without checking for rows that already exist, so
                // pressing it twice gives duplicate rows.
                for (ECU ecu : getConnectedECUs()) {
                    addItemRow(ecu);
                }
            }
        });

        getRemoveButton().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Selected rows come back sorted, so the model can remove them without earlier
                // removals shifting the later indices.
                int[] selectedRows = getCPUPortExtractsTable().getSelectedSortedRows();
                AutosarExportCpuPortExtractTableModel model = (AutosarExportCpuPortExtractTableModel) getCPUPortExtractsTable().getModel();
                model.removeRows(selectedRows);
                getCPUPortExtractsTable().clearSelection();
            }
        });
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    protected JScrollPane getScrollPane()
    {
        JScrollPane pane = new JScrollPane();
        pane.setName("scrollPane");
        pane.setViewportView(getCPUPortExtractsTable());
        pane.setPreferredSize(new Dimension(100, 130));
        pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        return pane;
    }

    /**
     * Adds an ECU row to the table with the given parameter
     * @param selectedObject the selected object. Should be an instance of ECU
     */
    private void addItemRow(final Object selectedObject)
    {
        AutosarExportCpuPortExtractTableModel model = (AutosarExportCpuPortExtractTableModel) getCPUPortExtractsTable().getModel();
        // The cast fails with a ClassCastException if the dialog returns something other than an
        // ECU.
        EcuExtractTableItem item = new EcuExtractTableItem(configuration, (ECU) selectedObject);
        model.addRowObject(item);
    }

    /**
     * Returns a list of all connected ECUs in current configuration.
     * @return Collection of ECUs
     */
    private Collection<ECU> getConnectedECUs()
    {
        Collection<ECU> col = new ArrayList<ECU>();
        Collection<EthernetModule> eths = factory.readAllObjectsFromConfiguration(EthernetModule.class);
        for (EthernetModule module : eths) {
            Collection<ECU> ecus = module.getECUs(factory.getConfiguration());
            for (ECU ecu : ecus) {
                col.add(ecu);
            }
        }
        return col;
    }

    /**
     * Returns a list of table objects. Each table object contains one ECU and a
     * Collection of CPU Ports. Only one CPU Port is selected.
     */
    public Collection<EcuExtractTableItem> getSelectedCPUPortExtracts()
    {
        AutosarExportCpuPortExtractTableModel model = (AutosarExportCpuPortExtractTableModel) getCPUPortExtractsTable().getModel();
        return model.getRowObjects();

    }

    /**
     * Returns a table showing ECUs for the CPU ports extracts.
     * One CPU port can be selected per ECU.
     * @return JTable
     */
    private JNewSortingTable getCPUPortExtractsTable()
    {
        if (cpuPortExtractsTable == null) {
            cpuPortExtractsTable = new JNewSortingTable(getCPUPortExtractTableModel());
            cpuPortExtractsTable.setName("cpuPortExtractsTable");
            // The narrow preferred width is enough for a checkbox column.
            cpuPortExtractsTable.getColumnModel().getColumn(AutosarExportCpuPortExtractTableModel.COL_BASIS_CPUPORT).setPreferredWidth(40);
            final int[] unchangeableColumns = new int[] {AutosarExportCpuPortExtractTableModel.COL_ECU };
            // The ECU column is listed as unchangeable so that sorting always keeps it.
            cpuPortExtractsTable.setUnchangeableColumns(unchangeableColumns);
            cpuPortExtractsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent pEvent)
                {
                    // Remove is enabled only while a row is selected, since getSelectedRow returns
                    // -1 when nothing is selected.
                    getRemoveButton().setEnabled(getCPUPortExtractsTable().getSelectedRow() != -1);
                }
            });

            // ComboBox for column CPU-Port
            JComboBox<String> comboBox = new JComboBox<String>();
            comboBox.setName("portsComboBox");
            cpuPortExtractsTable.getColumnModel().getColumn(
                    AutosarExportCpuPortExtractTableModel.COL_CPUPORT).setCellEditor(new DefaultCellEditor(comboBox) {
                @Override
                public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
                        int row, int column)
                {
                    JComboBox<String> combo = (JComboBox<String>) super.getTableCellEditorComponent(table, value, isSelected, row, column);

                    // The view row must be converted to the model row, otherwise a sorted table
                    // would fill the combo with another ECU's ports.
                    int rowIndex = getCPUPortExtractsTable().convertRowIndexToModel(row);
                    EcuExtractTableItem selectedItem = getCPUPortExtractTableModel().getRowObject(rowIndex);

                    // A single combo box is shared by every row, so it is cleared and refilled
                    // with the edited row's port names each time editing starts.
                    combo.removeAllItems();
                    for (Port cpuPort : selectedItem.getCPUPortList()) {
                        combo.addItem(cpuPort.getName());
                    }
                    combo.setSelectedItem(value);
                    return combo;
                }
            });
        }
        return cpuPortExtractsTable;
    }

    /**
     * Returns the table model of the table with the ecus to export
     *
     * @return TableModel
     */
    private AutosarExportCpuPortExtractTableModel getCPUPortExtractTableModel()
    {
        if (cpuPortExtractsTableModel == null) {
            cpuPortExtractsTableModel = new AutosarExportCpuPortExtractTableModel();
            // The listener is empty, so model changes trigger nothing in this panel.
            cpuPortExtractsTableModel.addTableModelListener(new TableModelListener() {
                public void tableChanged(TableModelEvent e)
                {

                }
            });
        }
        return cpuPortExtractsTableModel;
    }

    /**
     * Adds a preset row only when exactly one ECU and a non-null port are given; otherwise the
     * call silently does nothing.
     */
    public void prepareItem(Collection<ECU> ecus, Port cpuPort, boolean basisPort)
    {
        if (ecus.isEmpty() || (ecus.size() > 1) || (cpuPort == null)) {
            return;
        }
        AutosarExportCpuPortExtractTableModel model = (AutosarExportCpuPortExtractTableModel) getCPUPortExtractsTable().getModel();
        // This constructor keeps the given port and basis flag instead of choosing automatically.
        EcuExtractTableItem item = new EcuExtractTableItem(configuration, ecus.iterator().next(), cpuPort, basisPort);
        model.addRowObject(item);
    }
}
