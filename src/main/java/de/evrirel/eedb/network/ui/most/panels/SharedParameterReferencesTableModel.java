/*
 * Table model for shared parameter references: the second column holds a string override name
 * stored on the SharedReference. An empty or null name removes the reference, and in both cases
 * the owning UI is told to recompute which controls are enabled.
 */
package de.evrirel.eedb.network.ui.most.panels;

import de.evrirel.eedb.network.businessobjects.most.SharedReference;
import de.tellevo.util.StringUtilities;

public class SharedParameterReferencesTableModel extends
        SharedReferencesTableModel
{

    private static final Class<?>[] COLUMN_CLASSES =
            {String.class, String.class};

    private static final String[] COLUMN_NAMES =
            {
                resGUI.getString("SharedReferencesUI.reference"),
                resGUI.getString("SharedReferencesUI.override")};

    public SharedParameterReferencesTableModel()
    {
        super(COLUMN_NAMES, COLUMN_CLASSES, SORTING_COLUMNS);
    }

    @Override
    protected String getNameOrId(SharedReference ref)
    {
        return ref != null ? ref.getName() : null;
    }

    @Override
    protected void setNameOrId(SharedReference ref, Object value)
    {
        // Both null and the empty string take the removal branch. Because setValueAt creates a
        // missing reference before calling this method, clearing a cell that had no reference
        // creates one and removes it again at once.
        if (StringUtilities.notEmpty((String) value))
        {
            ref.setName((String) value);
            // ui is set through setOwner; if it was never set, this line throws
            // NullPointerException.
            ui.updateEnablement(ref);
        }
        else
        {
            element.removeSharedReference(ref);
            // null tells the UI that no reference is selected now, so the description controls are
            // disabled and cleared.
            ui.updateEnablement(null);
        }
    }
}
