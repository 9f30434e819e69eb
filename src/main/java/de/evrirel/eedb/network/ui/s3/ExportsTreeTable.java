/*
 * Shows export nodes as a sortable tree table: column 0 draws each node with its status icon and
 * text, column 5 shows dates formatted by the model, and the other columns are centered. initModel
 * sets the model, renderers, widths and grid lines, then expands every node. Widths and renderers
 * are applied again whenever the model reports a change, and refreshTree reloads the root through
 * the model and expands the tree again. Subclasses change the widths, icon, text and foreground
 * through the protected hooks.
 */
package de.evrirel.eedb.network.ui.s3;

import de.tellevo.swing.table.CenteredRenderer;
import de.tellevo.swing.table.DefaultTableWithUnchangeableColumnsCellRenderer;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.treetable.SortableJXTreeTable;

public class ExportsTreeTable extends SortableJXTreeTable
{
	/**
	 * Draws the tree column. Every value in the tree must be an AbstractExportNode, or the cast
	 * fails.
	 */
	class NodeRenderer extends DefaultTreeCellRenderer
	{
		@Override
		public Component getTreeCellRendererComponent(JTree pTree, Object pValue, boolean pSelected,
				boolean pExpanded, boolean pLeaf, int pRow, boolean pHasFocus)
		{
			final ExportTableModel.AbstractExportNode node = (ExportTableModel.AbstractExportNode)pValue;
			// The superclass call sets the selection background and border; the icon, text and
			// colour set afterwards replace its defaults.
			final JLabel res = (JLabel)super.getTreeCellRendererComponent(pTree, pValue, pSelected,
					pExpanded, pLeaf, pRow, pHasFocus);
			setIcon(getNodeIcon(node));
			setText(getNodeText(node));
			// Selected rows get white text so it stays readable on the selection background;
			// otherwise the colour comes from the overridable getForeground.
			setForeground(pSelected ? Color.white : getForeground(node));
			return res;
		}
		
		/**
		 * Every node gets the shared column foreground colour; subclasses can override this to
		 * colour nodes by their state.
		 */
		public Color getForeground(final ExportTableModel.AbstractExportNode node)
		{
			return DefaultTableWithUnchangeableColumnsCellRenderer.foreGroundColumnColor;
		}
	}
	
	/**
	 * Renderer für die Datumsspalte, zeigt das Datum zentriert an
	 */
	class DateRenderer extends DefaultTableCellRenderer
	{

		/**
		 * A Date value is turned into text by the tree model's getDateString, and any other value
		 * keeps the default text.
		 */
		@Override
		public Component getTableCellRendererComponent(JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
			final JLabel c = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			if (value instanceof Date)
			{
				c.setText(ExportsTreeTable.this
						.getTreeModel().getDateString((Date) value));
			}
			c.setHorizontalAlignment(JLabel.CENTER);
			return c;
		}
		
	}
	
	/**
	 * The model must be set first, because the column model is built from it and
	 * setColSizesAndRenderer walks those columns.
	 */
	public void initModel(ExportTableModel pTreeModel)
	{
		setTreeTableModel(pTreeModel);
	    setTreeCellRenderer(new NodeRenderer());
		setColSizesAndRenderer();
		setShowVerticalLines(true);
		expandAll();
	}
	
	private void initRenderer() 
	{
		getColumn (5).setCellRenderer (new DefaultTableCellRenderer() {

			@Override
			public Component getTableCellRendererComponent(JTable table, final Object value, final boolean isSelected,
					 final boolean hasFocus, final int row, final int column) {
				final JLabel c = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				if (value instanceof Date)
				{
					c.setText(ExportsTreeTable.this.getTreeModel().getDateString((Date) value));
				}
				return c;
			}
			
		});		
	}
	
	/**
	 * Preferred widths by column index. There must be at least as many entries as the model has
	 * columns, or setColSizesAndRenderer fails on the missing index.
	 */
	protected int[] getColSizes()
	{
		return new int[] {300, 150, 150, 170, 230, 150};
	}
	
	/**
	 * Column 0 keeps the tree renderer, column 5 gets the centered date renderer, and every other
	 * column is centered.
	 */
	private void setColSizesAndRenderer()
	{
		final int[] colSize = getColSizes();
		for (int i = 0; i < getColumnModel().getColumnCount(); i++) 
		{
			getColumnModel().getColumn(i).setPreferredWidth(colSize[i]);
			if (i != 0) 
			{
				if (i == 5)
				{
					getColumnModel().getColumn(i).setCellRenderer(new DateRenderer());
				}
				else
				{
					getColumnModel().getColumn(i).setCellRenderer(new CenteredRenderer());
				}
			}
		}
	}
	
	/**
	 * Returns null when the row has no tree path, for example an index past the last visible row.
	 */
	public ExportTableModel.AbstractExportNode getNodeAtRow(int			pRow)
	{
		final TreePath path = getPathForRow(pRow);
		return path != null ? (ExportTableModel.AbstractExportNode)path.getLastPathComponent() : null;
	}
	
	public Collection<? extends ExportTableModel.AbstractExportNode> getSelectedNodes()
	{
		final Collection<ExportTableModel.AbstractExportNode> res = new ArrayList<ExportTableModel.AbstractExportNode>();
		// Follows the order of getSelectedRows, so each node is found by its view row.
		for (final int row : getSelectedRows())
			res.add(getNodeAtRow(row));
		return res;
	}

	/**
	 * A model change can rebuild the table columns with default widths and renderers, so they are
	 * set again here. The check skips this while there are no columns yet.
	 */
	@Override
	public void tableChanged(final TableModelEvent e)
	{
		super.tableChanged(e);
		if ( getColumnModel().getColumnCount() > 0) {
			this.setColSizesAndRenderer();
		}
	}
	
	public ExportTableModel getTreeModel()
	{
		return (ExportTableModel)getTreeTableModel();
	}
	
	/**
	 * Reloading the root replaces the nodes, so the tree is expanded again to match the state
	 * after initModel.
	 */
	public void refreshTree(boolean pUpdateDBTime, boolean pShowSVAPilotTransports)
	{
		getTreeModel().refreshRootNode(pUpdateDBTime, pShowSVAPilotTransports);
		expandAll();
	}

	protected ImageIcon getNodeIcon(ExportTableModel.AbstractExportNode node)
	{
		return node.getStatusIcon();
	}
	protected String getNodeText(ExportTableModel.AbstractExportNode node)
	{
		return node.getStatusString();
	}
}
