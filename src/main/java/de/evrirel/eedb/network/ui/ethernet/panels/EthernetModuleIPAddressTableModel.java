/*
 * Table model with one row per pair of bus and attached CPU port of an Ethernet module. resetItems
 * builds the rows from the module's bus-port pairs, and getValueAt reads names, the two IP
 * addresses and the DoIP edge-node flag from each pair, the flag from the currently registered
 * configuration. Only the two IP addresses can be edited, and only in a model built editable.
 */
package de.evrirel.eedb.network.ui.ethernet.panels;

import de.evrirel.eedb.network.businessobjects.TransientBusPort;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetModule;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.tellevo.inheritable.InheritedValue;
import de.tellevo.swing.table.SortableOverColumnsTableModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Model für die IP-Adressen eines
 * {@link de.evrirel.eedb.network.businessobjects.ethernet.EthernetModule}: eine Zeile je Bus und
 * angeschlossenem CPU-Port mit Quell- und Default-Router-IP-Adresse (IPv6) und dem DoIP-Edge-Node
 * in der aktuellen Konfiguration. Der DoIP-Edge-Node wird im Dialog gesetzt, den ein Doppelklick
 * auf die Spalte oeffnet.
 */
public class EthernetModuleIPAddressTableModel extends SortableOverColumnsTableModel<TransientBusPort> {

	public static final int COL_BUS = 0;
	public static final int COL_PORT = 1;
	public static final int COL_SOURCE_IP = 2;
	public static final int COL_DEFAULT_ROUTER_IP = 3;
	public static final int COL_DOIP_EDGE_NODE = 4;

	/**
	 * The DoIP column is typed Boolean, which a JTable by default shows as a check box.
	 */
	private static final Class<?>[] COLUMN_CLASSES = { String.class, String.class, String.class, String.class,
			Boolean.class };

	private static final String[] COLUMN_NAMES = { "Bus", "Port", "Quell-IP-Adresse", "Default-Router-IP-Adresse",
			"DoIP Edge Node" };

	/**
	 * Entry i starts with column i; all entries after the second append bus and port as further
	 * columns.
	 */
	private static final int[][] SORTING_COLUMNS = { { COL_BUS, COL_PORT }, { COL_PORT, COL_BUS },
			{ COL_SOURCE_IP, COL_BUS, COL_PORT }, { COL_DEFAULT_ROUTER_IP, COL_BUS, COL_PORT },
			{ COL_DOIP_EDGE_NODE, COL_BUS, COL_PORT } };

	/** {@code true} if editable */
	private final boolean editable;

	public EthernetModuleIPAddressTableModel(final boolean edit) {
		super(COLUMN_NAMES, COLUMN_CLASSES, SORTING_COLUMNS);
		editable = edit;
	}

	/**
	 * Fills the table with the bus/CPU port pairs of the module's connections; a null module
	 * empties it.
	 */
	public void resetItems(final EthernetModule module) {
		final List<TransientBusPort> items = new ArrayList<TransientBusPort>();
		if (module != null) {
			// Pairs whose port is missing or is not a CPU port are skipped, so getValueAt can read
			// ecuPort.getName without a null check.
			for (TransientBusPort busPort : TransientBusPort.create(module, null)) {
				if (busPort.ecuPort != null && busPort.ecuPort.isECUPort()) {
					items.add(busPort);
				}
			}
		}
		// An empty list, as for a null module, clears the table.
		setRowObjects(items);
	}

	/**
	 * Gives callers the pair behind a row, the same object the setters change.
	 */
	public TransientBusPort getPort(final int rowIndex) {
		return getRowObject(rowIndex);
	}

	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex) {
		TransientBusPort busPort = getPort(rowIndex);
		switch (columnIndex) {
			case COL_BUS:
				return busPort.bus.getName();
			case COL_PORT:
				return busPort.ecuPort.getName();
			case COL_SOURCE_IP:
				return busPort.getSourceIPAddress();
			case COL_DEFAULT_ROUTER_IP:
				return busPort.getDefaultRouterIPAddress();
			case COL_DOIP_EDGE_NODE:
				InheritedValue<Boolean> doIp = busPort.getDoIPEdgeNode(UIController.getConfigurationRegistered());
				// A missing inherited value yields an empty cell rather than false.
				return (doIp == null) ? null : doIp.getValue();
		}
		return null;
	}

	@Override
	public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
		TransientBusPort busPort = getPort(rowIndex);
		switch (columnIndex) {
			case COL_SOURCE_IP:
				busPort.setSourceIPAddress((String) aValue);
				break;
			case COL_DEFAULT_ROUTER_IP:
				busPort.setDefaultRouterIPAddress((String) aValue);
				break;
			default:
				// Bus, port and DoIP columns are not written through the model; calls for them
				// fail.
				throw new IllegalArgumentException();
		}
		fireTableCellUpdated(rowIndex, columnIndex);
	}

	@Override
	public boolean isCellEditable(final int rowIndex, final int columnIndex) {
		// Matches setValueAt: only the two address columns accept input.
		return editable && (columnIndex == COL_SOURCE_IP || columnIndex == COL_DEFAULT_ROUTER_IP);
	}
}
