/*
 * A table of user rights. The model is created lazily and installed in the constructor, and column
 * 0 starts 250 pixels wide. setUser passes the user to the model and, for a non-null user,
 * installs renderers. Column 0 shows each element class with its icon and name. Columns from index
 * 2 render as disabled check boxes. Every column from index 1 is capped at 60 pixels. A null user
 * only updates the model, so any renderers installed earlier remain.
 */
package de.evrirel.eedb.network.ui.global.panels.subpanels;

import de.evrirel.eedb.network.accessmanagement.User;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetPDU;
import de.evrirel.eedb.network.ui.ElementResources;
import de.tellevo.swing.table.BooleanRenderer;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class UserRightsTable extends JTable
{
    private UserRightsTableModel userRightsTableModel;

    public UserRightsTable()
    {
        setModel(getUserRightsTableModel());

        getColumnModel().getColumn(0).setPreferredWidth(250);
    }

    public UserRightsTableModel getUserRightsTableModel()
    {
        if (userRightsTableModel == null)
        {
            userRightsTableModel = new UserRightsTableModel();
        }

        return userRightsTableModel;
    }

    public void fireTableDataChanged()
    {
        // Forwards to the model, telling the table to reload all rows.
        getUserRightsTableModel().fireTableDataChanged();
    }

    public void setUser(User user)
    {
        getUserRightsTableModel().setUser(user);

        if(user != null)
        {
            ElementTableCellRenderer elementCellRenderer = new ElementTableCellRenderer();

            TableColumn nameColumn = getColumnModel().getColumn(0);
            nameColumn.setCellRenderer(elementCellRenderer);

            BooleanRenderer disabledCheckBoxCellRenderer = new BooleanRenderer()
            {
                @Override
                public Component getTableCellRendererComponent(JTable pTable, Object pValue, boolean pIsSelected, boolean pHasFocus, int pRow, int pColumn)
                {
                    JCheckBox checkBox;
                    checkBox = (JCheckBox) super.getTableCellRendererComponent(pTable, pValue, pIsSelected, pHasFocus, pRow, pColumn);
                    // The name encodes row and column, for example "checkBox3_2" for row 3, column
                    // 2.
                    checkBox.setName("checkBox" + pRow + "_" + pColumn);
                    // Disabled so these rights display as read-only.
                    checkBox.setEnabled(false);

                    return this;
                }
            };
            disabledCheckBoxCellRenderer.setName("disabledCheckBoxCellRenderer");

            int columnId = 1;
            for (columnId = 1; columnId < getColumnModel().getColumnCount(); columnId++)
            {
                TableColumn tableColumn = getColumnModel().getColumn(columnId);

                // Column 1 keeps its default renderer; only columns from index 2 get the disabled
                // check box.
                if(columnId > 1)
                {
                    tableColumn.setCellRenderer(disabledCheckBoxCellRenderer);
                }

                tableColumn.setMaxWidth(60);
            }
        }
    }

    public static class ElementTableCellRenderer extends DefaultTableCellRenderer
    {
        @Override
        public Component getTableCellRendererComponent(JTable pTable, Object pValue, boolean pIsSelected, boolean pHasFocus, int pRow, int pColumn)
        {
            super.getTableCellRendererComponent(pTable, pValue, pIsSelected, pHasFocus, pRow, pColumn);

            // Cells in column 0 must hold Class objects. EthernetPDU gets a fixed label instead of
            // the name from ElementResources.
            setIcon(ElementResources.getIcon((Class<?>) pValue));
            setText(pValue == EthernetPDU.class ? "EthernetPDU" : ElementResources.getName((Class<?>) pValue));

            return this;
        }
    }
}
