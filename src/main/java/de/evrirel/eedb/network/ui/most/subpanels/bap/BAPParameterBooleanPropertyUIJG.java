/*
 * Lists the cases of a ParameterBooleanProperty in a sortable table beneath a titled separator,
 * inside an add/remove panel. setModel hands the property to a single ParameterBooleanTableModel
 * and pins the width of the first column. The Add button calls addCase on that model, and Remove
 * passes the table's selected rows to deleteCases. Unlike the bit-field panel, it keeps no
 * reference to the property and has no base type selector, so all of its state lives in the table
 * model.
 */
package de.evrirel.eedb.network.ui.most.subpanels.bap;

import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.most.ParameterBooleanProperty;
import de.evrirel.eedb.network.ui.common.PanelAddRemove;
import de.evrirel.eedb.network.ui.most.subpanels.ParameterBooleanTableModel;
import de.tellevo.swing.table.JNewSortingTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This class defines a CaptionPanel for a <b>ParameterBooleanProperty</b> type.
 */
public class BAPParameterBooleanPropertyUIJG extends CaptionPanel {

	private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");

	/**
	 * panel presenting all cases for the selected <b>ParameterBooleanProperty</b>
	 */
	private JNewSortingTable booleanTable;

	private JComponent rangeSeparator;

	private PanelAddRemove panelAddRemove;

	/**
	 * One model instance serves the table and both button listeners; setModel only changes the
	 * property it wraps.
	 */
	private ParameterBooleanTableModel booleanTableModel = new ParameterBooleanTableModel();

	/**
	 * Default constructor.
	 */
	public BAPParameterBooleanPropertyUIJG() {
		super();
		this.initialize();
		this.setName("BAPParameterBooleanPropertyUIJG");
	}

	@Override
	public void setModel(Object pObject) {
		this.setBooleanProperty((ParameterBooleanProperty) pObject);
		// The width is set after the model has switched to the new property, and it is set again
		// on every setModel call.
		this.setColumnWidthBooleanTable();
	}

	private void setBooleanProperty(ParameterBooleanProperty pProperty) {
		// The property is not kept in a field of the panel; the table model is its only holder.
		this.booleanTableModel.setCasedProperty(pProperty);
	}

	private void initialize() {
		// Three columns (default, gap, growing) and three rows: separator, related gap and a
		// growing row that fills the remaining height.
		this.setLayout(new FormLayout(new ColumnSpec[] { FormFactory.DEFAULT_COLSPEC,
				FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("default:grow(1.0)") }, new RowSpec[] {
				FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
				RowSpec.decode("fill:default:grow(1.0)"), }));

		this.add(this.getPanelAddRemove(), new CellConstraints(1, 3, 3, 1));
		this.add(this.getRangeSeparator(), new CellConstraints(1, 1, 3, 1));
	}

	protected PanelAddRemove getPanelAddRemove() {
		if (this.panelAddRemove == null) {
			this.panelAddRemove = new PanelAddRemove();
			this.panelAddRemove.getRemoveButton().addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent pEvent) {
					// The selected row indices come from the sorting table and go straight to the
					// model, which owns the case list.
					int[] selectedRowIndexes = getBooleanTable().getSelectedSortedRows();
					booleanTableModel.deleteCases(selectedRowIndexes);
				}
			});

			this.panelAddRemove.getAddButton().addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent pEvent) {
					// A new case is appended through the shared model, the same instance the table
					// displays.
					booleanTableModel.addCase();
				}
			});

			// The table is placed in the add/remove panel's scroll pane, so the buttons and the
			// table appear as one unit.
			this.panelAddRemove.getScrollPane().setViewportView(this.getBooleanTable());
			this.panelAddRemove.setName("panelAddRemove");
		}
		return this.panelAddRemove;
	}

	protected JComponent getRangeSeparator() {
		if (this.rangeSeparator == null) {
			this.rangeSeparator = DefaultComponentFactory.getInstance().createSeparator(
					resGUI.getString("ParameterBooleanPropertyUIJG.separator.valueRanges"));

			this.rangeSeparator.setName("rangeSeparator");
		}
		return this.rangeSeparator;
	}

	protected JNewSortingTable getBooleanTable() {
		if (this.booleanTable == null) {
			
			this.booleanTable = new JNewSortingTable(this.booleanTableModel);
			this.booleanTable.setName("booleanTable");
		}
		return this.booleanTable;
	}

	private void setColumnWidthBooleanTable() {
		final TableColumnModel tableColumnModel = this.getBooleanTable().getColumnModel();
		final TableColumn tableColumn = tableColumnModel.getColumn(0);
		// Setting both the minimum and the maximum to 100 fixes the first column at 100 pixels,
		// and the other columns share the remaining width.
		tableColumn.setMaxWidth(100);
		tableColumn.setMinWidth(100);
	}
}
