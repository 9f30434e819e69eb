/*
 * Shows configurations as a tree with transfer columns per row. setTreeTableModel installs the
 * model and wires renderers by fixed column index: column 0 through NodeRenderer, columns 1 and 2
 * through CollRenderer, column 3 through one shared status renderer and editor, and column 4
 * through a button renderer. Both inner renderers look up the SBTConfigNode behind a row to choose
 * text and colour, so they depend on getNodeAtRow and on the model's node type.
 */
package de.evrirel.eedb.network.ui.sbt.panels;

import de.evrirel.eedb.network.businessobjects.sbt.PortConfigConnection;
import de.evrirel.eedb.network.ui.ElementResources;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTreeTable;

public class SBTTransferTreeTable extends JXTreeTable
{
	/**
	 * Casts every tree value to SBTConfigNode; for nodes with a configuration it replaces the
	 * default label with an icon chosen by the configuration's class and the configuration's name.
	 */
	static class NodeRenderer extends DefaultTreeCellRenderer
	{
		@Override
		public Component getTreeCellRendererComponent(JTree pTree, Object pValue, boolean pSelected, boolean pExpanded, 
				                                      boolean pLeaf, int pRow, boolean pHasFocus) 
		{
            SBTTransferTreeTableModel.SBTConfigNode node = (SBTTransferTreeTableModel.SBTConfigNode) pValue;
            Component res = super.getTreeCellRendererComponent(pTree, pValue, pSelected, pExpanded, pLeaf, pRow, pHasFocus);

			if (node.getConfig() != null) 
			{
				this.setIcon(ElementResources.getIcon(node.getConfig().getClass()));
				this.setText(node.getConfig().getName());
			}
			// Selected rows are drawn white; otherwise the node's colour separates configurations
			// that have a port connection from those that do not.
			this.setForeground(pSelected?Color.white:node.getForeground());
			
		    return res;
		}
	}
	
	class CollRenderer extends DefaultTableCellRenderer
	{
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, 
				                                       int row, int column)
		{
			Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			
			SBTTransferTreeTableModel.SBTConfigNode node = getNodeAtRow(row);
			this.setIcon(null);
			// Text is taken from the node rather than from value, and only String column values
			// replace the label, so a null value keeps the superclass's rendering.
			if (node.getValue(column) instanceof String) {
				this.setText((String)node.getValue(column));
			}
			this.setForeground(isSelected?Color.white:node.getForeground());
			
			return c;
		}
	}

	/**
	 * Column indices 1 to 3 are addressed directly, so the model must expose at least four
	 * columns; single selection is set while row and cell selection are both turned off.
	 */
	public void setTreeTableModel(SBTTransferTreeTableModel pTreeModel)
	{
		super.setTreeTableModel(pTreeModel);
		
		this.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.setRowSelectionAllowed(false);
		this.setCellSelectionEnabled(false);
		this.setRootVisible(false);
		this.setShowGrid(true, true);
		this.setHorizontalScrollEnabled(true);
		
		this.setTreeCellRenderer(new NodeRenderer());
		this.getColumnModel().getColumn(1).setCellRenderer(new CollRenderer());
		this.getColumnModel().getColumn(2).setCellRenderer(new CollRenderer());
		SBTStatusCellRenderer cellEdiRenderer = new SBTStatusCellRenderer();
		this.getColumnModel().getColumn(3).setCellRenderer(cellEdiRenderer);
		this.getColumnModel().getColumn(3).setCellEditor(cellEdiRenderer);
		// With the model's getColumnCount returning 5, column 4 receives the button renderer,
		// built with the model's factory, this table and its column index.
		if( pTreeModel.getColumnCount() > 4 )
			this.getColumnModel().getColumn(4).setCellRenderer(new SBTButtonRenderer( pTreeModel.getFactory(), this, 4));
	}
	
	@Override
	public Dimension getPreferredSize()
	{
		// Preferred size is fixed at 400 by 200 pixels whatever the tree holds; horizontal
		// scrolling is enabled for wider content.
		return new Dimension(400, 200);
	}

    /**
     * Maps a view row through its tree path to the node; a row with no path, such as one out of
     * range, gives null.
     */
    public SBTTransferTreeTableModel.SBTConfigNode getNodeAtRow(int row) 
    {
        TreePath path = getPathForRow(row);
        return (path != null) ? (SBTTransferTreeTableModel.SBTConfigNode) path.getLastPathComponent() : null;
    }
    
    /**
     * Each selected row is mapped through getNodeAtRow, so an entry can be null if a row has no
     * path.
     */
    public Collection<? extends SBTTransferTreeTableModel.SBTConfigNode> getSelectedNodes()
    {
    	Collection<SBTTransferTreeTableModel.SBTConfigNode> res = new ArrayList<>();
    	for (int row : this.getSelectedRows()) {
    		res.add(getNodeAtRow(row));
    	}
    	return res;
    }

    /**
     * Null when the row has no node or when the node's configuration matched no port connection.
     */
    public PortConfigConnection getPortConnection( int row )
    { 
    	return getNodeAtRow( row ) != null ? getNodeAtRow( row ).element : null;    	
    }
}
