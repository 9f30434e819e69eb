/*
 * Decorates EthernetFrame nodes with a fixed list of detail panel classes, the EthernetFrame icon
 * and container status. The overrides are final, so subclasses cannot alter them; children and the
 * other behaviour come from PartialElementDecorator.
 */
package de.evrirel.eedb.network.ui.tree.decorator.ethernet;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrame;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.checks.ConsistencyChecksDetailsUI;
import de.evrirel.eedb.network.ui.ethernet.panels.EthernetFrameUIDetails;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.general.panels.DocumentLinkUI;
import de.evrirel.eedb.network.ui.general.panels.ElementUIReferences;
import de.evrirel.eedb.network.ui.general.panels.ElementVersionUIIdent;
import de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator;

import javax.swing.Icon;

/**
 * Decorator for Ethernet Frame
 */
public class EthernetFrameDecorator extends PartialElementDecorator {

	/**
	 * This static array is shared by all frame nodes and returned as is, so callers must not
	 * change it.
	 */
	private static Class[] detailPanels = { ElementVersionUIIdent.class,
			EthernetFrameUIDetails.class, ElementUIReferences.class,
			ConsistencyChecksDetailsUI.class, DocumentLinkUI.class, AuthorizationUI.class };

	@Override
	public final Class<CaptionPanel>[] getDetailPanels() {
		return detailPanels;
	}

	@Override
	public final Icon getIcon() {
		return ElementResources.getIcon(EthernetFrame.class);
	}

	@Override
	public final boolean isContainer() {
		return true;
	}

}
