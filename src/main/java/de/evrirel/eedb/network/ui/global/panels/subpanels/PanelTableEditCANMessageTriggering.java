/*
 * Message triggering table for CAN messages with its own filter label text.
 */
package de.evrirel.eedb.network.ui.global.panels.subpanels;

import de.tellevo.attributeRefs.ConfigurableAttributeRef;

public class PanelTableEditCANMessageTriggering extends PanelTableEditMessageTriggering {

	public PanelTableEditCANMessageTriggering(final Class<?> messageType,
			final ConfigurableAttributeRef<?, ?>[] refs, final boolean hasCopyButton) {
		// Without a copy button the parent receives null instead of a button.
		super(hasCopyButton ? createCopyButton() : null, messageType, refs);
	}

	@Override
	protected String getFilterLabelString() {
		return "Botschaftsfilter:";
	}
}
