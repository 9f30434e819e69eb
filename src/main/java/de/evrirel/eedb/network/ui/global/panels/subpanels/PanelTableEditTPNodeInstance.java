/*
 * Lists TP node instances. Add opens a chooser over the connections the table model reports as
 * available and adds the chosen TPConnection as a row. Unlike the channel table, the connection is
 * not registered in the factory first. Editing offers selection, node parameter and physical
 * address. After each content update a "configAssignment" property change with the current
 * selection is fired on the main model.
 */
package de.evrirel.eedb.network.ui.global.panels.subpanels;

import de.evrirel.eedb.network.businessobjects.Configurable;
import de.evrirel.eedb.network.businessobjects.ConfigurableVersionPart;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tp.TPNodeInstance;
import de.evrirel.eedb.network.businessobjects.tp.TPNodeParameter;
import de.evrirel.eedb.network.ui.common.PanelTableAddRemoveEdit;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.global.subpanels.TPNodeInstanceTableModel;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.inheritable.InheritableToOneRelation;

public class PanelTableEditTPNodeInstance extends PanelTableAddRemoveEdit {
	/**
	 * The node parameter reference, placed as the second edit column.
	 */
	private ConfigurableAttributeRef<TPNodeParameter, InheritableToOneRelation<TPNodeParameter>> ref = TPNodeInstance.PARAMETER_PRIM_REF;

	@Override
	protected void performAddAction() {
		ElementListDialog dialog = new ElementListDialog(getModel().getAvailableConnections(), TPConnection.class,
				UIController.getUIController().getFactory().getUser(), false);
		dialog.open();
		// A cancel or a null choice adds nothing.
		if (!dialog.hasBeenCanceled()) {
			TPConnection t = (TPConnection) dialog.getSelectedObject();
			if (t != null) {
				getModel().addRow(t);
			}
		}
	}

	@Override
	public TPNodeInstanceTableModel getModel() {
		return (TPNodeInstanceTableModel) super.getModel();
	}

	@Override
	protected ConfigurableAttributeRef<?, ?>[] getAttributeRefs(Configurable rowObject) {
		return new ConfigurableAttributeRef<?, ?>[] {ConfigurableVersionPart.SELECTED_REF, ref,
				TPNodeInstance.PHYSICAL_ADDRESS_REF};
	}

	@Override
	public TPNodeInstance getSelection() {
		return (TPNodeInstance) super.getSelection();
	}

	@Override
	protected void updateContent() {
		super.updateContent();
		// The event carries the current selection as its new value, and null as its old value.
		MainController.getInstance().getMainModel().firePropertyChange("configAssignment", null, getSelection(), this);
	}

}
