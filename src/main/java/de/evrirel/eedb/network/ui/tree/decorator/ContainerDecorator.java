/*
 * Decorates a header node that stands for an element class rather than an object. The user object
 * is a Class, and the node's text and icon are looked up in ElementResources by that class. It
 * always counts as a container and inherits the bold header font, title colour and null partial
 * object from HeaderDecorator.
 */
package de.evrirel.eedb.network.ui.tree.decorator;

import de.evrirel.eedb.network.ui.ElementResources;

import java.util.Comparator;

import javax.swing.Icon;

/**
 * Decorator for displaying containers.
 * 
 */
public class ContainerDecorator extends HeaderDecorator {
    private Class clazz;

    /**
     * Orders classes by their resource name, falling back to the simple class name when
     * ElementResources returns null; for example, an unnamed class Foo sorts as "Foo". The
     * comparison is String.compareTo, so it is case-sensitive.
     */
    public final static Comparator<Class> getClassComperator() {
        return new Comparator<Class>() {
            @Override
            public int compare(final Class pClass1, final Class pClass2) {
                String name1 = ElementResources.getName(pClass1);
                String name2 = ElementResources.getName(pClass2);
                if (name1 == null) {
                    name1 = pClass1.getSimpleName();
                }
                if (name2 == null) {
                    name2 = pClass2.getSimpleName();
                }
                return name1.compareTo(name2);
            }
        };
    }

    @Override
    public String getText() {
        return ElementResources.getName(clazz);
    }

    @Override
    public Icon getIcon() {
        return ElementResources.getIcon(clazz);
    }

    @Override
    public Object getUserObject() {
        return clazz;
    }

    @Override
    public boolean isContainer() {
        return true;
    }

    @Override
    public void setUserObject(final Object userObject) {
        // Any non-null argument that is not a Class throws ClassCastException here.
        clazz = (Class) userObject;
    }

    public boolean getVisibility(){
        return true;
    }
}
