package de.evrirel.eedb.network.ui.general.renderer;

import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;

import java.util.Collection;

import javax.swing.JTable;

/**
 * Cell editor that offers the given elements in a list dialog, titled with the column name.
 */
public class ElementCellEditor extends AbstractElementCellEditor {

    /**
     * Refers to the caller's collection. The dialog is built from its current content each time
     * the editor opens.
     */
    private final Collection<?> elements;

    /**
     * @param factory the factory the chosen element is registered with
     * @param elements the elements the user chooses from
     */
    public ElementCellEditor(Factory factory, Collection<?> elements) {
        super(factory);
        this.elements = elements;
    }

    @Override
    protected void invokeDialog(JTable table, int row, int column) {
        ElementListDialog dialog = new ElementListDialog(elements, table.getColumnName(column), getFactory().getUser(), false);
        dialog.open();
        // A cancelled dialog, or one with no selection, leaves the cell unchanged.
        if (dialog.hasBeenCanceled() || (dialog.getSelectedObject() == null)) {
            cancelCellEditing();
        } else {
            // The editor value becomes the element as registered with the factory, before
            // stopCellEditing hands it to the table.
            value = getFactory().registerObject(dialog.getSelectedObject());
            stopCellEditing();
        }
    }
}
