/*
 * Shows export filter nodes as a sortable tree table whose first column is the tree and whose
 * other columns hold node details. initModel installs an ExportScheduleTableModel, sets
 * NodeRenderer for the tree column and CenteredRenderer for the other columns, sizes the columns
 * and expands every row. NodeRenderer styles each tree label by node state, and CenteredRenderer
 * swaps column 1 of an invalid row for an error panel whose tooltip carries the node's error text.
 * tableChanged reapplies renderers and widths after each model event, and refreshTree rebuilds the
 * model's root before expanding again.
 */
package de.evrirel.eedb.network.ui.s3.panels;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.exchange.filter.MissingDataException;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.tellevo.swing.table.DefaultTableWithUnchangeableColumnsCellRenderer;
import de.tellevo.swing.table.TableHelper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.TableModelEvent;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import org.apache.xmlbeans.XmlException;
import org.jdesktop.swingx.treetable.SortableJXTreeTable;

/**
 * Einbindung eines Baums in die JXTreeTable 
 * für die Ausleitung von Übertragungsobjekten
 */
public class ExportScheduleTreeTable extends SortableJXTreeTable {
	
	//Selbstdefinierter Node-Renderer: Kategorie- und ungültige Knoten werden fett, ungültige rot dargestellt
	static class NodeRenderer extends DefaultTreeCellRenderer {
		/**
		 * Called for every visible tree cell, so the child indent is set again on each paint
		 * rather than once.
		 */
		@Override
		public Component getTreeCellRendererComponent(JTree pTree, Object pValue, boolean pSelected, boolean pExpanded, boolean pLeaf, int pRow, boolean pHasFocus)  {
			((BasicTreeUI)pTree.getUI()).setRightChildIndent(10);
			// Every node in this tree is assumed to be a FilterNode; any other node type throws
			// ClassCastException here.
			ExportScheduleTableModel.FilterNode node = (ExportScheduleTableModel.FilterNode)pValue;
			// DefaultTreeCellRenderer returns the renderer itself, so res is this label and the
			// setters below change what is returned.
			JLabel res = (JLabel) super.getTreeCellRendererComponent(pTree, pValue, pSelected, pExpanded, pLeaf, pRow, pHasFocus);
			// Keeps the first font seen as the base, so the plain and bold variants come from the
			// same font and not from whatever the previous call left set.
			if(myFont == null)
				myFont = super.getFont();
							
			// Icon and text from the node overwrite what the superclass set, so the label shows
			// the export type.
			setIcon(node.getIcon());
			setText(node.getExportType());
			
			if(node.isCategoryNode() || node.isInvalid())
				setFont(myFont.deriveFont(Font.BOLD));
			else
				setFont(myFont);
			
			// Selection wins over validity: a selected invalid node is white, an unselected one
			// red, all others use the shared column colour.
			setForeground(pSelected 
					? Color.white
					: node.isInvalid() ? Color.red : DefaultTableWithUnchangeableColumnsCellRenderer.foreGroundColumnColor);
			
			return res;
		}	
		
		/**
		 * Base font, filled lazily on the first render call.
		 */
		Font myFont;
	}
	
	/**
	 * Inner, not static, because it needs getNodeAtRow of the enclosing table.
	 */
	class CenteredRenderer extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent(JTable table,  Object value, boolean isSelected, boolean hasFocus, int row, int col) {
			//bis hier hin gleiches Verhalten wie beim Standard-Renderer.
			JLabel c = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
			//holt die jeweilige Zeile auf dem Tree
			ExportScheduleTableModel.FilterNode node = getNodeAtRow(row);
			// row is the view row, so the node matches what is displayed even after sorting or
			// collapsing.
			if(node != null && node.isInvalid()) {
				// Column 1 of an invalid row shows the error button instead of the value; the
				// other columns only turn bold.
				if(col==1){
					//damit soll der Tooltip mit dem ErrorString anzeigt werden
					JPanel p = getErrorInfoPanel();
					p.setToolTipText(node.getErrorInfoString());
					return p;
				}
				else
					setFont(c.getFont().deriveFont(Font.BOLD));
			}
			//Spalte 3 linksbündig, alle übrigen Spalten zentriert
			c.setHorizontalAlignment((col==3) ? JLabel.LEFT : JLabel.CENTER);
			// Tooltips over 500 characters go into a 500-pixel-wide HTML paragraph so they wrap;
			// for example a 600-character value becomes a multi-line tooltip.
			c.setToolTipText(getText().length()>500 ? "<html><p width=\"500\">"+getText()+"</p></html>" : getText());
			return c;
		}
		/*
		 * Fehlerinfo Panel bei invaliden Einträgen in der Baumtabelle
		 */
		JPanel panel;
		/**
		 * Built once per renderer and then reused; a new CenteredRenderer gets its own panel.
		 */
		private JPanel getErrorInfoPanel(){
			if(panel == null){
				// Gesamtes Panel
				panel = new JPanel(new FormLayout(
					new ColumnSpec[] {
						ColumnSpec.decode("fill:pref:grow(1.0)")
					},
					new RowSpec[] {
						RowSpec.decode("14px")
					}));
				panel.setBorder(
					BorderFactory.createEmptyBorder(1, 1, 1, 1));
				panel.setName("Panel");
				panel.setBackground(Color.white);
				
				// Button zur Infoanzeige
				JButton button = new JButton("Fehlerinfo");
				button.setForeground(Color.red);
				button.setName("button");
				button.setFont(button.getFont().deriveFont(Font.BOLD));
				
				panel.add(button, new CellConstraints(1, 1));
			}
			return panel;
		}
	}
	
	/**
	 * The model must be set first so the columns exist before setColSizes reads getColumnCount.
	 */
	public void initModel(ExportScheduleTableModel pTreeModel) {
		setTreeTableModel(pTreeModel);
		setTreeCellRenderer(new NodeRenderer());
    	setColSizes();
    	setShowVerticalLines(true);
    	expandAll();
	}
	
	/**
	 * Each width is the computed content size, passing 50 for the tree column and 30 for the
	 * others, capped at the detail pane's visible width minus 30; with a 400-pixel pane a
	 * 500-pixel column gets 370.
	 */
	protected int[] getColumnSizes() {
    	int[] colSizes = new int[getColumnCount()];
    	int maxWidth = MainController.getInstance().getMainPage().getDetailPanel().getDetailTabbedPane().getVisibleRect().width;
    	for (int i = 0; i<colSizes.length;i++) {
    		colSizes[i] = Math.min(maxWidth-30, TableHelper.computeMaxColumnSize(this, i, i == 0 ? 50 : 30));
    	}
    	return colSizes;
    }
	
	/**
	 * Runs on every table change, so fresh CenteredRenderers replace those of the previous call.
	 */
	private void setColSizes() {
		int[] colSize = getColumnSizes();
		for (int i = 0; i<colSize.length;i++) {
			if (i!=0) //Erste Spalte (Name) nicht verändern
				getColumnModel().getColumn(i).setCellRenderer(new CenteredRenderer());
			getColumnModel().getColumn(i).setPreferredWidth(colSize[i]);
		}
	}
	
	/**
	 * Returns null when the row has no tree path, such as an index past the last visible row.
	 */
	public ExportScheduleTableModel.FilterNode getNodeAtRow(int row) {
		TreePath path = getPathForRow(row);
		return path != null ? (ExportScheduleTableModel.FilterNode) path.getLastPathComponent() : null;
	}
	
	/**
	 * Order follows getSelectedRows, that is, ascending view rows.
	 */
	public Collection<? extends ExportScheduleTableModel.FilterNode> getSelectedNodes() {
		Collection<ExportScheduleTableModel.FilterNode> res = new ArrayList<ExportScheduleTableModel.FilterNode>();
		for (int row : getSelectedRows()) {
			res.add(getNodeAtRow(row));
		}
		return res; 
	}
	
	/**
	 * (non-Javadoc)
	 * @see javax.swing.table.TableModelListener#tableChanged(javax.swing.event.TableModelEvent)
	 */
    @Override
    public void tableChanged(TableModelEvent e) {
    	// The superclass update may rebuild the columns, which drops the renderers and widths;
    	// they are applied again afterwards.
    	super.tableChanged(e);
    	if (getColumnModel().getColumnCount()>0) //Spaltengrößen nur setzen, wenn Spalten vorhanden sind
    		setColSizes();
    }
    
	/**
	 * Only an ExportScheduleTableModel is refreshed; if refreshRootNode throws, expandAll is
	 * skipped and the exception reaches the caller.
	 */
	public void refreshTree() throws XmlException, MissingDataException {
		if (getTreeTableModel() instanceof ExportScheduleTableModel)
			((ExportScheduleTableModel) getTreeTableModel()).refreshRootNode();
		expandAll();
	}
}
