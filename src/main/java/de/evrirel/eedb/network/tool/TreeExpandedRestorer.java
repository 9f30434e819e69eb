package de.evrirel.eedb.network.tool;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * Keeps the look of a tree when its whole content is reloaded: the rows that were expanded are
 * expanded again and the remembered selection is selected again. Reloads of single nodes (as on
 * expanding a node) are left alone.
 */
public class TreeExpandedRestorer implements TreeModelListener {

	/** The remembered selection is restored by its row number. */
	public static final int SELECTION_BY_ROW = 0;

	private final JTree tree;

	private final int selectionMode;

	/** Rows expanded before the reload, ascending. */
	private final List<Integer> expandedRows = new ArrayList<Integer>();

	/** Row of the remembered selection, -1 for none. */
	private int selectedRow = -1;

	/** Set from the first event of a reload until the restore has run. */
	private boolean restorePending = false;

	/**
	 * Listens to the tree's current model; the tree must have its model already.
	 */
	public TreeExpandedRestorer(JTree tree, int selectionMode) {
		this.tree = tree;
		this.selectionMode = selectionMode;
		// Only this model is listened to; a model set on the tree later does not reach this
		// listener.
		tree.getModel().addTreeModelListener(this);
	}

	/**
	 * Remembers the selection that a reload restores.
	 */
	public void setSelection(TreePath path) {
		// getRowForPath gives -1 for a path that is not shown, and -1 means there is no selection
		// to restore.
		selectedRow = tree.getRowForPath(path);
	}

	/**
	 * Listeners added later are told first, so the tree still shows its old rows here; a reload
	 * may send several events (new root, then reload), only the first one is recorded.
	 */
	public void treeStructureChanged(TreeModelEvent e) {
		// A whole reload has a null path or a path holding only the root. Events below the root,
		// as on expanding a node, keep the tree as it is.
		if (restorePending || (e.getTreePath() != null && e.getTreePath().getPathCount() > 1)) {
			return;
		}
		expandedRows.clear();
		for (int row = 0; row < tree.getRowCount(); row++) {
			if (tree.isExpanded(row)) {
				expandedRows.add(row);
			}
		}
		restorePending = true;
		// The tree has handled the reload by then.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				restore();
			}
		});
	}

	/**
	 * Expands the rows in ascending order, so each row number means the same as before as long as
	 * the content above it is the same.
	 */
	private void restore() {
		// Cleared before expanding, so the next reload is recorded again.
		restorePending = false;
		for (int row : expandedRows) {
			// The row count is read again on each turn, since expanding a row adds rows below it.
			// A later recorded row may exist only after an earlier one was expanded.
			if (row < tree.getRowCount()) {
				tree.expandRow(row);
			}
		}
		// Any other mode leaves the selection as the reload left it. A row of -1 skips the
		// restore.
		if (selectionMode == SELECTION_BY_ROW && selectedRow >= 0 && selectedRow < tree.getRowCount()) {
			tree.setSelectionRow(selectedRow);
			tree.scrollRowToVisible(selectedRow);
		}
	}

	public void treeNodesChanged(TreeModelEvent e) {
		// nothing to be done
	}

	public void treeNodesInserted(TreeModelEvent e) {
		// nothing to be done
	}

	public void treeNodesRemoved(TreeModelEvent e) {
		// nothing to be done
	}
}
