package de.evrirel.eedb.network.ui.tree.decorator;

import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.awt.Font;
import java.util.Collection;
import java.util.Collections;

import javax.swing.UIManager;

/**
 * Decorator to show the content of an eCMF Object.
 * 
 */
public abstract class ObjectDecorator extends AbstractDecorator {
    
    /** Font for object, which are not open. */
    private static final Font FONT = UIManager.getFont("Tree.font");
    
    /** Font for open objects: italic. */
    public static final Font OPEN_ELEMENT_FONT = UIManager.getFont("Tree.font").deriveFont(Font.ITALIC);

    /**
     * Method returns first children of an element (node).
     * 
     * @return collection of first level children.
     */
    public abstract Collection getContainedObjects();
    
    /**
     * Objects that are not open use the plain tree font; OPEN_ELEMENT_FONT is the italic variant.
     */
    @Override
    public Font getFont(){
        return FONT;
    }
    
    /**
     * @return all objects which contains this object.<br>
     *         This can be used by user to navigate from a object to all<br>
     *         objects in which this object is used
     */
    public Collection<?> getContainingObjects() {
        // Only Element objects have parents; any other object gives an empty, immutable list.
        if (getUserObject() instanceof Element) {
            return Configuration.orderByClassAndName(((Element) getUserObject()).getParentVersions());
        } else {
            return Collections.emptyList();
        }
    }

}
