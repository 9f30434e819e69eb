/*
 * Holds a single selected object and passes each new value to listeners through a change support
 * that exists from construction, so listeners can be added or removed at any time.
 */
package de.evrirel.eedb.network.ui.common;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Model fuer das selektierte Element; meldet jede Aenderung als Property "selectedElement".
 */
public class SelectedElementModel {

    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    private Object selectedElement;

    public Object getSelectedElement() {
        return selectedElement;
    }

    public void setSelectedElement(Object selectedElement) {
        final Object oldValue = this.selectedElement;
        this.selectedElement = selectedElement;
        // No event is sent when the old and new values are equal and non-null, but setting null
        // again while the selection is already null still sends one.
        changeSupport.firePropertyChange("selectedElement", oldValue, selectedElement);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }
}
