/*
 * Limits the message-triggering table panel to editing existing rows: after the parent builds the
 * panel, the add and remove buttons are hidden, and the copy hook is overridden to do nothing, so
 * no copy listener is attached.
 */
package de.evrirel.eedb.network.ui.ethernet.panels;

import de.evrirel.eedb.network.ui.global.panels.subpanels.PanelTableEditMessageTriggering;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;

/**
 * JPanel ButtonBar Composite only ethernet messages.
 */
public class PanelTableEditEthernetTriggering extends
		PanelTableEditMessageTriggering {

	public PanelTableEditEthernetTriggering(Class<?> type,
			ConfigurableAttributeRef<?, ?>[] pRefs) {
		super(null, type, pRefs);
	}

	protected void initialize() {
		super.initialize();
		getAddButton().setVisible(false);
		getRemoveButton().setVisible(false);
	}

	@Override
	protected void activateCopyButton() {
		// no copy action possible!
	}

}
