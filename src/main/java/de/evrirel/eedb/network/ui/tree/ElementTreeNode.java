/*
 * Tree node that wraps a business object in a decorator from DecoratorFactory and builds its
 * children on demand. recreateChildren first clears the node. If the object is a container
 * (TREE_DOWN) or is contained (any other direction), and the current user may view it,
 * recreateChildren adds one child node per contained or containing object. Subclasses can override
 * the hooks createNode and filterChildren to change how children are chosen and built.
 */
package de.evrirel.eedb.network.ui.tree;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.IVisibility;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.ElementDetailsUI;
import de.evrirel.eedb.network.ui.tree.decorator.DecoratorFactory;
import de.evrirel.eedb.network.ui.tree.decorator.DecoratorInterface;
import de.evrirel.eedb.network.ui.tree.decorator.ObjectDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.PartialObjectDecorator;

import java.util.Collection;
import java.util.Iterator;

public class ElementTreeNode extends ExplorerTreeNode {

    private Factory factory;

    private ElementDetailsUI.TreeDirection treeDirection;
      

    /**
     * Passes itself to the decorator factory, so the decorator is tied to this node.
     */
    public ElementTreeNode(final Factory factory, final Object partialObject,
            final ElementDetailsUI.TreeDirection direction) {
        // TODO entscheiden ob man nur PartialObjects zulassen will....
        DecoratorInterface decorator = DecoratorFactory.getNewPartialDecorator(factory, partialObject, this);
        setUserObject(decorator);

        setFactory(factory);

        treeDirection = direction;
    }

    /**
     * Leaves treeDirection null, so getAllowsChildren and recreateChildren take the
     * contained-objects branch.
     */
    public ElementTreeNode(final Factory factory, final Object partialObject, final boolean showVisibleElements) {
        // TODO entscheiden ob man nur PartialObjects zulassen will....
        DecoratorInterface decorator = DecoratorFactory.getNewPartialDecorator(factory, partialObject);
        setUserObject(decorator);

        setFactory(factory);
    }
	
    private Factory getFactory() {
        return factory;
    }

    public void recreateChildren(final boolean registerChildren) throws ElementDeletedException {
        // The user is fetched up front for the visibility check below.
        UserAsRole user = getFactory().getUser();

        // Reads the partial object again before the container checks use it.
        if (getDecorator() instanceof PartialObjectDecorator) {
            ((PartialObjectDecorator)getDecorator()).readPartialObject();
        }
        boolean recreate = false;

        if (treeDirection == ElementDetailsUI.TreeDirection.TREE_DOWN) {
            if (isContainer()) {
                recreate = true;
            }
        } else {
            if (isContained()) {
                recreate = true;
            }
        }
        if (recreate) {
            // Children are dropped before the visibility check, so a node the user may not view
            // ends up with none.
            removeAllChildren();
            // A null user object is not an IVisibility, so it passes this test and reaches the
            // deleted-element check below.
            if (!(getDecorator().getUserObject() instanceof IVisibility) || ((IVisibility)getDecorator().getUserObject()).isAllowedToView(user)) {
                // Create Children if NOT a IVisibility or Visibility Allowed.
                ObjectDecorator decorator = (ObjectDecorator)getDecorator();

                if (decorator.getUserObject() == null) {
                    throw new ElementDeletedException();
                }
                Collection<?> col;
                if (treeDirection == ElementDetailsUI.TreeDirection.TREE_DOWN) {
                    col = decorator.getContainedObjects();
                } else {
                    col = decorator.getContainingObjects();
                }

                // Filtering happens before registration, so only the objects kept by
                // filterChildren are registered.
                col = filterChildren(col);
                if (registerChildren) {
                    col = getFactory().registerAllObjects(col);
                }

                Iterator<?> objectIter = col.iterator();
                while (objectIter.hasNext()) {
                    add(createNode(objectIter.next()));
                }
            }
        }
    }

    protected ElementTreeNode createNode(final Object obj) {
        return new ElementTreeNode(getFactory(), obj, treeDirection);
    }

    protected Collection<?> filterChildren(final Collection<?> col) {
        // currently there is no filtering here.
        return col;
    }

    private void setFactory(Factory newFactory) {
        this.factory = newFactory;
    }

    public ElementDetailsUI.TreeDirection getTreeDirection() {
        return treeDirection;
    }

    

    /**
     * The model calls this because it asks nodes whether they allow children; it uses the same
     * direction test as recreateChildren.
     */
    public boolean getAllowsChildren() {
        if (treeDirection == ElementDetailsUI.TreeDirection.TREE_DOWN) {
            return isContainer();
        }
        return isContained();
    }

    /**
     * Null when the node's decorator is not a PartialObjectDecorator.
     */
    public Object getPartialObject() {
        if (getUserObject() instanceof PartialObjectDecorator) {
            return ((PartialObjectDecorator)getUserObject()).getPartialObject();
        }
        return null;
    }

}
