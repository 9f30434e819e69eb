/*
 * Swing tree selection model that drops paths the current user may not view before the default
 * model sees them. Setting, adding and removing selection paths all pass their array through
 * filterPaths, which keeps a path unless isPathSelectable rejects it. A path is rejected only when
 * its last component is an ElementTreeNode, its decorator's partial object implements IVisibility,
 * its user object is a Version, and isAllowedToView returns false for the user from the UI
 * controller.
 */
package de.evrirel.eedb.network.ui.tree;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.IVisibility;
import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.ui.controller.UIController;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

/**
 * Extension, damit bestimmte Elemente im Baum nicht
 * selectierbar sind, da keine Berechtigung besteht.
 */
@SuppressWarnings("unchecked")
public class ElementTreeSelectionModel extends DefaultTreeSelectionModel {

    /**
     * Prüft ob auf einen bestimmen TreePath selectiert werden darf.
     */
    private boolean isPathSelectable(final TreePath path) {
        // The user is looked up on every call, before any null check, so the UI controller and its
        // factory must be reachable whenever the selection changes.
        final UserAsRole user = UIController.getUIController().getFactory().getUser();
        if (path != null && path.getLastPathComponent() instanceof ElementTreeNode) {
            final ElementTreeNode node = (ElementTreeNode) path.getLastPathComponent();
            if (node.getDecorator().getPartialObject() instanceof IVisibility) {
                final IVisibility vis = (IVisibility) node.getDecorator().getPartialObject();
                // Only Version user objects are checked; any other node or component falls through
                // to true.
                if (node.getDecorator().getUserObject() instanceof Version)
                    return vis.isAllowedToView(user);
            }
        }
        return true;
    }

    /**
     * Null entries are passed to isPathSelectable and kept; a null array is returned as null.
     */
    private TreePath[] filterPaths(final TreePath[] paths) {
        // A null array goes to the superclass unchanged.
        if (paths == null)
            return null;
        final List<TreePath> res = new ArrayList<TreePath>(paths.length);
        for (final TreePath p : paths) {
            if (isPathSelectable(p))
                res.add(p);
        }
        // For example, three paths with one forbidden give a two-element array, and all forbidden
        // give an empty array rather than null.
        return res.toArray(new TreePath[0]);
    }

    @Override
    public void setSelectionPaths(final TreePath[] paths) {
        super.setSelectionPaths(filterPaths(paths));
    }

    @Override
    public void addSelectionPaths(final TreePath[] paths) {
        super.addSelectionPaths(filterPaths(paths));
    }

    @Override
    public void removeSelectionPaths(final TreePath[] paths) {
        super.removeSelectionPaths(filterPaths(paths));
    }

}
