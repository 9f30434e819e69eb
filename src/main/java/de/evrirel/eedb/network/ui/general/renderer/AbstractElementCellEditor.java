package de.evrirel.eedb.network.ui.general.renderer;

import de.evrirel.eedb.network.factory.Factory;
import de.tellevo.swing.table.editor.DialogCellEditor;

/**
 * Cell editor whose subclass lets the user pick an element of the factory in a dialog.
 */
public abstract class AbstractElementCellEditor extends DialogCellEditor {

    /**
     * Set once in the constructor; subclasses reach it only through getFactory.
     */
    private final Factory factory;

    /**
     * @param factory the factory the elements are read from and registered with
     */
    public AbstractElementCellEditor(Factory factory) {
        this.factory = factory;
    }

    protected Factory getFactory() {
        return factory;
    }
}
