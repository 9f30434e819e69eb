package de.evrirel.eedb.network.ui.tree;

import de.evrirel.eedb.network.ui.tree.decorator.DecoratorFactory;
import de.evrirel.eedb.network.ui.tree.decorator.DecoratorInterface;
import de.evrirel.eedb.network.ui.util.PartialClassName;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Abstraction for tree nodes: must know the underlying element (object) and an
 * icon, a decorator performs the visual part...
 * 
 */
@SuppressWarnings("serial")
public abstract class ExplorerTreeNode extends DefaultMutableTreeNode {

    /**
     * Constructor.
     */
    public ExplorerTreeNode() {
        super();
    }

    /**
     * Creates a node whose user object is a decorator for the given object.
     * 
     * @param pObject
     *            user object (eCMF element)
     */
    public ExplorerTreeNode(final Object pObject) {
        // The node's user object is always the decorator, never pObject itself; getDecorator casts
        // on that.
        super();
        final DecoratorInterface decorator = DecoratorFactory.getNewDecorator(pObject);
        setUserObject(decorator);
    }

    /**
     * Whether children are allowed follows the decorator, so leaves and containers are decided per
     * element type.
     */
    @Override
    public boolean getAllowsChildren() {
        return isContainer();
    }

    /**
     * @return the decorator of this node.
     */
    public DecoratorInterface getDecorator() {
        return (DecoratorInterface) getUserObject();
    }

    /**
     * @return whether the user object is a container.
     */
    public boolean isContainer() {
        return getDecorator().isContainer();
    }

    /**
     * @return whether the element was found.
     */
    public boolean isContained() {
        return getDecorator().isContained();
    }

    /**
     * Clears this node and re-registers all its children.
     * 
     * @param recurse
     *            flag, indicating whether all subtree is added too.
     * @throws ElementDeletedException
     *             raised when trying to re-create the children of a no more
     *             existing element.
     */
    public abstract void recreateChildren(final boolean recurse)
            throws ElementDeletedException;

    @Override
    public String toString() {
        // Shows the short class name and the decorator, for example "HeaderTreeNode -> ...".
        return PartialClassName.getName(this) + " -> " + getUserObject();
    }
}
