package de.evrirel.eedb.network.ui.ethernet.panels;

import de.evrirel.eedb.network.businessobjects.Configurable;
import de.evrirel.eedb.network.businessobjects.ConfigurableVersionPart;
import de.evrirel.eedb.network.businessobjects.global.PDUPosition;
import de.evrirel.eedb.network.ui.common.PanelTableAddRemoveUpDown;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.dialog.element.ConfigurableRelationDialog;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The panel for editing PDUPosition objects.
 */
public class PanelEditPduPosition extends PanelTableAddRemoveUpDown<PDUPosition> {

	/**
	 * The constructor setting up everything.
	 * @param model the model
	 */
	public PanelEditPduPosition(FrameTableModel model) {
		super(model, createEditConfigurableButton());
		getAdditionalButton().addActionListener(new ActionListener() {
			/** Listen to the edit button.
			 * @param pActionEvent the parameter
			 */
			public void actionPerformed(ActionEvent pActionEvent) {
				editConfigurable();
			}
		});
	}
	/** Mechanism to enable/disable the edit-button. <br>
	 * @param pSelectedRowNum the selected row
	 * @see PanelTableAddRemoveUpDown#viewSelectionChanged(int)
	 */
	protected void viewSelectionChanged(int pSelectedRowNum) {
		super.viewSelectionChanged(pSelectedRowNum);
		// The edit button follows the add button's enabled state and also needs a selected row,
		// since -1 means no selection.
		getAdditionalButton().setEnabled(getAddButton().isEnabled() && pSelectedRowNum != -1);
	}

	protected void editConfigurable() {
		Object sel = getSelection();
		// Rows that are not Configurable have no relation to edit, so nothing happens.
		if (!(sel instanceof Configurable)) {
			return;
		}
		ConfigurableRelationDialog dialog = new ConfigurableRelationDialog((Configurable) sel, 
				new ConfigurableAttributeRef[] { ConfigurableVersionPart.SELECTED_REF });
		dialog.open();
		// Listeners are notified of the changed configuration assignment only when the dialog was
		// confirmed.
		if(!dialog.hasBeenCanceled()) {
			MainController.getInstance().getMainModel().firePropertyChange(
					"configAssignment", null, sel, this);
		}
	}

}
