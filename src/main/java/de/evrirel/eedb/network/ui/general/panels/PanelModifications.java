/*
 * A table panel with add and remove buttons for editing a history of changes. The table model
 * depends on the application mode. In MOST editor mode it is ModificationTableModel4Most;
 * otherwise it is the plain ModificationTableModel. setFactory passes the factory to the model and
 * sets up the columns. setModel supplies the history, and the Add button is enabled only while the
 * panel is editable and a history is set.
 */
package de.evrirel.eedb.network.ui.general.panels;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.businessobjects.most.HistoryOfChanges;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.checks.ToolTips;
import de.evrirel.eedb.network.ui.common.PanelAddRemove;
import de.tellevo.swing.JDateTimeSpinnerCellEditor;
import de.tellevo.swing.table.CenteredRenderer;
import de.tellevo.swing.table.JNewSortingTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class PanelModifications extends PanelAddRemove
{
    private final JNewSortingTable table;
    private ModificationTableModel model;
    private boolean editable = true;

    public PanelModifications()
    {
        // getModel() creates the model lazily here, so the model field is already set before any
        // button listener reads it.
        table = new JNewSortingTable(getModel());
        table.setName("table");
        table.setToolTipProvider(new ToolTips());
        getScrollPane().setViewportView(table);

        getRemoveButton().addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent pEvent)
            {
                // remember the selected row index
                int index = table.getSelectedRow();

                // Delete selected rows.
                model.removeRows(table.getSelectedSortedRows());

                // select the new row (at the deleted index)
                moveSelectionIndex(index);
            }
        });
        getAddButton().addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent pEvent)
            {
                model.addModification();
            }
        });
        // Stays disabled until updateAddButton sees both editable and a history.
        getAddButton().setEnabled(false);

        setName("PanelModifications");
    }

    public void setFactory(Factory pFactory)
    {
        model.setFactory(pFactory);
        initTable();
    }

    private void initTable()
    {
        // Column 1 holds the date, edited with a date spinner. It is 90 pixels wide in MOST mode
        // and 135 otherwise. Column 2 holds the time and is shown only in MOST mode.
        table.setRowHeight(table.getRowHeight() + 4);
        TableColumnModel columnModel = table.getColumnModel();

        TableColumn dateCol = columnModel.getColumn(1);
        dateCol.setCellEditor(new JDateTimeSpinnerCellEditor(getModel().getDateFormat()));
        dateCol.setCellRenderer(new CenteredRenderer());
        int dateColSize = ApplicationContext.isMOSTEditor() ? 90 : 135;
        dateCol.setMaxWidth(dateColSize);
        dateCol.setPreferredWidth(dateColSize);

        if (ApplicationContext.isMOSTEditor())
        {
            columnModel.getColumn(0).sizeWidthToFit();
            columnModel.getColumn(0).setCellRenderer(new CenteredRenderer());

            // Uhrzeit
            TableColumn timeCol = columnModel.getColumn(2);
            timeCol.setCellEditor(new JDateTimeSpinnerCellEditor(getModel().getTimeFormat()));
            timeCol.setCellRenderer(new CenteredRenderer());
            int timeColSize = 90;
            timeCol.setMaxWidth(timeColSize);
            timeCol.setPreferredWidth(timeColSize);
        }
        else
        {// Hide columns 0 and 2
            // Setting the width, minimum and maximum all to 0 hides columns 0 and 2. They stay in
            // the model but take no screen space.
            columnModel.getColumn(0).setWidth(0);
            columnModel.getColumn(0).setMinWidth(0);
            columnModel.getColumn(0).setMaxWidth(0);
            
            columnModel.getColumn(2).setWidth(0);
            columnModel.getColumn(2).setMinWidth(0);
            columnModel.getColumn(2).setMaxWidth(0);
        }
    }

    public void setModel(HistoryOfChanges pHistoryOfChanges)
    {
        model.setHistoryOfChanges(pHistoryOfChanges);
        updateAddButton();
    }

    public void setEditable(boolean pEditable)
    {
        editable = pEditable;
        updateAddButton();
    }

    public void updateAddButton()
    {
        // Example: with editable true and no history set, the button stays off. It turns on only
        // once setModel supplies a non-null history.
        getAddButton().setEnabled(editable && model.getHistoryOfChanges() != null);
    }

    public ModificationTableModel getModel()
    {
        if (model == null)
        {
            model = ApplicationContext.isMOSTEditor() ? new ModificationTableModel4Most() : new ModificationTableModel();
        }
        return model;
    }
}
