/*
 * Lists TP channel instances. Add opens a chooser over every TPChannelType in the UIController
 * factory and adds the chosen type, registered in that factory, as a new row. Editing offers
 * selection, parameter, source flag and software type. After each content update a
 * "configAssignment" property change carrying the current selection is fired on the main model, so
 * other listeners can react.
 */
package de.evrirel.eedb.network.ui.global.panels.subpanels;

import de.evrirel.eedb.network.businessobjects.Configurable;
import de.evrirel.eedb.network.businessobjects.ConfigurableVersionPart;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelInstance;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelType;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.common.PanelTableAddRemoveEdit;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.global.subpanels.TPChannelInstanceTableModel;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;

public class PanelTableEditTPChannelInstance extends PanelTableAddRemoveEdit {

	@Override
	protected void performAddAction() {
		Factory fct = UIController.getUIController().getFactory();
		ElementListDialog dialog = new ElementListDialog(fct.readAllObjects(TPChannelType.class), TPChannelType.class,
				fct.getUser(), false);
		dialog.open();
		// A cancel or a null choice leaves the table unchanged.
		if (!dialog.hasBeenCanceled()) {
			TPChannelType t = (TPChannelType) dialog.getSelectedObject();
			if (t != null) {
				getModel().addRow(fct.registerObject(t));
			}
		}
	}

	@Override
	public TPChannelInstanceTableModel getModel() {
		return (TPChannelInstanceTableModel) super.getModel();
	}

	@Override
	protected ConfigurableAttributeRef<?, ?>[] getAttributeRefs(Configurable rowObject) {
		return new ConfigurableAttributeRef<?, ?>[] {ConfigurableVersionPart.SELECTED_REF,
				TPChannelInstance.PARAMETER_PRIM_REF, TPChannelInstance.IS_SOURCE_REF,
				TPChannelInstance.SOFTWARE_TYPE_REF};
	}

	@Override
	public TPChannelInstance getSelection() {
		return (TPChannelInstance) super.getSelection();
	}

	@Override
	protected void updateContent() {
		super.updateContent();
		// The old value is null and the new value is the current selection, which may be null when
		// no row is selected.
		MainController.getInstance().getMainModel().firePropertyChange("configAssignment", null, getSelection(), this);
	}

}
