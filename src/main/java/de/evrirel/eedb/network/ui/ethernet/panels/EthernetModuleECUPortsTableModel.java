/*
 * Table model for the CPU ports of an Ethernet module, one Port per row. getValueAt reads the
 * currently registered configuration on each call, so the buses and parameter columns follow
 * whatever configuration is registered at paint time. Only the name and the target switch port can
 * be written back, and only when the model was built editable. resetPortItems replaces all rows at
 * once.
 */
package de.evrirel.eedb.network.ui.ethernet.panels;

import de.evrirel.eedb.network.businessobjects.ethernet.ECUPortParameter;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.swing.table.SortableOverColumnsTableModel;

import java.util.Collection;
import java.util.ResourceBundle;

/**
 * Model für die CPU-Ports eines
 * {@link de.evrirel.eedb.network.businessobjects.ethernet.EthernetModule}: Name, Busse und
 * ECU-Port-Parameter in der aktuellen Konfiguration und der Ziel-Port (der Switch-Port, an dem
 * der CPU-Port haengt).
 */
public class EthernetModuleECUPortsTableModel extends SortableOverColumnsTableModel<Port> {

	/** Spaltennummer für den Port */
	public static final int COL_PORT = 0;

	/** Spaltennummer für die Busse eines Ports */
	public static final int COL_BUSSES = 1;

	/** Spaltennummer für den ECU-Port-Parameter; er wird im Dialog des Edit-Buttons bearbeitet */
	public static final int COL_PARAMETER = 2;

	/** Spaltennummer für den Ziel-Port */
	public static final int COL_SWITCH_PORT = 3;

	/**
	 * Must stay above COLUMN_NAMES: static fields initialise in text order, and COLUMN_NAMES reads
	 * this bundle; a missing key makes class loading fail.
	 */
	private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");

	/**
	 * The last column holds the Port object itself rather than its name.
	 */
	private static final Class<?>[] COLUMN_CLASSES = { String.class, String.class, String.class, Port.class };

	private static final String[] COLUMN_NAMES = { resGUI.getString("TransformationModulePortsTableModel.Column.Port"),
			resGUI.getString("TransformationModulePortsTableModel.Column.Bus"), "ECU-Port-Parameter", "Ziel-Port" };

	/**
	 * Entry i starts with column i and adds one more column after it: the port for every entry but
	 * the first, which adds the buses.
	 */
	private static final int[][] SORTING_COLUMNS = { { COL_PORT, COL_BUSSES }, { COL_BUSSES, COL_PORT },
			{ COL_PARAMETER, COL_PORT }, { COL_SWITCH_PORT, COL_PORT } };

	/** {@code true} if editable */
	private final boolean editable;

	public EthernetModuleECUPortsTableModel(final boolean edit) {
		super(COLUMN_NAMES, COLUMN_CLASSES, SORTING_COLUMNS);
		editable = edit;
	}

	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex) {
		Port port = getRowObject(rowIndex);
		switch (columnIndex) {
			case COL_PORT:
				return port.getName();
			case COL_BUSSES:
				return CollectionsOps.commaSeparatedList(port.getBusses(UIController.getConfigurationRegistered()));
			case COL_PARAMETER:
				ECUPortParameter parameter = port.getECUPortParameter(UIController.getConfigurationRegistered());
				// A port without an ECU port parameter in the configuration shows an empty cell.
				return (parameter == null) ? null : parameter.getName();
			case COL_SWITCH_PORT:
				return port.getSwitchPort();
		}
		return null;
	}

	@Override
	public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
		Port port = getRowObject(rowIndex);
		switch (columnIndex) {
			case COL_PORT:
				port.setName((String) aValue);
				break;
			case COL_SWITCH_PORT:
				port.setSwitchPort((Port) aValue);
				break;
			default:
				// Only the two columns isCellEditable allows are written; any other column is
				// rejected.
				throw new IllegalArgumentException();
		}
		// Lets the table repaint the changed cell.
		fireTableCellUpdated(rowIndex, columnIndex);
	}

	@Override
	public boolean isCellEditable(final int rowIndex, final int columnIndex) {
		return editable && (columnIndex == COL_PORT || columnIndex == COL_SWITCH_PORT);
	}

	public void resetPortItems(final Collection<Port> ports) {
		setRowObjects(ports);
	}
}
