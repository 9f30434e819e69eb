/*
 * Signal triggering table whose edit dialog offers, for any row, the send type and inactive value
 * attributes declared on CANSignalTriggering.
 */
package de.evrirel.eedb.network.ui.global.panels.subpanels;

import de.evrirel.eedb.network.businessobjects.Configurable;
import de.evrirel.eedb.network.businessobjects.can.CANSignalTriggering;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;

public class PanelTableEditEthernetSignalTriggering extends
		PanelTableEditSignalTriggering {
	
	@Override
	protected ConfigurableAttributeRef<?, ?>[] getAttributeRefs(
			final Configurable rowObject) {
		return new ConfigurableAttributeRef<?, ?>[] {
				CANSignalTriggering.SEND_TYPE_REF,
				CANSignalTriggering.INACTIVE_VALUE_REF
		};
	}

}
