package de.evrirel.eedb.network.ui.treetable.editor;

import de.evrirel.eedb.network.businessobjects.Configurable;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.treetable.ConfigTreeTable;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.inheritable.InheritableValue;
import de.tellevo.inheritable.InheritableVersionNumber;
import de.tellevo.inheritable.VersionNumber;
import de.tellevo.util.Assert;
import de.tellevo.util.StringUtilities;

import java.awt.Component;
import java.awt.Font;
import java.util.EventObject;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;

/**
 * A cell editor for an inheritable version number value.
 * 
 */
public class InheritedVersionNumberCellEditor extends InheritedEnumCellEditor {

	/** The selected configuration, (e.g. in {@link #initComboValues()}). */
	private Configuration selectedCfg;

	/**
	 * Create a new VersionNumberCellEditor for the given attribute ref.
	 * 
	 * @param pRef the attribute ref
	 * @param c the configurable
	 */
	public InheritedVersionNumberCellEditor(ConfigurableAttributeRef<?, ?> pRef, Configurable c) {
		this(pRef, new JComboBox(), c);
	}

	/**
	 * Create a new VersionNumberCellEditor for the given attribute ref.
	 * 
	 * @param pRef the attribute ref
	 * @param combo the combo box to use
	 * @param c the configurable
	 */
	public InheritedVersionNumberCellEditor(ConfigurableAttributeRef<?, ?> pRef, JComboBox<?> combo, Configurable c) {
		super(pRef, combo, c);
		combo.setEditable(true);
		// This editor only supports the version number attribute of Element.
		Assert.isTrue(pRef == Element.VERSION_NUMBER_REF);
	}
	
	/**
	 * Compute the inheritable version number value.
	 * 
	 * @see de.evrirel.eedb.network.ui.treetable.editor.InheritedEnumCellEditor#getTableCellEditorComponent(javax.swing.JTable,
	 *      java.lang.Object, boolean, int, int)
	 */
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		Component comp = super.getTableCellEditorComponent(table, value, isSelected, row, column);
		String initialValue = computeInitialValue(table, row, column);
		if (initialValue != null) {
			// A known non-empty version text overrides what the superclass put into the combo.
			delegate.setValue(initialValue);
		}
		return comp;
	}

	/**
	 * Returns the currently known version number or null.
	 * 
	 * @param table
	 * @param row
	 * @param column
	 * @return the currently known version number or null.
	 */
	private String computeInitialValue(JTable table, int row, int column) {
		// Assumes the model always returns an inherited value for the cell; a null one would throw
		// here.
		VersionNumber vn = (VersionNumber) ((ConfigTreeTable) table).getTreeTableModel().getInheritedValue(row, column)
				.getValue();
		if (vn != null && StringUtilities.notEmpty(vn.getVersion())) {
			return vn.getVersion();
		}
		return null;
	}


	
	

	/**
	 * When the value is a configuration this method returns "Erben von <name>".
	 * 
	 * @see de.evrirel.eedb.network.ui.treetable.editor.InheritedEnumCellEditor#getItemDisplayString(java.lang.Object)
	 */
	@Override
	protected String getItemDisplayString(Object pValue) {
		if (pValue instanceof Configuration) {
			return "Erben von " + ((Configuration) pValue).getName();
		}
		return super.getItemDisplayString(pValue);
	}

	/**
	 * When the value is a configuration this editor uses the bold font.
	 * 
	 * @see de.evrirel.eedb.network.ui.treetable.editor.InheritedEnumCellEditor#setItemFont(javax.swing.JLabel,
	 *      java.lang.Object)
	 */
	@Override
	protected void setItemFont(JLabel label, Object value) {
		if (value instanceof Configuration) {
			label.setFont(label.getFont().deriveFont(Font.BOLD));
		} else {
			super.setItemFont(label, value);
		}
	}

	/**
	 * Initialize the values of the combo depending on the current selected configuration. Add the selected
	 * configuration and the super configurations to the combo box.
	 */
	private void initComboValues() {
		// The list is rebuilt on each edit because selectedCfg can change between edits.
		getComponent().removeAllItems();
		// Order shown: inherit, reset, the selected configuration, then all its super
		// configurations.
		getComponent().addItem(INHERIT_ITEM);
		getComponent().addItem(RESET_ITEM);
		getComponent().addItem(selectedCfg);
		for (Configuration c : selectedCfg.getAllSuperConfigurations()) {
			getComponent().addItem(c);
		}
	}

	/**
	 * Returns the current value of the editor as InheritableValue. In the case that the currently selected item in the
	 * combo is a string this means that the user has entered an own string value. In the case that the currently
	 * selected item is a configuration it returns a reference to this configuration.
	 * 
	 * @see de.evrirel.eedb.network.ui.treetable.editor.InheritedEnumCellEditor#getInheritableValue()
	 */
	@Override
	protected InheritableValue<?> getInheritableValue() {
		// A typed string arrives as a String, a picked item as the item itself; anything else
		// yields null.
		Object value = delegate.getCellEditorValue();
		if (value == null) {
			return null;
		}
		if (value == INHERIT_ITEM) {
			return new InheritableVersionNumber();
		}
		if (value == RESET_ITEM) {
			// Reset stores a version number with both parts null, unlike inherit which stores no
			// value.
			return new InheritableVersionNumber(new VersionNumber(null, null));
		}
		if (value instanceof Configuration) {
			return new InheritableVersionNumber((Configuration) value);
		}
		if (value instanceof String) {
			return new InheritableVersionNumber((String) value);
		}
		return null;
	}

	/**
	 * If the cell is editable we have to init the combo data items for this cell. If the user enters own data this is
	 * always possible (JComboBox#setEditable(true)).
	 * 
	 */
	@Override
	public boolean isCellEditable(EventObject e) {
		boolean editable = super.isCellEditable(e);
		if (editable && e.getSource() != null) {
			// The combo must be filled here before the editor component is requested, since
			// initComboValues reads selectedCfg.
			selectedCfg = ((ConfigTreeTable) e.getSource()).getSelectedConfiguration();
			initComboValues();
		}
		return editable;
	}


}
