package de.evrirel.eedb.network.ui.tree;

import de.evrirel.eedb.network.ui.tree.decorator.DecoratorInterface;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Shows the nodes of an element tree with the text, icon, font, colour and tooltip of their
 * decorator. Other nodes, such as the searching placeholder, keep the default rendering.
 */
public class ElementTreeCellRenderer extends DefaultTreeCellRenderer {

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {
        // The super call sets the default text, icons and selection colours, which the decorator
        // then overrides.
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        // The renderer is reused for every row, so the previous node's tooltip is cleared first.
        // Nodes without a decorator then show none.
        setToolTipText(null);
        if (value instanceof ExplorerTreeNode) {
            final DecoratorInterface decorator = ((ExplorerTreeNode) value).getDecorator();
            if (decorator != null) {
                // The text comes from the decorator, not from the node's toString.
                setText(decorator.getText());
                final Icon icon = decorator.getIcon();
                // Without an own icon the node keeps the default folder or leaf icon.
                if (icon != null) {
                    setIcon(icon);
                }
                final Font font = decorator.getFont();
                // The renderer is shared by all rows, so a row without an own font gets the tree's.
                setFont((font != null) ? font : tree.getFont());
                final Color color = decorator.getForeground();
                // A selected node keeps the selection colour so it stays readable.
                if (!sel && (color != null)) {
                    setForeground(color);
                }
                // A null tooltip from the decorator leaves the node without one.
                setToolTipText(decorator.getToolTipText());
            }
        }
        return this;
    }
}
