/*
 * Add/remove/edit table for mapped receive attributes that edits timeout, timeout-controlled and
 * SIB attributes.
 */
package de.evrirel.eedb.network.ui.global.panels.subpanels;

import de.evrirel.eedb.network.businessobjects.Configurable;
import de.evrirel.eedb.network.businessobjects.can.MappedRxAttribute;
import de.evrirel.eedb.network.ui.common.PanelTableAddRemoveEdit;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;

public class PanelTableEditMappedRxAttribute extends PanelTableAddRemoveEdit {

	public PanelTableEditMappedRxAttribute() {
	}

	@Override
	protected void performAddAction() {
		
	}
	
	@Override
	public MappedRxAttributeTableModel getModel(){
		// The cast succeeds only if the installed model is a MappedRxAttributeTableModel;
		// otherwise a ClassCastException is thrown.
		return (MappedRxAttributeTableModel) super.getModel();
	}

	@Override
	protected ConfigurableAttributeRef<?, ?>[] getAttributeRefs(
			final Configurable rowObject) {
		return new ConfigurableAttributeRef<?, ?>[] {
				MappedRxAttribute.TIMEOUT_REF,
				MappedRxAttribute.TIMEOUT_CONTROLLED_REF,
				MappedRxAttribute.SIB_REF
		};
	}
}
