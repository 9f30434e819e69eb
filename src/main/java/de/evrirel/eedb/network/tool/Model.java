package de.evrirel.eedb.network.tool;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Base of the application's models: holds the listeners of bound property changes. The change
 * support is created with the first listener, so getChangeSupport is null while nobody listens.
 */
public abstract class Model {

	/**
	 * Created by the add methods under the object's lock and never reset. It stays null until the
	 * first listener, so a subclass must check getChangeSupport for null before firing.
	 */
	private PropertyChangeSupport changeSupport;

	/**
	 * @return the change support of the registered listeners, null if none was ever added
	 */
	protected PropertyChangeSupport getChangeSupport() {
		return changeSupport;
	}

	public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
		if (changeSupport == null) {
			changeSupport = new PropertyChangeSupport(this);
		}
		changeSupport.addPropertyChangeListener(listener);
	}

	public synchronized void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		if (changeSupport == null) {
			changeSupport = new PropertyChangeSupport(this);
		}
		changeSupport.addPropertyChangeListener(propertyName, listener);
	}

	/**
	 * Before any listener was added there is nothing to remove, so the call does nothing.
	 */
	public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
		if (changeSupport != null) {
			changeSupport.removePropertyChangeListener(listener);
		}
	}
}
