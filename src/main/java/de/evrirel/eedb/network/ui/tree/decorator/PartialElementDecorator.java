/*
 * Decorator whose partial object is a Version. The node text is the version's extended name, and
 * children are the element's children versions ordered by Configuration.orderByClassAndName. The
 * tooltip is built after reading the partial object again.
 */
package de.evrirel.eedb.network.ui.tree.decorator;

import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.tree.ElementDeletedException;

import java.util.Collection;
import java.util.Collections;

/**
 * Decorator for displaying a version
 * 
 */
public abstract class PartialElementDecorator extends PartialObjectDecorator {
    @Override
    public Collection<?> getContainedObjects() {
        if (getPartialObject() instanceof Element) {
            final Collection<? extends Element> objs = ((Element) getPartialObject()).getChildrenVersions();
            return Configuration.orderByClassAndName(objs);
        } else {
            // A partial object that is not an Element, including null, has no children.
            return Collections.emptyList();
        }
    }

    @Override
    public Version getPartialObject() {
        // Narrows the superclass value; anything other than a Version or null throws
        // ClassCastException.
        return (Version) super.getPartialObject();
    }

    @Override
    public String getText() {
        return getPartialObject() != null ? getPartialObject().getExtendedName() : null;
    }

    @Override
    public String getToolTipText() {
        try {
            // Reading first makes the tooltip reflect current data; a deleted element yields a
            // fixed message instead of an ElementDeletedException.
            readPartialObject();
            return getToolTipText(getPartialObject());
        } catch (final ElementDeletedException e) {
            return "Element has been deleted";
        }
    }
}
