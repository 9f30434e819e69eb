package de.evrirel.eedb.network.ui.ethernet.panels;

import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.tellevo.swing.table.SortableOverColumnsTableModel;

/**
 * Tablemodel-class containing the ECUs of an ethernet bus and whether each of
 * them is an active node.
 */
public class MappedECUPortTableModel extends SortableOverColumnsTableModel<ECU> {

	/**
	 * The Bus representing the underlying table.
	 */
	private EthernetBus ethernetBus;

	/**
	 * Just to have constants for it.
	 */
	public static final int COL_ECU = 0;

	/**
	 * Just to have constants for it.
	 */
	private static final int COL_ACTIVE = 1;

	/**
	 * The class of the column values.
	 */
	private static final Class<?>[] COLUMN_CLASSES = { String.class,
			Boolean.class };

	/**
	 * The column names.
	 */
	private static final String[] COLUMN_NAMES = {
			"Angeschlossene Steuergeräte", "Aktiver Teilnehmer" };

	/**
	 * The sorting criteria.
	 */
	private static final int[][] SORTING_COLUMNS = { { 0, 1 }, { 1, 0 } };

	/**
	 * Creates a new MappedECUPortTableModel.
	 */
	public MappedECUPortTableModel() {
		super(COLUMN_NAMES, COLUMN_CLASSES, SORTING_COLUMNS);
	}

	/**
	 * @return The Bus.
	 */
	public EthernetBus getEthernetBus() {
		return ethernetBus;
	}

	/**
	 * Sets the _ethernetBus info to newEthernetBus.
	 * 
	 * @param newEthernetBus
	 *            The _ethernetBus.
	 */
	public void setEthernetBus(EthernetBus newEthernetBus) {
		ethernetBus = newEthernetBus;
		resetECUs();
	}

	/**
	 * Resets inner ECUs.
	 */
	protected void resetECUs() {
		// Requires the bus to be set; calling this with a null bus throws.
		setRowObjects(getEthernetBus().getECUs());
	}

	/**
	 * @return See super's JavaDoc.
	 * @see javax.swing.table.TableModel#getValueAt(int,int).
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		ECU ecu = getRowObject(rowIndex);
		switch (columnIndex) {
		case COL_ECU:
			return ecu.getName();
		case COL_ACTIVE:
			// An ECU counts as active unless its only connection to the bus is a switch port.
			return !getEthernetBus().isOnlySwitchPortConnected(ecu);
		}
		// Columns other than the two defined yield null.
		return null;
	}

}
