/*
 * Decorates EthernetPDU nodes by reusing MessageDecorator and overriding only the detail panel
 * list and the icon, both final. Container status, children and all other behaviour come from
 * MessageDecorator.
 */
package de.evrirel.eedb.network.ui.tree.decorator.ethernet;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetPDU;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.checks.ConsistencyChecksDetailsUI;
import de.evrirel.eedb.network.ui.ethernet.panels.EthernetPDUUIDetails;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.general.panels.DocumentLinkUI;
import de.evrirel.eedb.network.ui.general.panels.ElementUIReferences;
import de.evrirel.eedb.network.ui.general.panels.ElementVersionUIIdent;
import de.evrirel.eedb.network.ui.tree.decorator.can.MessageDecorator;

import javax.swing.Icon;

/**
 * Decorator for Ethernet PDU
 */
public class EthernetPDUDecorator extends MessageDecorator {

	/**
	 * This static array is shared by every PDU node and returned without a copy, so callers must
	 * not modify it.
	 */
	private static Class[] detailPanels = { ElementVersionUIIdent.class,
			EthernetPDUUIDetails.class, ElementUIReferences.class, ConsistencyChecksDetailsUI.class, DocumentLinkUI.class,
			AuthorizationUI.class };

	@Override
	public final Class<CaptionPanel>[] getDetailPanels() {
		return detailPanels;
	}

	@Override
	public final Icon getIcon() {
		return ElementResources.getIcon(EthernetPDU.class);
	}

}
