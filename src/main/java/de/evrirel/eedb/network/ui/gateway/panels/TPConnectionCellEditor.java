/*
 * Cell editor that opens a list dialog of TPConnection objects for a cell of a
 * TPTransformationTableModel and stores the chosen connection, registered with the model's
 * factory, as the edited value.
 */
package de.evrirel.eedb.network.ui.gateway.panels;

import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.ui.ConfigMode;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.tellevo.swing.table.editor.DialogCellEditor;

import javax.swing.JTable;

public class TPConnectionCellEditor extends DialogCellEditor {

	public TPConnectionCellEditor(final TransformationTableModel.Target target) {
	}

	@Override
	public void invokeDialog(final JTable table, final int tableRow, final int column) {
		// The cast requires the table's model to be a TPTransformationTableModel; any other model
		// throws ClassCastException.
		TPTransformationTableModel model = (TPTransformationTableModel) table.getModel();
		ElementListDialog dialog = new ElementListDialog(model.getFactory(), TPConnection.class, false);
		dialog.setConfigMode(ConfigMode.CONTEXT);
		dialog.open();
		if ( dialog.hasBeenCanceled() ) {
			this.cancelCellEditing();
		}
		else {
			TPConnection sel = (TPConnection) dialog.getSelectedObject();
			// A confirmed dialog with nothing selected yields null, which clears the cell.
			value = (sel != null) ? model.getFactory().registerObject(sel) : null;
			this.stopCellEditing();
		}
	}
}
