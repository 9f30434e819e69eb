/*
 * Shows InfoTreeModel nodes in a Swing tree, greys out nodes that are not in the current
 * configuration, lets only selectable object nodes be selected, and turns the selection into
 * AbstractInfo objects. The inner renderer draws each node with its own icon, name and font. The
 * inner selection model drops any path whose last node is not selectable. Collapsing a branch
 * clears the selected paths below it. Filter, config-mode and tree-structure-mode changes are
 * passed on to the model. The two mode listeners cast without checking, so the model must be an
 * InfoTreeModel before either is called.
 */
package de.evrirel.eedb.network.ui.infotree;

import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.ui.ConfigMode;
import de.evrirel.eedb.network.ui.IConfigModeListener;
import de.evrirel.eedb.network.ui.common.ITreeStructureModeListener;
import de.evrirel.eedb.network.ui.common.StructureFilterPanel;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.general.renderer.ElementInConfigurationListCellRenderer;
import de.tellevo.swing.table.DefaultTableWithUnchangeableColumnsCellRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

public class InfoTree extends JTree implements IConfigModeListener, ITreeStructureModeListener {

	////////////////////////////////////////////////////////////////////
	
	static class InfoTreeRenderer extends DefaultTreeCellRenderer {

		////////////////////////////////////////////////////////////////////
		
		private static final Color COLOR_IN_CONFIGURATION     = UIManager.getColor("List.foreground");
		/**
		 * Both colours are static finals, so they are read from UIManager once, when the class is
		 * loaded.
		 */
		private static final Color COLOR_NOT_IN_CONFIGURATION = UIManager.getColor("Label.disabledForeground");

		////////////////////////////////////////////////////////////////////
		
		// True if the look and feel draws selected list entries with a foreground colour of its own;
		// the selection foreground is then left untouched for selected nodes.

		private static final boolean IS_SELECTION_FG_COLOR_INVERTED = !UIManager.getColor("List.selectionForeground").equals(UIManager.getColor("List.foreground"));

		////////////////////////////////////////////////////////////////////
		
		/**
		 * @see javax.swing.tree.DefaultTreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree, java.lang.Object, boolean, boolean, boolean, int, boolean)
		 */
		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			// The super call sets the default colours, text and icon, and every other value keeps
			// that rendering. Object nodes have these settings replaced below.
			Component cmp = super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
			if (value instanceof InfoTreeModel.ObjectNode<?>) {
				InfoTreeModel.ObjectNode<?> node = (InfoTreeModel.ObjectNode<?>)value; 
				
				// Membership is checked against UIController's configuration each time a cell is
				// painted, so a repaint picks up configuration changes.
				if (node.isInConfiguration(UIController.getConfiguration())) {
					// This goes through the two-argument helper, so a selected node can keep the
					// look and feel's own selection foreground.
					setForeground(COLOR_IN_CONFIGURATION, selected);
				} else {
					setForeground(COLOR_NOT_IN_CONFIGURATION, selected);
				}
				
				// These replace the icon and the toString-based text that the super call set.
				setIcon(node.icon());
				setText(node.name());
				setFont(node.font());
			}
			return cmp;
		}

		////////////////////////////////////////////////////////////////////

		private Color getForeground(InfoTreeModel.ObjectNode<?> node) {
			// Colour is chosen by isVisibleToConfig, not by membership in a configuration.
			if (node.isVisibleToConfig()) {
				return DefaultTableWithUnchangeableColumnsCellRenderer.foreGroundColumnColor; 
			} else {
				return ElementInConfigurationListCellRenderer.COLOR_NOT_IN_CONFIGURATION;
			}
		}

		////////////////////////////////////////////////////////////////////

		private void setForeground(Color fg, boolean isSelected) {
			// Example: when selected is true and the selection colour is inverted, nothing is set.
			// When selected is false, fg is always applied.
			if (!isSelected || !IS_SELECTION_FG_COLOR_INVERTED) {
				setForeground(fg);
			}
		}
	}
	
	////////////////////////////////////////////////////////////////////
	
	static class InfoTreeSelectionModel extends DefaultTreeSelectionModel {

		////////////////////////////////////////////////////////////////////
		
		@Override
		public void setSelectionPaths(TreePath[] paths) {
			// A null array clears the selection through the superclass.
			if (paths == null) {
				super.setSelectionPaths(null);
				return;
			}
			List<TreePath> res = new ArrayList<>();
			for (TreePath path : paths) {
				// Paths that do not end in a selectable ObjectNode are skipped. If every path is
				// skipped, an empty array reaches super and the selection ends up empty.
				if ((path.getLastPathComponent() instanceof InfoTreeModel.ObjectNode<?>)
				    && ((InfoTreeModel.ObjectNode<?>)path.getLastPathComponent()).isSelectable()) {
					res.add(path);
				}
			}
			super.setSelectionPaths(res.toArray(new TreePath[0]));
		}
		
	}
	
	////////////////////////////////////////////////////////////////////
	
	public InfoTree() {
		// The root is hidden, and root handles are shown so that its top-level children can still
		// be expanded.
		setRootVisible(false);
		setShowsRootHandles(true);
		setCellRenderer(new InfoTreeRenderer());
		setSelectionModel(new InfoTreeSelectionModel());
		addTreeWillExpandListener(new TreeWillExpandListener() {
			@Override
			public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
			}
			@Override
            public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
				// Passing false removes the selected paths below the collapsing path while keeping
				// that path itself.
				removeDescendantSelectedPaths(event.getPath(), false);	
			}
		});
		// Any non-null text registers the tree with the tooltip manager. The text actually shown
		// comes from getToolTipText(MouseEvent).
		setToolTipText("aber hallo");
	}

	////////////////////////////////////////////////////////////////////

	public AbstractInfo getInfo(TreePath path) {
		// Object nodes get a new info from createInfo on every call. Any other node gives null.
		if (path.getLastPathComponent() instanceof InfoTreeModel.ObjectNode<?>) {
			InfoTreeModel.ObjectNode<?> node = (InfoTreeModel.ObjectNode<?>)path.getLastPathComponent(); 
			return node.createInfo();
		}
		return null;
	}

	////////////////////////////////////////////////////////////////////

	@Override
    public String getToolTipText(MouseEvent event) {
        if(event != null) {
            Point p = event.getPoint();
            // Over empty space this returns -1, getPathForRow then gives null, and the null check
            // below ends with no tooltip.
            int selRow = getRowForLocation(p.x, p.y);
            TreePath path = getPathForRow(selRow);
            if (path != null && path.getLastPathComponent() instanceof InfoTreeModel.ObjectNode<?>) {
				InfoTreeModel.ObjectNode<?> node = (InfoTreeModel.ObjectNode<?>)path.getLastPathComponent(); 
                return node.dec.getToolTipText();
            }
        }
        
        return null;
    }

	////////////////////////////////////////////////////////////////////
	
	public List<AbstractInfo> getSelectedInfos() {
		// The list is never null. It is empty when nothing is selected, and it skips paths for
		// which getInfo gives null.
		List<AbstractInfo> res = new ArrayList<>();
		TreePath[] paths = getSelectionPaths();
		if (paths != null) {
			for (TreePath path : paths) {
				AbstractInfo info = getInfo(path);
				if (info != null) {
					res.add(info);
				}
			}
		}
		return res;
	}

	////////////////////////////////////////////////////////////////////

	public void setFilter(String filter) {
		// For any other model type the filter is ignored without an error.
		if (getModel() instanceof InfoTreeModel) {
			((InfoTreeModel)getModel()).setFilter(filter);
		}
	}

	////////////////////////////////////////////////////////////////////

	@Override
	public void configModeChanged(ConfigMode configMode) {
		((InfoTreeModel)getModel()).configModeChanged(configMode);
	}

	////////////////////////////////////////////////////////////////////

	@Override
	public void treeStructureModeChanged(StructureFilterPanel.TreeStructureMode mode) {
		((InfoTreeModel)getModel()).treeStructureModeChanged(mode);
	}

	////////////////////////////////////////////////////////////////////

}
