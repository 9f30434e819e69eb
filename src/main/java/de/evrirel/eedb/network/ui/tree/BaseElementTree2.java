/*
 * Base for lazily loaded element trees. The main constructor installs an ElementTreeModel2 with a
 * hidden root and discontiguous selection, and it reloads a node's children when the node is
 * expanded. Factory access and object display go straight to that model. The no-argument
 * constructor does none of this setup, so a subclass using it has to install an ElementTreeModel2
 * itself.
 */
package de.evrirel.eedb.network.ui.tree;

import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.ElementDetailsUI;
import de.evrirel.eedb.network.ui.controller.UIController;

import java.awt.Component;
import java.awt.Cursor;
import java.util.Collection;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public abstract class BaseElementTree2 extends BaseElementTree {

    /**
     * Protected constructor for the given type of concrete tree.
     * 
     * @param father
     *            the owner of this tree, used for determining the parent
     *            frame/dialog for displaying long running operations.
     */
    protected BaseElementTree2(final Component father, final boolean alwaysReload, boolean regChildren, ElementDetailsUI.TreeDirection treeDirection) {
        super();
        setRootVisible(false);
        setShowsRootHandles(true);

        setModel(new ElementTreeModel2(regChildren, treeDirection));

        getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);

        addTreeExpansionListener(new TreeExpansionListener() {
          public void treeExpanded(final TreeExpansionEvent e) {

              // The wait cursor is put on the top-level component of father, so it covers the
              // whole window during loading.
              Component root = SwingUtilities.getRoot(father);
              try {
                  root.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                  final TreePath path = e.getPath();
                  final TreeNode node = (TreeNode) path.getLastPathComponent();
                  // Children are loaded on every expansion when alwaysReload is set, and otherwise
                  // only while the node has none. With alwaysReload false and three children
                  // already present, nothing is reloaded.
                  if (alwaysReload || !node.children().hasMoreElements()) {
                      getElementTreeModel2().reloadChildren(node);
                  }
              } catch (IllegalStateException ex) {
            	  // An IllegalStateException from reloading is not passed on; the UI controller is
            	  // asked to repaint instead, and the finally block still resets the cursor.
            	  UIController.getUIController().repaintTree(this);
            	  return;
              } finally {
                  // The cursor is reset to the default one, not to whatever cursor the window had
                  // before.
                  root.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
              }
          }

          public void treeCollapsed(final TreeExpansionEvent e) {
            // nothing to be done
          }
        });
    }
    
    /**
     * Constructor for subclasses that have to call this constructor explicitly.
     */
    public BaseElementTree2() {
        // Leaves the model unset; getElementTreeModel2 casts getModel and throws a
        // ClassCastException unless a subclass installs an ElementTreeModel2.
        super();
    }
    
    public final Factory getFactory() {
        // Returns null rather than failing when no model is installed.
        return (getElementTreeModel2() != null ? getElementTreeModel2().getFactory() : null);
    }

    public final void setFactory(final Factory factory) {        
        if (getElementTreeModel2() != null) {
            getElementTreeModel2().setFactory(factory);
        }
    }

    public ElementTreeModel2 getElementTreeModel2() {
        return (ElementTreeModel2) getModel();
    }

    public void showObjects(final Class<?> clazz) {
    	getElementTreeModel2().showObjects(clazz);
    }
    
    public void showObjects(final Collection<?> objects) {
    	getElementTreeModel2().showObjects(objects);
    }
}
