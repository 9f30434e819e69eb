/*
 * Decorator for Nameable objects: the stored namedObject serves as both user object and partial
 * object, and its name is the node text.
 */
package de.evrirel.eedb.network.ui.tree.decorator;

import de.evrirel.eedb.network.businessobjects.Nameable;

/**
 * Decorator to visualize the name of an {@link Nameable} object.
 * 
 */
public abstract class NameDecorator extends ObjectDecorator {
    
    protected Nameable namedObject;

    public Nameable getNamedObject() {
        return namedObject;
    }

    @Override
    public Object getPartialObject() {
        return namedObject;
    }

    @Override
    public String getText() {
        return getNamedObject().getName();
    }

    @Override
    public Object getUserObject() {
        return getNamedObject();
    }

    @Override
    public void setUserObject(final Object userObject) {
        // A non-Nameable argument throws ClassCastException; if null is stored, getText throws
        // NullPointerException.
        this.namedObject = (Nameable) userObject;
    }
    
    @Override
    public String toString() {
        return getClass().getName() + ": " + getNamedObject();
    }
}
