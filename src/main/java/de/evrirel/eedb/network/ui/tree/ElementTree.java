/*
 * A JTree that shows database elements and tracks which one is selected. One EventHandler listens
 * to the tree, its ElementTreeModel and a lazily created FactoryModel; it checks each event's
 * source and forwards it to the model or to the selection logic. Selection runs one way: a tree
 * selection change calls setTreePath, which updates the decorator and selected element and fires
 * "decorator", "selectedElement" and "visiblePath". setSelection goes the other way: it finds an
 * object's node through the model and selects its path, which re-enters that chain. The handlers
 * that use the model expect setModel to have supplied an ElementTreeModel first.
 */
package de.evrirel.eedb.network.ui.tree;

import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.factory.DBEvent;
import de.evrirel.eedb.network.factory.DBListener;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.FactoryModel;
import de.evrirel.eedb.network.ui.tree.decorator.DecoratorInterface;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.Logger;

/**
 * Der Jtree zur Anzeige und Bearbeitung von Datenbankelementen.
 */
public class ElementTree extends BaseElementTree
{
    /**
     * Used only to warn when setSelection cannot find an object in the tree.
     */
    static Logger logger = Logger.getLogger(ElementTree.class);

    /**
     * Decorator of the node at the end of the current selection path, or null when nothing is
     * selected.
     */
    private DecoratorInterface decoratorInterface = null;
    private TreePath treePath = null;
    private ElementTreeModel elementTreeModel = null;
     // Factory
    private FactoryModel fieldFactoryModel = null;
    /**
     * Starts as a fresh placeholder object rather than null, so getSelectedElement is non-null
     * before any selection.
     */
    private Object fieldSelectedElement = new Object();


    /**
     * A single instance is registered on every source, so each method compares the event source by
     * identity to ignore events from other trees, models or factory models.
     */
    class EventHandler implements DBListener, PropertyChangeListener, TreeExpansionListener, TreeModelListener, TreeSelectionListener
    {
        // Listener methods of element changes

        /**
         * Notifier method for every modification.
         */
        public void dbChanged(DBEvent event)
        {
            if (event.getSource() == getFieldFactoryModel())
            {
                getElementTreeModel().elementChanged(event);
            }
        }


        /**
         * Notifier method for every deletion.
         */
        public void dbDeleted(DBEvent event)
        {
            if (event.getSource() == getFieldFactoryModel())
            {
                getElementTreeModel().elementDeleted(event);
            }
        }

        /**
         * Notifier method for every insertion.
         */
        public void dbInserted(DBEvent event)
        {
            if (event.getSource() == getFieldFactoryModel())
            {
                // Inserted elements are not added to the model here; selectNewElement makes the
                // tree re-read the class header instead.
                selectNewElement(event);
            }
        }

        // Listener methods

        /**
         * Notifier method for factory changes.
         */
        public void propertyChange(PropertyChangeEvent evt)
        {
            // Only a change of the "factory" property reloads the whole model; the tree's own
            // property changes also reach this method but never match this source check.
            if (evt.getSource() == getFieldFactoryModel() && evt.getPropertyName().equals("factory"))
            {
                getElementTreeModel().reload();
            }
        }

        /**
         * Notifier method for tree collapsing.
         */
        public void treeCollapsed(TreeExpansionEvent event)
        {
        }

        /**
         * Notifier method for tree expansion.
         */
        public void treeExpanded(TreeExpansionEvent event)
        {
            if (event.getSource() == ElementTree.this)
            {
                elementTree_TreeExpanded(event);
            }
        }

        /**
         * Notifier method for tree model change.
         */
        public void treeNodesChanged(TreeModelEvent e)
        {
        }

        /**
         * Notifier method for tree model change.
         */
        public void treeNodesInserted(TreeModelEvent e)
        {
        }

        /**
         * Notifier method for tree model change.
         */
        public void treeNodesRemoved(TreeModelEvent e)
        {
            if (e.getSource() == getElementTreeModel())
            {
                elementTreeModel_TreeNodesRemoved(e);
            }
        }

        /**
         * Notifier method for tree model change.
         */
        public void treeStructureChanged(TreeModelEvent e)
        {
        }

        /**
         * Notifier method for tree selection change.
         */
        public void valueChanged(TreeSelectionEvent e)
        {
            if (e.getSource() == ElementTree.this)
            {
                // With single selection mode, getSelectionPath is the only selected path, or null
                // after a clear.
                setTreePath(getSelectionPath());
            }
        }
    }
    /**
     * Field initializers run before the constructor body, so the handler exists when initialize
     * registers it.
     */
    private EventHandler eventHandler = new EventHandler();


    //
    // constructors
    //

    public ElementTree()
    {
        super();
        initialize();
        // JTree moves its internal selection forwarding to the new model, so the listener added in
        // initConnections still receives selection events after this swap.
        setSelectionModel(new ElementTreeSelectionModel());
    }

    //
    // event methods
    //

    public void elementTree_TreeExpanded(TreeExpansionEvent treeExpansionEvent)
    {
        TreePath path = treeExpansionEvent.getPath();

        ExplorerTreeNode node = (ExplorerTreeNode) path.getLastPathComponent();

        // The model reloads the node on every expansion, so a header shows current data each time
        // it is opened.
        getElementTreeModel().reload(node);
    }

    /**
     * Manages the selection when a node was removed.
     *
     * @param e
     */
    public void elementTreeModel_TreeNodesRemoved(TreeModelEvent e)
    {
        // For a removal event the tree path is the parent of the removed nodes, so selecting it
        // moves the selection off the deleted node.
        TreePath parentPath = e.getTreePath();

        getSelectionModel().setSelectionPath(parentPath);
    }

    //
    // getter methods
    //

    public DecoratorInterface getDecorator()
    {
        // Null when nothing is selected, because setDecoratorAndSelectedElement clears it for a
        // null path.
        return getDecoratorInterface();
    }

    private DecoratorInterface getDecoratorInterface()
    {
        return decoratorInterface;
    }

    private ElementTreeModel getElementTreeModel()
    {
        return elementTreeModel;
    }

    public Factory getFactory()
    {
        return getFactoryModel().getFactory();
    }

    public FactoryModel getFactoryModel()
    {
        return getFieldFactoryModel();
    }

    private FactoryModel getFieldFactoryModel()
    {
        // Created on first use; initConnections calls this during construction, so the tree and
        // its model share this one instance.
        if (fieldFactoryModel == null)
        {
            fieldFactoryModel = new FactoryModel();
        }

        return fieldFactoryModel;
    }

    /**
     * Gets the selectedElement attribute of the ElementTree object
     *
     * @return The selectedElement value
     */
    public Object getSelectedElement()
    {
        return fieldSelectedElement;
    }
    
    /**
     * Gets the selected element path.
     *
     * @return The selected Element Path
     */
    public List getSelectedElementPath()
    {
        List elementList;
        Object treeNode;
        Object[] pathArray;

        // getSelectionPath can be null when the selected element was set directly without a
        // path, and the placeholder makes the element check pass before any selection, so both
        // are checked.
        if (getSelectedElement() != null && getSelectionPath() != null)
        {
            elementList = new ArrayList(10);
            pathArray = getSelectionPath().getPath();

            for (Object element : pathArray)
            {
                treeNode = element;
                // The list runs root first, one user object per path component; for a header node
                // that user object is the element class.
                elementList.add(((ExplorerTreeNode) treeNode).getDecorator().getUserObject());
            }

            return elementList;
        }
        return null;
    }

    public Collection getSelectedElementPaths()
    {
        Collection pathCollection = new ArrayList();
        List path;
        Object[] pathArray;
        Object treeNode;

        // Builds one user-object list per selected path; no selection gives an empty collection.
        for (int i = 0; i < getSelectionCount(); i++)
        {
            path = new ArrayList(10);
            pathArray = getSelectionPaths()[i].getPath();

            for (Object element : pathArray)
            {
                treeNode = element;
                path.add(((ExplorerTreeNode) treeNode).getDecorator().getUserObject());
            }

            pathCollection.add(path);
        }

        return pathCollection;
    }


    /**
     * Returns the selected user objects that are elements.
     */
    public Collection getSelectedElements()
    {
        Collection elements = new ArrayList();

        for (int i = 0; i < getSelectionCount(); i++)
        {
            TreePath currentPath = getSelectionPaths()[i];

            ExplorerTreeNode treeNode = (ExplorerTreeNode) currentPath.getLastPathComponent();

            DecoratorInterface decorator = treeNode.getDecorator();

            Object userObject = decorator.getUserObject();

            // Skips header nodes, whose user object is a Class rather than an Element.
            if (userObject instanceof Element)
            {
                elements.add(userObject);
            }
        }

        return elements;
    }

    private TreePath getTreePath()
    {
        return treePath;
    }

    private void initConnections()
    {
        addTreeSelectionListener(eventHandler);
        addTreeExpansionListener(eventHandler);
        getFieldFactoryModel().addDBListener(eventHandler);
        getFieldFactoryModel().addPropertyChangeListener(eventHandler);
        // The tree's own property events reach propertyChange too, but its source check ignores
        // them.
        addPropertyChangeListener(eventHandler);

        // Syncs treePath with whatever is selected at construction time, usually nothing.
        setTreePath(getSelectionPath());

        // The model is normally still null here; setElementTreeModel passes the factory model on
        // once a model is set.
        if (getElementTreeModel() != null)
        {
            getElementTreeModel().setFactoryModel(getFieldFactoryModel());
        }
    }

    private void initialize()
    {
        setName("ElementTree");
        setCellRenderer(new ElementTreeCellRenderer());
        setSize(239, 154);

        initConnections();

        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    }

    /**
     * Setzt die aktuelle Auswahl zurück und wählt denselben Pfad erneut aus.
     */
    public void reselectElement()
    {
        TreePath selectionPath = getSelectionPath();
        setSelectionPath(null);
        // Clearing and then restoring the path fires two selection events, so setTreePath refires
        // the property changes for the same path; with no selection both calls are null and
        // nothing changes.
        setSelectionPath(selectionPath);
    }

    //
    // other methods
    //

    /**
     * Selects a newly inserted element.
     *
     * @param event
     */
    protected void selectNewElement(DBEvent event)
    {
        Object newObject = event.getDBObject();

        ExplorerTreeNode headerNode = getElementTreeModel().getRootNode(newObject.getClass());

        // For a new Version element the header for its class is found via getRootNode.
        TreePath headerPath = new TreePath(headerNode.getPath());

        // collapse the header of the class, so the elements in the header will be read newly
        collapsePath(headerPath);

        // setSelection expands the collapsed header again, and the expansion handler reloads it,
        // so the new element has a node before the path lookup.
        setSelection(newObject);
    }

    protected void setDecoratorAndSelectedElement(TreePath treePath)
    {
        DecoratorInterface decorator;
        ExplorerTreeNode treeNode;

        // A null path clears both the decorator and the selected element.
        if (treePath != null)
        {
            treeNode = (ExplorerTreeNode) treePath.getLastPathComponent();
            decorator = treeNode.getDecorator();

            setDecoratorInterface(decorator);
            setSelectedElementPrivate(decorator.getUserObject());
        } else
        {
            setDecoratorInterface(null);
            setSelectedElementPrivate(null);
        }
    }

    private void setDecoratorInterface(DecoratorInterface newValue)
    {
        // Compares by reference and fires only on a real change.
        if (decoratorInterface != newValue)
        {

            DecoratorInterface oldValue = getDecoratorInterface();

            decoratorInterface = newValue;
            firePropertyChange("decorator", oldValue, newValue);
        }
    }

    private void setElementTreeModel(ElementTreeModel newValue)
    {
        if (elementTreeModel != newValue)
        {

            ElementTreeModel oldValue = getElementTreeModel();

            // Moves the handler's registrations from the old model to the new one, so a replaced
            // model no longer reports to this tree.
            if (elementTreeModel != null)
            {
                elementTreeModel.removePropertyChangeListener(eventHandler);
                elementTreeModel.removeTreeModelListener(eventHandler);
            }

            elementTreeModel = newValue;

            if (elementTreeModel != null)
            {
                elementTreeModel.addPropertyChangeListener(eventHandler);
                elementTreeModel.addTreeModelListener(eventHandler);
            }

            if (getElementTreeModel() != null)
            {
                // The new model gets the same factory model the tree listens to.
                getElementTreeModel().setFactoryModel(getFieldFactoryModel());
            }

            firePropertyChange("model", oldValue, newValue);
        }
    }

    /**
     * Sets the factory attribute of the ElementTree object
     *
     * @param factory The new factory value
     */
    public void setFactory(Factory factory)
    {
        getFieldFactoryModel().setFactory(factory);
    }

    public void setModel(ElementTreeModel treeModel)
    {
        super.setModel(treeModel);

        setElementTreeModel(treeModel);
    }

    public void setSelectedElement(Object selectedElement)
    {
        setSelectedElementPrivate(selectedElement);

        // For null only the field is cleared; the tree selection is left as is.
        if (selectedElement != null)
        {
            // The resulting selection event sets the selected element again, to the user object of
            // the node found, which may be a different instance than the argument.
            setSelection(selectedElement);
        }
    }

    private void setSelectedElementPrivate(Object selectedElement)
    {
        Object oldValue = fieldSelectedElement;

        fieldSelectedElement = selectedElement;

        // JComponent's property change support sends nothing when old and new values are equal and
        // non-null.
        firePropertyChange("selectedElement", oldValue, selectedElement);
    }

    public void setSelection(Object userObject)
    {
        // die Originalversion des Objekts im Baum suchen
        Object userObjectOriginal = getFactory().getOriginalVersionOfObject(userObject);

        ExplorerTreeNode rootNode;
        TreeNode[] treeNodesToUserObject;
        TreePath currentPath;

        rootNode = getElementTreeModel().getRootNode(userObjectOriginal.getClass());

        // Expanding the header first makes the expansion handler load its children before the path
        // lookup; if it is already expanded, no event fires and no reload happens.
        expandPath(new TreePath(rootNode.getPath()));

        treeNodesToUserObject = getElementTreeModel().getPathForNode(userObjectOriginal);

        if (treeNodesToUserObject != null)
        {
            currentPath = new TreePath(treeNodesToUserObject);
            setVisiblePath(currentPath);
        } else
        {
            // Not found leaves the current selection unchanged.
            logger.warn("User object '" + userObjectOriginal + "' not found in my tree view.");
        }
    }

    private void setTreePath(TreePath newValue)
    {
        if (treePath != newValue)
        {

            TreePath oldValue = getTreePath();

            treePath = newValue;

            // The selected element and decorator are updated before "visiblePath" fires, so
            // listeners of that event read the new values.
            setDecoratorAndSelectedElement(getTreePath());

            firePropertyChange("visiblePath", oldValue, newValue);
        }
    }

    /**
     * Sets the visiblePath attribute of the ElementTree object
     *
     * @param treePath The new path
     */
    public void setVisiblePath(TreePath treePath)
    {
        // Setting the selection fires the tree selection event that sets treePath and the selected
        // element; the scroll only makes the row visible.
        getSelectionModel().setSelectionPath(treePath);
        scrollPathToVisible(treePath);
    }

}
