/*
 * Message triggering table for PDUs whose add action picks a PDU and appends it as a row, and
 * whose edit dialog locks certain columns. The inherited-triggering column becomes read-only when
 * several rows are edited together.
 */
package de.evrirel.eedb.network.ui.global.panels.subpanels;

import de.evrirel.eedb.network.businessobjects.Configurable;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.can.PDUTriggering;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.element.ConfigurableRelationDialog;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.global.subpanels.PDUTriggeringTableModel;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;

import java.util.Collection;

public class PanelTableEditPDUTriggering extends
		PanelTableEditMessageTriggering {

	public PanelTableEditPDUTriggering(final Class<?> messageType,
			final ConfigurableAttributeRef<?, ?>[] refs,
			boolean hasCopyButton) {
		// When hasCopyButton is false the parent receives null instead of a copy button.
		super(hasCopyButton ? createCopyButton() : null, messageType, refs);
	}	

	@Override
	protected void performAddAction() {
		// Select a PDU from a list
		final ElementListDialog dialog = new ElementListDialog(MainController.getDefaultParentStaticFrame(),
				UIController.getUIController().getFactory(),
				PDU.class,
				false);
		dialog.openWithForcedSelection();
		if (!dialog.hasBeenCanceled()) {
			final PDU pdu = (PDU) dialog.getSelectedObject();
			// A cancelled dialog adds nothing; otherwise the chosen PDU is appended through the
			// PDU triggering model.
			getModel().addRow(pdu);
		}
	}

	@Override
	public PDUTriggeringTableModel getModel() {
		return (PDUTriggeringTableModel) super.getModel();
	}

	@Override
	protected ConfigurableRelationDialog createDialog(final Collection<Configurable> rowObjects,
			final boolean editable) {
		final ConfigurableRelationDialog dialog = super.createDialog(rowObjects, editable);
		// The inherit-AST and multiplexed columns are always read-only in this dialog.
		dialog.disableColumn(PDUTriggering.INHERIT_AST_REF);
		dialog.disableColumn(PDUTriggering.IS_MUX_REF);
		
		// With two or more selected rows the inherited triggering column is also disabled.
		if (rowObjects.size() > 1) {
			dialog.disableColumn(MessageTriggering.INHERITED_TRIGGERING_PRIM_REF);
		}
		
		return dialog;
	}
	
	
}
