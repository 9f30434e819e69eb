/*
 * Decorates EthernetCluster nodes with a fixed set of detail panel classes, the EthernetCluster
 * icon and container status. The contained objects and all other behaviour come unchanged from
 * PartialElementDecorator.
 */
package de.evrirel.eedb.network.ui.tree.decorator.ethernet;

import de.evrirel.eedb.network.businessobjects.ethernet.EthernetCluster;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.checks.ConsistencyChecksDetailsUI;
import de.evrirel.eedb.network.ui.ethernet.panels.EthernetClusterUIDetails;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.general.panels.DocumentLinkUI;
import de.evrirel.eedb.network.ui.general.panels.ElementUIReferences;
import de.evrirel.eedb.network.ui.general.panels.ElementVersionUIIdent;
import de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator;

import javax.swing.Icon;

/**
 * Decorator for Ethernet Cluster
 */
public class EthernetClusterDecorator extends PartialElementDecorator {

	/**
	 * This static array is shared by every cluster node and is handed out by getDetailPanels
	 * without copying, so any change a caller makes would affect all of them.
	 */
	private static Class<?>[] detailPanels = new Class[] {
			ElementVersionUIIdent.class, EthernetClusterUIDetails.class,
			ElementUIReferences.class,
			ConsistencyChecksDetailsUI.class, DocumentLinkUI.class, AuthorizationUI.class};

	@Override
	public Class[] getDetailPanels() {
		return detailPanels;
	}

	@Override
	public Icon getIcon() {
		return ElementResources.getIcon(EthernetCluster.class);
	}

	@Override
	public boolean isContainer() {
		return true;
	}

}
