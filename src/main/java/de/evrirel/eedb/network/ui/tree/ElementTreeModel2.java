/*
 * Drives a Swing tree that lists business elements from ElementCache under a generated root and
 * keeps the children of each node in step with the model. showObjects replaces the root, adds one
 * ElementTreeNode per element through createNode, and then reloads. Later, reloadChildren rebuilds
 * the children of a node and updateChildren patches them. The fixed treeDirection decides whether
 * a node's children are the objects it contains or the objects that contain it. factory and
 * configMode must be set before the class-based showObjects calls, because both are passed
 * straight to ElementCache and to the nodes.
 */
package de.evrirel.eedb.network.ui.tree;

import de.evrirel.eedb.network.businessobjects.ApplicationProtocolable;
import de.evrirel.eedb.network.businessobjects.IVisibilityFlag;
import de.evrirel.eedb.network.businessobjects.Nameable;
import de.evrirel.eedb.network.businessobjects.can.LINDiagnosticFrame;
import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.ConfigMode;
import de.evrirel.eedb.network.ui.ElementDetailsUI;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.tree.decorator.ObjectDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.PartialObjectDecorator;
import de.evrirel.eedb.network.ui.util.PartialClassName;
import de.tellevo.util.Assert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

public class ElementTreeModel2 extends DefaultTreeModel {
	
	/**
	 * A search placeholder tree is built once and shared by every instance. showSearching installs
	 * it as the root. Its only child is a plain DefaultMutableTreeNode, so getTopLevelElements
	 * returns an empty list while it is shown.
	 */
	private static final DefaultMutableTreeNode rootSearchNode;
	private static final DefaultMutableTreeNode searchNode;
	static {
		rootSearchNode = new DefaultMutableTreeNode("Root of Searching");
		searchNode = new DefaultMutableTreeNode("Searching...");
		rootSearchNode.add(searchNode);
	}

    /**
     * Passed to recreateChildren in reloadChildren; when true, child objects go through the
     * factory's registerAllObjects before nodes are built for them.
     */
    private final boolean registerChildren;

    /**
     * TREE_DOWN makes a node's children its contained objects; any other value makes them its
     * containing objects.
     */
    private final ElementDetailsUI.TreeDirection treeDirection;
    
	/**
	 * Null until setFactory is called; the class-based showObjects variants and the nodes they
	 * build use it.
	 */
	private Factory factory = null;
    
	private ConfigMode configMode; 

	public ElementTreeModel2(boolean regChildren, ElementDetailsUI.TreeDirection td) {
        // The true flag makes the model ask each node's getAllowsChildren for leaf status, which
        // ElementTreeNode answers from its container or contained state.
        super(new DefaultMutableTreeNode("Vier Jahreszeiten"), true);
        registerChildren = regChildren;
        treeDirection = td;
    }    
	
	public final Factory getFactory() {
		return factory;
	}
	
	public final void setFactory(Factory fct) {
		factory = fct;
	}
    
    public void showObjects(final Class<?> clazz) {
        // Uses an empty filter string and keeps the order the cache returns, without sorting.
        showObjects(ElementCache.getFilteredElements(factory, clazz, "", configMode));
    }
   
    public void showObjects(final Class clazz, final String subString,
            final boolean sortByIdPressed) {
        Collection filteredElements = ElementCache.getFilteredElements(factory, clazz, subString, configMode);
        List elementsList = new ArrayList(filteredElements);
    	
        // LIN diagnostic frames are listed together with LIN frames, appended after them before
        // sorting.
        if(clazz == LINFrame.class) {
        	elementsList.addAll(ElementCache.getFilteredElements(factory, LINDiagnosticFrame.class, subString, configMode));
        }
        
        // The id sort applies only when requested and the class is ApplicationProtocolable.
        // Otherwise Nameable classes sort by name, and any other class keeps cache order with the
        // appended frames last.
        if ((ApplicationProtocolable.class.isAssignableFrom(clazz)) && (sortByIdPressed)) {
            Collections.sort(elementsList, ApplicationProtocolable.PROTOCOLABLE_COMPARATOR);
        } else if (Nameable.class.isAssignableFrom(clazz)) {
            Collections.sort(elementsList, Nameable.NAMEABLE_COMPARATOR);
        }
        showObjects(elementsList);
    }

    public void showSearching() {
	    // Replaces whatever tree was shown; the next showObjects call builds a fresh root again.
	    setRoot(rootSearchNode);
        reload();
    }  
    
    public void showObjects(final Collection objects) {
        String className;
        // The root label comes from the first element's class, so a mixed collection is labelled
        // by whichever element the iterator yields first.
        if (!objects.isEmpty()) {
            className = PartialClassName.getName(objects.iterator().next());
        } else {
            className = "weiß nich";
        }
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(className);
        setRoot(root);

        Iterator objectIter = objects.iterator();
        while (objectIter.hasNext()) {
            // Goes through createNode so subclasses can supply their own node type; every node
            // gets this model's tree direction.
            root.add(createNode( getFactory(), objectIter.next(), treeDirection));
        }
        reload();
    }
    
	protected ElementTreeNode createNode(Factory fct, Object o, ElementDetailsUI.TreeDirection dir) {
		return new ElementTreeNode(fct, o, dir);
	}

    public void reloadChildren(final TreeNode treeNode) {
        // The wait indicator is switched off in the finally block even if rebuilding throws.
        UIController.startWaiting();
        try {
            // Only explorer nodes are rebuilt; any other node is just reloaded.
            if (treeNode instanceof ExplorerTreeNode) {
                ExplorerTreeNode explorerTreeNode = (ExplorerTreeNode) treeNode;
                try {
                    explorerTreeNode.recreateChildren(registerChildren);
                } catch (ElementDeletedException ex) {
                    JOptionPane.showMessageDialog(null, GUIResources.getBundle().getString(
                                                          "ElementTreeModel.ElementDeleted"));
                    removeNodeFromParent((MutableTreeNode)treeNode);
                    ElementCache.markReload();
                    reload();
                }
            }
            // Runs on both paths and tells listeners that the structure below treeNode changed.
            super.reload(treeNode);
        } finally {
            UIController.stopWaiting();
        }
    }
   
    public List<ElementTreeNode> getTopLevelElements() {
        List<ElementTreeNode> roots = new ArrayList<ElementTreeNode>();
        if (getRoot() instanceof DefaultMutableTreeNode) {
            DefaultMutableTreeNode root = (DefaultMutableTreeNode)getRoot();
            for (int i = 0; i < root.getChildCount(); ++i) {
                // Non-element children, such as the search placeholder, are skipped.
                if (root.getChildAt(i) instanceof ElementTreeNode) {
                    roots.add((ElementTreeNode)root.getChildAt(i));
                }
            }
        }
        return roots;
    }

    public Class<? extends Object> getTopLevelElementClass() {
        List<ElementTreeNode> elements = getTopLevelElements();
        // Returns null for an empty tree or when the first node holds no partial-object decorator.
        if (!elements.isEmpty() && (elements.get(0).getPartialObject() != null)) {
            return elements.get(0).getPartialObject().getClass();
        }
        return null;
    }

    /**
     * Swaps each top-level node's decorated object for the instance the factory looks up, and
     * returns the set of objects found. Nodes whose lookup yields null keep their old object and
     * are left out of the result.
     */
    public Set<?> reloadRootElementsFromCache() {
        Set<Object> res = new HashSet<Object>();

        for (ElementTreeNode node : getTopLevelElements()) {
            if (node.getDecorator() instanceof PartialObjectDecorator) {
                PartialObjectDecorator pod = (PartialObjectDecorator)node.getDecorator();
                Object obj = getFactory().lookupObject(pod.getPartialObject());
                if (obj != null) {
                    pod.setUserObject(obj);
                    res.add(obj);
                }
            }
        }
        return res;
    }

    public void updateChildren(final ElementTreeNode node) throws ElementDeletedException {
        // Uses the same container or contained test as ElementTreeNode.recreateChildren, but edits
        // children in place through the model so listeners get insert and remove events instead of
        // a full rebuild.
        boolean update = false;
        if (treeDirection == ElementDetailsUI.TreeDirection.TREE_DOWN) {
            if (node.isContainer()) {
                update = true;
            }
        } else {
            if (node.isContained()) {
                update = true;
            }
        }
        if (update) {
            ObjectDecorator decorator = ((ObjectDecorator)node.getDecorator());
            // A decorator whose object is gone is reported to the caller as a deleted element.
            if (decorator.getUserObject() == null) {
                throw new ElementDeletedException();
            }
            Collection<Object> col;
            if (treeDirection == ElementDetailsUI.TreeDirection.TREE_DOWN) {
                col = decorator.getContainedObjects();
            } else {
                col = (Collection<Object>) decorator.getContainingObjects();
            }
            // First pass drops every child whose object is no longer in col. i advances only when
            // a child stays, since a removal shifts the next child into slot i.
            int i = 0;
            while (i < node.getChildCount()) {
                ElementTreeNode child = (ElementTreeNode)node.getChildAt(i);
                if (col.contains(child.getDecorator().getDecoratorObject())) {
                    i++;
                } else {
                    removeNodeFromParent(child);
                }
            }
            // Second pass inserts missing objects at their position in col. Example: children [A,
            // B, C] and col [A, C, D]. The first pass removes B, leaving [A, C]. Here A and C
            // match slots 0 and 1, and at i = 2 the child count is 2, so D is appended.
            i = 0;
            for (Object o : col) {
                if (i == node.getChildCount()) {
                    insertNodeInto(new ElementTreeNode(getFactory(), o, treeDirection), node, i);
                } else {
                    ElementTreeNode child = (ElementTreeNode)node.getChildAt(i);
                    if (!o.equals(child.getDecorator().getDecoratorObject())) {
                        // An object already present at another slot is not inserted a second time.
                        if (!containsChild(node, o)) {
                            insertNodeInto(new ElementTreeNode(getFactory(), o, treeDirection), node, i);
                        }
                    }
                }
                i++;
            }
            // Checks that one position was visited for each element of col.
            Assert.isEqual(col.size(), i);
        }
    }

    /**
     * Linear scan that compares each child's decorated object with the given object using equals.
     */
    private boolean containsChild(final ElementTreeNode node, final Object child) {
        for (int i = 0; i < node.getChildCount(); i++) {
            ElementTreeNode childNode = (ElementTreeNode)node.getChildAt(i);
            if (child.equals(childNode.getDecorator().getDecoratorObject())) {
                return true;
            }
        }
        return false;
    }


    public void checkStateChanged(final ElementTreeNode node, final IVisibilityFlag flag, final boolean value) {
    }

	public void setConfigMode(ConfigMode configMode) {
		this.configMode = configMode;
	}
	
}
