/*
 * Base table model whose rows are the DefaultValuesEntry items of one DefaultValuesElement,
 * sortable over columns. Subclasses supply the column names, classes, sorting columns and the
 * attribute refs they edit. The configuration is kept so that subclasses can resolve values per
 * configuration.
 */
package de.evrirel.eedb.network.ui.configuration.panels;

import de.evrirel.eedb.network.businessobjects.defaultvalues.DefaultValuesElement;
import de.evrirel.eedb.network.businessobjects.defaultvalues.DefaultValuesEntry;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.swing.table.SortableOverColumnsTableModel;
import de.tellevo.swing.table.TableActions;

import java.util.Set;

public abstract class  DefaultValuesSetterUITableModel extends SortableOverColumnsTableModel<DefaultValuesEntry> implements TableActions {
	protected Configuration cfg;
	protected Factory fct;
	protected DefaultValuesElement defValElement; 

	/**
	 * The names and classes arrays are matched index by index, one entry per column.
	 */
	public DefaultValuesSetterUITableModel(Configuration configuration, DefaultValuesElement defValueElement, String[] COLUMN_NAMES,	int[][] SORTING_COLUMNS,Class<?>[] COLUMN_CLASSES) {
		cfg = configuration;
		setColumnNames(COLUMN_NAMES);
		setSortingColumns(SORTING_COLUMNS);
		setColumnClasses(COLUMN_CLASSES);		
		defValElement = defValueElement;
		Set<DefaultValuesEntry> entries = defValElement.getDefValuesEntries();
		// Rows are read once here. Entries added to the element later appear only if they are also
		// added as row objects, as MessageDefValuesSetterUITableModel.addRow does.
		setRowObjects(entries);		
	}
	/**
	 * The constructor does not set the factory; fct stays null until this is called.
	 */
	public void setFactory(Factory factory){
		fct = factory;
	}
	protected DefaultValuesEntry getEntry(int rowIndex) {
		return getRowObject(rowIndex);
	}
	public abstract ConfigurableAttributeRef<?, ?>[] getRefs();
}
