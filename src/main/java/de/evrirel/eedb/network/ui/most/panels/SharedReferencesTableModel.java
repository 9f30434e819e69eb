/*
 * Base table model listing the shared-reference targets of one owner element. Column 0 shows the
 * target name, and column 1 shows an override name or id that subclasses read and write through
 * getNameOrId and setNameOrId. setElement loads the rows, and editing column 1 creates a
 * SharedReference for the target on demand before handing the value to the subclass.
 */
package de.evrirel.eedb.network.ui.most.panels;

import de.evrirel.eedb.network.businessobjects.most.ISharedReferenceTarget;
import de.evrirel.eedb.network.businessobjects.most.ISharedReferencesOwner;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.businessobjects.most.SharedReference;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.tellevo.swing.table.SortableOverColumnsTableModel;

import java.util.Collection;
import java.util.ResourceBundle;

import javax.swing.Icon;

public abstract class SharedReferencesTableModel extends
        SortableOverColumnsTableModel<ISharedReferenceTarget>
{
    public static final int COL_REF = 0;

    public static final int COL_NAME = 1;

    protected static final ResourceBundle resGUI = GUIResources.getBundle();

    /**
     * Two column orders, reference then name and name then reference, passed to the sortable base
     * class.
     */
    protected static final int[][] SORTING_COLUMNS = { { COL_REF, COL_NAME }, { COL_NAME, COL_REF } };

    protected ISharedReferencesOwner element;

    /**
     * Set through setOwner; subclasses use it to tell the editor panel to refresh its controls
     * after an edit.
     */
    protected SharedReferencesUI ui;

    public SharedReferencesTableModel(String[] columnNames,
            Class<?>[] columnClasses, int[][] sortingColumns)
    {
        super(columnNames, columnClasses, sortingColumns);
    }

    @Override
    public Object getValueAt(int row, int col)
    {
        ISharedReferenceTarget rowObject = getRowObject(row);
        // Until setElement has run, every cell reads as null.
        if (element == null || rowObject == null)
        {
            return null;
        }

        switch (col)
        {
        case COL_REF:
            return rowObject.getTargetName();

        case COL_NAME:
            return getNameOrId(rowObject.getSharedReference());

        default:
            return null;
        }
    }

    public Icon getIcon(int row, int col)
    {
        if (getRowObject(row) == null)
        {
            return null;
        }
        return ElementResources.getIcon(getRowObject(row).getTargetVersion()
                .getClass());
    }

    protected abstract Object getNameOrId(SharedReference reference);

    protected abstract void setNameOrId(SharedReference reference, Object value);

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
        ISharedReferenceTarget target = getRowObject(rowIndex);

        if (columnIndex == COL_NAME)
        {
            // A target without a reference gets one here, so subclasses always receive a non-null
            // reference.
            SharedReference ref = target.getSharedReference();
            if (ref == null)
            {
                ref = element.createSharedReference(target);
            }
            setNameOrId(ref, aValue);
            // The tree is repainted after every edit to column 1, whatever the subclass did with
            // the reference.
            UIController.getUIController().repaintTree(this);
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        // Only the override column can be edited, and only after an element has been set.
        return columnIndex == COL_NAME && null != this.element;
    }

    /**
     * @return true if the model contains a Functionversion
     * 
     */
    private boolean useFktId()
    {
        return element instanceof MOSTFunction;
    }

    /**
     * @param element
     *            the element to set
     */
    public final void setElement(ISharedReferencesOwner element)
    {
        this.element = element;
        // The header of column 1 switches between the id and name captions depending on whether
        // the owner is a MOSTFunction.
        getColumnNames()[1] =
            useFktId() ? resGUI.getString("SharedReferencesUI.overrideID")
                       : resGUI.getString("SharedReferencesUI.override");
        // element must not be null, since computeTargets is called on it directly.
        Collection<ISharedReferenceTarget> targets = element.computeTargets();
        // An owner that is not directly shared, has at most one target and has no references shows
        // an empty table. For example, one target and no references give zero rows, while two
        // targets give two rows.
        if (!element.isDirectlyShared() && targets.size() <= 1
                && element.getSharedReferences().isEmpty())
        {
            clearRowObjects();
        }
        else
        {
            setRowObjects(targets);
        }
    }

    public void setOwner(SharedReferencesUI sharedReferencesUI)
    {
        ui = sharedReferencesUI;
    }

}
