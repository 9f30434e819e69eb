package org.jdesktop.swingx.treetable;

import java.util.Comparator;

import javax.swing.tree.TreePath;

/**
 * Tree table model whose root is an {@link AbstractSortableTreeTableNode}; it can sort the rows
 * of each level by the values of a column.
 */
public abstract class SortableTreeTableModel extends AbstractTreeTableModel {

	public SortableTreeTableModel() {
		super();
	}

	/**
	 * Sets a new root and tells the listeners.
	 */
	public void setRoot(final AbstractSortableTreeTableNode pRoot) {
		root = pRoot;
		modelSupport.fireNewRoot();
	}

	/**
	 * Sorts the children of each node by the values of a column: null first, comparable values of
	 * the same class by their order, others by their text ignoring case.
	 *
	 * @param column model index of the column
	 * @param ascending false for the reverse order
	 */
	public void sort(final int column, final boolean ascending) {
		// A root that is not a sortable node leaves every level in its order and fires no event.
		if (!(root instanceof AbstractSortableTreeTableNode)) {
			return;
		}
		final Comparator<AbstractSortableTreeTableNode> cmp = new Comparator<AbstractSortableTreeTableNode>() {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			public int compare(final AbstractSortableTreeTableNode n1, final AbstractSortableTreeTableNode n2) {
				final Object v1 = getValueAt(n1, column);
				final Object v2 = getValueAt(n2, column);
				final int res;
				// Null sorts before any value and two nulls are equal; descending order therefore
				// puts nulls last.
				if (v1 == null || v2 == null) {
					res = (v1 == null) ? ((v2 == null) ? 0 : -1) : 1;
				} else if (v1 instanceof Comparable && v1.getClass() == v2.getClass()) {
					res = ((Comparable) v1).compareTo(v2);
				} else {
					// Mixed or non-comparable values fall back to their text, so "b" and "B"
					// compare as equal.
					res = v1.toString().compareToIgnoreCase(v2.toString());
				}
				return ascending ? res : -res;
			}
		};
		((AbstractSortableTreeTableNode) root).sortChildren(cmp);
		// One structure event from the root, because the children of every level may have moved.
		modelSupport.fireTreeStructureChanged(new TreePath(root));
	}
}
