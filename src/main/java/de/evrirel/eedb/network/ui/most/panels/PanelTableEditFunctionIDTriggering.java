/*
 * Table panel of function ID triggering rows. The add action picks an info in a dialog and adds a
 * row built from its FBlock and optype call, and each row is described by the selected flag and
 * cycle time attribute references.
 */
package de.evrirel.eedb.network.ui.most.panels;

import de.evrirel.eedb.network.businessobjects.Configurable;
import de.evrirel.eedb.network.businessobjects.ConfigurableVersionPart;
import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.most.FunctionIDTriggering;
import de.evrirel.eedb.network.ui.common.PanelTableAddRemoveEdit;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.element.SelectInfoDialog;
import de.evrirel.eedb.network.ui.most.subpanels.FunctionIDTriggeringTableModel;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;

public class PanelTableEditFunctionIDTriggering extends PanelTableAddRemoveEdit {
	protected void performAddAction() {
		SelectInfoDialog dialog = new SelectInfoDialog(UIController.getUIController().getFactory(), false, true, 1);
		dialog.open();
		
		// Nothing is added when the dialog is cancelled or returns no info; if several come back,
		// only the first is used.
		if(!dialog.hasBeenCanceled() && !dialog.getSelectedInfos().isEmpty()) {
			AbstractInfo info = dialog.getSelectedInfos().get(0);
			getModel().addRow(info.getFBlock(), info.getOptypeCall());
		}
 	}
	
	
	public FunctionIDTriggeringTableModel getModel() {
		// Narrows the inherited model; throws ClassCastException if the panel holds a model of
		// another type.
		return (FunctionIDTriggeringTableModel) super.getModel();
	}

	
	protected ConfigurableAttributeRef<?, ?>[] getAttributeRefs(Configurable rowObject) {
		// The same two references are returned for every row; rowObject is not consulted.
		return new ConfigurableAttributeRef<?, ?>[] {
			ConfigurableVersionPart.SELECTED_REF,
			FunctionIDTriggering.CYCLE_TIME_REF
		};
	}
}
