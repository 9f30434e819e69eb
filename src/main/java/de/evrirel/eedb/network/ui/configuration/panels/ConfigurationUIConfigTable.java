/*
 * Panel that shows a Configuration's gateway configuration table inside a FormLayout with a
 * caption separator and an add/remove panel. setModel casts the passed object to Configuration,
 * installs a GatewayConfigTableModelUI built with the panel's factory, then runs initTable for
 * renderers, widths and the diagnosis protocol editor. Because initTable addresses column 8
 * directly, the installed model needs at least nine columns. Child components are created lazily,
 * so the table, both button listeners and setModel all share one table instance. The add button
 * recalculates every entry in a progress dialog and replaces all rows, while the remove button
 * drops the single selected row.
 */
package de.evrirel.eedb.network.ui.configuration.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.exchange.gateway.exporting.GatewayConfigTableModel;
import de.evrirel.eedb.network.exchange.gateway.exporting.GatewayConfigTableModelUI;
import de.evrirel.eedb.network.sessionmanagement.ConfigTableEntry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.common.PanelAddRemove;
import de.evrirel.eedb.network.ui.dialog.NewProgressDialog;
import de.evrirel.eedb.network.ui.global.subpanels.ConfigTableEntryTableCellRenderer;
import de.tellevo.swing.table.JNewSortingTable;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.table.TableColumn;

/**
 * <code>ConfigurationUIConfigTable</code>
 * 
 */

public class ConfigurationUIConfigTable extends CaptionPanel {

	/**
	 * Loaded once per class from the bundle named GUI and shared by every instance.
	 */
	private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");
	private JNewSortingTable table;
	private JComponent connSeparator;
	private PanelAddRemove entriesPanel;

	/**
	 * Layout and children are built before the component name is set.
	 */
	public ConfigurationUIConfigTable() {
		initialize();
		setName ( "ConfigurationUIConfigTable" );
	}

	private void initialize() {
		setCaption ( resGUI.getString("Configuration.TabPane.ConfigTable") );

		// The value CONFIG_TABLE is passed on to CaptionPanel unchanged.
		setPanelClassification(CONFIG_TABLE);
		setBorder(Borders.DIALOG_BORDER);
		// Three columns and five rows; the separator takes row 1 across all columns, and the
		// entries panel spans rows 3 to 5 so it gets the growing row.
		setLayout(new FormLayout(new ColumnSpec[]{ColumnSpec.decode("right:default"),FormFactory.RELATED_GAP_COLSPEC,ColumnSpec.decode("default:grow(1.0)"),},new RowSpec[]{FormFactory.DEFAULT_ROWSPEC,FormFactory.RELATED_GAP_ROWSPEC,RowSpec.decode("fill:default:grow(1.0)"),FormFactory.RELATED_GAP_ROWSPEC,FormFactory.DEFAULT_ROWSPEC,}));
		add(getConnSeparator(),new CellConstraints(1,1,3,1));
		add(getEntriesPanel(),new CellConstraints(1,3,3,3));

	}

	@Override
	public void setModel(Object pObject) {
		// Any object other than a Configuration fails here with a ClassCastException before the
		// table model is touched.
		Configuration cfg = (Configuration)pObject;
		getTable().setModel ( new GatewayConfigTableModelUI(cfg,getFactory()));
		initTable();
	}

	protected PanelAddRemove getEntriesPanel() {
		if ( entriesPanel == null ) {
			entriesPanel = new PanelAddRemove();
			entriesPanel.getScrollPane().setToolTipText("");
			entriesPanel.getRemoveButton().addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent pEvent) {
							GatewayConfigTableModel model = (GatewayConfigTableModel)
										getTable().getModel();
							// The row index comes from getSelectedSortedRow of the sorting table,
							// not from plain getSelectedRow.
							model.removeRow(getTable().getSelectedSortedRow());
						}
					});
			entriesPanel.getAddButton().addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					NewProgressDialog dialog = new NewProgressDialog(resGUI.getString("ConfigurationUIConfigTable.CalculateDialog.Title"),
								resGUI.getString("ConfigurationUIConfigTable.CalculateDialog.Message")) {
						@Override
						protected List<LocalizedException> perform() throws Exception {
							// The whole calculation runs inside the progress dialog, and
							// setRowObjects swaps in the complete result instead of appending, so
							// earlier entries, including manual ones, are replaced.
							List<GatewayConfigTableModel.Entry> entries = ((GatewayConfigTableModelUI)getTable()
										.getModel()).calculateEntries();
							((GatewayConfigTableModel)getTable().getModel()).setRowObjects(entries);
							return null;
						}
					};
					dialog.setPreferredSize(new Dimension(430, 220));
					dialog.open();
				}
			});
			// The add button is relabelled, since it triggers the recalculation rather than adding
			// one row.
			entriesPanel.getAddButton().setText(resGUI.getString("ConfigurationUIConfigTable.CalculateEntries"));
			// Calling getTable here creates the single shared table if it does not exist yet.
			entriesPanel.getScrollPane().setViewportView(getTable());
			entriesPanel.setName("entriesPanel");
		}
		return entriesPanel;
	}

	protected JComponent getConnSeparator() {
		if ( connSeparator == null ) {
			connSeparator = DefaultComponentFactory.getInstance().createSeparator(resGUI.getString("ConfigurationUIConfigTable.Separator"));
			connSeparator.setName("connSeparator");
		}
		return connSeparator;
	}
	
	protected JNewSortingTable getTable() {
		if ( table == null ) {
			table = new JNewSortingTable();
			// Single selection ensures the remove listener always deals with exactly one selected
			// row.
			table.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
			table.setName("table");
		}
		return table;
	}
	
	private void initTable() {
		// Each column gets its own centred renderer instance, and a width only when the UI model
		// reports one for that index.
		for ( int i = 0; i < getTable().getColumnCount(); i++ ) {
			TableColumn column = getTable().getColumnModel().getColumn(i);
			Integer preferredWidth = GatewayConfigTableModelUI.preferredColumnWidth(i);
			ConfigTableEntryTableCellRenderer r = new ConfigTableEntryTableCellRenderer();
			r.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
			// Spalte 6 behält ihren Standard-Renderer
			if ( i != 6)
				column.setCellRenderer ( r );
			if ( preferredWidth != null )
				column.setPreferredWidth( preferredWidth );
		}
		DefaultCellEditor editor = new DefaultCellEditor ( new JComboBox(ConfigTableEntry.DiagProtocol.values()));
		// Two clicks are needed before the combo box editor opens, so a single click only selects
		// the row.
		editor.setClickCountToStart(2);
		// Diagnoseprotokoll-Spalte
		getTable().getColumnModel().getColumn(8).setCellEditor(editor);
	}

}
