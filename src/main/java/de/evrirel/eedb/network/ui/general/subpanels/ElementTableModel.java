package de.evrirel.eedb.network.ui.general.subpanels;

import de.evrirel.eedb.network.businessobjects.INameable;
import de.evrirel.eedb.network.businessobjects.Nameable;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.ConfigMode;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.tree.ElementCache;
import de.tellevo.swing.table.JNewSortingTable;
import de.tellevo.swing.table.SortableOverColumnsTableModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Table model listing elements, one per row, by their name. The rows are the objects as found in
 * the factory cache or in the given collection.
 */
public class ElementTableModel extends SortableOverColumnsTableModel<Object> {

    /**
     * The only column of the plain model; subclasses pass their own columns to the protected
     * constructor.
     */
    protected static final int COL_NAME = 0;

    /**
     * May be null; getObject then returns the row objects as they are stored.
     */
    private Factory factory;

    /** The table showing this model; subclasses adjust its columns. */
    private JNewSortingTable table;

    public ElementTableModel() {
        this(new String[] { GUIResources.getString("ElementTableModel2.MOSTFBlockModel.column.name") },
                new Class<?>[] { String.class }, new int[][] { { COL_NAME } });
    }

    protected ElementTableModel(String[] columnNames, Class<?>[] columnClasses, int[][] sortingColumns) {
        super(columnNames, columnClasses, sortingColumns);
    }

    public Factory getFactory() {
        return factory;
    }

    public void setFactory(Factory factory) {
        this.factory = factory;
    }

    /**
     * Sets the table that shows this model and lets the model adjust its columns.
     */
    public void setTable(JNewSortingTable table) {
        // The columns are adjusted now and again after every showObjects, so adjustments that
        // depend on the rows are kept up to date.
        this.table = table;
        if (table != null) {
            adjustTableColumns(table);
        }
    }

    /**
     * Adjusts widths, renderers and the like of the table's columns; subclasses extend this.
     */
    protected void adjustTableColumns(JNewSortingTable table) {
        // the plain element list keeps the table's defaults
    }

    /**
     * @return the complete object of the row, read through the factory when there is one
     */
    public Object getObject(int row) {
        final Object rowObject = getRowObject(row);
        // A null row gives null without calling the factory.
        return (getFactory() != null && rowObject != null) ? getFactory().readObject(rowObject) : rowObject;
    }

    @Override
    public Object getValueAt(int row, int col) {
        final Object rowObject = getRowObject(row);
        // Row objects without a name are shown as they are, through their toString.
        return (rowObject instanceof INameable) ? ((INameable) rowObject).getName() : rowObject;
    }

    /**
     * Shows an empty list while a search runs.
     */
    public void showSearching() {
        clearRowObjects();
    }

    /**
     * Shows the elements of the class whose name contains the infix, sorted by name.
     */
    @SuppressWarnings("unchecked")
    public void showObjects(Class<?> clazz, String infix) {
        // The elements are copied into a new list, so sorting below does not reorder the cache's
        // collection.
        final List<Object> elements = new ArrayList<Object>(ElementCache.getFilteredElements(getFactory(), clazz, infix,
                ConfigMode.ALL));
        // Only Nameable classes are sorted by name; other classes keep the order the cache
        // returns.
        if (Nameable.class.isAssignableFrom(clazz)) {
            Collections.sort((List<Nameable>) (List<?>) elements, Nameable.NAMEABLE_COMPARATOR);
        }
        showObjects(elements);
    }

    /**
     * Shows the given objects in their order.
     */
    public void showObjects(Collection<?> objects) {
        // Columns are adjusted only after the rows are in place.
        setRowObjects(objects);
        if (table != null) {
            adjustTableColumns(table);
        }
    }
}
