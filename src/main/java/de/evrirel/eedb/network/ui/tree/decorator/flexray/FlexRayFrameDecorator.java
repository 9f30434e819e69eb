/*
 * Describes the tree node for a FlexRay frame: its detail panels, the icon registered for
 * FlexRayFrame, and that it is a container. All three methods are final.
 */
package de.evrirel.eedb.network.ui.tree.decorator.flexray;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.global.FlexRayFrame;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.checks.ConsistencyChecksDetailsUI;
import de.evrirel.eedb.network.ui.flexray.panels.FlexRayFrameUIDetails;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.general.panels.DocumentLinkUI;
import de.evrirel.eedb.network.ui.general.panels.ElementUIReferences;
import de.evrirel.eedb.network.ui.general.panels.ElementVersionUIIdent;
import de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator;

import javax.swing.Icon;

public class FlexRayFrameDecorator extends PartialElementDecorator {

	/**
	 * Shared by every instance and returned without copying, so callers must not modify it; the
	 * order here is the order the panels are handed out.
	 */
	private static Class[] detailPanels =  new Class[] {ElementVersionUIIdent.class, FlexRayFrameUIDetails.class, 
		ElementUIReferences.class,
		ConsistencyChecksDetailsUI.class,DocumentLinkUI.class,AuthorizationUI.class};
	/**
	 * The raw array passes as Class<CaptionPanel>[] only through an unchecked conversion.
	 */
	@Override
	public final Class<CaptionPanel>[] getDetailPanels() {
		return detailPanels;
	}
	@Override
	public final Icon getIcon() {
		return ElementResources.getIcon(FlexRayFrame.class);
	}

	/**
	 * Reports a container, yet getContainedObjects is not overridden here, so the children come
	 * from the inherited implementation.
	 */
	@Override
	public final boolean isContainer() {
		return true;
	}

	
	
}
