/*
 * A tree node for one element class: the constructor wraps the class in a container decorator,
 * getClazz reads it back from that decorator, and recreateChildren rebuilds the children from the
 * cached elements of that class that pass the CONTEXT configuration filter, wrapping each in an
 * ElementTreeNode.
 */
package de.evrirel.eedb.network.ui.tree;

import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.ConfigMode;
import de.evrirel.eedb.network.ui.ElementDetailsUI;
import de.evrirel.eedb.network.ui.tree.decorator.DecoratorFactory;
import de.evrirel.eedb.network.ui.tree.decorator.DecoratorInterface;

import java.util.Collection;
import java.util.Iterator;

/**
 * Klasse für alle Elemente, die Container im Explorerbaum sind.
 */
public class ElementContainerTreeNode extends ExplorerTreeNode
{
    private ElementTreeModel treeModel = null;

    //
    // constructors
    //

    public ElementContainerTreeNode(ElementTreeModel treeModel, Class clazz)
    {
        super();

        DecoratorInterface decorator = DecoratorFactory.getNewContainerDecorator(clazz);

        setUserObject(decorator);

        this.treeModel = treeModel;
    }

    //
    // getter methods
    //

    /**
     * Gets the clazz attribute of the ElementContainerTreeNode object
     */
    protected Class getClazz()
    {
        return (Class) getDecorator().getUserObject();
    }

    protected Factory getFactory()
    {
        return treeModel.getFactoryModel().getFactory();
    }
 
    //
    // other methods
    //

    /**
     * Überschriebene Methode.
     */
    @Override
    public void recreateChildren(boolean registerChildren)
    {
        removeAllChildren();
        Factory factory = getFactory();
        // The empty filter skips name matching, so only the configuration filter applies.
        Collection< ? > objs = ElementCache.getFilteredElements(getFactory(), getClazz(), "", ConfigMode.CONTEXT);
        for (Iterator it = objs.iterator(); it.hasNext(); )
        {
            Object o = it.next();
            if (registerChildren)
            {
                // When registering, each cached partial object is read in full and the registered
                // instance becomes the child's user object.
                o = factory.registerObject(factory.readObject(o));
            }
            add(new ElementTreeNode(getFactory(), o, ElementDetailsUI.TreeDirection.TREE_DOWN));
        }


    }
}
