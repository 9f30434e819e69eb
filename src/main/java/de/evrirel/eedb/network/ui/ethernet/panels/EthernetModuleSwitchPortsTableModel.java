package de.evrirel.eedb.network.ui.ethernet.panels;

import de.evrirel.eedb.network.businessobjects.ethernet.SwitchPortParameter;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.swing.table.SortableOverColumnsTableModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Model für die Switch-Ports eines
 * {@link de.evrirel.eedb.network.businessobjects.ethernet.EthernetModule}: Name, Busse und
 * Switch-Port-Parameter in der aktuellen Konfiguration und die CPU-Ports, die diesen Switch-Port
 * als Ziel-Port haben.
 */
public class EthernetModuleSwitchPortsTableModel extends SortableOverColumnsTableModel<Port> {

	/** Spaltennummer für den Port */
	public static final int COL_PORT = 0;

	/** Spaltennummer für die Busse eines Ports */
	public static final int COL_BUSSES = 1;

	/** Spaltennummer für den Switch-Port-Parameter; er wird im Dialog des Edit-Buttons bearbeitet */
	public static final int COL_PARAMETER = 2;

	/** Spaltennummer für die angeschlossenen CPU-Ports */
	public static final int COL_CPU_PORTS = 3;

	/**
	 * The first two column labels reuse the bundle keys of the transformation module ports table.
	 */
	private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");

	/**
	 * All cells are strings; the CPU ports column is a comma-separated list.
	 */
	private static final Class<?>[] COLUMN_CLASSES = { String.class, String.class, String.class, String.class };

	private static final String[] COLUMN_NAMES = { resGUI.getString("TransformationModulePortsTableModel.Column.Port"),
			resGUI.getString("TransformationModulePortsTableModel.Column.Bus"), "Switch-Port-Parameter", "CPU-Ports" };

	/**
	 * One entry per column, in column order: that column first, with the port name breaking ties.
	 */
	private static final int[][] SORTING_COLUMNS = { { COL_PORT, COL_BUSSES }, { COL_BUSSES, COL_PORT },
			{ COL_PARAMETER, COL_PORT }, { COL_CPU_PORTS, COL_PORT } };

	/** {@code true} if editable */
	private final boolean editable;

	public EthernetModuleSwitchPortsTableModel(final boolean edit) {
		super(COLUMN_NAMES, COLUMN_CLASSES, SORTING_COLUMNS);
		editable = edit;
	}

	/**
	 * Busses and parameter are read for the configuration registered in UIController at call time.
	 * A port without a parameter gives an empty cell.
	 */
	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex) {
		Port port = getRowObject(rowIndex);
		switch (columnIndex) {
			case COL_PORT:
				return port.getName();
			case COL_BUSSES:
				return CollectionsOps.commaSeparatedList(port.getBusses(UIController.getConfigurationRegistered()));
			case COL_PARAMETER:
				SwitchPortParameter parameter = port.getSwitchPortParameter(UIController.getConfigurationRegistered());
				return (parameter == null) ? null : parameter.getName();
			case COL_CPU_PORTS:
				// Sorted, so the list reads the same on every paint.
				List<Port> cpuPorts = new ArrayList<Port>(port.getBackPorts());
				// Sorting a copy leaves the port's own back-port collection unchanged. This relies
				// on Port being Comparable.
				Collections.sort(cpuPorts);
				return CollectionsOps.commaSeparatedList(cpuPorts);
		}
		return null;
	}

	@Override
	public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
		// Only the name can be written, matching isCellEditable; any other column throws
		// IllegalArgumentException.
		if (columnIndex != COL_PORT) {
			throw new IllegalArgumentException();
		}
		getRowObject(rowIndex).setName((String) aValue);
		fireTableCellUpdated(rowIndex, columnIndex);
	}

	@Override
	public boolean isCellEditable(final int rowIndex, final int columnIndex) {
		// Only the name cell can be edited, and only when edit was true.
		return columnIndex == COL_PORT && editable;
	}

	/**
	 * Replaces all rows with the given ports.
	 */
	public void resetPortItems(final Collection<Port> ports) {
		setRowObjects(ports);
	}
}
