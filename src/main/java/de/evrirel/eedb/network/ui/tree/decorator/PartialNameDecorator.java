package de.evrirel.eedb.network.ui.tree.decorator;

import de.evrirel.eedb.network.businessobjects.Nameable;

/**
 * Decorator for displaying the name of a partial object.
 * 
 */
public abstract class PartialNameDecorator extends PartialObjectDecorator {
    public Nameable getNamedObject() {
        return (Nameable) getPartialObject();
    }

    @Override
    public String getText() {
        // Null text when no partial object is loaded.
        return getNamedObject() != null ? getNamedObject().getName() : null;
    }
}
