package de.evrirel.eedb.network.ui.general.subpanels;

import de.evrirel.eedb.network.businessobjects.ApplicationProtocolable;
import de.evrirel.eedb.network.ui.GUIResources;

/**
 * Element table of the MOST editor: besides the name it shows the protocol id in hex, and sorting
 * by the id column sorts by id and then by name.
 */
public class ElementTableModelMOST extends ElementTableModel {

    protected static final int COL_ID = 1;

    public ElementTableModelMOST() {
        // Sorting by the name column uses the name alone. Sorting by the id column orders by id
        // and then by name where ids are equal.
        super(new String[] { GUIResources.getString("ElementTableModel2.MOSTFBlockModel.column.name"),
                GUIResources.getString("ElementTableModelMOST.column.id") }, new Class<?>[] { String.class,
                String.class }, new int[][] { { COL_NAME }, { COL_ID, COL_NAME } });
    }

    @Override
    public Object getValueAt(int row, int col) {
        if (col == COL_ID) {
            final Object rowObject = getRowObject(row);
            // Rows that are not ApplicationProtocolable have no protocol id, so their id cell gets
            // null.
            return (rowObject instanceof ApplicationProtocolable) ? ((ApplicationProtocolable) rowObject)
                    .getProtocolIdAsHexString() : null;
        }
        return super.getValueAt(row, col);
    }
}
