/*
 * Decorates EthernetModule nodes by building on ModuleDecorator and replacing only the detail
 * panel classes, the icon and the container flag. Child objects and every other behaviour are
 * inherited from ModuleDecorator unchanged.
 */
package de.evrirel.eedb.network.ui.tree.decorator.ethernet;

import de.evrirel.eedb.network.businessobjects.ethernet.EthernetModule;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.checks.ConsistencyChecksDetailsUI;
import de.evrirel.eedb.network.ui.ethernet.panels.EthernetModuleUIDetails;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.general.panels.DocumentLinkUI;
import de.evrirel.eedb.network.ui.general.panels.ElementUIReferences;
import de.evrirel.eedb.network.ui.general.panels.ElementVersionUIIdent;
import de.evrirel.eedb.network.ui.tree.decorator.global.ModuleDecorator;

import javax.swing.Icon;

/**
 * Decorator for Ethernet Module
 */
public class EthernetModuleDecorator extends ModuleDecorator {

	/**
	 * This static array is shared by all module nodes and returned directly, not copied.
	 */
	private static Class<?>[] detailPanels = new Class[] {
			ElementVersionUIIdent.class, EthernetModuleUIDetails.class,
			ElementUIReferences.class, ConsistencyChecksDetailsUI.class, DocumentLinkUI.class, AuthorizationUI.class };

	@Override
	public Class[] getDetailPanels() {
		return detailPanels;
	}

	@Override
	public Icon getIcon() {
		return ElementResources.getIcon(EthernetModule.class);
	}

	@Override
	public boolean isContainer() {
		return true;
	}

}
