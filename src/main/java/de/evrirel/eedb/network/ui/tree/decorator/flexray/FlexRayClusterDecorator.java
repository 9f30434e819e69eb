/*
 * Describes the tree node for a FlexRay cluster: the detail panel classes, the icon registered for
 * FlexRayCluster, and that the node can hold children.
 */
package de.evrirel.eedb.network.ui.tree.decorator.flexray;

import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.checks.ConsistencyChecksDetailsUI;
import de.evrirel.eedb.network.ui.flexray.panels.FlexRayClusterUIDetails;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.general.panels.DocumentLinkUI;
import de.evrirel.eedb.network.ui.general.panels.ElementUIReferences;
import de.evrirel.eedb.network.ui.general.panels.ElementVersionUIIdent;
import de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator;

import javax.swing.Icon;

public class FlexRayClusterDecorator extends PartialElementDecorator {

	/**
	 * Shared by all instances and returned directly, so it must not be modified; the entries are
	 * handed out in this order.
	 */
	private static Class[] detailPanels =    new Class[] {ElementVersionUIIdent.class, FlexRayClusterUIDetails.class, ElementUIReferences.class,
			ConsistencyChecksDetailsUI.class,DocumentLinkUI.class,AuthorizationUI.class};
	@Override
	public Class[] getDetailPanels() {
		return detailPanels;
	}

	@Override
	public Icon getIcon() {
		return ElementResources.getIcon(FlexRayCluster.class);
	}

	/**
	 * Reports a container but does not override getContainedObjects, so the children come from the
	 * inherited implementation.
	 */
	@Override
	public boolean isContainer() {
		return true;
	}

}
