/*
 * Edits a ParameterEnumerationProperty with a combo box for the base type name and a sortable
 * table of its cases inside an add/remove panel. setModel passes the property to both the table
 * model and the combo box, then fixes the first column's width. The combo listener writes the
 * chosen name back into the held property. The add and remove buttons change cases only through
 * the table model. The constructor builds the table and its model lazily through
 * getPanelAddRemove, so both exist before setModel is first called.
 */
package de.evrirel.eedb.network.ui.most.subpanels.bap;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.most.BAPParameterType;
import de.evrirel.eedb.network.businessobjects.most.ParameterEnumerationProperty;
import de.evrirel.eedb.network.ui.common.PanelAddRemove;
import de.evrirel.eedb.network.ui.most.subpanels.most.MOSTParameterEnumTableModel;
import de.tellevo.swing.table.JNewSortingTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class BAPParameterEnumerationPropertyUIJG extends CaptionPanel {

	// begin static fields

	/**
	 * The ResourceBundle for the localized texts of this panel.
	 */
	private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");

	// end static fields
	// begin data fields

	private JComboBox subtypeComboBox = null;

	private JLabel subtypeLabel = null;

	/**
	 * Holds the scroll pane with the case table and the add and remove buttons, and is created
	 * once by getPanelAddRemove.
	 */
	private PanelAddRemove panelAddRemove;

	/**
	 * The currently edited value (or null).
	 */
	private ParameterEnumerationProperty enumerationProperty;

	/**
	 * The TableModel for the cases in the enumerationPropertyTable.
	 */
	private MOSTParameterEnumTableModel enumerationPropertyTableModel;

	/**
	 * The table to display the Cases of the currently selected property.
	 */
	private JNewSortingTable enumerationPropertyTable;

	// end data fields

	/**
	 * Constructs a new instance of this class.
	 */
	public BAPParameterEnumerationPropertyUIJG() {

		super();

		initialize();

		setName("BAPParameterEnumerationPropertyUIJG");
	}

	private void initialize() {

		// Three columns (label, gap, growing field) and three rows; the last row grows and fills
		// vertically, so the case table takes all remaining height.
		this.setLayout(new FormLayout(new ColumnSpec[] {
				FormFactory.DEFAULT_COLSPEC, FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("default:grow(1.0)"), },
				new RowSpec[] { FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						RowSpec.decode("fill:default:grow(1.0)"), }));

		// Adding this panel first also creates the table and its model as a side effect, and
		// setEnumerationProperty relies on that model being present.
		this.add(getPanelAddRemove(), new CellConstraints(1, 3, 3, 1));

		this.add(getSubtypeLabel(), new CellConstraints(1, 1,
				CellConstraints.LEFT, CellConstraints.DEFAULT));
		this.add(getSubtypeComboBox(), new CellConstraints(3, 1,
				CellConstraints.LEFT, CellConstraints.DEFAULT));

	}

	private JLabel getSubtypeLabel() {
		if (subtypeLabel == null) {
			subtypeLabel = new JLabel();
			subtypeLabel.setText(resGUI
					.getString("ParameterNumberProperty.Label.BaseType"));
			subtypeLabel.setName("subtypeLabel");
		}

		return subtypeLabel;
	}

	private JComboBox getSubtypeComboBox() {
		if (subtypeComboBox == null) {
			// The items are plain name strings, so the listener can cast the item to String and
			// setEnumerationProperty can select an item by the stored string.
			subtypeComboBox = new JComboBox(
					BAPParameterType.ParameterNumberBaseType.getNames());
			subtypeComboBox.setEditable(false);
			subtypeComboBox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent itemEvent) {
					// The listener fires for both the deselected and the selected item; only the
					// selected item's name is written into the property.
					if (getEnumerationProperty() != null
							&& itemEvent.getStateChange() == ItemEvent.SELECTED) {
						String subtype = (String) itemEvent.getItem();
						getEnumerationProperty().setBaseTypeString(subtype);
					}
				}
			});
			subtypeComboBox.setName("subtypeComboBox");
		}
		return subtypeComboBox;
	}

	protected void setEnumerationProperty(ParameterEnumerationProperty pProperty) {
		enumerationProperty = pProperty;
		// The property is stored before the combo changes, so the SELECTED event raised by
		// setSelectedItem writes into this property and not the previous one; the name it writes
		// is the one just read.
		getEnumerationPropertyTableModel().setCasedProperty(pProperty);

		// With null, the combo keeps its old selection and the listener ignores changes because no
		// property is held; a name that is not in the list leaves the selection unchanged because
		// the combo is not editable.
		if (pProperty != null) {
			getSubtypeComboBox()
					.setSelectedItem(pProperty.getBaseTypeString());
		}
	}

	public void setModel(Object pObject) {
		this.setEnumerationProperty((ParameterEnumerationProperty) pObject);
		// Runs on every model change, so the first column is fixed again each time a property is
		// shown.
		setColumnWidthEnumerationTable();
	}

	private MOSTParameterEnumTableModel getEnumerationPropertyTableModel() {
		// Returns null until getEnumerationPropertySortingTable has run; the constructor ensures
		// that it has.
		return this.enumerationPropertyTableModel;
	}

	/**
	 * Getter for the current value to modify.
	 * 
	 * @return the current value (or null).
	 */
	protected ParameterEnumerationProperty getEnumerationProperty() {
		return this.enumerationProperty;
	}

	protected PanelAddRemove getPanelAddRemove() {
		if (panelAddRemove == null) {
			panelAddRemove = new PanelAddRemove();
			panelAddRemove.getRemoveButton().addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent pEvent) {
							// The indexes reported by the sorting table's getSelectedSortedRows
							// are passed unchanged to deleteCases.
							int[] selectedRowIndexes = getEnumerationPropertySortingTable()
									.getSelectedSortedRows();
							enumerationPropertyTableModel
									.deleteCases(selectedRowIndexes);
						}
					});
			panelAddRemove.getAddButton().addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent pEvent) {
							// Adding a case needs no row selection.
							enumerationPropertyTableModel.addCase();
						}
					});
			panelAddRemove.getScrollPane().setViewportView(
					getEnumerationPropertySortingTable());
			panelAddRemove.setName("panelAddRemove");
		}
		return panelAddRemove;
	}

	private JNewSortingTable getEnumerationPropertySortingTable() {
		if (enumerationPropertyTable == null) {
			// The model is created together with the table, so this is the only place that assigns
			// enumerationPropertyTableModel.
			enumerationPropertyTableModel = new MOSTParameterEnumTableModel();
			enumerationPropertyTable = new JNewSortingTable(
					enumerationPropertyTableModel);
			enumerationPropertyTable.setName("enumerationPropertyTable");
		}
		return enumerationPropertyTable;
	}

	/**
	 * Set the width of the columns.
	 */
	private void setColumnWidthEnumerationTable() {
		TableColumnModel colModel = getEnumerationPropertySortingTable()
				.getColumnModel();
		TableColumn column = null;

		column = colModel.getColumn(0);
		// Setting equal minimum and maximum widths pins the first column at 100 pixels, so any
		// extra width goes to the other columns.
		column.setMaxWidth(100);
		column.setMinWidth(100);

	}

}
