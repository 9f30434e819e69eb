package de.tellevo.swing.table.editor;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

/**
 * Cell editor that edits the value in a dialog. While the dialog is open the cell shows its
 * current value; the subclass opens the dialog in {@link #invokeDialog(JTable, int, int)}, sets
 * {@link #value} and stops or cancels editing.
 */
public abstract class DialogCellEditor extends AbstractCellEditor implements TableCellEditor {

	/** the edited value, which becomes the cell's value when editing stops */
	protected Object value;

	/** shows the value in the cell while the dialog is open */
	private final JLabel label = new JLabel();

	/**
	 * Opens the dialog for the cell.
	 *
	 * @param table the table
	 * @param row view row of the cell
	 * @param column view column of the cell
	 */
	protected abstract void invokeDialog(JTable table, int row, int column);

	/**
	 * Mouse clicks start editing only as double clicks.
	 */
	@Override
	public boolean isCellEditable(final EventObject e) {
		// Key presses and other events that are not mouse events start editing at once; a single
		// click only selects.
		return !(e instanceof MouseEvent) || ((MouseEvent) e).getClickCount() >= 2;
	}

	public Component getTableCellEditorComponent(final JTable table, final Object pValue, final boolean isSelected,
			final int row, final int column) {
		// Starts from the cell's value, so stopping without a change in the dialog keeps the cell
		// as it was.
		value = pValue;
		label.setText(pValue == null ? "" : pValue.toString());
		label.setOpaque(true);
		// The selection colors mark the cell being edited while the dialog is open.
		label.setBackground(table.getSelectionBackground());
		label.setForeground(table.getSelectionForeground());
		label.setFont(table.getFont());
		// the dialog opens after the editor component is in place
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				invokeDialog(table, row, column);
			}
		});
		return label;
	}

	public Object getCellEditorValue() {
		return value;
	}
}
