package de.tellevo.swing;

import java.awt.Component;
import java.text.ParseException;

import javax.swing.AbstractCellEditor;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Table cell editor that edits the value with a {@link JSpinner}; subclasses set the spinner's
 * model and editor.
 */
public class SpinnerCellEditor extends AbstractCellEditor implements TableCellEditor {

	private final JSpinner spinner = new JSpinner();

	/**
	 * @return the spinner that edits the cell
	 */
	public JSpinner getSpinner() {
		return spinner;
	}

	/**
	 * Shows the cell's value in the spinner; a null value keeps the spinner's current value.
	 */
	public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected,
			final int row, final int column) {
		// The previous value stays, which may be left over from the last edited cell.
		if (value != null) {
			spinner.setValue(value);
		}
		return spinner;
	}

	public Object getCellEditorValue() {
		return spinner.getValue();
	}

	/**
	 * Takes over the typed text before editing stops; text that cannot be read keeps the editor
	 * open.
	 */
	@Override
	public boolean stopCellEditing() {
		try {
			// Without this, text typed but not yet committed would be lost, and getCellEditorValue
			// would return the old value.
			spinner.commitEdit();
		}
		catch (final ParseException e) {
			// Returning false keeps the table in editing mode.
			return false;
		}
		return super.stopCellEditing();
	}
}
