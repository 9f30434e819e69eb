/*
 * Shows a reference export schedule as a sortable tree table. The tree column draws each filter
 * node with its icon and export type text. Every other column gets a centred renderer, which in
 * column 3 adds a status icon and a tooltip. initModel must run first: it sets the
 * ReferenceExportTableModel that the renderer casts to, installs the renderers and sizes the
 * columns. Each model change sets the renderers and widths again. The icons are chosen by matching
 * the start of the status text against the constants of ReferenceExportTableModel, so changing
 * those texts changes which icon appears.
 */
package de.evrirel.eedb.network.ui.s3.panels;

import com.swtdesigner.SwingResourceManager;

import de.evrirel.eedb.network.businessobjects.s3.ExportReferenceStatus;
import de.evrirel.eedb.network.businessobjects.s3.ReferenceExportJob;
import de.evrirel.eedb.network.exchange.filter.MissingDataException;
import de.evrirel.eedb.network.ui.s3.panels.ExportScheduleTableModel.FilterNode;
import de.tellevo.swing.table.DefaultTableWithUnchangeableColumnsCellRenderer;
import de.tellevo.swing.table.TableHelper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.TableModelEvent;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import org.apache.xmlbeans.XmlException;
import org.jdesktop.swingx.treetable.SortableJXTreeTable;

public class ReferenceExportTreeTable extends SortableJXTreeTable {

	/**
	 * Renders the tree column. Category and invalid nodes are drawn in bold. Invalid nodes are red
	 * unless the row is selected, and selected rows are white.
	 */
	static class NodeRenderer extends DefaultTreeCellRenderer {
		Font myFont;

		@Override
		public Component getTreeCellRendererComponent(final JTree pTree, final Object pValue,
				final boolean pSelected, final boolean pExpanded, final boolean pLeaf, final int pRow,
				final boolean pHasFocus) {
			((BasicTreeUI)pTree.getUI()).setRightChildIndent(10);
			FilterNode node = (FilterNode)pValue;
			final JLabel res = (JLabel) super.getTreeCellRendererComponent(pTree, pValue, pSelected, pExpanded, pLeaf, pRow,
					pHasFocus);
			// The first font seen is kept as the base, so later bold fonts are always derived from
			// the plain font and never from an earlier bold one.
			if (myFont == null) {
				myFont = super.getFont();
			}
			setIcon(node.getIcon());
			setText(node.getExportType());
			if (node.isCategoryNode() || node.isInvalid() ) {
				setFont(myFont.deriveFont(Font.BOLD));
			}
			else {
				setFont(myFont);
			}
			setForeground(pSelected ? Color.white : node.isInvalid() ? Color.red
					: DefaultTableWithUnchangeableColumnsCellRenderer.foreGroundColumnColor);
			return res;

		}

	}

	class CenteredRenderer extends DefaultTableCellRenderer {

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int col) {
			Component res = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
			setHorizontalAlignment(CENTER);
			// Only the status column carries an icon; the renderer component is reused, so other
			// columns must clear it.
			setIcon(col == 3 ? getStatusIcon((String) value) : null);
			FilterNode node = getNodeAtRow(row);
			// Invalid nodes get a bold column 2.
			if (node != null && node.isInvalid() && col == 2) {
				setFont(getFont().deriveFont(Font.BOLD));
			}
			// For valid filter nodes the status tooltip shows when the last reference or test
			// export was created, falling back to the cell text when no such date applies.
			if (col == 3 && node != null && !node.isInvalid() && node.getFilter() != null) {
				ReferenceExportTableModel model = ((ReferenceExportTableModel) getTreeTableModel());
				ReferenceExportJob job = model.getJob(node.getFilter());
				String lastCreated = getLastCreatedValue(job, model.getDiffStatus(node));
				setToolTipText(lastCreated != null ? lastCreated : getText());
			}
			else {
				setToolTipText(getText());
			}
			return res;
		}

		private String getLastCreatedValue(ReferenceExportJob job, ExportReferenceStatus status) {
			if (status == null) {
				return null;
			}
			switch (status) {
			case REF_OK:
				// Needs a job, which holds whenever status is non-null because getDiffStatus only
				// returns a status for an existing job.
				return ReferenceExportTableModel.DIFF_STATUS_REF_OK + " (" + DF.format(job.getStartDate()) + ")";
			case TEST_DIFF:
			// For both test outcomes the tooltip shows the test export date, so a Differenzen cell
			// gets a tooltip that names the test export as created.
			case TEST_OK:
				return ReferenceExportTableModel.DIFF_STATUS_TEST_OK + " ("  + DF.format(job.getTestExportDate()) + ")";
			default: return null;
			}
		}

		/**
		 * Prefix matching lets texts with an appended date, such as the reference OK text, still
		 * find their icon.
		 */
		private ImageIcon getStatusIcon(String valueStr) {
			if (valueStr == null) {
				return null;
			}
			if (valueStr.startsWith(ReferenceExportTableModel.DIFF_STATUS_NEW)) {
				return ICON_NEW;
			}
			else if (valueStr.startsWith(ReferenceExportTableModel.DIFF_STATUS_WORKING)) {
				return ICON_WORKING;
			}
			else if (valueStr.startsWith(ReferenceExportTableModel.DIFF_STATUS_REF_ERROR) ||
					valueStr.startsWith(ReferenceExportTableModel.DIFF_STATUS_TEST_ERROR)) {
				return ICON_REF_ERROR;
			}
			else if (valueStr.startsWith(ReferenceExportTableModel.DIFF_STATUS_REF_OK)) {
				return ICON_REF_OK;
			}
			else if (valueStr.startsWith(ReferenceExportTableModel.DIFF_STATUS_DIFFERENZEN)) {
				return ICON_DIFF;
			}
			else if (valueStr.startsWith(ReferenceExportTableModel.DIFF_STATUS_OK)) {
				return ICON_OK;
			}
			else if (valueStr.indexOf("geplant") != -1) {
				return ICON_SCHEDULED;
			}
			else {
				return null;
			}
		}

	}

	private static final ImageIcon ICON_NEW = SwingResourceManager.getIcon(ReferenceExportTreeTable.class, "/Icons/ref_exp_status_new.png");
	private static final ImageIcon ICON_WORKING = SwingResourceManager.getIcon(ReferenceExportTreeTable.class, "/Icons/exportStatusRunning.png");
	private static final ImageIcon ICON_REF_ERROR = SwingResourceManager.getIcon(ReferenceExportTreeTable.class, "/Icons/ref_exp_status_error.png");
	private static final ImageIcon ICON_REF_OK = SwingResourceManager.getIcon(ReferenceExportTreeTable.class, "/Icons/ref_exp_status_reference.png");
	private static final ImageIcon ICON_DIFF = SwingResourceManager.getIcon(ReferenceExportTreeTable.class, "/Icons/ref_exp-status_diff.png");
	private static final ImageIcon ICON_OK = SwingResourceManager.getIcon(ReferenceExportTreeTable.class, "/Icons/ref_exp_status_OK.png");
	private static final ImageIcon ICON_SCHEDULED = SwingResourceManager.getIcon(ReferenceExportTreeTable.class, "/Icons/ref_exp_status_scheduled.png");

	/**
	 * A single German medium date format is shared by all tooltips.
	 */
	private static final DateFormat DF = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.GERMANY);

	public void initModel(ReferenceExportTableModel pTreeModel) {
		setTreeTableModel(pTreeModel);
		setTreeCellRenderer(new NodeRenderer());
		setColSizes();
		setShowVerticalLines(true);
		// Opens every node after the model is set.
		expandAll();
	}

	protected int[] getColumnSizes() {
		int[] colSizes = new int[getColumnCount()];
		for (int i = 0; i < colSizes.length; i++) {
			// The tree column is sized with 50 as the third argument and the other columns with
			// 30.
			colSizes[i] = TableHelper.computeMaxColumnSize(this, i, i == 0 ? 50 : 30);
		}
		return colSizes;
	}

	private void setColSizes() {
		int[] colSize = getColumnSizes();
		for (int i = 0; i < colSize.length; i++) {
			if (i != 0) {
				// Column 0 keeps the tree renderer installed in initModel.
				getColumnModel().getColumn(i).setCellRenderer(new CenteredRenderer());
			}
			getColumnModel().getColumn(i).setPreferredWidth(colSize[i]);
		}
	}

	public FilterNode getNodeAtRow(final int row) {
		TreePath path = getPathForRow(row);
		// Rows without a tree path give null.
		return path != null ? (FilterNode)path.getLastPathComponent() : null;
	}
	
	public Collection<? extends FilterNode> getSelectedNodes() {
		Collection<FilterNode> res = new ArrayList<FilterNode>();
		for (int row: getSelectedRows()) {
			res.add(getNodeAtRow(row));
		}
		return res;
	}
	
	public Collection<? extends FilterNode> getAllNodes() {
		Collection<FilterNode> res = new ArrayList<FilterNode>();
		for (int i = 0; i < getRowCount(); i++) {
			res.add(getNodeAtRow(i));
		}
		return res;
	}

	@Override
	public void tableChanged(TableModelEvent e) {
		super.tableChanged(e);
		// Skipped while the column model has no columns, since there would be nothing to size.
		if (getColumnModel().getColumnCount() > 0) {
			setColSizes();
		}
	}
	
	public void refreshTree() throws XmlException, MissingDataException {
		// Only models of this type can rebuild their root node; the tree is expanded again in
		// either case.
		if (getTreeTableModel() instanceof ExportScheduleTableModel) {
			((ExportScheduleTableModel) getTreeTableModel()).refreshRootNode();
		}
		expandAll();
	}

}
