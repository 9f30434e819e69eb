/*
 * A tree whose elements carry a check box, with the check states kept in a map keyed by
 * IVisibilityFlag. The renderer reads states through getCheck, which seeds each entry from the
 * flag's own visibility on first access. The editor writes states through setCheck, which also
 * tells the tree model.
 */
package de.evrirel.eedb.network.ui.tree;

import de.evrirel.eedb.network.businessobjects.IVisibilityFlag;
import de.evrirel.eedb.network.ui.ElementDetailsUI;

import java.awt.Component;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CheckedElementTree2 extends BaseElementTree2 {

    /**
     * Keyed by the flag alone, so the tree-node arguments of getCheck and setCheck play no part in
     * the lookup.
     */
    private final Map<IVisibilityFlag, Boolean> checks = new HashMap<IVisibilityFlag, Boolean>();

    public CheckedElementTree2(Component pFather) {   	
        // Children load only on first expansion, and the tree runs in the TREE_DOWN direction.
        super(pFather, false, false, ElementDetailsUI.TreeDirection.TREE_DOWN);
    }

    public Boolean getCheck(ElementTreeNode treeNode, IVisibilityFlag flag) {
        Boolean res = this.checks.get(flag);
        // Only the first read consults the flag, so later changes to the flag's visibility are not
        // picked up once an entry exists.
        if (res == null) {
            res = flag.getVisibility();
            this.checks.put(flag, res);
        }

        return res;
    }

    public void setCheck(ElementTreeNode node, IVisibilityFlag flag, boolean value) {
    	this.checks.put(flag, value);
    	// The map is updated before the model is notified, so listeners that call getCheck already
    	// see the new value.
    	getElementTreeModel2().checkStateChanged(node, flag, value);
    }

    public final Map<IVisibilityFlag, Boolean> checks() {
        // A read-only view that reflects later setCheck calls.
        return Collections.unmodifiableMap(this.checks);
    }
}
