/*
 * Shows modules and their ports from a topology tree table model, using custom renderers, grouped
 * column headers and double-click actions. Setting a TopoTreeTableModel installs the tree
 * renderer, the bus column renderer, the column sizes and a single mouse listener. After each
 * model change event, widths and renderers for columns 0–4 are applied again. Row nodes come from
 * the tree path of the row, and whether a node counts as active is decided by the model. A double
 * click on column 0 jumps to the element; a double click on columns 1–4 presses the enclosing
 * panel's edit button when that button is enabled.
 */
package de.evrirel.eedb.network.ui.treetable;

import de.evrirel.eedb.network.ui.common.PanelAddRemove;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.general.renderer.ElementInConfigurationListCellRenderer;
import de.evrirel.eedb.network.ui.treetable.TopoTreeTableModel.AbstractTopoNode;
import de.evrirel.eedb.network.ui.treetable.TopoTreeTableModel.PortNode;
import de.evrirel.eedb.network.ui.treetable.TopoTreeTableModel.TModNode;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.swing.table.BooleanRenderer;
import de.tellevo.swing.table.CenteredRenderer;
import de.tellevo.swing.table.ColumnGroup;
import de.tellevo.swing.table.DefaultTableWithUnchangeableColumnsCellRenderer;
import de.tellevo.swing.table.GroupableTableHeader;
import de.tellevo.swing.table.GroupableTableHeaderUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.treetable.SortableJXTreeTable;
import org.jdesktop.swingx.treetable.TreeTableModel;

/**
 * Displays the Tree of Modules and its ModulePorts. 
 */
public class TopoTreeTable extends SortableJXTreeTable {
	
	/**
	 * Created by createDefaultTableHeader and installed again by updateHeaderGroups.
	 */
	private GroupableTableHeader groupableTableHeader;
	
	private MouseAdapter mouseAdapter = new MouseAdapter() {
		public void mouseClicked(MouseEvent pMouseEvent) {
			// Only double clicks are handled; single clicks fall through to normal selection.
			if(pMouseEvent.getClickCount() != 2)
	            return;
			doDoubleClick(pMouseEvent);
		}
	};

	class NodeRenderer extends DefaultTreeCellRenderer {
		public Component getTreeCellRendererComponent(JTree pTree, Object pValue, boolean pSelected, boolean pExpanded, boolean pLeaf, int pRow, boolean pHasFocus) {
			// Assumes every tree value is an AbstractTopoNode.
			AbstractTopoNode<?> node = (AbstractTopoNode<?>) pValue;
			Component res = super.getTreeCellRendererComponent(pTree, pValue, pSelected, pExpanded, pLeaf, pRow, pHasFocus);
			this.setIcon(node.getIcon());
			this.setText(node.getText());
	        // Selected rows are drawn in white; other rows take the node's own foreground.
	        setForeground(pSelected ? Color.white : node.getForeground());
	        return res;
		}
		
		public Color getForeground(AbstractTopoNode<?> node) {
			// Active nodes use the table's normal column colour; inactive ones use the colour for
			// elements that are not in the configuration.
			if (TopoTreeTable.this.isActive(node))
	            return DefaultTableWithUnchangeableColumnsCellRenderer.foreGroundColumnColor;
	        else
	            return ElementInConfigurationListCellRenderer.COLOR_NOT_IN_CONFIGURATION;
		}		
	}
	
	class ConnectedBussesRenderer extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			Component res = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// ModulePort, Module or other
			AbstractTopoNode<?> node = getNodeAtRow(row);
			// Only column 1 is rewritten: the icon is cleared, and the text becomes the node's
			// buses sorted and comma-separated, or empty when the node is inactive.
			if (column == 1) {
				this.setIcon(null);
				this.setText(TopoTreeTable.this.isActive(node) ? 
						CollectionsOps.sortedCommaSeparatedList(node.getBusses()) : "");
			}
			return res;
		}
	}

	class UsedInExportRenderer extends BooleanRenderer {
		private final JLabel EMPTY_LABEL = new JLabel();
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			Component res = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// generate empty label when used in export instead of checkbox
			if((column == 4) && !(getNodeAtRow(row) instanceof TModNode))
				return EMPTY_LABEL;
			if((column == 2) && getNodeAtRow(row) instanceof PortNode)
				return EMPTY_LABEL;
			return res;
		}
	}

	public TopoTreeTable(TopoTreeTableModel model) {
		super(model);
		getTableHeader().setUI(new GroupableTableHeaderUI());
	}
	
	/**
	 * The group covers firstColumn through lastColumn; createHeaderGroups passes 2, 2 for a single
	 * column. The cast needs the header created by createDefaultTableHeader.
	 */
	public void addHeaderGroup(String name, int firstColumn, int lastColumn) {
		ColumnGroup g_name = new ColumnGroup(name);
		g_name.add(this, firstColumn, lastColumn);
		GroupableTableHeader header = (GroupableTableHeader) getTableHeader();
		header.addColumnGroup(g_name);
	}

	
    /**
     * Makes the table's own header creation produce the groupable header and keeps a reference to
     * it for updateHeaderGroups.
     */
    protected JTableHeader createDefaultTableHeader() {
    	groupableTableHeader = new GroupableTableHeader(columnModel);
    	groupableTableHeader.setUI(new GroupableTableHeaderUI());
    	groupableTableHeader.setName("groupableTableHeader");
        return groupableTableHeader;
    }

	public void setTreeTableModel(TreeTableModel pTreeModel) {
		super.setTreeTableModel(pTreeModel);
		// The setup runs only for a TopoTreeTableModel and assumes that columns 1 to 4 exist.
		if(pTreeModel instanceof TopoTreeTableModel) {
			this.setTreeCellRenderer(new NodeRenderer());
			this.getColumnModel().getColumn(1).setCellRenderer(new ConnectedBussesRenderer());
			this.getColumnModel().getColumn(2).sizeWidthToFit();
			this.getColumnModel().getColumn(3).sizeWidthToFit();
			this.getColumnModel().getColumn(3).setCellRenderer(new CenteredRenderer());
			this.getColumnModel().getColumn(4).sizeWidthToFit();
	        this.setColumnMargin(7);
	        this.setShowVerticalLines(true);
			// add mouse listener
			this.removeMouseListener(mouseAdapter);
			this.addMouseListener(mouseAdapter);

		}
	}
	
	public AbstractTopoNode<?> getNodeAtRow(int row) {
		TreePath path = getPathForRow(row);
		// Returns null for rows with no tree path, such as the -1 that rowAtPoint gives below the
		// last row.
		return path != null ? (AbstractTopoNode<?>)path.getLastPathComponent() : null;
	}
	
	/**
	 * Returns one node per selected row, in row order, as a new list on each call.
	 */
	public Collection<? extends AbstractTopoNode<?>> getSelectedNodes() {
		Collection<AbstractTopoNode<?>> res = new ArrayList<AbstractTopoNode<?>>();
		for(int row : getSelectedRows())
			res.add(getNodeAtRow(row));
		return res;
	}
	
	private boolean isActive(AbstractTopoNode<?> node) {
		return ((TopoTreeTableModel)getTreeTableModel()).isActive(node);
	}
	
    public void tableChanged(TableModelEvent e) {
    	// A structure change can rebuild the table's columns and drop their renderers, so widths
    	// and renderers are set again after every event.
    	super.tableChanged(e);
    	if(getColumnModel().getColumnCount() >= 2) {
        	getColumnModel().getColumn(0).setPreferredWidth(200);
        	getColumnModel().getColumn(1).setPreferredWidth(150);
        	getColumnModel().getColumn(2).setCellRenderer(new UsedInExportRenderer());
        	getColumnModel().getColumn(3).setCellRenderer(new CenteredRenderer());
        	getColumnModel().getColumn(4).setCellRenderer(new UsedInExportRenderer());
    	}
    }
    
    /**
     * Walks up the Swing parent chain to the nearest PanelAddRemove, or returns null if there is
     * none.
     */
    private PanelAddRemove getParentPanel() {
    	Component p = getParent();
    	while(p != null) {
    		if(p instanceof PanelAddRemove)
    			return (PanelAddRemove)p;
    		else
    			p = p.getParent();
    	}
    	return null;
    }
    
    public void createHeaderGroups() {
    	// Column 2 gets a group of its own, and columns 3 and 4 share one.
    	addHeaderGroup("K-Matrix Export", 2, 2);
    	addHeaderGroup("Gateway-Matrix Export", 3, 4);
    }
    
    public void updateHeaderGroups() {
    	// Runs later on the event thread. It reinstalls the stored header, adds the groups and
    	// fires a data change, so tableChanged reapplies the renderers.
    	SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				setTableHeader(groupableTableHeader);
		    	createHeaderGroups();
		    	((AbstractTableModel)getModel()).fireTableDataChanged();
			}
		});
    }
	
	private void doDoubleClick(MouseEvent pMouseEvent) {
		int row = rowAtPoint(pMouseEvent.getPoint());
		AbstractTopoNode<?> node = getNodeAtRow(row);
		if(node == null) 
			return;
		int column = columnAtPoint(pMouseEvent.getPoint());
		switch(column) {
		case 0:
			// jump to element in tree
			UIController.getUIController().jumpToElement(node.getElement(), true);
			break;
		case 1:
		case 2:
		case 3:
		case 4:
			// open edit configurable dialog
			PanelAddRemove panel = getParentPanel();
			if(panel != null && panel.getAdditionalButton() != null && panel.getAdditionalButton().isEnabled())
				panel.getAdditionalButton().doClick();
			break;
		}
	}
}
