package de.evrirel.eedb.network.ui.tree;

import javax.swing.JTree;
import javax.swing.ToolTipManager;

/**
 * Base of the trees that show elements; the tooltips of their nodes are shown.
 */
public abstract class BaseElementTree extends JTree {

    protected BaseElementTree() {
        super();
        // A JTree shows no node tooltips until it is registered with the ToolTipManager.
        ToolTipManager.sharedInstance().registerComponent(this);
    }
}
