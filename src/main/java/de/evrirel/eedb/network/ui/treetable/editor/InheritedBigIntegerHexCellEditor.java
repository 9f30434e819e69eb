/*
 * Edits an inherited BigInteger attribute in a tree-table cell through a hex-capable number field
 * limited to 0..0xFFFFFFFF. The renderer's shared HEX_MODE_MAP holds the hex-or-decimal display
 * mode for each ref: this editor reads that mode when it is built and writes it back when editing
 * stops.
 */
package de.evrirel.eedb.network.ui.treetable.editor;

import de.evrirel.eedb.network.businessobjects.Configurable;
import de.evrirel.eedb.network.ui.treetable.InheritedBigIntegerHexCellRenderer;
import de.evrirel.eedb.network.ui.treetable.InheritedIntegerHexCellRenderer;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.inheritable.InheritablePositiveBigInteger;
import de.tellevo.inheritable.InheritableValue;
import de.tellevo.inheritable.InheritedValue;
import de.tellevo.swing.text.JBigIntegerHexField;

import java.awt.Component;
import java.math.BigInteger;

import javax.swing.JTable;
import javax.swing.JTextField;

import org.jdesktop.swingx.JXTreeTable;

@SuppressWarnings("serial")
public class InheritedBigIntegerHexCellEditor extends InheritedCellEditor {

	public InheritedBigIntegerHexCellEditor(ConfigurableAttributeRef<?, ?> ref,
			Configurable c) {
		super(new JTextField(), ref, c);
		// Replaces the component set up by super; the hex mode stored for ref decides whether the
		// field starts in hex.
		editorComponent = new JBigIntegerHexField(true, InheritedBigIntegerHexCellRenderer.HEX_MODE_MAP.get(ref));
		editorComponent.setName("editorComponent");
		((JBigIntegerHexField)editorComponent).setMaxValue(BigInteger.valueOf(0xFFFFFFFFl));
		((JBigIntegerHexField)editorComponent).setMinValue(BigInteger.valueOf(0l));
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		Component comp = super.getTableCellEditorComponent(table, value, isSelected, row, column);
		final JBigIntegerHexField textField = (JBigIntegerHexField)comp;
		InheritedValue<?> v = getInheritedValue((JXTreeTable)table, row, column);
		// The value is pushed in here because the base delegate was built around the plain text
		// field given to super, not this one; an inherited value leaves the field empty.
		textField.setNumber(v.isInherited()?null:(BigInteger)v.getValue());
		return comp;
	}

	/**
	 * @see de.evrirel.eedb.network.ui.treetable.editor.InheritedCellEditor#getInheritableValue()
	 */
	@Override
	protected InheritableValue<?> getInheritableValue() {
		// An inherit-flagged field yields a value with no number, so the cell falls back to its
		// inherited value.
		if (getComponent().isInherit()) {
			return new InheritablePositiveBigInteger();
		}
		return new InheritablePositiveBigInteger(getComponent().getNumber());
	}
	
	/**
	 * Returns the editor component
	 * @return representing component
	 */
	@Override
	public JBigIntegerHexField getComponent() {
		return (JBigIntegerHexField)super.getComponent();
	}

	/**
	 * @see de.evrirel.eedb.network.ui.treetable.editor.InheritedCellEditor#stopCellEditing()
	 */
	@Override
	public boolean stopCellEditing() {
		// Saved before validation, so the renderer keeps the chosen display mode for this ref even
		// if the change is then rejected.
		InheritedBigIntegerHexCellRenderer.HEX_MODE_MAP.put(ref, getComponent().isHexMode());
		return super.stopCellEditing();
	}
	
	
}
