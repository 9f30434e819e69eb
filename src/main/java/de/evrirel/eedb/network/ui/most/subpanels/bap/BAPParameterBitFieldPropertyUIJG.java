/*
 * Edits a ParameterBitFieldProperty with a base-type combo at the top, a titled separator and an
 * add/remove panel wrapping a sortable table of the property's cases. The table is backed by a
 * single ParameterBooleanTableModel. setModel stores the property, hands it to that model, selects
 * its base type string in the combo and then pins the width of the first table column. The Add
 * button appends a case through the model, Remove deletes the selected rows, and a combo selection
 * writes the base type string back to the stored property.
 */
package de.evrirel.eedb.network.ui.most.subpanels.bap;

import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.most.BAPParameterType;
import de.evrirel.eedb.network.businessobjects.most.ParameterBitFieldProperty;
import de.evrirel.eedb.network.ui.common.PanelAddRemove;
import de.evrirel.eedb.network.ui.most.subpanels.ParameterBooleanTableModel;
import de.tellevo.swing.table.JNewSortingTable;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This class defines a CaptionPanel for a ParameterBitFieldProperty type.
 */
public class BAPParameterBitFieldPropertyUIJG extends CaptionPanel {

	private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");

	/**
	 * panel presenting all cases for the selected <b>ParameterBitFieldProperty</b>
	 */
	private JNewSortingTable booleanTable;

	private JComponent rangeSeparator;

	private PanelAddRemove panelAddRemove;

	/**
	 * the current <b>ParameterBitFieldProperty</b>
	 */
	private ParameterBitFieldProperty bitFieldProperty;

	/**
	 * Created with the panel and kept for its whole life; the table and both button listeners use
	 * this one instance, and setModel only swaps the property inside it.
	 */
	private ParameterBooleanTableModel booleanTableModel = new ParameterBooleanTableModel();

	private JLabel subtypeLabel;

	private JComboBox subtypeComboBox;

	/**
	 * Default constructor.
	 */
	public BAPParameterBitFieldPropertyUIJG() {
		super();
		this.initialize();
		this.setName("BAPParameterBitFieldPropertyUIJG");
	}

	/**
	 * This method initializes subtypeComboBox
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getSubtypeComboBox() {
		if (subtypeComboBox == null) {
			subtypeComboBox = new JComboBox();
			subtypeComboBox.setAlignmentY(Component.CENTER_ALIGNMENT);
			subtypeComboBox.setMaximumRowCount(11);
			// The items are filled in before the listener is attached, so the first item's
			// automatic selection writes nothing to a property.
			this.initializeSubtypeComboBox();
			subtypeComboBox.addItemListener(new java.awt.event.ItemListener() {
				@Override
				public void itemStateChanged(java.awt.event.ItemEvent itemEvent) {
					// extract the new subtype
					if (itemEvent.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
						if (BAPParameterBitFieldPropertyUIJG.this.getBitFieldProperty() != null) {
							final String subtype = (String) itemEvent.getItem();
							// set the subtype of the element
							BAPParameterBitFieldPropertyUIJG.this.getBitFieldProperty().setBaseTypeString(
									subtype);
						}
					}
				}
			});
			subtypeComboBox.setName("subtypeComboBox");
		}
		return subtypeComboBox;
	}

	/**
	 * This method initializes subtypeLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getSubtypeLabel() {
		if (subtypeLabel == null) {
			subtypeLabel = new JLabel();
			subtypeLabel.setText(resGUI.getString("ParameterNumberProperty.Label.BaseType"));
			subtypeLabel.setName("subtypeLabel");
		}
		return subtypeLabel;
	}

	
	public void initializeSubtypeComboBox() {
		// The names come from ParameterNumberBaseType, a different list from the one the array
		// panel uses; a null array leaves the combo empty.
		final String[] subtypes = BAPParameterType.ParameterNumberBaseType.getNames();
		if (subtypes != null) {
			for (int i = 0; i < subtypes.length; i++) {
				this.getSubtypeComboBox().addItem(subtypes[i]);
			}		
		}
	}
	
	@Override
	public void setModel(Object pObject) {
		this.setBitFieldProperty((ParameterBitFieldProperty) pObject);
		// The column width is set after the model has switched to the new property, and it is set
		// again on every setModel call.
		this.setColumnWidthBooleanTable();
	}

	public ParameterBitFieldProperty getBitFieldProperty() {
		return this.bitFieldProperty;
	}

	protected void setBitFieldProperty(ParameterBitFieldProperty pProperty) {
		this.bitFieldProperty = pProperty;
		// The table model receives the property even when it is null, but the combo is only
		// updated for a non-null property and otherwise keeps its last selection.
		booleanTableModel.setCasedProperty(pProperty);
		if(pProperty != null) {
			// bitFieldProperty is assigned above, so the item listener fired by this selection
			// writes the same string back to the new property.
			this.getSubtypeComboBox().setSelectedItem(pProperty.getBaseTypeString());
		}		
	}

	protected void initialize() {
		// Three columns (label, gap, growing column) and five rows: combo row, paragraph gap,
		// separator, related gap and a growing row that fills the rest of the height.
		this.setLayout(new FormLayout(new ColumnSpec[] { FormFactory.DEFAULT_COLSPEC,
				FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("default:grow(1.0)") }, new RowSpec[] {
				FormFactory.DEFAULT_ROWSPEC, FormFactory.PARAGRAPH_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC, RowSpec.decode("fill:default:grow(1.0)"), }));

		// The add/remove panel spans all three columns in row 5, the only row that grows, so the
		// table takes the extra height.
		this.add(this.getPanelAddRemove(), new CellConstraints(1, 5, 3, 1));
		this.add(this.getRangeSeparator(), new CellConstraints(1, 3, 3, 1));
		this.add(this.getSubtypeLabel(), new CellConstraints(1, 1));
		// Left alignment keeps the combo at its preferred width instead of stretching it across
		// the growing column.
		this.add(this.getSubtypeComboBox(), new CellConstraints(3, 1, CellConstraints.LEFT,
				CellConstraints.DEFAULT));
	}

	protected PanelAddRemove getPanelAddRemove() {
		if (this.panelAddRemove == null) {
			this.panelAddRemove = new PanelAddRemove();
			this.panelAddRemove.getRemoveButton().addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent pEvent) {
					// Deletion goes through the shared model instead of the table, so the
					// property's cases and the table view change from one place.
					int[] selectedRowIndexes = getBooleanTable().getSelectedSortedRows();
					booleanTableModel.deleteCases(selectedRowIndexes);
				}
			});

			this.panelAddRemove.getAddButton().addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent pEvent) {
					booleanTableModel.addCase();
				}
			});

			// The table sits in the add/remove panel's scroll pane, so long case lists scroll
			// inside the panel.
			this.panelAddRemove.getScrollPane().setViewportView(this.getBooleanTable());
			this.panelAddRemove.setName("panelAddRemove");
		}
		return this.panelAddRemove;
	}

	protected JComponent getRangeSeparator() {
		if (this.rangeSeparator == null) {
			this.rangeSeparator = DefaultComponentFactory.getInstance().createSeparator(
					resGUI.getString("ParameterBitFieldPropertyUIJG.separator.valueRanges"));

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
