/*
 * Checkbox tree that keeps each node's check state in its own map instead of in the flag object
 * passed in. A node enters the map the first time getCheck asks for it and defaults to checked, so
 * the map only knows nodes that were queried or set. setCheck updates the map and notifies the
 * tree model. deselectNodes maps module instances to leaf nodes through findNode and unchecks
 * them, and getDeselectedNodes reports the unchecked leaves.
 */
package de.evrirel.eedb.network.ui.dialog.export.bus;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.IVisibilityFlag;
import de.evrirel.eedb.network.businessobjects.global.ModuleInstance;
import de.evrirel.eedb.network.ui.tree.CheckedElementTree2;
import de.evrirel.eedb.network.ui.tree.ElementTreeNode;
import de.tellevo.collection.CollectionsOps;

import java.awt.Component;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ECUFBlockTree extends CheckedElementTree2 {

	/**
	 * Only the node is the key; the flag argument of getCheck and setCheck plays no part in
	 * storage.
	 */
	private final Map<ElementTreeNode, Boolean> map = new HashMap<ElementTreeNode, Boolean>();

	public ECUFBlockTree(Component pFather) {
		super(pFather);
	}

	@Override
	public final Boolean getCheck(ElementTreeNode treeNode, IVisibilityFlag flag) {

		// The first query stores true, so a fresh leaf reads as checked until setCheck(node, flag,
		// false) is called.
		if (map.get(treeNode) == null) {
			map.put(treeNode, true);
		}
		return map.get(treeNode);

	}

	@Override
	public final void setCheck(ElementTreeNode node, IVisibilityFlag flag, boolean value) {

		map.put(node, value);
		getElementTreeModel2().checkStateChanged(node, flag, value);
	}

	/**
	 * Touches only nodes already in the map and, unlike setCheck, sends no change to the tree
	 * model; updateUI just repaints.
	 */
	public void setAllChecked(boolean b) {
		for (ElementTreeNode o : map.keySet()) {
			map.put(o, b);
		}

		updateUI();
	}

	/**
	 * Only leaves count, and nodes absent from the map are not reported even though they would
	 * read as checked.
	 */
	public Collection<ElementTreeNode> getDeselectedNodes() {
		Collection<ElementTreeNode> deselectedNodes = new HashSet<ElementTreeNode>();
		for (ElementTreeNode node : map.keySet()) {
			if (node.isLeaf() && !map.get(node)) {
				deselectedNodes.add(node);
			}
		}
		return deselectedNodes;
	}

	/**
	 * Alle knoten gezielt aufklappen.
	 */
	public void expandAll() {
		// getRowCount is read again on each pass, because expanding row i inserts its children
		// below it, so nested levels are reached too.
		for (int i = 0; i < getRowCount(); i++) {
			expandRow(i);
		}
	}

	/**
	 * Returns the map's live key set, not a copy.
	 */
	public Set<ElementTreeNode> getNodes() {
		return map.keySet();
	}

	/**
	 * A leaf matches only if its object is the instance's module and its parent's object is the
	 * owner, so one module under two ECUs gives two distinct nodes. Searches map keys only;
	 * returns null if none matches.
	 */
	public ElementTreeNode findNode(ModuleInstance i) {
		for (ElementTreeNode n : getNodes()) {
			if (n.isLeaf() && i.getModule().isSame((DBObject) n.getPartialObject())) {
				// Dann muss der Parent auch der ECU entsprechen.
				if (i.getOwner().isSame((DBObject) ((ElementTreeNode) n.getParent()).getPartialObject())) {
					return n;
				}
			}
		}
		return null;
	}

	/**
	 * Instances with no matching node are skipped silently.
	 */
	public void deselectNodes(Collection<ModuleInstance> deselectedModInstances) {
		if (CollectionsOps.isEmpty(deselectedModInstances)) {
			return;
		}

		for (ModuleInstance mi : deselectedModInstances) {
			ElementTreeNode n = findNode(mi);
			if (n != null) {
				setCheck(n, (IVisibilityFlag) n.getPartialObject(), false);
			}
		}

	}

}
