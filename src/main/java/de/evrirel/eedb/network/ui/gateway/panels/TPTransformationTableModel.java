package de.evrirel.eedb.network.ui.gateway.panels;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.gateway.TPRouting;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.factory.Factory;
import de.tellevo.swing.table.SortableOverColumnsTableModel;
import de.tellevo.swing.table.TableActions;

import java.util.Collection;

/**
 * Model für die {@link TPRouting}s eines {@link TransformationModule} im
 * {@link de.tellevo.swing.table.JNewSortingTable}.
 */
public class TPTransformationTableModel extends SortableOverColumnsTableModel<TPRouting> implements
		TableActions, ITransformationTableModel {

	/** Spaltennummer für den Quellport */
	public static final int COL_SRC_PORT = 0;
	/** Spaltennummer für die Quellverbindung */
	public static final int COL_SRC_CONN = 1;
	/** Spaltennummer für den Zielport */
	public static final int COL_DST_PORT = 2;
	/** Spaltennummer für die Zielverbindung */
	public static final int COL_DST_CONN = 3;
	/** Spaltennummer für den Parameter */
	public static final int COL_PARAM = 4;

	/** Spaltenname für den Quellport */
	private static final String COL_SRC_PORT_NAME = "Port";
	/** Spaltenname für die Quellverbindung */
	private static final String COL_SRC_CONN_NAME = "Connection";
	/** Spaltenname für den Zielport */
	private static final String COL_DST_PORT_NAME = "Ports";
	/** Spaltenname für die Zielverbindung */
	private static final String COL_DST_CONN_NAME = "Connection";
	/** Spaltenname für den Parameter */
	private static final String COL_PARAM_NAME = "Parameter";

	/** zu verwendende Transformationsmodule */
	protected TransformationModule module;
	/** Factory des TransformationModules */
	protected Factory fct;

	/**
	 * Both arrays are indexed by the COL_ constants and must keep that order.
	 */
	private static final Class<?>[] COLUMN_CLASSES = { Port.class, TPConnection.class, Port.class,
			TPConnection.class,
			String.class };
	private static final String[] COLUMN_NAMES = { COL_SRC_PORT_NAME, COL_SRC_CONN_NAME, COL_DST_PORT_NAME,
			COL_DST_CONN_NAME,
			COL_PARAM_NAME };
	/**
	 * Each entry lists the columns compared in turn when sorting by that column. For example,
	 * sorting by COL_PARAM breaks ties by source port, then by source connection.
	 */
	private static final int[][] SORTING_COLUMNS = { { COL_SRC_PORT, COL_SRC_CONN }, { COL_SRC_CONN, COL_SRC_PORT },
			{ COL_DST_PORT, COL_DST_CONN }, { COL_DST_CONN, COL_DST_PORT },
			{ COL_PARAM, COL_SRC_PORT, COL_SRC_CONN } };

	/**
	 * Module and factory start unset. setTransformationModule and setFactory must be called before
	 * rows are added or the connection list is read.
	 */
	public TPTransformationTableModel() {
		super(COLUMN_NAMES, COLUMN_CLASSES, SORTING_COLUMNS);
	}

	/**
	 * <b>Getter</b> von factory.
	 *
	 * @return factory : Die Factory die zum zuletzt konfigurierten Objekt passt
	 */
	public Factory getFactory() {
		return fct;
	}

	/**
	 * <b>Setter</b> von factory.
	 *
	 * @param factory : Die Factory die zum zuletzt konfigurierten Objekt passt
	 */
	public void setFactory(final Factory factory) {
		fct = factory;
	}

	/**
	 * <b>Setter</b> von transformationModule.
	 *
	 * @param module : Die Transformation + Routing Abbildung welche man sich
	 *               anschauen will.
	 */
	public void setTransformationModule(final TransformationModule module) {
		this.module = module;
		// The module must not be null. The rows are replaced by its TP routings.
		setRowObjects(module.getTpRoutings());
	}

	@Override
	public UserAsRole getUser() {
		// Without a factory there is no user, so null is returned.
		return (fct != null) ? fct.getUser() : null;
	}

	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex) {
		TPRouting tr = getRowObject(rowIndex);
		switch (columnIndex) {
			case COL_SRC_PORT:
				return tr.getSourcePort();
			case COL_SRC_CONN:
				return tr.getSourceTPConnection();
			case COL_DST_PORT:
				return tr.getTargetPort();
			case COL_DST_CONN:
				return tr.getTargetTPConnection();
			case COL_PARAM:
				return tr.getComment();
			default:
				return null;
		}
	}


	@Override
	public void setValueAt(final Object obj, final int rowIndex, final int columnIndex) {
		// The casts assume each column's editor delivers the class listed in COLUMN_CLASSES. An
		// unknown column changes nothing, but an update is still fired.
		TPRouting tr = getRowObject(rowIndex);
		switch (columnIndex) {
			case COL_SRC_PORT:
				tr.setSourcePort((Port) obj);
				break;
			case COL_SRC_CONN:
				tr.setSourceTPConnection((TPConnection) obj);
				break;
			case COL_DST_PORT:
				tr.setTargetPort((Port) obj);
				break;
			case COL_DST_CONN:
				tr.setTargetTPConnection((TPConnection) obj);
				break;
			case COL_PARAM:
				tr.setComment((String) obj);
				break;
			default:
				break;
		}
		fireTableRowsUpdated(rowIndex, rowIndex);
	}

	/**
	 * Prüft, ob die übergebene Zelle editierbar ist.
	 *
	 * @return <code>true</code> für alle Zellen.
	 */
	@Override
	public boolean isCellEditable(final int rowIndex, final int columnIndex) {
		return true;
	}


	/**
	 * Fügt eine neue Zeile am Anfang des Models ein. Die übergebene
	 * <code>position</code> wird dabei nicht verwendet.
	 *
	 * @param position
	 *            - wird nicht ausgewertet
	 * @return immer <code>true</code>
	 * @see #removeRows(int[])
	 */
	@Override
	public boolean addRow(final Integer position) {
		// The routing is created on the module first, so the module and the table rows stay in
		// step. The new row always goes to the top.
		addRowObjectAtBeginning(module.addTPRouting());
		return true;
	}

	/**
	 * Methode um Zeilen aus dem Model zu entfernen. Jede Zeile die in dem Array
	 * übergeben wurde wird gelöscht.
	 *
	 * @param rowIndexes
	 *            - Feld aus Zeilennummern
	 * @see #addRow(Integer)
	 */
	@Override
	public void removeRows(final int[] rowIndexes) {
		// Routings are removed from the module before super.removeRows, because getRowObject needs
		// the rows still present to resolve the indexes.
		for (final int row : rowIndexes) {
			module.removeTPRouting(getRowObject(row));
		}
		super.removeRows(rowIndexes);
	}

	/**
	 * Methode um die auswählbaren {@link TPConnection} im Editor der
	 * TableCelle zu bekommen.
	 *
	 * @return Die Verbindungen die in den Zellen der beiden Verbindungen
	 *         editiert werden dürfen
	 */
	public Collection<TPConnection> getTPConnectionsForCellEditor(final TransformationTableModel.Target trg,
			final int modelRow) {
		// Target and row are not evaluated: every TPConnection in the factory's configuration is
		// offered. A factory must be set.
		return getFactory().readAllObjectsFromConfiguration(TPConnection.class);
	}

	@Override
	public TransformationModule getTransformationModule() {
		return module;
	}

}
