package org.jdesktop.swingx.treetable;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreeNode;

/**
 * Node of a {@link SortableTreeTableModel}. Subclasses fill the {@link #children} list, usually
 * lazily in {@link #getChildren()}; the model sorts the lists that are filled.
 */
public abstract class AbstractSortableTreeTableNode implements TreeTableNode {

	/** the child nodes; subclasses fill the list */
	@SuppressWarnings("rawtypes")
	protected List children = new ArrayList();

	/** the object the node stands for */
	protected Object userObject;

	/** whether the node may have children */
	protected boolean allowsChildren;

	/**
	 * @param allowsChildren whether the node may have children
	 * @param userObject the object the node stands for
	 */
	protected AbstractSortableTreeTableNode(final boolean allowsChildren, final Object userObject) {
		this.allowsChildren = allowsChildren;
		this.userObject = userObject;
	}

	/**
	 * @return the child nodes
	 */
	@SuppressWarnings("unchecked")
	public List<? extends AbstractSortableTreeTableNode> getChildren() {
		// The list is raw. Elements that are not AbstractSortableTreeTableNode fail with
		// ClassCastException when read or sorted.
		return children;
	}

	/**
	 * @return true if the children are known and need not be computed
	 */
	public boolean areChildrenComputed() {
		// Always true here. Subclasses that fill children lazily override it.
		return true;
	}

	/**
	 * @return foreground color of the node's row, or null for the default
	 */
	public Color getForeground() {
		return null;
	}

	/**
	 * Sorts the filled child lists of this node and of its descendants; lists not yet filled are
	 * left alone.
	 *
	 * @param comparator order of the nodes
	 */
	@SuppressWarnings("unchecked")
	void sortChildren(final Comparator<AbstractSortableTreeTableNode> comparator) {
		// Uses the field, not getChildren, so a lazily filled child list is not forced to fill by
		// sorting. The comparator must accept every pair of children.
		Collections.sort(children, comparator);
		for (final Object child : children) {
			((AbstractSortableTreeTableNode) child).sortChildren(comparator);
		}
	}

	public Enumeration<? extends TreeTableNode> children() {
		// All navigation goes through getChildren, so a lazy subclass fills its list on first
		// access.
		return Collections.enumeration(getChildren());
	}

	public TreeTableNode getChildAt(final int childIndex) {
		return getChildren().get(childIndex);
	}

	public int getChildCount() {
		return getChildren().size();
	}

	/**
	 * @return null; the subclasses keep their parents themselves
	 */
	public TreeTableNode getParent() {
		// Code that walks up a TreeNode from here reaches null at once.
		return null;
	}

	public int getIndex(final TreeNode node) {
		return getChildren().indexOf(node);
	}

	public boolean getAllowsChildren() {
		return allowsChildren;
	}

	public void setAllowsChildren(final boolean allowsChildren) {
		this.allowsChildren = allowsChildren;
	}

	public boolean isLeaf() {
		// A node that allows children but has none is shown as a leaf. Asking may fill a lazy
		// list.
		return getChildCount() == 0;
	}

	public boolean isEditable(final int column) {
		// No column is editable, and setValueAt ignores values.
		return false;
	}

	/**
	 * Values are not set through the node.
	 */
	public void setValueAt(final Object aValue, final int column) {
	}

	public Object getUserObject() {
		return userObject;
	}

	public void setUserObject(final Object userObject) {
		this.userObject = userObject;
	}
}
