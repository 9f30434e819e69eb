/*
 * Table model with one row per Port, showing the port name and a comma-separated list of its
 * busses, sortable over both columns. resetPortItems replaces all rows at once. Only the name
 * column can be edited, and only when the model was created with edit true; an edit renames the
 * Port object directly. The bus column needs a factory set through setFactory before it is read.
 */
package de.evrirel.eedb.network.ui.gateway.panels;

import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.factory.Factory;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.swing.table.SortableOverColumnsTableModel;

import java.util.Collection;
import java.util.ResourceBundle;

/**
 * Model für die {@link Port}s eines
 * {@link de.evrirel.eedb.network.businessobjects.gateway.TransformationModule} im
 * {@link de.tellevo.swing.table.JNewSortingTable}.
 * 
 */
public class TransformationModulePortsTableModel extends SortableOverColumnsTableModel<Port> {

	/** Spaltennummer für den Port */
	public static final int COL_PORT = 0;

	/** Spaltennummer für die Busse eines Ports */
	public static final int COL_BUSSES = 1;

	/**
	 * Loaded once when the class is initialized; a missing GUI bundle or key there makes class
	 * initialization fail.
	 */
	private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");

	/**
	 * Both columns report String, since the bus column is rendered text, not Port objects.
	 */
	private static final Class<?>[] COLUMN_CLASSES = { String.class, String.class };

	private static final String[] COLUMN_NAMES = { resGUI.getString("TransformationModulePortsTableModel.Column.Port"),
			resGUI.getString("TransformationModulePortsTableModel.Column.Bus") };

	/**
	 * Sorting on one column uses the other as the tie breaker.
	 */
	private static final int[][] SORTING_COLUMNS = { { COL_PORT, COL_BUSSES }, { COL_BUSSES, COL_PORT } };

	private Factory factory;

	/** {@code true} if editable */
	private final boolean editable;

	/**
	 * Konstruktor
	 */
	public TransformationModulePortsTableModel(final boolean edit) {
		super(COLUMN_NAMES, COLUMN_CLASSES, SORTING_COLUMNS);
		editable = edit;
	}

	@Override
	public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
		Port port = getPort(rowIndex);
		switch (columnIndex) {
			case COL_PORT:
				port.setName((String) aValue);
				fireTableCellUpdated(rowIndex, columnIndex);
				return;
			default:
				// The bus column is computed and cannot be set; isCellEditable keeps table editing
				// from reaching this.
				throw new IllegalArgumentException();
		}
	}

	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex) {
		Port port = getPort(rowIndex);
		switch (columnIndex) {
			case COL_PORT:
				return port.getName();
			case COL_BUSSES:
				// Busses are resolved against the factory's configuration after it is registered
				// with the factory, so a factory must be set first.
				return CollectionsOps.commaSeparatedList(port.getBusses(factory.registerObject(factory
						.getConfiguration())));
		}

		// An unknown column index yields null.
		return null;
	}

	protected Port getPort(final int rowIndex) {
		return getRowObject(rowIndex);
	}

	public void resetPortItems(final Collection<Port> ports) {
		setRowObjects(ports);
	}

	@Override
	public boolean isCellEditable(final int rowIndex, final int columnIndex) {
		// Both conditions must hold: e.g. column 1 is never editable, and column 0 only when the
		// model was created with edit true.
		return columnIndex == COL_PORT && editable;
	}


	public void setFactory(final Factory pFactory) {
		factory = pFactory;
	}
}
