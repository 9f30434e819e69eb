/*
 * Lists the configurable frame items of one LIN slave parameter, with the frame name and an
 * identifier per row; only the identifier can be edited. setParameter loads the rows, and
 * resetConfigurableFrameItems reloads them from the same parameter.
 */
package de.evrirel.eedb.network.ui.global.subpanels;

import de.evrirel.eedb.network.businessobjects.global.ConfigurableFrameItem;
import de.evrirel.eedb.network.businessobjects.global.LINSlaveParameter;
import de.tellevo.swing.table.SortableOverColumnsTableModel;

public class ConfigurableFramesTableModel extends SortableOverColumnsTableModel<ConfigurableFrameItem>
{
    public static final int COL_FRAME_NAME = 0;
    public static final int COL_MESSAGE_ID = 1;

    private static final Class[] COLUMN_CLASSES =
    {
        String.class,// "Name",
        Integer.class,// "ID",
    };

    private static final String[] COLUMN_NAMES =
    {
        "Name",
        "ID"
    };

    /**
     * Sorting by name breaks ties by ID, and sorting by ID breaks ties by name.
     */
    private static final int[][] SORTING_COLUMNS =
    {
        {0, 1}, // Name, ID
        {1, 0}, // ID, Name
    };

    private LINSlaveParameter parameter;

    public ConfigurableFramesTableModel()
    {
        super( COLUMN_NAMES, COLUMN_CLASSES, SORTING_COLUMNS );
    }

    public boolean isCellEditable( final int rowIndex, final int columnIndex )
    {
        // Because only the ID column is editable, a table editor sends setValueAt nothing but ID
        // values.
        return columnIndex == COL_MESSAGE_ID;
    }

    public void setValueAt( final Object value, final int rowIndex, final int columnIndex )
    {
        final ConfigurableFrameItem item = getConfigurableFrameItem( rowIndex );

        switch( columnIndex )
        {
            case COL_MESSAGE_ID:
                // The value must be an Integer, or the cast fails. It is written straight to the
                // item, and only this cell is reported as changed.
                item.setIdentifier( (Integer)value );
                fireTableCellUpdated( rowIndex, columnIndex );
                break;
            default:
                // Any other column is rejected, in line with isCellEditable.
                throw new IllegalArgumentException();
        }
    }

    public Object getValueAt( final int rowIndex, final int columnIndex )
    {
        final ConfigurableFrameItem item = getConfigurableFrameItem( rowIndex );
        switch( columnIndex )
        {
            case COL_FRAME_NAME:
            {
                return item.getFrame().getName();
            }
            case COL_MESSAGE_ID:
            {
                return item.getIdentifier();
            }
        }

        // Columns other than the two defined ones yield null.
        return null;
    }

    public void resetConfigurableFrameItems()
    {
        // Throws a NullPointerException if no parameter has been set yet.
        setRowObjects( getParameter().getConfigurableFrameItems() );
    }

    private ConfigurableFrameItem getConfigurableFrameItem( final int rowIndex )
    {
        return getRowObject( rowIndex );
    }

    public LINSlaveParameter getParameter()
    {
        return parameter;
    }

    public void setParameter( final LINSlaveParameter parameter )
    {
        this.parameter = parameter;
        // Replacing the parameter at once replaces all rows.
        resetConfigurableFrameItems();
    }
}
