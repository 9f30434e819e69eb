/*
 * Edits an inherited positive decimal attribute in a tree-table cell through a validating field
 * that holds both the number and the inherit state. Each edit gives the field the cell's inherited
 * value, and when editing stops the base class reads the result back through getInheritableValue
 * and checks it against the inheritance hierarchy.
 */
package de.evrirel.eedb.network.ui.treetable.editor;

import de.evrirel.eedb.network.businessobjects.Configurable;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.inheritable.InheritableValue;
import de.tellevo.swing.text.JInheritablePositiveBigDecimalValidatingField;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.border.LineBorder;

import org.jdesktop.swingx.JXTreeTable;

/**
 * Cell editor for inherited decimal values.
 */
@SuppressWarnings("serial")
public class InheritedDecimalCellEditor extends InheritedCellEditor {

	/**
	 * Constructor with text field to edit
	 * @param ref	attribute ref
	 * @param c		Configurable
	 */
	public InheritedDecimalCellEditor(ConfigurableAttributeRef<?, ?> ref, Configurable c) {
		// Uses the text-field constructor, so DefaultCellEditor's text delegate sets this field's
		// text from the cell value.
		super(new JInheritablePositiveBigDecimalValidatingField(), ref, c);
	}

	/**
	 * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing.JTable, java.lang.Object, boolean, int, int)
	 */
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		Component comp = super.getTableCellEditorComponent(table, value, isSelected, row, column);
		final JInheritablePositiveBigDecimalValidatingField textField = (JInheritablePositiveBigDecimalValidatingField)comp;
		textField.setBorder(new LineBorder(Color.BLACK));
		// The model supplies an inherited value only when it is an InheritedValueProvider;
		// otherwise null is passed.
		textField.setInheritedValue(getInheritedValue((JXTreeTable)table, row, column));
		return comp;
	}

	/**
	 * @see de.evrirel.eedb.network.ui.treetable.editor.InheritedCellEditor#getInheritableValue()
	 */
	@Override
	protected InheritableValue<?> getInheritableValue() {
		// The field itself decides between inherited and explicit, so no inherit check is needed
		// here.
		return ((JInheritablePositiveBigDecimalValidatingField)super.getComponent()).getInheritableValue();
	}

}
