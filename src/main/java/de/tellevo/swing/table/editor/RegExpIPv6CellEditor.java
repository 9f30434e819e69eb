package de.tellevo.swing.table.editor;

import de.tellevo.swing.text.JRegexpIPv6AddressTextField;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;

/**
 * Table cell editor for IPv6 addresses. The text is checked while typing; an invalid address
 * cannot be committed.
 */
public class RegExpIPv6CellEditor extends DefaultCellEditor {

	public RegExpIPv6CellEditor() {
		super(new JRegexpIPv6AddressTextField(false));
	}

	private JRegexpIPv6AddressTextField getField() {
		return (JRegexpIPv6AddressTextField) getComponent();
	}

	@Override
	public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected,
			final int row, final int column) {
		// DefaultCellEditor fills the field first; setValue then overwrites what it put there.
		super.getTableCellEditorComponent(table, value, isSelected, row, column);
		getField().setValue(value == null ? null : value.toString());
		return getField();
	}

	@Override
	public Object getCellEditorValue() {
		// Returns the field's value, not its raw text.
		return getField().getValue();
	}

	/**
	 * Editing stops only on a valid address.
	 */
	@Override
	public boolean stopCellEditing() {
		if (getField().isErrorValue(getField().getText())) {
			// Shows the error background for the rejected text while the editor stays open.
			getField().resetBackground();
			return false;
		}
		return super.stopCellEditing();
	}
}
