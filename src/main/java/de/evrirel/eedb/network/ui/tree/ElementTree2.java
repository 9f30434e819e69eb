/*
 * Shows database elements in a Swing tree and keeps its selection in step with the UIController.
 * Selecting a node stores the node's decorated user object in selectedObject, reports it to the
 * controller and tells the navigator to publish selections. A right-click opens a popup built from
 * the ActionManager actions. setSelectedObject finds an object by searching up from the current
 * selection, then down from it, then across the root's element children, and finally shows the
 * object's class and searches again. refreshTreeFromChache walks the expanded paths, repainting
 * nodes, dropping transient data and reloading children.
 */
package de.evrirel.eedb.network.ui.tree;

import com.jgoodies.uif_lite.application.ActionManager;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.ITransientData;
import de.evrirel.eedb.network.tool.ActionLogger;
import de.evrirel.eedb.network.tool.TreeExpandedRestorer;
import de.evrirel.eedb.network.ui.ElementDetailsUI;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.tree.decorator.DecoratorInterface;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class ElementTree2 extends BaseElementTree2 {

    /**
     * Created only by the full constructor, with row-based selection restore; stays null after the
     * no-argument constructor, which is why expandSelectedObjectInTree checks it.
     */
    private TreeExpandedRestorer treeExpandRestorer;

    private ElementDetailsUI.TreeDirection treeDirection = null;
    /**
     * Assigned at the end of the full constructor; the selection listener installed by initialize
     * reads it only when a selection event fires.
     */
    private SplittedTreeNavigator navigator = null;

    /** Creates a new instance of ElementTree2 */

    public ElementTree2() {
    }

    /**
     * Sets up the renderer and listeners first, then the shortcuts, then swaps in
     * ElementTreeSelectionModel and the expand restorer.
     */
    public ElementTree2(Component father, ElementDetailsUI.TreeDirection treeDirection, SplittedTreeNavigator navigator) {
        super(father, true, false, treeDirection);

        initialize();
        registerKeyStrokeActions();
        setSelectionModel(new ElementTreeSelectionModel());
        treeExpandRestorer = new TreeExpandedRestorer(this, TreeExpandedRestorer.SELECTION_BY_ROW);

        this.treeDirection = treeDirection;
        this.navigator = navigator;
    }

    /**
     * Ctrl N and Ctrl S act anywhere in the focused window; the other shortcuts use the
     * three-argument overload. In MOST editor mode Ctrl X is left out and deep copy and unmerge
     * are added instead.
     */
    private void registerKeyStrokeActions() {
        UIController.getUIController().registerKeyStrokeAction(this, "control N", "newElementSameType",
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        UIController.getUIController().registerKeyStrokeAction(this, "control S", "saveElement",
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        if (!ApplicationContext.isMOSTEditor()) {
            UIController.getUIController().registerKeyStrokeAction(this, "control X", "deleteElement");
        }
        UIController.getUIController().registerKeyStrokeAction(this, "control C", "copyElement");
        UIController.getUIController().registerKeyStrokeAction(this, "control T", "deleteElementDeep");
        if (ApplicationContext.isMOSTEditor()) {
            UIController.getUIController().registerKeyStrokeAction(this, "control D", "deepCopyElement");
            UIController.getUIController().registerKeyStrokeAction(this, "control U", "unmergeElement");
        }
    }

    private void initialize() {
        setCellRenderer(new ElementTreeCellRenderer());

        addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                // The new lead path is null when the selection is cleared. A null object is still
                // logged and stored, but it is not sent to the controller.
                Object lSelectedObject = determineObjectForTreePath(e.getNewLeadSelectionPath());

                ActionLogger.log(ActionLogger.Type.tree_selection, lSelectedObject, false);

                if (lSelectedObject != null) {
                    UIController.getUIController().setSelectedObject(lSelectedObject, ElementTree2.this);
                }

                selectedObject = lSelectedObject;

                navigator.publishSelections();
            }
        });
        //  select the clicked item when right-clicked
        //  show a popup menu with all allowed actions for the selected element(s)
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (!SwingUtilities.isRightMouseButton(e)) {
                    return;
                }

                // A click beside any row gives a null path. determineObjectForTreePath then
                // returns null and no popup opens.
                TreePath lTreePath = getPathForLocation(e.getX(), e.getY());

                int lPathCount = 0;
                if (lTreePath != null) {
                    // The depth is passed to ActionManager; for example, a node directly under the
                    // root has a path count of 2.
                    lPathCount = lTreePath.getPathCount();
                }

                Object lObjectAtClickedPosition = determineObjectForTreePath(lTreePath);

                if (lObjectAtClickedPosition == null) {
                    return;
                }

                // If the clicked object is already part of a multi-selection, the selection is
                // kept so the actions apply to every selected object; otherwise the clicked path
                // alone becomes the selection.
                Collection lSelectedObjects = getSelectedObjects();
                if (!lSelectedObjects.contains(lObjectAtClickedPosition)) {
                    setSelectionPath(lTreePath);
                    lSelectedObjects = getSelectedObjects();
                }

                List<Action> lActionList = ActionManager.getActionsForObjects(lSelectedObjects, lPathCount);

                if (lActionList.size() < 1) {
                    return;
                }

                JPopupMenu lPopupMenu = new JPopupMenu();
                lPopupMenu.setName("lPopupMenu");
                for (Action lAction : lActionList) {
                    // A null entry in the action list marks where a separator goes.
                    if (lAction == null) {
                        lPopupMenu.addSeparator();
                    } else {
                        lPopupMenu.add(lAction);
                    }
                }

                lPopupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        });
    }

    /** the current selected object. */
    public Object selectedObject = null;

    /** returns the UserObject of the element tree node. */
    public final Object getSelectedObject() {
        return (selectedObject);
    }

    /** liefert das Datenobjekt, der Eltern-Knoten von der Selektion */
    public final Object getParentOfSelectedObject() {
        TreePath lSelected = getSelectionPath();
        getSelectionPaths();

        // With no tree selection, or when the parent is not an ElementTreeNode (for example a
        // container or the root), the stored selected object is returned instead of a parent.
        if (lSelected == null) {
            return selectedObject;
        }

        TreePath parentPath = lSelected.getParentPath();
        if (parentPath != null && parentPath.getLastPathComponent() instanceof ElementTreeNode) {
            return getObjectForTreePath(parentPath);
        }

        return selectedObject;
    }

    /**
     * Removes the current selection from the tree and selects
     * the given object (if found).
     */
    public void setSelectedObject(Object pSelectedObject) {
        // Searches only expanded subtrees, so an element hidden under a collapsed node is found
        // only by the page-wide fallback after showObjects.
        setSelectedObject(pSelectedObject, true);
    }

    private void setSelectedObject(Object pSelectedObject, boolean onlyOpenSubtrees) {
        // Compares by identity. Passing the object already stored does nothing, even if the tree's
        // own selection differs.
        if (selectedObject == pSelectedObject) {
            return;
        }

        // The field is updated before the search, so it holds the new object even when no path is
        // found.
        selectedObject = pSelectedObject;

        if (selectedObject != null) {
            // The searches run from narrowest to widest: ancestors of the current selection, then
            // its descendants, then every top-level element subtree. Only after all of these fail
            // are the object's class nodes shown and the page searched once more.
            TreePath path = searchObjectUpFromSelected(pSelectedObject);
            if (path == null) {
                path = searchObjectDownFromSelected(pSelectedObject, onlyOpenSubtrees);
                if (path == null) {
                    path = searchObjectOnPage(pSelectedObject, onlyOpenSubtrees);
                    if (path == null) {
                        showObjects(pSelectedObject.getClass());
                        path = searchObjectOnPage(pSelectedObject, onlyOpenSubtrees);
                        if (path != null) {
                            //  Nach der obigen Abfragen ist die Instanz-Klasse sicher
                            UIController.getUIController().setNavigatorClass(pSelectedObject.getClass());
                        }
                    }
                }
            }

            // Compared by reference. Selecting and scrolling also fire the selection listener,
            // which updates selectedObject and the controller again.
            if (path != null && getLeadSelectionPath() != path) {
                setSelectionPath(path);
                scrollPathToVisible(path);
            }
        }
    }

    /** expands the currently selected node (only non-recursively) and remembers it to the selection restorer. */
    public void expandSelectedObjectInTree() {
        TreePath lTreePath = getSelectionPath();

        if (lTreePath != null) {
            // Expands one level only; the restorer remembers the path so the selection can be
            // brought back later.
            expandPath(lTreePath);
            if (treeExpandRestorer != null) {
                treeExpandRestorer.setSelection(lTreePath);
            }
        }
    }

    public void reloadSelectedObject() {
        UIController.startWaiting();

        try {
            Object lSelectedObject = getSelectedObject();

            // Looks only in open subtrees. If the selected object isn't visible there, nothing is
            // reloaded.
            TreePath lSelectedTreePath = searchObjectOnPage(lSelectedObject, true);
            Object lSelectedTreeNode = null;
            if (lSelectedTreePath != null) {
                lSelectedTreeNode = lSelectedTreePath.getLastPathComponent();
            }
            if (lSelectedTreeNode instanceof TreeNode) {
                try {
                    getElementTreeModel2().reloadChildren((TreeNode)lSelectedTreeNode);
                } catch (IllegalStateException e) {
                    // means: childs could not be loaded
                    setSelectedObject(null);
                }
            }
        } finally {
            UIController.stopWaiting();
        }
    }

    /**
     * Der ElementContainerTreeNode liefert keinen Pfad, da er das virtuelle
     * Wurzel-Objekt fuer die zugrunde liegenden Strukturen darstellt und
     * nicht selber im Baum vorkommen soll.
     */
    private TreePath searchObjectOnPage(Object pSearchObject, boolean onlyOpenSubtrees) {
        TreePath result = null;

        // The root itself never matches. Only its ElementTreeNode children are searched, in child
        // order, and the first hit wins.
        TreeNode root = (TreeNode)getModel().getRoot();
        Enumeration childrenOfRoot = root.children();
        while (childrenOfRoot.hasMoreElements()) {
            TreeNode child = (TreeNode)childrenOfRoot.nextElement();
            if (child instanceof ElementTreeNode) {
                result = searchObjectDownFromSubtree(pSearchObject, (ElementTreeNode)child, onlyOpenSubtrees);
            }

            if (result != null) {
                break;
            }
        }

        return (result);
    }

    private TreePath searchObjectUpFromSelected(Object pSearchObject) {
        TreePath lSelected = getSelectionPath();
        if (lSelected == null) {
            return null;
        }

        // Assumes the selected node is an ElementTreeNode; any other node type causes a
        // ClassCastException.
        ElementTreeNode lNode = (ElementTreeNode)lSelected.getLastPathComponent();
        return searchObjectUpFromNode(pSearchObject, lNode);
    }

    private TreePath searchObjectDownFromSelected(Object pSearchObject, boolean onlyOpenSubtrees) {
        TreePath lSelected = getSelectionPath();
        if (lSelected == null) {
            return null;
        }

        ElementTreeNode lNode = (ElementTreeNode)lSelected.getLastPathComponent();
        return searchObjectDownFromSubtree(pSearchObject, lNode, onlyOpenSubtrees);
    }

    /**
     * Matches the decorator's user object by identity and climbs parent by parent until it reaches
     * a parent that is not an ElementTreeNode.
     */
    private TreePath searchObjectUpFromNode(Object pSearchObject, ElementTreeNode pNode) {
        DecoratorInterface decorator = (DecoratorInterface)pNode.getUserObject();
        Object object = decorator.getUserObject();
        if (object == pSearchObject) {
            return new TreePath(pNode.getPath());
        }

        TreeNode parent = pNode.getParent();
        if (parent != null && parent instanceof ElementTreeNode) {
            return searchObjectUpFromNode(pSearchObject, (ElementTreeNode)parent);
        }

        return null;
    }

    /**
     * Unlike the upward search, this compares the decorator's partial object with DBObject.isSame.
     * A target that is not a DBObject can therefore never match here.
     */
    private TreePath searchObjectDownFromSubtree(Object pSearchObject, ElementTreeNode pSubtree, boolean onlyOpenSubtrees) {
        DecoratorInterface decorator = (DecoratorInterface)pSubtree.getUserObject();
        Object object = decorator.getPartialObject();
        if (object instanceof DBObject && pSearchObject instanceof DBObject) {
            DBObject dbObject = (DBObject)object;
            if (dbObject.isSame((DBObject)pSearchObject)) {
                return new TreePath(pSubtree.getPath());
            }
        }

        // The node itself is tested before this check, so a collapsed node can still match; only
        // its children are skipped.
        if (onlyOpenSubtrees && isCollapsed(new TreePath(pSubtree.getPath()))) {
            return null;
        }

        Enumeration children = pSubtree.children();
        while (children.hasMoreElements()) {
            ElementTreeNode child = (ElementTreeNode)children.nextElement();
            TreePath searchResult = searchObjectDownFromSubtree(pSearchObject, child, onlyOpenSubtrees);
            if (searchResult != null) {
                return searchResult;
            }
        }

        return null;
    }

    // ---------------------------------------------------------------------------
    //                           liefert das DBObjekt von einem TreePath
    private Object determineObjectForTreePath(TreePath pTreePath) {
        // Reads the decorator through ExplorerTreeNode.getDecorator and returns null for a null
        // path. getObjectForTreePath reads it from the ElementTreeNode's user object instead.
        Object result = null;

        if (pTreePath != null) {
            ExplorerTreeNode selectionNode = (ExplorerTreeNode)pTreePath.getLastPathComponent();
            DecoratorInterface selectionDecorator = selectionNode.getDecorator();
            result = selectionDecorator.getUserObject();
        }

        return (result);
    }

    // ---------------------------------------------------------------------------
    //                           liefert die DBObjekte von den ElementTreeNodes
    public Collection<Object> getSelectedObjects() {
        // Never returns null: with no selection the list is empty, and paths whose decorator has a
        // null user object are left out.
        Collection<Object> result = new ArrayList<Object>();

        TreePath[] lSelectionPaths = getSelectionPaths();
        if (lSelectionPaths == null) {
            return result;
        }

        for (TreePath lTreePath : lSelectionPaths) {
            Object lObject = getObjectForTreePath(lTreePath);
            if (lObject != null) {
                result.add(lObject);
            }
        }

        return result;
    }

    // ---------------------------------------------------------------------------
    //                           liefert das DBObjekt von einem TreePath
    private Object getObjectForTreePath(TreePath pTreePath) {
        // The path must not be null and must end in an ElementTreeNode; the decorator's user
        // object is returned as it is.
        ElementTreeNode pNode = (ElementTreeNode)pTreePath.getLastPathComponent();
        DecoratorInterface decorator = (DecoratorInterface)pNode.getUserObject();
        return decorator.getUserObject();
    }

    // ---------------------------------------------------------------------------
    /**
     * Bringt im ganzen Tree die durch diverse Funktionen verursachte "Altdaten"
     * auf den neusten Stand, dies sind Daten, die nicht real geaendert wurden aber
     * trotzdem im Tree anders aussehen als in der Datenbank.
     */
    public void refreshTreeFromChache() {
        // Does nothing unless the model is an ElementTreeModel2. Only top-level nodes whose
        // partial object appears in the set returned by the cache reload are refreshed, each from
        // a full path that starts at the root.
        if (getModel() instanceof ElementTreeModel2) {
            ElementTreeModel2 model = (ElementTreeModel2)getModel();
            Set<?> col = model.reloadRootElementsFromCache();
            TreePath root = new TreePath(model.getRoot());
            for (ElementTreeNode node : model.getTopLevelElements()) {
                if (col.contains(node.getPartialObject())) {
                    refreshTreeFromChache(root.pathByAddingChild(node));
                }
            }
        }
    }

    /**
     * Bringt im Tree an einer bestimmten Stelle die durch diverse Funktionen verursachte "Altdaten"
     * auf den neusten Stand, dies sind Daten, die nicht real geaendert wurden aber
     * trotzdem im Tree anders aussehen als in der Datenbank.
     *
     * @param path          Position in der Baumstruktur, bis zu der die alten Daten aktualisiert werden sollen
     * !!! Wichtig: muss ein vollstaendiger Pfad ab dem Root sein, ein Teilpfad wuerde nicht funktionieren !!!
     */
    public synchronized void refreshTreeFromChache(TreePath path) {
        // A full path from the root is needed because isExpanded and pathByAddingChild work on the
        // whole path.
        ElementTreeModel2 model = (ElementTreeModel2)getModel();

        ElementTreeNode node = (ElementTreeNode)path.getLastPathComponent();
        // Fires a change event so the node is repainted with current data before its transient
        // data is reset.
        model.nodeChanged(node);

        // verwirft Tranzientdaten
        if (node != null && node.getPartialObject() instanceof ITransientData) {
            ITransientData tData = (ITransientData)node.getPartialObject();
            tData.resetTransientData();
        }

        // freshen the children
        if (isExpanded(path)) {
            try {
                model.updateChildren(node);

                // The child count is read again on each pass, so it follows the children that
                // updateChildren left on the node.
                for (int i = 0; i < node.getChildCount(); i++) {
                    // recursively freshen all subnodes
                    refreshTreeFromChache(path.pathByAddingChild(node.getChildAt(i)));
                }
            } catch (ElementDeletedException e) {
                // means: childs could not be loaded, since they have been deleted

                JOptionPane.showMessageDialog(null, GUIResources.getBundle().getString("ElementTreeModel.ElementDeleted"));

                // The deleted node is dropped, the cache is marked for reload and the whole model
                // is rebuilt; this branch is not refreshed further.
                model.removeNodeFromParent(node);
                ElementCache.markReload();
                model.reload();
            }
        }
    }

    /** returns if the tree is constructed from top to down or from down to top. */
    public ElementDetailsUI.TreeDirection getTreeDirection() {
        return treeDirection;
    }

    /**
     * Uses the same search order as setSelectedObject, limited to open subtrees, but it changes
     * neither the selection nor the field. It returns true at once when the object is the stored
     * selection by identity.
     */
    public boolean isObjectInOpenPath(Object pSelectedObject) {
        if (pSelectedObject == null) {
            return false;
        }

        if (selectedObject == pSelectedObject) {
            return true;
        }

        TreePath path = searchObjectUpFromSelected(pSelectedObject);
        if (path == null) {
            path = searchObjectDownFromSelected(pSelectedObject, true);
            if (path == null) {
                path = searchObjectOnPage(pSelectedObject, true);
                if (path == null) {
                    return false;
                }
            }
        }

        return true;
    }
}
