/*
 * Table model for shared function references: the second column holds an integer function id, read
 * from and written to the SharedReference's function id. When the edited value is null, the
 * reference is removed from the owning element instead.
 */
package de.evrirel.eedb.network.ui.most.panels;

import de.evrirel.eedb.network.businessobjects.most.SharedReference;

public class SharedFunctionReferencesTableModel extends
        SharedReferencesTableModel
{
    private static final Class<?>[] COLUMN_CLASSES = {String.class, Integer.class};

    private static final String[] COLUMN_NAMES =
            {
                    resGUI.getString("SharedReferencesUI.reference"), resGUI.getString("SharedReferencesUI.overrideID")};

    public SharedFunctionReferencesTableModel()
    {
        super(COLUMN_NAMES, COLUMN_CLASSES, SORTING_COLUMNS);
    }

    @Override
    protected Object getNameOrId(SharedReference ref)
    {
        return ref != null ? ref.getFctId() : null;
    }

    @Override
    @SuppressWarnings("boxing")
    protected void setNameOrId(SharedReference ref, Object value)
    {
        if (value != null)
        {
            // The cast means the column editor must supply an Integer; any other type throws
            // ClassCastException.
            ref.setFctId((Integer) value);
        }
        else
        {
            element.removeSharedReference(ref);
        }
    }
}
