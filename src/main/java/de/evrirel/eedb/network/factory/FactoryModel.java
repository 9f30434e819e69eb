/*
 * Holds the current Factory and tells two kinds of listeners about it. Bean property listeners are
 * served through a lazily created PropertyChangeSupport. DBListener instances are chained by
 * DBEventMulticaster into the single field aDBListener. Each per-object fire method wraps its
 * object in a DBEvent with this model as source and hands it to that chain; the collection
 * overloads do this once per element. setFactory and the no-argument fireDBChanged both announce
 * the factory under the property name factory.
 */
package de.evrirel.eedb.network.factory;

import de.evrirel.eedb.network.businessobjects.DBObject;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collection;
import java.util.Iterator;

public class FactoryModel {

    /**
     * All Listeners of the class.
     */
    protected transient DBListener aDBListener = null;

    /**
     * Created on first use by getPropertyChange and null until then, so it is read only through
     * that method.
     */
    protected transient PropertyChangeSupport propertyChange;

    private Factory fieldFactory;

    public FactoryModel() {
        super();
    }

    public void addDBListener(final DBListener newListener) {
        aDBListener = DBEventMulticaster.add(aDBListener, newListener);
    }

    public synchronized void addPropertyChangeListener(final PropertyChangeListener listener) {
        getPropertyChange().addPropertyChangeListener(listener);
    }

    public synchronized void addPropertyChangeListener(final String propertyName,
            final PropertyChangeListener listener) {
        getPropertyChange().addPropertyChangeListener(propertyName, listener);
    }

    /**
     * Meldet die Factory erneut als Eigenschaft "factory"; einzelne Objektänderungen werden dabei nicht gemeldet.
     */
    public void fireDBChanged() {
        // Refires "factory" with null as the old value, so PropertyChangeSupport does not suppress
        // it as unchanged.
        firePropertyChange("factory", null, getFactory());
    }

    protected void fireDBChanged(final DBEvent event) {
        // With no listener registered the event is dropped, not queued, so listeners added later
        // never see it.
        if (aDBListener == null) {
            return;
        }
        aDBListener.dbChanged(event);
    }

    public void fireDBChanged(final Object changedObject) {
        fireDBChanged(new DBEvent(this, changedObject));
    }

    public void fireDBChanged(final Collection changedObjects) {
        // Sends one event per element in iteration order; an empty collection sends nothing and a
        // null one throws a NullPointerException.
        for (final Iterator changedObjsIter = changedObjects.iterator(); changedObjsIter.hasNext();) {
            fireDBChanged(new DBEvent(this, changedObjsIter.next()));
        }
    }

    protected void fireDBDeleted(final DBEvent event) {
        if (aDBListener == null) {
            return;
        }
        aDBListener.dbDeleted(event);
    }

    public void fireDBDeleted(final Object newObject) {
        fireDBDeleted(new DBEvent(this, newObject));
    }

    public void fireDBDeleted(final Collection deletedObjects) {
        for (final Iterator deletedObjsIter = deletedObjects.iterator(); deletedObjsIter.hasNext();) {
            fireDBDeleted(new DBEvent(this, deletedObjsIter.next()));
        }
    }

    protected void fireDBInserted(final DBEvent event) {
        if (aDBListener == null) {
            return;
        }
        aDBListener.dbInserted(event);
    }

    public void fireDBInserted(final Object newObject) {
        fireDBInserted(new DBEvent(this, newObject));
    }

    public void fireDBInserted(final Collection changedObjects) {
        for (final Iterator changedObjsIter = changedObjects.iterator(); changedObjsIter.hasNext();) {
            fireDBInserted(new DBEvent(this, changedObjsIter.next()));
        }
    }

    public void firePropertyChange(final PropertyChangeEvent evt) {
        getPropertyChange().firePropertyChange(evt);
    }

    /**
     * The int and boolean overloads follow the same equality rule as the object form: an unchanged
     * value, for example 3 to 3, fires nothing.
     */
    public void firePropertyChange(final String propertyName, final int oldValue, final int newValue) {
        getPropertyChange().firePropertyChange(propertyName, oldValue, newValue);
    }

    public void firePropertyChange(final String propertyName, final Object oldValue, final Object newValue) {
        getPropertyChange().firePropertyChange(propertyName, oldValue, newValue);
    }

    public void firePropertyChange(final String propertyName, final boolean oldValue, final boolean newValue) {
        getPropertyChange().firePropertyChange(propertyName, oldValue, newValue);
    }

    public Factory getFactory() {
        return fieldFactory;
    }

    /**
     * Throws a NullPointerException until setFactory has been given a factory.
     */
    public Collection<Class<? extends DBObject>> getPersistentClasses() {
        return getFactory().getPersistentClasses();
    }

    protected PropertyChangeSupport getPropertyChange() {
        if (propertyChange == null) {
            propertyChange = new PropertyChangeSupport(this);
        }
        return propertyChange;
    }

    public synchronized boolean hasListeners(final String propertyName) {
        return getPropertyChange().hasListeners(propertyName);
    }

    public void newRegisteredInstance(final Object object) {
        // The event carries the factory's original version of the object rather than the object
        // passed in, so a factory must be set before this is called.
        fireDBInserted(new DBEvent(this, getFactory().getOriginalVersionOfObject(object)));
    }

    public void removeDBListener(final DBListener newListener) {
        aDBListener = DBEventMulticaster.remove(aDBListener, newListener);
    }

    public synchronized void removePropertyChangeListener(final PropertyChangeListener listener) {
        getPropertyChange().removePropertyChangeListener(listener);
    }

    public synchronized void removePropertyChangeListener(final String propertyName,
            final PropertyChangeListener listener) {
        getPropertyChange().removePropertyChangeListener(propertyName, listener);
    }

    public void setFactory(final Factory factory) {
        final Factory oldValue = fieldFactory;
        fieldFactory = factory;
        // PropertyChangeSupport skips the event when old and new values are equal and non-null, so
        // setting the same factory a second time notifies nobody; the no-argument fireDBChanged
        // forces a notification.
        firePropertyChange("factory", oldValue, factory);
    }

}
