/*
 * Renders each node of a comparison tree. The node's user object must be a DiffNode, from which
 * the shown business object is taken, and that object's HTML diff name becomes the label. Added,
 * removed and changed nodes then get their own icon and colour on top of what the base renderer
 * set.
 */
package de.evrirel.eedb.network.diff.ui;

import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.businessobjects.Differentiable;
import de.evrirel.eedb.network.diff.AddNode;
import de.evrirel.eedb.network.diff.ChangeNode;
import de.evrirel.eedb.network.diff.DiffNode;
import de.evrirel.eedb.network.diff.DiffResources;
import de.evrirel.eedb.network.diff.RemoveNode;
import de.evrirel.eedb.network.ui.general.renderer.ColorTreeCellRenderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * In einer Vergleichsansicht können die einzelnen Knoten farblich unterschieden werden.
 * Geänderte Objekte werden schwarz gefärbt, hinzugefügte Objekte grün und gelöschte Objekte rot.
 * Es werden unterschiedliche Symbole angezeigt.
 */
public class CompareTreeCellRenderer extends ColorTreeCellRenderer {

	/**
	 * Icons and colours shared by every rendered cell; they are resolved once, when the class
	 * loads.
	 */
	private static final Icon ICON_ADD = ResourceUtils.getIcon("diff.add.icon");
	private static final Icon ICON_REMOVE = ResourceUtils.getIcon("diff.remove.icon");
	private static final Icon ICON_CHANGE = ResourceUtils.getIcon("diff.change.icon");
	private static final Color COLOR_ADD = Color.GREEN.darker();
	private static final Color COLOR_REMOVE = Color.RED.darker();
	private static final Color COLOR_CHANGE = Color.BLACK;
	
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean selected, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		// The base renderer runs first so that the text, icon and colour set below replace what it
		// set.
		super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		
		// Both casts throw ClassCastException if the tree holds other node or user object types.
		final DiffNode diffNode = (DiffNode) ((DefaultMutableTreeNode) value).getUserObject();

		// Stays null for a DiffNode of any other kind, and that null is then passed to
		// getCompleteHtmlDiffName.
		Differentiable differentiable = null;
		
		if (diffNode instanceof ChangeNode) {
			final ChangeNode changeNode = (ChangeNode) diffNode;
			// A change node shows its first object.
			differentiable = changeNode.getDifferentiable1();
		} else if (diffNode instanceof AddNode) {
			final AddNode addNode = (AddNode) diffNode;
			differentiable = addNode.getDifferentiable();
		} else if (diffNode instanceof RemoveNode) {
			final RemoveNode removeNode = (RemoveNode) diffNode;
			differentiable = removeNode.getDifferentiable();
		}
		
		setText(DiffResources.getCompleteHtmlDiffName(differentiable));
		
		if (diffNode instanceof AddNode) {
			setIcon(ICON_ADD);
			setForeground(COLOR_ADD, selected);
		} else if (diffNode instanceof RemoveNode) {
			setIcon(ICON_REMOVE);
			setForeground(COLOR_REMOVE, selected);
		} else if (diffNode instanceof ChangeNode) {
			setIcon(ICON_CHANGE);
			setForeground(COLOR_CHANGE, selected);
		}
		
		return this;
	}
	
}
