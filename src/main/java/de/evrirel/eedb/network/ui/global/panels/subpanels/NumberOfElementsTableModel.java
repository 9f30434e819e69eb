/*
 * Counts the elements of each versionable element type, in total and per configuration, for a
 * read-only table with one row per type and the columns type, total and one per configuration.
 * calculate clears both maps and requests a repaint, then starts a worker thread that fills the
 * maps one type at a time and repaints after each. getValueAt reads those same maps on the Swing
 * thread while the worker writes them, so cells with no value yet show as null. When the worker
 * ends, with or without an exception, the owning UI is told the calculation finished.
 */
package de.evrirel.eedb.network.ui.global.panels.subpanels;

import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetPDU;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.ConfigMode;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.checks.NumberOfElementsUI;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.tree.ElementCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * This is the table model providing the data for the number of elements table.
 * 
 */
public class NumberOfElementsTableModel extends AbstractTableModel {

	/**
	 * Snapshot of all configurations taken at construction; it defines the per-configuration
	 * columns and is replaced by the worker for each type it processes.
	 */
	private List<Configuration> configs =
			new ArrayList<Configuration>(MainController.getInstance().getFactory()
					.readAllObjects(Configuration.class));
	private List<Class<? extends Element>> elementClasses =
			Configuration.VERSIONABLE_CLASSES;
	/**
	 * Maps each type to its count per configuration; initMaps creates an empty inner map for each
	 * type, so a configuration not yet counted yields a null cell.
	 */
	private HashMap<Class<? extends Element>, HashMap<Configuration, Integer>> countMap;
	/**
	 * Total element count per type; it stays empty until the worker reaches that type.
	 */
	private HashMap<Class<? extends Element>, Integer> sumMap;
	private transient Thread thread;

	/**
	 * Instantiates a new number of elements table model.
	 */
	public NumberOfElementsTableModel() {
		// Rows are ordered by display name from getName, so row index i is the i-th type in this
		// order.
		Collections.sort(elementClasses, new Comparator<Class<? extends Element>>() {
			@Override
			public int compare(final Class<? extends Element> o1,
					final Class<? extends Element> o2) {
				return getName(o1).compareTo(getName(o2));
			}
		});
		initMaps();
	}

	/**
	 * Initialize the count map and sum map.
	 */
	private void initMaps() {
		countMap =
				new HashMap<Class<? extends Element>, HashMap<Configuration, Integer>>();
		sumMap = new HashMap<Class<? extends Element>, Integer>();
		for (final Class<? extends Element> clazz : elementClasses) {
			countMap.put(clazz, new HashMap<Configuration, Integer>());
		}
	}

	@Override
	public int getColumnCount() {
		// Example: three configurations give five columns, type at 0, total at 1 and the
		// configurations at 2 to 4.
		return configs.size() + 2;
	}

	@Override
	public int getRowCount() {
		return elementClasses.size();
	}

	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex) {

		final Class<? extends Element> elemClass = elementClasses.get(rowIndex);
		if (columnIndex == 0) {
			return elemClass;
		} else if (columnIndex == 1) {
			return sumMap != null ? sumMap.get(elemClass) : null;

		} else {
			final HashMap<Configuration, Integer> map = countMap.get(elemClass);
			// Column minus 2 selects the configuration; the size check returns null instead of
			// failing when the column lies beyond the current list, e.g. column 4 with only two
			// configurations.
			if (map != null && configs.size() > columnIndex - 2) {
				return map.get(configs.get(columnIndex - 2));
			} else {
				return null;
			}
		}
	}

	@Override
	public String getColumnName(final int column) {
		if (column == 0) {
			return "Typ";
		} else if (column == 1) {
			return "Gesamt";
		} else {
			return configs.size() > column - 2 ? configs.get(column - 2).getName()
					: null;
		}
	}

	@Override
	public Class<?> getColumnClass(final int column) {
		// Column 0 holds the type itself, every other column an Integer count.
		return column == 0 ? Element.class : Integer.class;
	}

	@Override
	public boolean isCellEditable(final int rowIndex, final int columnIndex) {
		return false;
	}

	/**
	 * Recalculates the values for the table.
	 * 
	 * @param numberOfElementsUI the number of elements ui
	 */
	public void calculate(final NumberOfElementsUI numberOfElementsUI) {
		// A still-running earlier calculation is stopped before its maps are replaced.
		if (thread != null && thread.isAlive()) {
			thread.stop();
		}

		ElementCache.markReload();
		// Fresh empty maps make the table show blank cells until the worker delivers values.
		initMaps();
		updateTable(numberOfElementsUI);

		// run calculation in separate thread
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					for (final Class<? extends Element> elemClass : elementClasses) {

						// read all elements for the next type
						final Collection<?> elements =
								ElementCache.getElements(elemClass, MainController
										.getInstance().getFactory());
						// and store the size to the sum map
						sumMap.put(elemClass, elements.size());

						// now reread the configs, that might have changed meanwhile
						configs =
								new ArrayList<Configuration>(MainController.getInstance()
										.getFactory().readAllObjects(Configuration.class));

						// The count for a configuration is the size of the type's elements
						// filtered in CONTEXT mode for that configuration.
						for (final Configuration cfg : configs) {
							// get the filtered elements, this is the time consuming
							// step
							countMap.get(elemClass).put(cfg,
									ElementCache.filterElements(cfg, elements, null,
											ConfigMode.CONTEXT).size());
						}

						// A repaint after each type lets rows fill in progressively.
						updateTable(numberOfElementsUI);
					}

					numberOfElementsUI.calulationFinished();

				} catch (final Exception e) {
					// ignore
					numberOfElementsUI.calulationFinished();
				} finally {
					// Runs on success and on any exception, so the UI is always told the
					// calculation ended.
					numberOfElementsUI.calulationFinished();
				}
			}
		});
		thread.start();
	}

	/**
	 * Refresh table view with current data.
	 * 
	 * @param numberOfElementsUI UI, who owns the table
	 */
	private void updateTable(final NumberOfElementsUI numberOfElementsUI) {
		// The repaint is posted to the event dispatch thread because the worker thread calls this
		// method too.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				numberOfElementsUI.getNumberOfElementsTable().updateUI();
			}
		});
	}

	public String getName(final Class<? extends Element> type) {
		// EthernetPDU gets a fixed name; every other type uses its resource name, which also
		// drives the row sort.
		return type == EthernetPDU.class ? "EthernetPDU" : ElementResources
				.getName(type);
	}

	public void clear() {
		// Resets totals and counts to empty without requesting a repaint.
		initMaps();
	}

}
