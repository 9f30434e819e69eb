/*
 * Edits an AbstractParameterArrayProperty through a base-type combo box, a size text field, a
 * label naming the chosen sub-parameter and a "..." button that picks a new one. setModel binds
 * the property, copies its size into the field, refreshes the sub-parameter label and selects the
 * property's base type in the combo. After that, edits flow back to the property: a combo
 * selection writes the base type string, a property change on the size field writes the size, and
 * the button opens a selection dialog whose first result is registered with the factory and set as
 * the sub-parameter. Each widget is created lazily by its getter, so initialize builds it on first
 * use and later calls reuse the same instance.
 */
package de.evrirel.eedb.network.ui.most.subpanels.bap;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameterArrayProperty;
import de.evrirel.eedb.network.businessobjects.most.BAPParameter;
import de.evrirel.eedb.network.businessobjects.most.BAPParameterType;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.dialog.element.SelectElementDialog;
import de.evrirel.eedb.network.ui.tree.ElementTreeModelFilter;
import de.tellevo.swing.text.JBoundTextField;

import java.awt.Component;
import java.awt.SystemColor;
import java.util.Collection;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;

public class BAPParameterArrayPropertyJG extends CaptionPanel {

	/**
	 * Loaded once for the class and shared by all instances; it supplies the tooltip, the base
	 * type label and the fallback text when no sub-parameter is set.
	 */
	private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");
	private JLabel sizeLabel = null;

	private JBoundTextField sizeField = null;

	private JLabel parameterLabel = null;

	private JLabel parameterSizeLabel = null;

	private JButton parameterButton = null;

	private JComboBox subtypeComboBox = null;

	private JLabel subtypeLabel = null;

	/**
	 * Stays null until setModel is called; the size and combo listeners skip writing while it is
	 * null.
	 */
	private AbstractParameterArrayProperty bapParameterArrayProperty = null;

	/**
	 * This is the default constructor
	 */
	public BAPParameterArrayPropertyJG() {
		super();
		initialize();
		setName("BAPParameterArrayPropertyJG");
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setSize(205, 138);
		this.setBorder(Borders.DIALOG_BORDER);
		// Nine columns (label, gap, growing field, 15dlu spacer, label, gap, growing value, gap,
		// button) and three content rows with gaps; the widgets below go only into rows 1 and 5,
		// so row 3 stays empty.
		FormLayout layout = new FormLayout(new ColumnSpec[] {
				ColumnSpec.decode("right:pref"), FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("pref:grow"),
				ColumnSpec.decode("15dlu"), ColumnSpec.decode("right:pref"),
				FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("pref:grow"),
				FormFactory.RELATED_GAP_COLSPEC, FormFactory.DEFAULT_COLSPEC },
				new RowSpec[] { FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC });
		// Column groups give columns 3 and 5 the same width, so the size field and the
		// "Parameter:" label line up in equal-width cells.
		layout.setColumnGroups(new int[][] { { 3, 5, } });
		this.setLayout(layout);
		CellConstraints cc = new CellConstraints();
		this.add(getSubtypeLabel(), cc.xy(1, 1));
		// The combo spans column 3 and the 15dlu spacer, so it is wider than the size field below
		// it.
		this.add(getSubtypeComboBox(), cc.xyw(3, 1, 2));
		this.add(getSizeLabel(), cc.xy(1, 5));
		this.add(getSizeField(), cc.xy(3, 5));
		this.add(getParameterLabel(), cc.xy(5, 5));
		this.add(getParameterSizeLabel(), cc.xy(7, 5));
		this.add(getParameterButton(), cc.xy(9, 5));
		this.setPanelClassification(DETAILS);
	}

	/**
	 * This method initializes sizeLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getSizeLabel() {
		if (sizeLabel == null) {
			sizeLabel = new JLabel();
			sizeLabel.setText("Größe:");
			sizeLabel.setName("sizeLabel");
		}
		return sizeLabel;
	}

	private AbstractParameterArrayProperty getBAPParameterArrayProperty() {
		return this.bapParameterArrayProperty;
	}

	/**
	 * This method initializes parameterLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getParameterLabel() {
		if (parameterLabel == null) {
			parameterLabel = new JLabel();
			parameterLabel.setText("Parameter:");
			parameterLabel.setName("parameterLabel");
		}
		return parameterLabel;
	}

	/**
	 * This method initializes parameterSizeLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getParameterSizeLabel() {
		if (parameterSizeLabel == null) {
			parameterSizeLabel = new JLabel();
			// This initial text stays visible until setSubparameterText runs from setModel or
			// after a new sub-parameter is picked.
			parameterSizeLabel.setText("Test");
			parameterSizeLabel.setForeground(SystemColor.textText);
			parameterSizeLabel.setName("parameterSizeLabel");
		}
		return parameterSizeLabel;
	}

	/**
	 * This method initializes sizeField
	 * 
	 * @return de.tellevo.swing.text.JBoundTextField
	 */
	private JBoundTextField getSizeField() {
		if (sizeField == null) {
			sizeField = new JBoundTextField();
			// Reacts to any bound property change of the field, not only text edits, and copies
			// the whole current text into the property's size each time.
			sizeField.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
				public void propertyChange(java.beans.PropertyChangeEvent e) {
					if (BAPParameterArrayPropertyJG.this.getBAPParameterArrayProperty() != null) {
						BAPParameterArrayPropertyJG.this.getBAPParameterArrayProperty().setSize(
								getSizeField().getText());
					}
				}
			});
			sizeField.setName("sizeField");
		}
		return sizeField;
	}

	/**
	 * This method initializes parameterButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getParameterButton() {
		if (parameterButton == null) {
			parameterButton = new JButton();
			parameterButton.setText("...");
			parameterButton.setToolTipText(resGUI
					.getString("MOSTParameterArrayOfRecordProperty.Button.SetSubParameter"));
			parameterButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					setSubParameterAction(e);
				}
			});
			parameterButton.setName("parameterButton");
		}
		return parameterButton;
	}

	/**
	 * Hands the sub-parameter and a localized fallback text to the inherited
	 * setNameOrAlternativeText for the size label; it reads the bound property directly, so a
	 * model must be set first.
	 */
	public void setSubparameterText() {
		AbstractParameterArrayProperty paramProperty = getBAPParameterArrayProperty();
		this.setNameOrAlternativeText(getParameterSizeLabel(), paramProperty.getSubParameter(), resGUI
				.getString("MOSTParameterArrayOfRecordProperty.Label.NoSubParameterSet"));
	}

	@Override
	public void setModel(Object object) {
		// The property is stored first because setSubparameterText and the combo selection below
		// read it back through the getter.
		setMOSTParameterArrayProperty((AbstractParameterArrayProperty) object);
		setSubparameterText();
		// Selecting a different item fires the item listener, which writes the same string back
		// through setSubtype; a string that is not among the items leaves a non-editable combo on
		// its previous selection.
		getSubtypeComboBox().setSelectedItem(getBAPParameterArrayProperty().getBaseTypeString());
	}

	public void setSubParameterAction(java.awt.event.ActionEvent actionEvent) {
		// Opens a selection dialog limited to BAPParameter elements under the BAP tree filter;
		// only the first element of the returned collection is used.
		Collection res = SelectElementDialog.showInputDialog(this, getFactory(), BAPParameter.class,
				ElementTreeModelFilter.BAP, 0);
		if (!res.isEmpty()) {
			Factory factory = getFactory();
			// The object returned by registerObject, not the one taken from the dialog, is what
			// gets stored as the sub-parameter.
			final BAPParameter subParamClone = (BAPParameter) factory.registerObject(res.iterator().next
					());
			getBAPParameterArrayProperty().resetSubParameter(subParamClone);
			setSubparameterText();
		}
	}

	private void setMOSTParameterArrayProperty(AbstractParameterArrayProperty newValue) {
		// Rebinding the same instance leaves the size field untouched, and binding null keeps
		// whatever text the field already shows.
		if (this.bapParameterArrayProperty != newValue) {
			this.bapParameterArrayProperty = newValue;
			if (this.bapParameterArrayProperty != null) {
				getSizeField().setText(getBAPParameterArrayProperty().getSize());
			}
		}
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
			// The items are added before the listener, so the automatic selection of the first
			// added item does not reach setSubtype.
			initializeSubtypeComboBox();
			subtypeComboBox.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					setSubtype(e);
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
		// When the array is null the combo stays empty.
		String[] subtypes = BAPParameterType.SUBTYPES_ARRAY;
		if (subtypes != null) {
			for (String subtype : subtypes) {
				getSubtypeComboBox().addItem(subtype);
			}
		}
	}

	/**
	 * Each change produces a DESELECTED event for the old item and a SELECTED event for the new
	 * one; acting only on SELECTED writes the property once per change.
	 */
	public void setSubtype(java.awt.event.ItemEvent itemEvent) {
		// extract the new subtype
		if (itemEvent.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
			if (getBAPParameterArrayProperty() != null) {
				String subtype = (String) itemEvent.getItem();
				// set the subtype of the element
				getBAPParameterArrayProperty().setBaseTypeString(subtype);
			}
		}
	}
}
