package de.evrirel.eedb.network.ui.tree;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.factory.DBEvent;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.FactoryModel;
import de.evrirel.eedb.network.ui.ElementDetailsUI;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.tree.decorator.ContainerDecorator;
import de.tellevo.collection.CollectionsOps;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * A TreeModel for ElementTrees. There is one root HeaderTreeNode with a container node for each element class.
 * For each ElementContainer you can add and delete Elements. This model will reflect these changes and provide them to
 * the corresponding ElementContainerTreeNode.
 */
public class ElementTreeModel extends DefaultTreeModel {

    /**
     * Created lazily in getPropertyChange(); every access must go through that getter because the
     * field is transient.
     */
    protected transient PropertyChangeSupport propertyChange;

    /** the mapping between factory classes and element container tree nodes. */
    protected transient Map rootNodeMapping = new HashMap(20);

    private FactoryModel fieldFactoryModel = new FactoryModel();

    private ElementTreeModelFilter treeModelFilter;

    public ElementTreeModel() {
        super(new HeaderTreeNode("Elemente"));
        // Nodes are treated as leaves by their allowsChildren flag, not by how many children they
        // have.
        asksAllowsChildren = true;
    }

    public ElementTreeModel(ElementTreeModelFilter filter) {
        this();
        setTreeModelFilter(filter);
    }

    protected void addContainerNode(Class clazz) {
        ElementContainerTreeNode elemContNode = new ElementContainerTreeNode(this, clazz);

        // One container per class; adding the same class again replaces the map entry but leaves a
        // second child under the root.
        rootNodeMapping.put(clazz, elemContNode);

        HeaderTreeNode root = (HeaderTreeNode)getRoot();
        root.add(elemContNode);
    }

    public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
        getPropertyChange().addPropertyChangeListener(listener);
    }

    public synchronized void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        getPropertyChange().addPropertyChangeListener(propertyName, listener);
    }

    protected void delete(Object object) {
        // alle Nodes raussuchen zu diesem Objekt
        Enumeration df = ((DefaultMutableTreeNode)getRoot()).depthFirstEnumeration();
        List matches = new ArrayList();
        while (df.hasMoreElements()) {
            ExplorerTreeNode treeNode = (ExplorerTreeNode)df.nextElement();

            if (getFactoryModel().getFactory().comparePartialObjects(treeNode.getDecorator().getPartialObject(), object)) {
                // Matching nodes are collected first and removed after the enumeration.
                matches.add(treeNode);
            }
        }
        for (Object match : matches) {
            removeNodeFromParent((ExplorerTreeNode)match);
        }
    }

    /**
     * Updates the changed element in the tree.
     *
     * @param evt a DBEvent object describing the event source and the
     *            object changed
     */
    public void elementChanged(DBEvent evt) {
        Object changedObject = evt.getDBObject();
        reload(changedObject);
    }

    /**
     * Updates the deleted element in the tree.
     *
     * @param evt a DBEvent object describing the event source and the
     *            object deleted
     */
    public void elementDeleted(DBEvent evt) {
        Object deletedObject = evt.getDBObject();
        delete(deletedObject);
    }

    /**
     * Updates the new element in the tree.
     *
     * @param evt a DBEvent describing the event source and the
     *            new object inserted
     */
    public void elementInserted(DBEvent evt) {
        Object newObject = evt.getDBObject();

        // from the header tree node, get the container tree node of interest
        ExplorerTreeNode headerNode = getRootNode(newObject.getClass());
        // Objects of classes without a container node, such as filtered-out classes, are ignored.
        if (headerNode != null) {
            ElementTreeNode newNode = new ElementTreeNode(getFactoryModel().getFactory(), newObject, ElementDetailsUI.TreeDirection.TREE_DOWN);
            // The new node is added last, not at a sorted position.
            insertNodeInto(newNode, headerNode, headerNode.getChildCount());
        }
    }

    public void firePropertyChange(PropertyChangeEvent evt) {
        getPropertyChange().firePropertyChange(evt);
    }

    public void firePropertyChange(String propertyName, int oldValue, int newValue) {
        getPropertyChange().firePropertyChange(propertyName, oldValue, newValue);
    }

    public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        getPropertyChange().firePropertyChange(propertyName, oldValue, newValue);
    }

    public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
        getPropertyChange().firePropertyChange(propertyName, oldValue, newValue);
    }

    public FactoryModel getFactoryModel() {
        return fieldFactoryModel;
    }

    /** search a node for a seleceted object. */
    public ExplorerTreeNode getNode(Object userObject) {
        // Looks up the container by exact runtime class, so a subclass instance fails; an unmapped
        // class yields null.
        Class objectClass = userObject.getClass();
        ExplorerTreeNode rootNodeforClass = getRootNode(objectClass);
        if (rootNodeforClass == null) {
            return null;
        }
        Enumeration childEnum = rootNodeforClass.children();

        while (childEnum.hasMoreElements()) {
            ExplorerTreeNode treeNode = (ExplorerTreeNode)childEnum.nextElement();
            if (getFactoryModel().getFactory().comparePartialObjects(treeNode.getDecorator().getPartialObject(), userObject)) {
                return treeNode;
            }
        }

        return null;
    }

    public TreeNode[] getPathForNode(Object userObject) {
        ExplorerTreeNode treeNode = getNode(userObject);

        if (treeNode != null) {
            return treeNode.getPath();
        } else {
            return null;
        }
    }

    protected PropertyChangeSupport getPropertyChange() {
        if (propertyChange == null) {
            this.propertyChange = new PropertyChangeSupport(this);
        }
        return propertyChange;
    }

    protected ExplorerTreeNode getRootNode(Class elementClass) {
        return (ExplorerTreeNode)rootNodeMapping.get(elementClass);
    }

    private Collection<Class<? extends DBObject>> getRootNodeClasses() {
        Factory factory = getFactoryModel().getFactory();

        // Without a filter, all persistent classes of the factory are used; with a filter, only
        // the classes in both sets; without a factory, none.
        if (treeModelFilter == null) {
            if (factory != null) {
                return factory.getPersistentClasses();
            }
            return Collections.emptySet();
        }

        if (factory != null) {
            return CollectionsOps.intersect(getTreeModelFilter().getRootNodeClasses(), factory.getPersistentClasses());
        }
        return Collections.emptySet();

    }

    public List<Class<? extends DBObject>> getRootNodeClassesSorted() {
        List<Class<? extends DBObject>> rootNodeClasses = new ArrayList<Class<? extends DBObject>>(getRootNodeClasses());
        // Sorted, so container nodes always appear in the comparator's order.
        Collections.sort(rootNodeClasses, ContainerDecorator.getClassComperator());
        return rootNodeClasses;
    }

    /**
     * Returns the current filter.
     */
    public ElementTreeModelFilter getTreeModelFilter() {
        return treeModelFilter;
    }

    public synchronized boolean hasListeners(String propertyName) {
        return getPropertyChange().hasListeners(propertyName);
    }

    /** adds <code>ElementContainerTreeNode</code>s as children of the root. */
    protected void initializeContainerNodes() {
        // Existing containers are cleared first so that calling this again does not leave
        // duplicates.
        removeAllContainerNodes();

        for (Class<? extends DBObject> rootNodeClass : getRootNodeClassesSorted()) {
            addContainerNode(rootNodeClass);
        }
    }

    public void reload() {
        initializeContainerNodes();
        super.reload();
    }

    public void reload(ExplorerTreeNode treeNode) {
        try {
            // The tree is rebuilt only after an ElementDeletedException; the node is always
            // reloaded afterwards.
            treeNode.recreateChildren(false);            
        } catch (ElementDeletedException e) {
            // means: childs could not be loaded, since they have been deleted

            JOptionPane.showMessageDialog(null, GUIResources.getBundle().getString("ElementTreeModel.ElementDeleted"));

            // The node is removed before super.reload(treeNode) runs, so that call works on a
            // detached node.
            removeNodeFromParent(treeNode);
            ElementCache.markReload();
            reload();
        }

        super.reload(treeNode);
    }

    public void reload(Object object) {
        // alle Nodes raussuchen zu diesem Objekt
        Enumeration df = ((DefaultMutableTreeNode)getRoot()).depthFirstEnumeration();
        while (df.hasMoreElements()) {
            ExplorerTreeNode treeNode = (ExplorerTreeNode)df.nextElement();

            if (getFactoryModel().getFactory().comparePartialObjects(treeNode.getDecorator().getPartialObject(), object)) {
                reload(treeNode);
            }
        }
    }

    protected void removeAllContainerNodes() {
        HeaderTreeNode root = (HeaderTreeNode)getRoot();
        root.removeAllChildren();
        rootNodeMapping.clear();
    }

    public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
        getPropertyChange().removePropertyChangeListener(listener);
    }

    public synchronized void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        getPropertyChange().removePropertyChangeListener(propertyName, listener);
    }

    public void setFactoryModel(FactoryModel factoryModel) {
        FactoryModel oldValue = fieldFactoryModel;
        fieldFactoryModel = factoryModel;
        firePropertyChange("factoryModel", oldValue, factoryModel);
    }

    /**
     * Sets the new filter;
     */
    public void setTreeModelFilter(ElementTreeModelFilter newTreeModelFilter) {
        // Setting a filter rebuilds the container nodes right away but fires no structure event;
        // reload() also fires one.
        this.treeModelFilter = newTreeModelFilter;
        initializeContainerNodes();
    }
}
