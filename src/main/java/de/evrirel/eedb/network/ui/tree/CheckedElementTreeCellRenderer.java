/*
 * Draws tree nodes through ElementTreeCellRenderer, and for nodes whose decorator holds an
 * IVisibilityFlag it puts a check box in front of the label. The check state comes from
 * CheckedElementTree2.getCheck. The single check box instance is reused for every row and is also
 * the one the cell editor listens to. Values that are not ElementTreeNodes go to a plain
 * DefaultTreeCellRenderer.
 */
package de.evrirel.eedb.network.ui.tree;

import de.evrirel.eedb.network.businessobjects.IVisibilityFlag;
import de.evrirel.eedb.network.ui.tree.decorator.DecoratorInterface;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

public class CheckedElementTreeCellRenderer implements TreeCellRenderer {

	private final JCheckBox checkBox = new JCheckBox();
	private final FlowLayout layout = new FlowLayout();
	private final DefaultTreeCellRenderer defaultRenderer = new DefaultTreeCellRenderer();
    private final ElementTreeCellRenderer treeCellRenderer = new ElementTreeCellRenderer();
	/**
	 * Standard constructor, which prepares the layout and the check-box.
	 */
	public CheckedElementTreeCellRenderer() {
		// The layout is shared by every panel the renderer builds, and a zero vertical gap keeps
		// rows as tall as the label.
		this.layout.setVgap(0);
		this.checkBox.setName("checkBox");
	}

	/** Returns the check-box, handled by this cell renderer. */
	protected JCheckBox getCheckBox() {
		return this.checkBox;
	}

	/**
	 * {@inheritDoc}
	 */
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {

		Component result;
	    if ((value != null) && (value instanceof ElementTreeNode)) {
	        final ElementTreeNode treeNode = (ElementTreeNode) value;
	        DecoratorInterface decorator = (DecoratorInterface) treeNode.getUserObject();
	        Component component = this.treeCellRenderer.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

	        if (decorator.getUserObject() instanceof IVisibilityFlag) {
	        	IVisibilityFlag visible = (IVisibilityFlag) decorator.getPartialObject();
	            // A new panel is built on each call, but it holds the shared check box, which
	            // moves into the latest panel.
	            final JPanel panel = new JPanel();
	            panel.setName("panel");
	            panel.setLayout(this.layout);
	            panel.add(this.checkBox);
	            panel.add(component);
	            panel.setOpaque(false);

	            // The tree must be a CheckedElementTree2, and this read may seed the tree's check
	            // cache for the flag.
	            this.checkBox.setSelected(((CheckedElementTree2) tree).getCheck(treeNode, visible));
	            this.checkBox.setBackground(tree.getBackground());

	            component = panel;
	        }

	        result = component;
	    } else {
	        result = this.defaultRenderer.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
	    }

	    return result;
	}
}
