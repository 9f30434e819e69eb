/*
 * Forwards every TableModel call to a replaceable real model. It registers itself as a listener on
 * that model and relays each of its events, unchanged, to the proxy's own listeners. Swapping the
 * model moves that registration and announces the swap as the property change "realTableModel".
 * Subclasses can override the accessors to change how rows map onto the real model.
 */
package de.tellevo.swing.table;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Table model that delegates to an exchangeable real table model and forwards its change events to its own listeners.
 */
public class TableModelProxy implements TableModel, TableModelListener {

	private TableModel realTableModel;
	/**
	 * Created lazily on first use and not serialized.
	 */
	protected transient PropertyChangeSupport propertyChangeSupport;
	/**
	 * A listener added twice is stored twice and gets each event twice. Removal drops only the
	 * first occurrence.
	 */
	private ArrayList<TableModelListener> tableModelListeners = new ArrayList<TableModelListener>();

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		getPropertyChangeSupport().addPropertyChangeListener(listener);
	}

	@Override
    public void addTableModelListener(TableModelListener l) {
		tableModelListeners.add(l);
	}

	public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		getPropertyChangeSupport().firePropertyChange(propertyName, oldValue, newValue);
	}

	public void fireTableChanged(TableModelEvent e) {
		// Iterates the live list, so a listener that adds or removes listeners during dispatch
		// causes a ConcurrentModificationException.
		for (Iterator it = getTableModelListeners().iterator(); it.hasNext();) {
			TableModelListener listener = (TableModelListener) it.next();
			listener.tableChanged(e);
		}
	}

	@Override
    public Class<?> getColumnClass(int columnIndex) {
		return this.getRealTableModel().getColumnClass(columnIndex);
	}

	@Override
    public int getColumnCount() {
		// Only the count methods handle a missing real model. The other accessors need
		// setRealTableModel to have been called first.
		return this.getRealTableModel() == null ? 0 : this.getRealTableModel().getColumnCount();
	}

	@Override
    public String getColumnName(int columnIndex) {
		return this.getRealTableModel().getColumnName(columnIndex);
	}

	protected PropertyChangeSupport getPropertyChangeSupport() {
		if (propertyChangeSupport == null) {
			propertyChangeSupport = new PropertyChangeSupport(this);
		}
		return propertyChangeSupport;
	}

	public TableModel getRealTableModel() {
		return realTableModel;
	}

	@Override
    public int getRowCount() {
		return this.getRealTableModel() == null ? 0 : this.getRealTableModel().getRowCount();
	}

	private List<TableModelListener> getTableModelListeners() {
		return tableModelListeners;
	}

	@Override
    public Object getValueAt(int rowIndex, int columnIndex) {
		return  this.getRealTableModel().getValueAt(rowIndex, columnIndex);
	}

	@Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
		return this.getRealTableModel().isCellEditable(rowIndex, columnIndex);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		getPropertyChangeSupport().removePropertyChangeListener(listener);
	}

	@Override
    public void removeTableModelListener(TableModelListener l) {
		tableModelListeners.remove(l);
	}

	public void setRealTableModel(TableModel newRealTableModel) {
		TableModel oldTableModel = realTableModel;
		// Detaching from the old model first stops its events from reaching this proxy's
		// listeners.
		if (oldTableModel != null) {
			oldTableModel.removeTableModelListener(this);
		}
		// The new model must not be null.
		newRealTableModel.addTableModelListener(this);
		realTableModel = newRealTableModel;
		// Fired last, so listeners already see the new model through getRealTableModel.
		firePropertyChange("realTableModel", oldTableModel, newRealTableModel);
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		this.getRealTableModel().setValueAt(aValue, rowIndex, columnIndex);
	}

	/**
	 * Forwards change events of the real table model to the listeners of this proxy.
	 */
	public void tableChanged(TableModelEvent e) {
		// Row indices in the event refer to the real model's rows.
		this.fireTableChanged(e);
	}

}
