/*
 * Shows signal triggerings as a table whose rows can be edited but not added or removed. The add
 * action does nothing, and both buttons are hidden once the parent has built them. Editing offers
 * send type, active repetitions and inactive value. getModel and getSelection narrow the parent's
 * results to the triggering types.
 */
package de.evrirel.eedb.network.ui.global.panels.subpanels;

import de.evrirel.eedb.network.businessobjects.Configurable;
import de.evrirel.eedb.network.businessobjects.can.CANSignalTriggering;
import de.evrirel.eedb.network.ui.common.PanelTableAddRemoveEdit;
import de.evrirel.eedb.network.ui.global.subpanels.SignalTriggeringTableModel;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;

public class PanelTableEditSignalTriggering extends PanelTableAddRemoveEdit {

	@Override
	protected void performAddAction() {
		// nichts tun
	}

	@Override
	public SignalTriggeringTableModel getModel() {
		return (SignalTriggeringTableModel) super.getModel();
	}

	@Override
	protected void initialize() {
		super.initialize();
		// Hidden after super.initialize, which is where the buttons are created and laid out.
		getAddButton().setVisible(false);
		getRemoveButton().setVisible(false);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected ConfigurableAttributeRef<?, ?>[] getAttributeRefs(Configurable rowObject) {
		return new ConfigurableAttributeRef<?, ?>[] {CANSignalTriggering.SEND_TYPE_REF,
				CANSignalTriggering.ACTIVE_REPETITIONS_REF, CANSignalTriggering.INACTIVE_VALUE_REF,};
	}

	@Override
	public CANSignalTriggering getSelection() {
		return (CANSignalTriggering) super.getSelection();
	}

}
