package de.evrirel.eedb.network.ui.sbt.svapilot.states;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAState;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

/**
 * Abstract superclass for a state, which expects an element (or a collection of elements)
 * from the former state, after it terminates.
 *
 */
public abstract class SVAReceiveElementsState extends SVAState {

    /** selected elements. */
    private Collection<? extends DBObject> selectedElements = Collections.emptyList();

    /**
     * Instantiates a new state receiving elements.
     *
     * @param context
     */
    public SVAReceiveElementsState(SVAContext context) {
        super(context);
    }

    /**
     * Set selected elements
     * @param selectedObjects selected elements
     */
    public void setSelectedElements(Collection<? extends DBObject> selectedObjects) {
        // Copies into a set, so duplicates collapse and the order is not kept. A later change to
        // the caller's collection does not affect this state.
        this.selectedElements = new HashSet<DBObject>(selectedObjects);
    }

    /**
     * get selected elements
     * @return selected elements
     */
    public Collection<? extends DBObject> getSelectedElements() {
        return this.selectedElements;
    }

    /**
     * get selected element - if not empty, it returns the only or first element of selected elements
     * @return first of selected elements, or null if there are none
     */
    public DBObject getSelectedElement() {
        // With more than one element, which one is returned is unspecified because the elements
        // are kept in a hash set.
        return selectedElements.isEmpty()? null: selectedElements.iterator().next();
    }

}
