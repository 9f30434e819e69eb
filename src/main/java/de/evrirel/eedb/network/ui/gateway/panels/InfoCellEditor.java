/*
 * Edits a transformation table cell by opening a dialog in which the user picks one information
 * element for the side given at construction. For the edited row and that side, the table model
 * supplies the message structures, frames, operation-type filter and frame filter that the dialog
 * offers. The chosen element is registered with the model's factory and stored as the editor value
 * before editing stops.
 */
package de.evrirel.eedb.network.ui.gateway.panels;

import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.global.Frame;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.element.SelectInfoDialog;
import de.evrirel.eedb.network.ui.infotree.InfoTreeModel;
import de.tellevo.swing.table.JNewSortingTable;
import de.tellevo.swing.table.editor.DialogCellEditor;

import java.util.Collection;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * 
 * CellEditor that displays a dialog for selecting an information element. The offered message structures, frames and
 * filters are provided by the underlying TransformationTableModel for the edited row and target.
 * 
 */
public class InfoCellEditor extends DialogCellEditor {

	/**
	 * Side (source or destination) whose candidates are requested from the model; it is passed
	 * unchanged to every model lookup.
	 */
	private TransformationTableModel.Target trg;

	public InfoCellEditor(TransformationTableModel.Target target) {
		trg = target;
	}

	@Override
	public void invokeDialog(JTable table, int tableRow, int column) {
        UIController.startWaiting();
        
		JNewSortingTable sortingTable = (JNewSortingTable) table;
		TransformationTableModel<?> model = (TransformationTableModel<?>) table.getModel();
		Factory fct = model.getFactory();
		int selMode = ListSelectionModel.SINGLE_INTERVAL_SELECTION;
		// A sorted table's view row can differ from its model row, so the model is queried with
		// the converted index.
		int modelRow = sortingTable.convertRowIndexToModel(tableRow);
		Collection<MessageStructure> msgs = model.getMessageStructuresForCellEditor(trg, modelRow);
		Collection<Frame> frames = model.getFramesForCellEditor(trg, modelRow);
		InfoTreeModel.OptypeFilter opFilter = model.getOptypeFilter(trg, modelRow);
		InfoTreeModel.FrameFilter frameFilter = model.getFrameFilter(trg, modelRow);
		SelectInfoDialog dialog = new SelectInfoDialog(fct, msgs, frames, opFilter, frameFilter, selMode);
		
        // The waiting indicator ends before the dialog opens, so it is not shown while the user is
        // choosing.
        UIController.stopWaiting();
        dialog.open();
		if (dialog.hasBeenCanceled()) {
			cancelCellEditing();
		}
		else {
			List<AbstractInfo> selectedInfos = dialog.getSelectedInfos();
			// A confirmed but empty selection clears the cell to null instead of canceling the
			// edit.
			if (selectedInfos.isEmpty()) {
				value = null;
			}
			else {
				// Only the first selected element is used, even though the dialog allows a whole
				// interval.
				AbstractInfo info = selectedInfos.get(0);
				info.registerSlaves(fct);
				value = info;
			}
			stopCellEditing();
		}

	}

}
